/*
 * Exercises the effects editor and the crop screen in Robolectric. Native graphics are on so
 * rendered pixels can be read back, and the screen is a fixed mdpi 411 by 891 dp so view sizes and
 * touch positions stay stable. Each test writes a three-stripe grey PNG into a temporary folder,
 * opens the editor on it with open, then clicks, touches and reads pixels back through effect.
 * AsyncTask work runs inline and idle drains the main looper after each step, so results are in
 * place before the assertions. The expected renders describe a stencil: a stripe turns transparent
 * once the strength rises above its grey.
 */
package com.ixlarel.carbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import billing.client.TestStore;

/** The effects editor and the crop screen, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
public class EffectsActivityTest {
    /**
     * The opaque colour the tests expect where the stencil keeps a stripe; pixels are compared
     * against it exactly.
     */
    private static final int WHITE = 0xfffdfdfd;
    /**
     * A new folder for each test, deleted when the test ends.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private EffectsActivity activity;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Three grey stripes of brightness 50, 70 and 200, as a PNG file. */
    private Uri stripes() throws Exception {
        // 30 by 10, so x / 10 picks stripe 0, 1 or 2: x 0 to 9 is grey 50, 10 to 19 is grey 70 and
        // 20 to 29 is grey 200.
        Bitmap b = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        int[] greys = {50, 70, 200};
        for (int x = 0; x < 30; x++)
            for (int y = 0; y < 10; y++) b.setPixel(x, y, Color.rgb(greys[x / 10], greys[x / 10], greys[x / 10]));
        File f = tmp.newFile("in.png");
        // PNG is lossless and ignores the quality argument, so the editor decodes exactly these
        // greys.
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return Uri.fromFile(f);
    }

    private EffectsActivity open(Uri uri) {
        // ACTION_VIEW with the file uri hands the editor its image, and setup() runs it up to
        // resumed and visible.
        activity = Robolectric.buildActivity(EffectsActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        idle();
        return activity;
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable would throw ClassCastException.
     */
    private static Bitmap bitmapOf(ImageView v) { return ((BitmapDrawable) v.getDrawable()).getBitmap(); }

    /** The effect's pixels in the middle of stripe 0, 1 and 2. */
    private int[] effect() {
        Bitmap b = bitmapOf(activity.mainImageView);
        int w = b.getWidth(), y = b.getHeight() / 2;
        // Sampling at w/6, w/2 and 5w/6 hits the centre of each third at any scaled size. At width
        // 30 that is x 5, 15 and 25.
        return new int[] {b.getPixel(w / 6, y), b.getPixel(w / 2, y), b.getPixel(w * 5 / 6, y)};
    }

    private static void touch(View v, int action, float x) {
        // downTime and eventTime are 0 and y is fixed at 5. Only the action and x vary, and x is
        // in the view's own coordinates.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Idles after each click so posted work has run before the next step.
     */
    private void click(int id) { activity.findViewById(id).performClick(); idle(); }

    private Intent nextStarted() { return shadowOf(activity).getNextStartedActivity(); }

    /** The test's own purchase: the store now owns premium and the billing manager refreshes. */
    private static void makePremium() {
        CarbonApplication app = (CarbonApplication) RuntimeEnvironment.getApplication();
        // Order matters: the store must own premium before refresh asks it, and waitUntil holds
        // until the application reports the change.
        TestStore.getCurrent().setOwned(true);
        app.getBilling().refresh("test");
        TestStore.waitUntil(app::isPremium);
    }

    // Strength 64 at start; a drag and the seek bar render again, txt_no shows the value.
    @Test
    public void rendersAt64ThenAtDraggedAndSeekBarStrength() throws Exception {
        open(stripes());
        TextView label = activity.findViewById(R.id.txt_no);
        assertEquals(64, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals("64", label.getText().toString());
        int[] px = effect();
        // At strength 64, grey 50 is below it and goes transparent, while 70 and 200 are above it
        // and stay WHITE.
        assertEquals(Color.TRANSPARENT, px[0]);
        assertEquals(WHITE, px[1]);
        assertEquals(WHITE, px[2]);

        View canvas = activity.mainImageView;
        touch(canvas, MotionEvent.ACTION_DOWN, 10);
        // Ten moves of 7 px take x from 10 to 80, 70 px in all, and raise the strength from 64 to
        // 74.
        for (int i = 1; i <= 10; i++) touch(canvas, MotionEvent.ACTION_MOVE, 10 + 7 * i);
        assertEquals(View.VISIBLE, label.getVisibility());
        // While dragging, txt_no is visible and shows the live value.
        assertEquals("74", label.getText().toString());
        touch(canvas, MotionEvent.ACTION_UP, 80);
        idle();
        // On release the label hides, the seek bar takes the dragged value and the image is
        // rendered again.
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(74, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        // At 74 the middle stripe's grey 70 is now below the strength and turns transparent.
        assertEquals(Color.TRANSPARENT, effect()[1]);

        SeekBar bar = activity.findViewById(R.id.seekBar);
        // A press at 95% of the bar's width, a position the fixed screen size keeps stable.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.95f);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(String.valueOf(bar.getProgress()), label.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.95f);
        idle();
        // Above 200, so even the brightest stripe drops out.
        assertTrue(bar.getProgress() > 200);
        assertEquals(Color.TRANSPARENT, effect()[2]);

        // A tap on the image afterwards keeps the strength chosen on the seek bar.
        int chosen = bar.getProgress();
        touch(canvas, MotionEvent.ACTION_DOWN, 10);
        touch(canvas, MotionEvent.ACTION_UP, 10);
        idle();
        assertEquals(chosen, bar.getProgress());
        assertEquals(Color.TRANSPARENT, effect()[2]);
    }

    // Tabs switch lists; a picked thumbnail shows; a locked one needs premium, also at Done.
    @Test
    @Config(application = TestStore.Application.class)
    public void tabsThumbnailsAndPremiumLock() throws Exception {
        open(stripes());
        RecyclerView list = activity.findViewById(R.id.bgds_recyclerview);
        ((ViewGroup) activity.findViewById(R.id.tabhost_bgds)).getChildAt(2).performClick();
        // Tab 2 puts the city adapter on the same RecyclerView.
        assertSame(EffectsActivity.getCityAdapter(activity), list.getAdapter());
        click(R.id.select_backgnd);
        Bitmap before = bitmapOf(activity.bgImageView);
        // An unlocked thumbnail swaps the background bitmap and starts no activity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotSame(before, bitmapOf(activity.bgImageView));
        assertNull(nextStarted());
        // In the city list, position 4 has its lock hidden and position 5 shows it.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.thumb_lock).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.thumb_lock).getVisibility());

        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        // A locked thumbnail sends the user to the premium screen.
        assertEquals(PremiumActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Done with the locked pick still chosen also opens premium, and only that; no crop screen
        // follows.
        click(R.id.btn_done);
        Intent premium = nextStarted();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertNull(nextStarted());

        makePremium();
        // Once premium is owned, an OK result from the premium screen lets the editor go on to the
        // crop screen.
        shadowOf(activity).receiveResult(premium, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(CropActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // The colour picker thumbnail fills the background; colour buttons recolour the effect.
    @Test
    public void colorsPickerAndButtons() throws Exception {
        open(stripes());
        // Colour button c2 recolours the kept stripes, so stripe 2 becomes 0xffff8500.
        click(R.id.c2);
        assertEquals(0xffff8500, effect()[2]);
        Bitmap before = bitmapOf(activity.mainImageView);
        // Confirming the background colour picker redraws the main image as a new bitmap, while
        // the effect keeps its colour.
        click(R.id.btn_bkdColor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(before, bitmapOf(activity.mainImageView));
        assertEquals(0xffff8500, effect()[2]);

        click(R.id.select_backgnd);
        RecyclerView list = activity.findViewById(R.id.bgds_recyclerview);
        // In the default tab, position 0 opens a colour picker instead of an image. Confirming it
        // fills the background, whose centre is then 0xffff8500.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Bitmap bg = bitmapOf(activity.bgImageView);
        assertEquals(0xffff8500, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
    }

    // Reverse swaps the stencil's sides, a second tap swaps them back.
    @Test
    public void reverseTogglesTheStencil() throws Exception {
        open(stripes());
        // One tap flips which stripes are kept: stripe 0 becomes WHITE and stripe 2 transparent.
        click(R.id.add_reverse);
        int[] px = effect();
        assertEquals(WHITE, px[0]);
        assertEquals(Color.TRANSPARENT, px[2]);
        click(R.id.add_reverse);
        px = effect();
        assertEquals(Color.TRANSPARENT, px[0]);
        assertEquals(WHITE, px[2]);
    }

    // The tutorial hand shows on the first visit only; a touch hides it for good.
    @Test
    public void tutorialShowsOnceUntilTouched() throws Exception {
        Uri uri = stripes();
        View layer = open(uri).findViewById(R.id.lay_tutorial);
        assertEquals(View.VISIBLE, layer.getVisibility());
        touch(layer, MotionEvent.ACTION_DOWN, 5);
        assertEquals(View.GONE, layer.getVisibility());
        // The hide is stored in the default preferences as tutorial = yes.
        assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(activity).getString("tutorial", null));
        // A second activity in the same test shares those preferences, so its layer starts hidden.
        assertEquals(View.GONE, open(uri).findViewById(R.id.lay_tutorial).getVisibility());
    }

    // Done blends and opens the crop screen; its done opens the photo editor with the crop.
    @Test
    public void doneBlendsCropsAndOpensPhotoEditor() throws Exception {
        open(stripes());
        // Kept from before Done to compare against the blended result.
        Bitmap preview = activity.previewBitmap;
        click(R.id.btn_done);
        Intent crop = nextStarted();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap result = EffectsActivity.resultBitmap;
        int w = result.getWidth(), y = result.getHeight() / 2;
        // Where the stencil is transparent the blend shows the preview's pixel, and where it is
        // WHITE the effect covers the preview.
        assertEquals(preview.getPixel(w / 6, y), result.getPixel(w / 6, y));
        assertEquals(WHITE, result.getPixel(w * 5 / 6, y));

        // Cleared first, so the non-null check below proves that crop_done set it.
        CropActivity.croppedBitmap = null;
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        idle();
        cropper.findViewById(R.id.crop_done).performClick();
        Bitmap cropped = CropActivity.croppedBitmap;
        assertNotNull(cropped);
        // The crop can only keep or shrink the blended image's size.
        assertTrue(cropped.getWidth() <= w && cropped.getHeight() <= result.getHeight());
        assertEquals(PhotoEffectsActivity.class.getName(),
                shadowOf(cropper).getNextStartedActivity().getComponent().getClassName());
        // crop_back finishes the crop screen.
        cropper.findViewById(R.id.crop_back).performClick();
        assertTrue(cropper.isFinishing());
    }

    // Without a readable image the editor asks for one.
    @Test
    public void unreadableImageShowsPickDialog() {
        // The file was never created, so no image can be read and the editor shows the pick
        // dialog.
        open(Uri.fromFile(new File(tmp.getRoot(), "missing.png")));
        assertEquals(activity.getString(R.string.picUpImg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Backgrounds and colours picked before there is an image are left out, without a crash.
        click(R.id.select_backgnd);
        RecyclerView list = activity.findViewById(R.id.bgds_recyclerview);
        // Picks at positions 1 and 0 of the background list, then a confirmed colour and a pick
        // from tab 1, all with no image loaded.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((ViewGroup) activity.findViewById(R.id.tabhost_bgds)).getChildAt(1).performClick();
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // None of those picks produced a preview.
        assertNull(activity.previewBitmap);
    }

    // Back closes an open panel first, then asks; yes leaves the editor.
    @Test
    public void backClosesPanelThenAsksToLeave() throws Exception {
        open(stripes());
        // add_color opens the colour panel.
        click(R.id.add_color);
        View panel = activity.findViewById(R.id.color_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        // The first back only closes the panel; no dialog with a yes button is shown yet.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.yes) != null));
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // yes on the exit dialog finishes the editor.
        exit.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
