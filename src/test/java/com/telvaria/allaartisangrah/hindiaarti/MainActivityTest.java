/*
 * Robolectric tests for the launcher list screen. The static helpers launch and tap are shared
 * with AartiDetailTest, which reaches the detail screen through them. launch resolves the launcher
 * activity from the manifest, and tap turns a list tap into the intent it started.
 */
package com.telvaria.allaartisangrah.hindiaarti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvaria.allaartisangrah.R;
import com.telvaria.allaartisangrah.adapter.aartiinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest names for the launcher, as the launcher would. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is resolved from the manifest, so the cast to MainActivity fails if
        // the manifest names another launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Taps a row of the list and returns the intent that the tap started. */
    static Intent tap(MainActivity activity, int row) {
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, row, row);
        // Gives the intent the tap started and removes it from the queue, or null if nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherListsEveryAartiWithItsPicture() throws Exception {
        MainActivity activity = launch();
        // The toolbar is the support action bar: it carries the activity's title.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        ListView list = activity.findViewById(R.id.list);
        // The list must hold exactly three rows, whose pictures are god1 to god3 in order.
        assertEquals(3, list.getAdapter().getCount());
        int[] pictures = {R.drawable.god1, R.drawable.god2, R.drawable.god3};
        for (int i = 0; i < pictures.length; i++) {
            // A null convertView makes the adapter inflate a fresh row.
            View row = list.getAdapter().getView(i, null, list);
            ImageView picture = row.findViewById(R.id.ivGods);
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
            // No decoder ships, so the title keeps the layout's text.
            assertEquals(activity.getString(R.string.encoded),
                    ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        }
    }

    @Test
    public void tapOpensTheRowInDetail() throws Exception {
        Intent intent = tap(launch(), 1);
        assertEquals(aarti_Detail.class.getName(), intent.getComponent().getClassName());
        // The tapped row travels as a serialized aartiinfo under the extra "aarti"; the second row
        // is id "2" with sound "aarti2".
        aartiinfo aarti = (aartiinfo) intent.getSerializableExtra("aarti");
        assertEquals("2", aarti.id);
        assertEquals("aarti2", aarti.audioName);
    }

    @Test
    public void backAndUpFinishWithTheSlideOut() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        activity = launch();
        // Up through the home item must finish the screen too; its animation is not checked.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
