/*
 * Supplies rows for the aarti list, each showing a god image found by drawable name and a title
 * decrypted through the database helper and drawn in a bundled font. The constructor sets up its
 * own helper and font before any row is drawn. AddAll swaps in a new item list and asks the
 * attached view to redraw.
 */
package com.telvaria.allaartisangrah.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvaria.allaartisangrah.R;
import com.telvaria.allaartisangrah.util.SqlLiteDbHelper;

import java.util.ArrayList;

public class aartiAdapter extends BaseAdapter {

    SqlLiteDbHelper dbHelper;
    /**
     * Shared by all rows and reassigned to the current row's image on every getView call.
     */
    Drawable currentImage;
    int selectedPosition = 0;

    Typeface typeface;

    private Context context;
    private ArrayList<aartiinfo> items = new ArrayList<>();
    public aartiAdapter(final Context context) {
        this.context = context;

        initDatabase(context);
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/shruti.ttf");
    }

    /**
     * Calls copy, then open, on the helper in the same order MainActivity uses for its own helper.
     */
    private void initDatabase(Context context) {
        dbHelper = new SqlLiteDbHelper(context);
        dbHelper.CopyDataBaseFromAsset();

        dbHelper.openDataBase();
    }

    /**
     * Clears first, so a second call replaces the rows rather than appending to them. An empty
     * list leaves zero rows.
     */
    public void AddAll(ArrayList<aartiinfo> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }
    public int getCount() {
        return items.size();
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getDrawable then throws
     * Resources.NotFoundException, so every imggod must match a drawable in this package.
     */
    public Drawable getImage(String name) {
        return context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    public aartiinfo getItem(int i) {
        return items.get(i);
    }

    /**
     * The row position doubles as the id.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only new rows look up their views and set the typeface. Recycled rows reuse the holder
        // stored in their tag and keep that typeface.
        if (view == null) {
            holder = new ViewHolder(this);
            view = ((LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.row_itemlist, null);

            holder.imageView = view.findViewById(R.id.ivGods);
            holder.textView = view.findViewById(R.id.text_view);

            holder.textView.setTypeface(typeface);
            // This is whatever image the last bound row left. The setImageDrawable call after the
            // lookup below replaces it.
            holder.imageView.setImageDrawable(currentImage);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        currentImage = getImage(items.get(i).imggod);
        try {
            // DecryptData leaves its result in the helper's FinalString field, which is read right
            // after. If an exception is thrown, the row's text stays as it was.
            dbHelper.DecryptData("+f5wPA5XFEbRHkUiq4hsuQ==", items.get(i).name);
            holder.textView.setText(dbHelper.FinalString);
        } catch (Exception e) {
        }

        holder.imageView.setImageDrawable(currentImage);
        return view;
    }

    /**
     * Caches a row's two views so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView textView;
        ImageView imageView;
        final aartiAdapter adapter;

        ViewHolder(aartiAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
