/*
 * Robolectric tests of SavedHistoryActivity, the grid of saved pictures. Each test registers the
 * media provider, saves pictures through SavedImages, then opens the activity so the grid is built
 * from what is already stored. The tests click cells and the per-cell options dialog, then check
 * three things: the empty-state view, the intents the activity starts and the rows left in the
 * media store. open() idles the main looper before returning, so every check sees the grid after
 * loading has finished.
 */
package com.ixlarel.carbon;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mediastore.MediaStoreProvider;

import static com.ixlarel.carbon.SavedImages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedHistoryActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Registered before any activity opens, so queries on the "media" authority resolve to
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
    }

    private static SavedHistoryActivity open() {
        SavedHistoryActivity activity = Robolectric.buildActivity(SavedHistoryActivity.class).setup().get();
        // Runs the work queued on the main looper during setup, so the grid and empty view hold
        // the loaded pictures before a test reads them.
        idle();
        return activity;
    }

    private static RecyclerView grid(SavedHistoryActivity a) {
        return a.findViewById(R.id.gridView);
    }

    private static int noImage(SavedHistoryActivity a) {
        // Gives View.VISIBLE or View.GONE; the tests compare against both.
        return a.findViewById(R.id.no_image).getVisibility();
    }

    /** Opens the options of the cell at position and presses the option with the given id. */
    private static void option(SavedHistoryActivity a, int position, int optionId) {
        // findViewHolderForAdapterPosition gives null for a cell that is not bound, so this fails
        // with a NullPointerException unless the position is laid out.
        grid(a).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.history_options).performClick();
        // The dialog just opened by the options click is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(optionId).performClick();
        idle();
        // Every option, cancel included, must close the dialog after the queued work has run.
        assertFalse(dialog.isShowing());
    }

    private void assertOpensShareScreenFor(SavedHistoryActivity a, Uri uri) {
        // getNextStartedActivity takes the intent off the queue, so each call checks exactly one
        // start and two checks need two clicks.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(uri, share.getData());
        // "Gallery" is the way the history hands over; ShareImageActivityTest shows an open this
        // way counts no save.
        assertEquals("Gallery", share.getStringExtra("way"));
    }

    private int rows(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor counts as no rows; an item uri gives 0 or 1.
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void listsTheCarbonPicturesNewestFirstAndATapOpensTheShareScreen() throws Exception {
        // With nothing saved, the empty view shows.
        assertEquals(View.VISIBLE, noImage(open()));

        Uri older = SavedImages.save("Carbon", 40, 30);
        Thread.sleep(1000); // DATE_ADDED is in seconds
        Uri newer = SavedImages.save("Carbon", 40, 30);
        // A picture in another folder must be left out, so the grid holds 2 cells, not 3.
        SavedImages.save("Elsewhere", 40, 30);

        // The grid is filled when the activity opens, so the pictures are saved before this call.
        SavedHistoryActivity activity = open();
        assertEquals(View.GONE, noImage(activity));
        assertEquals(2, grid(activity).getAdapter().getItemCount());

        // Not premium: the interstitial stand-in hands straight back and the share screen opens.
        grid(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 holds the older picture and position 0 the newer, which proves newest-first
        // order.
        assertOpensShareScreenFor(activity, older);
        grid(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpensShareScreenFor(activity, newer);
    }

    @Test
    public void optionsOpenCancelAndDelete() {
        Uri first = SavedImages.save("Carbon", 40, 30);
        Uri second = SavedImages.save("Carbon", 40, 30);
        SavedHistoryActivity activity = open();

        // Cancel starts nothing.
        option(activity, 0, R.id.cancel);
        assertNull(shadowOf(activity).getNextStartedActivity());

        option(activity, 0, R.id.open);
        // Both saves may fall in the same second, so which picture sits at position 0 is not
        // fixed; the test learns it from the open option instead.
        Uri shown = shadowOf(activity).getNextStartedActivity().getData();

        option(activity, 0, R.id.delete);
        // The item's row is gone from the media store, not just the cell from the grid.
        assertEquals(0, rows(shown));
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        // One picture is left, so the empty view stays hidden.
        assertEquals(View.GONE, noImage(activity));

        // Whichever of the two was not deleted first.
        Uri last = shown.equals(first) ? second : first;
        option(activity, 0, R.id.delete);
        assertEquals(0, rows(last));
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        // The last delete empties the grid and brings the empty view back.
        assertEquals(View.VISIBLE, noImage(activity));
    }

    @Test
    public void aDeleteThatFailsShowsTheErrorToastAndKeepsTheCell() {
        Uri uri = SavedImages.save("Carbon", 40, 30);
        SavedHistoryActivity activity = open();
        // Gone from the media store behind the screen's back: deleting it removes no row.
        app.getContentResolver().delete(uri, null, null);

        option(activity, 0, R.id.delete);
        assertEquals(app.getString(R.string.del_error_toast), ShadowToast.getTextOfLatestToast());
        // The failed delete leaves the cell in place.
        assertEquals(1, grid(activity).getAdapter().getItemCount());
    }
}
