/*
 * Robolectric tests of ShareImageActivity, opened with an image uri and a "way" extra. The tests
 * use "logo" after a save and "Gallery" when a picture is reopened from the history. They check
 * that the image decodes at its saved size and that the savingCount preference grows only for
 * "logo". Other tests drive the share, home, more and back buttons, the bad, good and excellent
 * rating panels with the mail or store intents they start, and the review request. Handlers are
 * registered with SavedImages.addHandler before a click, because the activity only starts intents
 * something can resolve.
 */
package com.ixlarel.carbon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mediastore.MediaStoreProvider;

import static com.ixlarel.carbon.SavedImages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    private Application app;
    /**
     * Default shared preferences, where the activity keeps savingCount.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The image view decodes on an AsyncTask: run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the normal executor so the inline one set up above does not carry into other
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    private ShareImageActivity open(Uri uri, String way) {
        // "way" tells the activity where the picture came from.
        Intent intent = new Intent(app, ShareImageActivity.class).setData(uri).putExtra("way", way);
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void afterASaveTheImageShowsAndTheSaveIsCounted() {
        ShareImageActivity activity = open(SavedImages.save("Carbon", 40, 30), "logo");

        SubsamplingScaleImageView image = activity.findViewById(R.id.image);
        // The source size equals the saved 40 x 30 bitmap, so the view decoded the stored file.
        assertEquals(40, image.getSWidth());
        assertEquals(30, image.getSHeight());
        // From the default 0, one "logo" open counts one save.
        assertEquals(1, prefs.getInt("savingCount", 0));
    }

    @Test
    public void shareHomeMoreAndBack() {
        Uri uri = SavedImages.save("Carbon", 40, 30);
        ShareImageActivity activity = open(uri, "logo");

        // Nothing takes an image yet: a toast, nothing started.
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(app.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the queue of started activities is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A SEND handler for any image type makes sharing resolvable.
        SavedImages.addHandler(Intent.ACTION_SEND, null, "image/*");
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the SEND intent, which carries the uri as
        // EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An https VIEW handler makes the "more" link resolvable.
        SavedImages.addHandler(Intent.ACTION_VIEW, "https", null);
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=" + app.getString(R.string.dev_name),
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Going home also finishes this screen.
        assertTrue(activity.isFinishing());

        // A second instance, opened from the history, whose back button finishes it.
        ShareImageActivity other = open(uri, "Gallery");
        other.findViewById(R.id.btn_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void badAndGoodComposeTheFeedbackMailThenMoreAppsTakeOver() {
        // Registered before the click, so the feedback mail can be sent.
        SavedImages.addHandler(Intent.ACTION_SENDTO, "mailto", null);
        Uri uri = SavedImages.save("Carbon", 40, 30);
        ShareImageActivity activity = open(uri, "logo");
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_helpFeedback));
        // On a first "logo" open the feedback panel shows and the more-apps box is hidden.
        assertEquals(View.GONE, visibility(activity, R.id.moreAppAd_rel));

        // Each row holds a rating button, the panel that rating shows and the button in that panel
        // that sends.
        int[][] ratings = {
                {R.id.lay_bad, R.id.lay_UseBad, R.id.lay_TabBad},
                {R.id.lay_good, R.id.lay_UseGood, R.id.lay_TabGood}};
        Intent mail = null;
        for (int[] rating : ratings) {
            activity.findViewById(rating[0]).performClick();
            // Picking a rating hides the instructions.
            assertEquals(View.GONE, visibility(activity, R.id.lay_instructions));
            for (int panel : new int[]{R.id.lay_UseBad, R.id.lay_UseGood, R.id.lay_UseExcellent}) {
                // Only the chosen rating's panel is visible; the other two are hidden.
                assertEquals(panel == rating[1] ? View.VISIBLE : View.GONE, visibility(activity, panel));
            }
            activity.findViewById(rating[2]).performClick();
            mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            String text = mail.getDataString();
            assertTrue(text, text.startsWith("mailto:" + app.getString(R.string.email_id) + "?"));
            // The mailto query carries the address, then subject and body, each URI-encoded; the
            // subject sits between "&" separators and the body comes last.
            assertTrue(text, text.contains("&subject=" + Uri.encode("Carbon V1.5.3 10") + "&"));
            assertTrue(text, text.endsWith("&body=" + Uri.encode(app.getString(R.string.email_msg))));
        }

        // A result for the mail intent swaps the feedback panel for the more-apps box.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        assertEquals(View.GONE, visibility(activity, R.id.lay_helpFeedback));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppAd_rel));

        // A new instance opened later shows the swapped state too, so it outlasts the activity
        // that made it.
        ShareImageActivity next = open(uri, "Gallery");
        assertEquals(View.GONE, visibility(next, R.id.lay_helpFeedback));
        assertEquals(View.VISIBLE, visibility(next, R.id.moreAppAd_rel));
    }

    @Test
    public void excellentOpensTheStorePage() {
        SavedImages.addHandler(Intent.ACTION_VIEW, "https", null);
        ShareImageActivity activity = open(SavedImages.save("Carbon", 40, 30), "logo");

        activity.findViewById(R.id.lay_excellent).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_UseExcellent));
        activity.findViewById(R.id.lay_TabExcelent).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store page of this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // Returning from the store page gives the same swap as the mail does.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, null);
        assertEquals(View.GONE, visibility(activity, R.id.lay_helpFeedback));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppAd_rel));
    }

    @Test
    public void fromTheSecondSaveTheReviewIsAskedForAndItsFailureIsBorne() {
        // commit() writes at once, so the seeded count of 1 is in place and this open is the
        // second save.
        prefs.edit().putInt("savingCount", 1).commit();
        Uri uri = SavedImages.save("Carbon", 40, 30);
        ShareImageActivity activity = open(uri, "logo");
        // The review request has failed by now (no Play Store) and its listener has run.
        assertEquals(2, prefs.getInt("savingCount", 0));
        // The failed review request leaves the screen open.
        assertFalse(activity.isFinishing());

        // Reopening a saved one from the history counts no save.
        open(uri, "Gallery");
        // An open from the history leaves the count at 2.
        assertEquals(2, prefs.getInt("savingCount", 0));
    }
}
