/*
 * Drives the photo editor under Robolectric with native graphics on a fixed 411×891 dp mdpi
 * screen, the way a user would. Before each test a blue 300×400 photo is put in
 * CropActivity.croppedBitmap; the activity is then opened and worked through clicks, taps, palette
 * touches and seek bar moves. Every UI helper idles the main looper afterwards, so posted work and
 * layout run before a test asserts. Text is typed by running TextActivity on the intent the editor
 * started and feeding its result back, and premium screens are answered with hand-built result
 * intents. Saving goes to a MediaStoreProvider registered under the media authority, and tests
 * wait for analytics log lines because the save finishes off the main thread.
 */
package com.ixlarel.carbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.msl.demo.view.TabHost;
import com.msl.textmodule.TextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.styles.Analytics;
import mediastore.MediaStoreProvider;
import sticker.StickerView;
import text.TextStickerView;

/** The photo editor, opened after the crop and driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
public class PhotoEffectsActivityTest {
    /**
     * Red 255, green 0 and blue 0x33 = 51, so as a sticker colour filter it scales blue by 51/255
     * = 0.2, which the recolour test reads back.
     */
    private static final int RED = Color.parseColor("#ff0033");
    /**
     * Set by open and read by every view helper, so no helper may run before open in a test.
     */
    private PhotoEffectsActivity a;

    @Before
    public void cropped() {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // A solid known colour lets the save test tell photo pixels from sticker or logo pixels in
        // the written image.
        photo.eraseColor(Color.BLUE);
        // The editor takes its photo from this static field when it starts, so it must be set
        // before open; the missing-image test clears it again before opening.
        CropActivity.croppedBitmap = photo;
    }

    @After
    public void clear() {
        // The field is static and outlives the test, so clearing it keeps one test's bitmap from
        // reaching the next.
        CropActivity.croppedBitmap = null;
    }

    private void open() {
        // setup runs create, start, resume and the first layout, so views have sizes before the
        // idle that follows.
        a = Robolectric.buildActivity(PhotoEffectsActivity.class).setup().get();
        idle();
    }

    /** Runs what is due and a few frames, so new views are laid out. */
    private static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs every task due in that
        // window; without it, work posted by a click or a seek bar change would still be pending
        // when the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private View last() {
        // The newest or most recently tapped sticker is the canvas's last child, as the selection
        // test confirms with assertSame; on an empty canvas the index is -1 and the result is
        // null.
        return canvas().getChildAt(canvas().getChildCount() - 1);
    }

    private android.widget.RelativeLayout canvas() {
        // Every sticker and text view is added as a child of this layout, so child counts here
        // count what is on the photo.
        return v(R.id.txt_stkr_rel);
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Down time is always 0 and the event time is the caller's, so taps are told apart only by
        // time: tests use 0 and 150 for a double tap and start later pairs at 1000 so they pair
        // only with each other.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // dispatchTouchEvent is synchronous, so the event can go back to the pool right after it
        // returns.
        e.recycle();
    }

    /** A tap in the middle of the view, clear of its delete control. */
    private static void tap(View view, long time) {
        // Down and up 30 ms apart at the same point, so the view sees a tap rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, time, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, time + 30, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Taps thumbnail `index` of sticker tab `tab`, opening the sticker panel first if it is shut. */
    private StickerView addSticker(int tab, int index) {
        // The tool is clicked only while the container is hidden, so a second sticker in the same
        // test goes straight to the tab and thumbnail.
        if (v(R.id.sticker_container).getVisibility() != View.VISIBLE) click(R.id.add_sticker);
        ((TabHost) v(R.id.tabhost)).getChildAt(tab).performClick();
        idle();
        RecyclerView rv = v(R.id.sticker_recyclerview);
        // findViewHolderForAdapterPosition gives null for a position not laid out, so index must
        // be among the thumbnails visible after the idle above.
        rv.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
        // The tapped thumbnail adds its sticker at the end of the canvas, which is why the last
        // child is returned.
        return (StickerView) last();
    }

    /** Runs the text module on what the editor started, types text and presses OK. */
    private static Intent typeText(Intent started, String text) {
        // Built on the editor's own started intent, so the text module sees the same extras as in
        // a real launch, including those of an edit.
        TextActivity t = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        ((EditText) t.findViewById(R.id.text_module_input)).setText(text);
        t.findViewById(R.id.text_module_ok).performClick();
        // Checking OK here stops a test early if the text module refused the input, before its
        // result reaches the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        return shadowOf(t).getResultIntent();
    }

    private ShadowActivity.IntentForResult started() {
        // Each call takes the next activity started for a result off the queue, so calls must
        // follow the order the editor started them.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private void deliver(ShadowActivity.IntentForResult s, int code, Intent data) {
        // Robolectric matches the intent to its earlier start and calls the editor's
        // onActivityResult with the request code recorded then.
        shadowOf(a).receiveResult(s.intent, code, data);
        idle();
    }

    private TextStickerView addText(String text) {
        click(R.id.add_text);
        ShadowActivity.IntentForResult s = started();
        deliver(s, Activity.RESULT_OK, typeText(s.intent, text));
        return (TextStickerView) last();
    }

    /** The sticker's colour filter as a matrix; null when it has none. */
    private static float[] filter(StickerView s) {
        // Child 0 of a sticker is its ImageView; the cast assumes any filter the editor set is a
        // ColorMatrixColorFilter.
        ColorMatrixColorFilter f = (ColorMatrixColorFilter) ((ImageView) s.getChildAt(0)).getColorFilter();
        if (f == null) return null;
        ColorMatrix m = new ColorMatrix();
        f.getColorMatrix(m);
        // The array is the 4×5 matrix row by row, so entries 0, 6 and 12 are the red, green and
        // blue scale factors the tests check.
        return m.getArray();
    }

    private static TextView textOf(TextStickerView t) {
        // Child 0 of a text sticker is the TextView that shows its text, font and colour.
        return (TextView) t.getChildAt(0);
    }

    /** Taps the line picker on the cell of the palette entry. */
    private void pick(int pickerId, int color) {
        View p = v(pickerId);
        // The scan has no other stop than a match, so the colour must be one of the palette's
        // entries.
        String[] palette = a.colorArray;
        int i = 0;
        while (Color.parseColor(palette[i]) != color) i++;
        // Touches the centre of cell i: with 10 entries on 400 px and i = 2, x = 2.5 × 400 / 10 =
        // 100; only ACTION_UP is sent, which is enough for the picker to take the colour.
        touch(p, MotionEvent.ACTION_UP, 0, (i + 0.5f) * p.getWidth() / palette.length, p.getHeight() / 2f);
        idle();
    }

    /** In the colour dialog the button opened, touches full saturation and brightness (red), then OK. */
    private void chooseRed(int buttonId) {
        click(buttonId);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The saturation and brightness panel belongs to the ambilwarna colour picker library the
        // dialog is built from.
        View satVal = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // x at the full measured width and y at 0 is the panel's top right corner, the point the
        // test relies on for full saturation and brightness.
        touch(satVal, MotionEvent.ACTION_DOWN, 0, satVal.getMeasuredWidth(), 0);
        // OK hands the chosen colour back through the dialog's listener, and the idle lets the
        // editor apply it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean logged(String event) {
        // ShadowLog keeps the messages logged under Analytics.TAG; an event counts only on an
        // exact message match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Analytics.TAG)) {
            if (item.msg.equals(event)) return true;
        }
        return false;
    }

    @Test
    public void stickerIsAddedRecolouredAndDeleted() {
        open();
        click(R.id.add_sticker);
        TabHost tabs = v(R.id.tabhost);
        String[] names = {"Monster", "Love", "Invitation", "Birthday", "Smiley"};
        // Tab order fixes the tab index addSticker takes: 0 is Monster and 3 is Birthday.
        for (int i = 0; i < names.length; i++) assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText());
        RecyclerView rv = v(R.id.sticker_recyclerview);
        // One adapter serves every tab: the first tab fills it with 21 thumbnails, and tab 3
        // refills it with 35.
        assertEquals(21, rv.getAdapter().getItemCount());
        tabs.getChildAt(3).performClick();
        assertEquals(35, rv.getAdapter().getItemCount());

        StickerView s = addSticker(3, 1);
        assertEquals(1, canvas().getChildCount());
        // A newly added sticker starts selected, shown by its border.
        assertTrue(s.getBorderVisibility());
        // The sticker's centre, x plus half its width, lies within 1 px of the canvas centre, and
        // the same holds vertically.
        assertEquals(canvas().getWidth() / 2f, s.getX() + s.getWidth() / 2f, 1);
        assertEquals(canvas().getHeight() / 2f, s.getY() + s.getHeight() / 2f, 1);
        // With a sticker selected the hue row shows and the colour row stays hidden.
        assertEquals(View.VISIBLE, v(R.id.lay_hue).getVisibility());
        assertEquals(View.GONE, v(R.id.lay_color).getVisibility());

        ((SeekBar) v(R.id.alpha_seekBar)).setProgress(40);
        ((SeekBar) v(R.id.hue_seekBar)).setProgress(90);
        assertEquals(40, s.getAlphaProg());
        // Alpha progress is a percentage of 255: 40 × 255 / 100 = 102 on the sticker's image.
        assertEquals(102, ((ImageView) s.getChildAt(0)).getImageAlpha());
        assertEquals(90, s.getHueProg());
        ((SeekBar) v(R.id.hue_seekBar)).setProgress(0);
        pick(R.id.picker1, RED);
        float[] m = filter(s);
        // From RED: red scale 1, green scale 0 and blue scale 51/255 = 0.2.
        assertEquals(1f, m[0], 1e-3);
        assertEquals(0f, m[6], 1e-3);
        assertEquals(0.2f, m[12], 1e-3);
        chooseRed(R.id.btnColor);
        // The dialog's pure red has blue 0, so the blue scale drops to 0, showing the new colour
        // replaced the palette one.
        assertEquals(0f, filter(s)[12], 1e-3);

        // Child 1 is the sticker's delete control.
        s.getChildAt(1).performClick();
        idle();
        assertEquals(0, canvas().getChildCount());
        // Deleting the only sticker also hides the seek bar panel.
        assertEquals(View.GONE, v(R.id.seekbar_container).getVisibility());
    }

    @Test
    public void textIsAddedStyledAndEdited() {
        open();
        click(R.id.add_text);
        ShadowActivity.IntentForResult s = started();
        assertEquals(TextActivity.class.getName(), s.intent.getComponent().getClassName());
        // 908 is the request code for text, used both for adding and for editing.
        assertEquals(908, s.requestCode);
        deliver(s, Activity.RESULT_OK, typeText(s.intent, "Hello"));
        TextStickerView t = (TextStickerView) last();
        assertEquals("Hello", textOf(t).getText().toString());
        assertTrue(t.getBorderVisibility());
        // A new text is selected and opens the text editing panel.
        assertEquals(View.VISIBLE, v(R.id.lay_textEdit).getVisibility());

        click(R.id.txt7);
        // Font button 7 stores the name ffont7.otf, and a typeface other than the default shows
        // the font file was applied.
        assertEquals("ffont7.otf", t.getTextInfo().getFontName());
        assertNotEquals(Typeface.DEFAULT, textOf(t).getTypeface());
        ((SeekBar) v(R.id.seekBar2)).setProgress(40);
        // Text alpha uses the same scale as sticker alpha: progress 40 gives 102.
        assertEquals(102, Color.alpha(textOf(t).getCurrentTextColor()));
        chooseRed(R.id.btn_txtColor);
        // TextInfo keeps the opaque colour, while the view's colour carries the alpha: red with
        // alpha 102.
        assertEquals(Color.RED, t.getTextInfo().getTextColor());
        assertEquals(Color.argb(102, 255, 0, 0), textOf(t).getCurrentTextColor());

        // Two taps 150 ms apart reopen the text module with the text's current values.
        tap(t, 0);
        tap(t, 150);
        ShadowActivity.IntentForResult edit = started();
        assertEquals(908, edit.requestCode);
        assertEquals("Hello", edit.intent.getStringExtra("text"));
        assertEquals("ffont7.otf", edit.intent.getStringExtra("fontName"));
        // The edit intent carries the alpha as bar progress, 40, not as the 102 applied to the
        // view.
        assertEquals(40, edit.intent.getIntExtra("tAlpha", 0));
        // A cancelled edit leaves the text as it was.
        deliver(edit, Activity.RESULT_CANCELED, null);
        assertEquals("Hello", textOf(t).getText().toString());

        // Starting at 1000 keeps this pair from being read together with the taps at 0 and 150.
        tap(t, 1000);
        tap(t, 1150);
        edit = started();
        deliver(edit, Activity.RESULT_OK, typeText(edit.intent, "Bye"));
        // An edit's result updates the same text sticker instead of adding one, and keeps its font
        // and selection.
        assertEquals(1, canvas().getChildCount());
        assertEquals("Bye", textOf(t).getText().toString());
        assertEquals("ffont7.otf", t.getTextInfo().getFontName());
        assertTrue(t.getBorderVisibility());
    }

    @Test
    public void watermarkShowsUntilRewarded() {
        open();
        View logo = v(R.id.logo_ll);
        View tool = v(R.id.add_watermark);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.VISIBLE, tool.getVisibility());
        // The watermark tool and the logo open the premium screen the same way, so each opener is
        // checked in turn.
        for (View opener : new View[]{tool, logo}) {
            opener.performClick();
            ShadowActivity.IntentForResult s = started();
            assertEquals(PremiumActivity.class.getName(), s.intent.getComponent().getClassName());
            assertEquals(1234, s.requestCode);
            // The editor asks the premium screen to show its reward video prompt for the
            // watermark.
            assertTrue(s.intent.getBooleanExtra("showRewardVideoDialog", false));
            assertEquals(PremiumActivity.RewardDialogType.WATERMARK, s.intent.getSerializableExtra("rewardVideoDialogType"));
            Intent noReward = new Intent().putExtra("isGetRewarded", false)
                    .putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
            // A result that says no reward leaves the logo in place.
            deliver(s, Activity.RESULT_OK, noReward);
            assertEquals(View.VISIBLE, logo.getVisibility());
        }
        logo.performClick();
        // Only isGetRewarded true with the watermark type removes the watermark.
        deliver(started(), Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true)
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK));
        assertEquals(View.GONE, logo.getVisibility());
        // Both the logo and the tool that would remove it go away.
        assertEquals(View.GONE, tool.getVisibility());
    }

    /** Waits for the save thread and the dialog it dismisses. */
    private void finishSave() throws InterruptedException {
        // Up to 100 rounds of 50 ms real time, about 5 s: the sleep lets the save thread run and
        // idle runs what it posts to the main thread; at the bound the loop just stops and the
        // caller's log assertion reports the timeout.
        for (int i = 0; i < 100 && !logged("photo_save_success") && !logged("photo_save_failed"); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void doneSavesTheCanvasAndOpensShare() throws Exception {
        // Registers the provider under the media authority, so MediaStore inserts and queries the
        // editor makes land in it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        open();
        StickerView s = addSticker(0, 0);
        View center = v(R.id.center_rel);
        click(R.id.btn_done);
        // Pressing done clears the selection border before the canvas is captured.
        assertFalse(s.getBorderVisibility());
        finishSave();
        assertTrue(logged("photo_save_success"));
        // The share screen gets the saved image's URI as its data.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        Uri uri = share.getData();
        try (Cursor c = a.getContentResolver().query(uri, new String[]{Media.DISPLAY_NAME, Media.RELATIVE_PATH}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The saved file is named Photo_ followed by digits and .png, under the Carbon folder
            // of Pictures.
            assertTrue(c.getString(0).matches("Photo_\\d+\\.png"));
            assertEquals("Pictures/Carbon/", c.getString(1));
        }
        Bitmap saved = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
        // The image is exactly the size of center_rel, so the capture covers that view.
        assertEquals(center.getWidth(), saved.getWidth());
        assertEquals(center.getHeight(), saved.getHeight());
        // Photo, sticker art (no border line around it) and the watermark logo.
        assertEquals(Color.BLUE, saved.getPixel(1, 1));
        // The sticker is centred, so the image's centre row passes through its art.
        int mid = saved.getHeight() / 2;
        // The centre pixel is the sticker's art colour, not the photo's blue.
        assertEquals(0xffe53939, saved.getPixel(saved.getWidth() / 2, mid));
        // A point 11 px in from the sticker's left edge is still photo blue.
        assertEquals(Color.BLUE, saved.getPixel((int) s.getX() + 11, mid));
        View logo = v(R.id.logo_ll), icon = ((android.view.ViewGroup) logo).getChildAt(0);
        // The logo's position plus the icon's position inside it gives the icon's top left; 12 px
        // in from there lands on the icon's drawing.
        assertEquals(0xff212121, saved.getPixel(logo.getLeft() + icon.getLeft() + 12, logo.getTop() + icon.getTop() + 12));
    }

    /** A media store that refuses every new image. */
    public static class FullMediaStore extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null URI from insert is how a content resolver reports that nothing was stored, so
            // the editor's save takes its failure path.
            return null;
        }
    }

    @Test
    public void failedSaveStaysOnTheEditor() throws Exception {
        Robolectric.setupContentProvider(FullMediaStore.class, "media");
        open();
        click(R.id.btn_done);
        finishSave();
        // The failure is logged, no share screen starts and the editor stays open.
        assertTrue(logged("photo_save_failed"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutACroppedImageTheEditorCloses() {
        // Clears the photo the @Before method set, so the editor starts with no image.
        CropActivity.croppedBitmap = null;
        open();
        // With no image the editor shows the picUpImg message and finishes.
        assertEquals(a.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesOnePanelAtATimeThenAsks() {
        open();
        addText("Hi");
        assertEquals(View.VISIBLE, v(R.id.lay_textEdit).getVisibility());
        // The first back only closes the text editing panel.
        back();
        assertEquals(View.GONE, v(R.id.lay_textEdit).getVisibility());
        addSticker(0, 0);
        // With the sticker panel open over the seek bars, back closes the sticker panel and leaves
        // the seek bars.
        back();
        assertEquals(View.GONE, v(R.id.sticker_container).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.seekbar_container).getVisibility());
        back();
        assertEquals(View.GONE, v(R.id.seekbar_container).getVisibility());
        // No exit dialog has been shown while panels were still open.
        assertNull(ShadowDialog.getLatestDialog());
        back();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // No dismisses the dialog and keeps the editor open.
        d.findViewById(R.id.no).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        // The toolbar's back button opens the same exit dialog.
        click(R.id.btn_bck);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.yes).performClick();
        assertTrue(a.isFinishing());
    }

    private void back() {
        // Goes through the dispatcher, so the activity's registered back callbacks handle it as
        // they would a system back.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    // Which stickers a colour, alpha or hue change reaches
    @Test
    public void stickerBarsAndColoursReachOnlyTheSelectedSticker() {
        open();
        StickerView first = addSticker(0, 0);
        StickerView second = addSticker(0, 1);
        // Adding the second sticker leaves the first's border showing too.
        assertTrue(first.getBorderVisibility() && second.getBorderVisibility());
        // Tapping the first selects only it, hides the second's border and moves the first to the
        // end of the canvas.
        tap(first, 0);
        assertTrue(first.getBorderVisibility());
        assertFalse(second.getBorderVisibility());
        assertSame(first, last());
        ((SeekBar) v(R.id.alpha_seekBar)).setProgress(30);
        ((SeekBar) v(R.id.hue_seekBar)).setProgress(180);
        ((SeekBar) v(R.id.seekBar2)).setProgress(10);
        pick(R.id.picker1, RED);
        assertEquals(30, first.getAlphaProg());
        assertEquals(180, first.getHueProg());
        // The second sticker keeps its defaults: alpha 100, hue 0 and no filter.
        assertEquals(100, second.getAlphaProg());
        assertEquals(0, second.getHueProg());
        assertNull(filter(second));
        // A touch loads the sticker's own values into the bars.
        tap(second, 1000);
        // The bars show the second sticker's values, and loading them does not write back to the
        // first, which keeps 30.
        assertEquals(100, ((SeekBar) v(R.id.alpha_seekBar)).getProgress());
        assertEquals(0, ((SeekBar) v(R.id.hue_seekBar)).getProgress());
        assertEquals(30, first.getAlphaProg());
    }

    @Test
    public void textColourAlphaAndFontReachOnlyTheSelectedText() {
        open();
        TextStickerView first = addText("one");
        TextStickerView second = addText("two");
        // Adding a second text deselects the first.
        assertFalse(first.getBorderVisibility());
        assertTrue(second.getBorderVisibility());
        click(R.id.txt12);
        ((SeekBar) v(R.id.seekBar2)).setProgress(20);
        ((SeekBar) v(R.id.alpha_seekBar)).setProgress(50);
        chooseRed(R.id.btn_txtColor);
        assertEquals("ffont12.ttf", second.getTextInfo().getFontName());
        assertEquals(20, second.getTextInfo().getTextAlpha());
        assertEquals(Color.RED, second.getTextInfo().getTextColor());
        // The untouched text keeps its defaults: empty font name, alpha 100 and black.
        assertEquals("", first.getTextInfo().getFontName());
        assertEquals(100, first.getTextInfo().getTextAlpha());
        assertEquals(Color.BLACK, first.getTextInfo().getTextColor());
    }

    // The 908 result adds a text, or updates the last one after a double tap
    @Test
    public void textResultAddsOrUpdatesTheLastText() {
        open();
        click(R.id.add_text);
        // A result holding only the text key, so every other value comes from the editor's
        // defaults.
        deliver(started(), Activity.RESULT_OK, new Intent().putExtra("text", "A"));
        TextStickerView t = (TextStickerView) last();
        // Keys the editor leaves out take the result's own defaults.
        assertEquals(Color.parseColor("#4149b6"), t.getTextInfo().getTextColor());
        assertEquals(5, t.getTextInfo().getShadowProg());
        assertEquals(255, t.getTextInfo().getBgAlpha());
        assertEquals("0", t.getTextInfo().getBgDrawable());
        assertEquals(200, t.getTextInfo().getWidth());

        tap(t, 0);
        tap(t, 150);
        ShadowActivity.IntentForResult edit = started();
        // The edit intent sends the stored default colour back to the text module.
        assertEquals(Color.parseColor("#4149b6"), edit.intent.getIntExtra("tColor", 0));
        deliver(edit, Activity.RESULT_CANCELED, null);
        // A cancelled edit leaves the next result adding a new text.
        click(R.id.add_text);
        // The X extra sets the new text's horizontal position, here 7.
        deliver(started(), Activity.RESULT_OK, new Intent().putExtra("text", "B").putExtra("X", 7));
        assertEquals(2, canvas().getChildCount());
        TextStickerView b = (TextStickerView) last();
        assertEquals(7f, b.getX(), 0);

        tap(b, 1000);
        tap(b, 1150);
        // After a double tap the result replaces the text and position of that same sticker, here
        // X 9, instead of adding one.
        deliver(started(), Activity.RESULT_OK, new Intent().putExtra("text", "C").putExtra("X", 9));
        assertEquals(2, canvas().getChildCount());
        assertSame(b, last());
        assertEquals("C", textOf(b).getText().toString());
        assertEquals(9f, b.getX(), 0);
        // The earlier text is not changed by the later edit.
        assertEquals("A", textOf(t).getText().toString());
    }
}
