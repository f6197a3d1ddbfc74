/*
 * Drives the app's screens under Robolectric to check where ad placeholders appear. Banners are
 * checked on home, effects, saved history and share, and the native ad inside exit dialogs. The
 * flows that pass an interstitial or a rewarded prompt are also covered. Screens are built through
 * start, which runs the full Robolectric setup and then SavedImages.idle. Before each test a media
 * provider is registered to back saved images, AsyncTask work is made to run inline, and a static
 * cropped bitmap is set, which is cleared after.
 */
package com.ixlarel.carbon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media.MediaStoreUtils;
import billing.client.TestStore;
import mediastore.MediaStoreProvider;

import static com.ixlarel.carbon.SavedImages.idle;
import static com.ixlarel.carbon.SavedImages.showsAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad stand-in as the screens use it: for a user who has not paid, and (one test) a premium one. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    private Application app;

    @Before
    public void setUp() {
        // Registers MediaStoreProvider under the "media" authority, so saving and querying images
        // in these tests has a provider to go to.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run on the calling thread, so their work is done by the time a screen
        // is built or a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A static field, so tearDown resets it together with the AsyncTask executor.
        CropActivity.croppedBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
    }

    @After
    public void tearDown() {
        // Puts the executor back so the inline override does not stay in place for later tests.
        ShadowPausedAsyncTask.reset();
        CropActivity.croppedBitmap = null;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; idle
        // then runs afterwards.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private MainActivity home() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private EffectsActivity effects(Uri uri) {
        return start(EffectsActivity.class, new Intent(app, EffectsActivity.class).setData(uri));
    }

    private PhotoEffectsActivity editor() {
        return start(PhotoEffectsActivity.class, new Intent(app, PhotoEffectsActivity.class));
    }

    /** Home, effects, saved history and share, each with its banner container. */
    private List<Activity> bannerScreens() {
        // One 40 by 30 image saved into the Carbon folder gives the effects and share screens a
        // uri to open.
        Uri uri = SavedImages.save("Carbon", 40, 30);
        // Share is opened with the way extra set to Gallery.
        return Arrays.asList(home(), effects(uri),
                start(SavedHistoryActivity.class, new Intent(app, SavedHistoryActivity.class)),
                start(ShareImageActivity.class, new Intent(app, ShareImageActivity.class).setData(uri).putExtra("way", "Gallery")));
    }

    @Test
    public void homeEffectsHistoryAndShareShowTheBannerPlaceholder() {
        for (Activity screen : bannerScreens()) {
            // The simple class name is the failure message, so a failing assert names the screen
            // that lacks the banner.
            assertTrue(screen.getClass().getSimpleName(), showsAd(screen.findViewById(R.id.bannerAdContainer)));
        }
    }

    @Test
    @Config(application = TestStore.PremiumApplication.class)
    public void aPremiumUserSeesNoBanner() {
        CarbonApplication carbon = (CarbonApplication) app;
        // Waits for the premium state before any screen is built, so every screen is created with
        // it in place.
        TestStore.waitUntil(() -> carbon.isPremium());
        for (Activity screen : bannerScreens()) {
            assertFalse(screen.getClass().getSimpleName(), showsAd(screen.findViewById(R.id.bannerAdContainer)));
        }
    }

    @Test
    public void savingAPhotoGoesPastTheInterstitialToTheShareScreen() throws Exception {
        PhotoEffectsActivity editor = editor();
        // Done in the photo editor starts the save.
        editor.findViewById(R.id.btn_done).performClick();
        // The save runs on a worker thread and holds its progress dialog for a second.
        Intent share = null;
        // Up to 100 rounds of 50 ms, about five seconds in all. Each round drains the main looper
        // and then checks whether the share screen was started.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(50);
            idle();
            share = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // A save from the editor reaches share with way set to logo, not Gallery as in
        // bannerScreens.
        assertEquals("logo", share.getStringExtra("way"));
        // The Carbon folder, newest first, holds exactly one image, and it is the uri handed to
        // share.
        assertEquals(Collections.singletonList(share.getData()), MediaStoreUtils.getImageUrisFromFolder(
                app, "Carbon", null, MediaStoreUtils.SortOrder.DATE_DESC, null));
    }

    @Test
    public void watchAdFromTheWatermarkClosesBackToTheEditorWithTheWatermark() {
        PhotoEffectsActivity editor = editor();
        View watermark = editor.findViewById(R.id.logo_ll);
        // The watermark click starts the premium screen, which the test then builds itself from
        // the captured intent.
        watermark.performClick();
        Intent toPremium = shadowOf(editor).getNextStartedActivity();
        PremiumActivity premium = start(PremiumActivity.class, toPremium);

        // Back on the premium screen shows a prompt titled remove_watermark instead of closing it
        // at once.
        premium.getOnBackPressedDispatcher().onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.remove_watermark),
                ((TextView) prompt.findViewById(R.id.carbon_dialog_title)).getText().toString());
        prompt.findViewById(R.id.carbon_dialog_confirm).performClick();

        assertTrue(premium.isFinishing());
        Intent result = shadowOf(premium).getResultIntent();
        // The default passed is true, so false here means the extra was set to false explicitly.
        assertFalse(result.getBooleanExtra("isGetRewarded", true));
        // Delivers premium's result code and intent to the editor the way the system would.
        shadowOf(editor).receiveResult(toPremium, shadowOf(premium).getResultCode(), result);
        // Without a reward the watermark stays visible.
        assertEquals(View.VISIBLE, watermark.getVisibility());
    }

    @Test
    public void exitDialogsShowTheNativeAdPlaceholder() {
        Uri uri = SavedImages.save("Carbon", 40, 30);
        // Each screen's back press opens its exit dialog, which must be showing and carry the
        // native ad placeholder in its frameLayout.
        for (ComponentActivity screen : Arrays.<ComponentActivity>asList(home(), effects(uri), editor())) {
            screen.getOnBackPressedDispatcher().onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(screen.getClass().getSimpleName(), exit.isShowing());
            assertTrue(screen.getClass().getSimpleName(), showsAd(exit.findViewById(R.id.frameLayout)));
        }
    }
}
