/*
 * Shows the list of aartis read from the bundled database, with a banner ad and interstitials
 * around back navigation. onCreate opens a database helper and builds the adapter. It then reads
 * the aarti table as JSON, which Gson turns into aartiinfo objects for the adapter. Tapping a row
 * sends that record to the detail screen. The helper opened in onCreate is closed in onDestroy,
 * and the banner is paused and destroyed along with the activity.
 */
package com.telvaria.allaartisangrah.hindiaarti;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvaria.allaartisangrah.R;
import com.telvaria.allaartisangrah.adapter.aartiAdapter;
import com.telvaria.allaartisangrah.adapter.aartiinfo;
import com.telvaria.allaartisangrah.util.SqlLiteDbHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    ListView listView;
    aartiAdapter adapter;
    SqlLiteDbHelper dbHelper;
    InterstitialAd interstitialAdLoader;

    /**
     * Stays null until loadAartiList runs.
     */
    ArrayList<aartiinfo> aartiList = null;
    private AdView adView;

    private InterstitialAd mInterstitialAd;

    private void loadAartiList() {

        String json =  dbHelper.getAllValuesFromTable("aarti");
        Gson gson = new Gson();
        // The type token carries the generic List<aartiinfo> type, which a class literal cannot
        // express, so Gson builds aartiinfo elements.
        aartiList = gson.fromJson(json, new AartiListTypeToken(this).getType());

        adapter.AddAll(aartiList);
    }

    private void initDatabase() {
        dbHelper = new SqlLiteDbHelper(this);
        dbHelper.CopyDataBaseFromAsset();

        dbHelper.openDataBase();
    }

    private void loadInterstitialAd() {
        interstitialAdLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loader's ad only when the loader exists and has finished loading. Otherwise it
     * only logs.
     */
    private void showAdIfLoaded() {
        if (interstitialAdLoader != null && interstitialAdLoader.isLoaded()) {
            interstitialAdLoader.show();
        } else {
            Log.d("ad","Ad did not load");
        }
    }

    /**
     * Shared by the toolbar's up arrow and the back key. The exit animation is set right after
     * finish so it applies to this closing.
     */
    public void onBackClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        showAdIfLoaded();
    }

    /**
     * Finishes first, then runs the default back handling, then starts loading a new interstitial
     * that the finishing activity does not show.
     */
    @Override
    public void onBackPressed() {
        onBackClick();

        super.onBackPressed();

        ShowFullAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adView = findViewById(R.id.adView);
        // The emulator and one listed device are registered as test devices, so they receive test
        // ads on this banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("CC5F2C72DF2B356BBF0DA198")
                .build();
        adView.loadAd(adRequest);

        // Sets the slide animation for entering this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar can be null, so the up arrow is enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: the helper must exist before loadAartiList queries it, and the adapter
        // must exist and be attached before AddAll fills it.
        initDatabase();
        listView = findViewById(R.id.list);
        adapter = new aartiAdapter(this);
        listView.setAdapter(adapter);
        loadAartiList();

        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Releases the banner and closes this activity's helper before the default teardown.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * The up arrow goes through onBackClick alone. Unlike the back key, it neither calls the
     * default back handling nor starts ShowFullAds.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Creates a new interstitial on every call and shows it as soon as it loads, not on a user
     * action, unless the activity is finishing.
     */
    public void ShowFullAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // After onBackPressed, finish has already run, so isFinishing is true and a late-loading
        // ad is not shown.
        if (mInterstitialAd.isLoaded() && !isFinishing()) {
            mInterstitialAd.show();
        }
    }

    class AartiListTypeToken extends TypeToken<List<aartiinfo>> {
        final MainActivity activity;

        AartiListTypeToken(MainActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Looks up the tapped row's record through the activity's adapter.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        final MainActivity activity;

        ItemClickListener(MainActivity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> adapterView, View view,
                                int index, long id) {
            Intent i = new Intent(activity, aarti_Detail.class);
            Bundle b = new Bundle();
            // The detail screen must read the record back under the same "aarti" key.
            b.putSerializable("aarti", this.activity.adapter.getItem(index));
            i.putExtras(b);
            this.activity.startActivity(i);
        }
    }
}
