/*
 * Checks the home screen's tiles and dialogs under Robolectric. The tests cover camera capture
 * with and without permission, the notification permission prompt, the photo picker, saved
 * history, the privacy link, the premium label, the exit dialog, and how a failed import is
 * reported. Each test starts from a fresh MainActivity, built in setUp after a media provider is
 * registered and FileProvider's static root cache is emptied. Started intents are read back from
 * the activity's shadow. Results are fed in with receiveResult, with the test playing the camera
 * or the picker.
 */
package com.ixlarel.carbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.media.PermissionHelper;
import app.styles.Analytics;
import billing.client.TestStore;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can move the activity through pause and resume after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // FileProvider caches its roots statically, but every test gets new data folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the camera tile with the permission held and returns the capture request. */
    private Intent tapCameraGranted() {
        // Granted on the application, so the tap goes straight to the capture intent with no
        // request or dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.lay_camera).performClick();
        Intent capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        return capture;
    }

    @Test
    public void cameraCaptureOpensTheEditorWithThePhoto() throws Exception {
        Intent capture = tapCameraGranted();
        // The uri the app chose for the photo. The camera writes there, so the result intent
        // carries no data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: a JPEG written into the requested output.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // 40 by 30, so the editor's image can be recognised by its width.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data, the way a camera answers after writing to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Intent editor = nextStarted();
        assertEquals(EffectsActivity.class.getName(), editor.getComponent().getClassName());
        try (InputStream in = activity.getContentResolver().openInputStream(editor.getData())) {
            // The editor's uri decodes to the 40 px wide JPEG just written.
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void cameraWithoutPermissionAsksTheSystem() {
        // With no grant and no rationale flag, the tap must go to the system request.
        activity.findViewById(R.id.lay_camera).performClick();

        // The system's permission request, not the camera nor the app's dialog.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(ShadowDialog.getLatestDialog());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
    }

    @Test
    public void cameraRationaleShowsTheAppDialogWhoseOkAsksAgain() {
        // With a rationale due, the app explains first and asks only after positive_button.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.lay_camera).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing has been requested while the dialog shows.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.findViewById(R.id.positive_button).performClick();

        // The positive button both closes the dialog and issues the request.
        assertFalse(dialog.isShowing());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
    }

    @Test
    public void notificationDialogOkAsksForPostNotifications() {
        // A launcher under the key notify with an empty callback; it only gives PermissionHelper
        // something to request through.
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register("notify",
                new ActivityResultContracts.RequestMultiplePermissions(), granted -> { });
        PermissionHelper.requestPermission(activity, activity.getString(R.string.app_name), false,
                PermissionHelper.PermissionType.NOTIFICATION, launcher);
        // The app's dialog comes first, and its positive button starts the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
    }

    @Test
    public void photosTileOpensThePickerAndAPickOpensTheEditor() {
        activity.findViewById(R.id.lay_gallery).performClick();
        Intent picker = nextStarted();
        // The tile opens the system photo picker.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());

        // Closing the picker without a pick does nothing.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.lay_gallery).performClick();
        picker = nextStarted();
        Uri picked = Uri.parse("content://media/picker/0/images/7");
        // The picked uri reaches the editor unchanged.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

        Intent editor = nextStarted();
        assertEquals(EffectsActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getData());
    }

    @Test
    public void savedTileOpensSavedHistory() {
        activity.findViewById(R.id.lay_photos).performClick();

        // One tap starts saved history.
        assertEquals(SavedHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensABrowserOrToastsWhenThereIsNone() {
        activity.findViewById(R.id.privacypolicy).performClick();
        // With no activity for the link, nothing starts and a toast reports that no app was found.
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());

        Uri link = Uri.parse(activity.getString(R.string.privacy_policy_link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Registers an activity for ACTION_VIEW of the policy link, so the second tap can be
        // resolved.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);
        activity.findViewById(R.id.privacypolicy).performClick();

        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link is opened unchanged as a view intent.
        assertEquals(link, opened.getData());
    }

    @Test
    public void goPremiumLabelOpensThePremiumScreen() {
        TextView label = activity.findViewById(R.id.go_premium_text);
        assertEquals(activity.getString(R.string.gopremium), label.getText().toString());

        label.performClick();

        Intent premium = nextStarted();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The default passed is true, so false shows the label explicitly asks premium not to
        // offer the rewarded video dialog.
        assertFalse(premium.getBooleanExtra("showRewardVideoDialog", true));
    }

    @Test
    @Config(application = TestStore.PremiumApplication.class)
    public void goPremiumLabelReadsManagePremiumOnceTheUserIsPremium() {
        CarbonApplication app = (CarbonApplication) activity.getApplication();
        // Waits for the premium state, then pauses and resumes; the test expects the label to read
        // manage_premium after that.
        TestStore.waitUntil(app::isPremium);
        controller.pause().resume();

        TextView label = activity.findViewById(R.id.go_premium_text);
        assertEquals(activity.getString(R.string.manage_premium), label.getText().toString());
    }

    @Test
    public void backOpensTheExitDialogAndStayClosesIt() {
        activity.getOnBackPressedDispatcher().onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // In this dialog the yes button closes the dialog and leaves home open.
        dialog.findViewById(R.id.yes).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anImportWithoutAnImageLogsTheFailureAndShowsTheDialog() {
        Intent capture = tapCameraGranted();
        // The camera comes back OK but wrote nothing.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // Nothing is started.
        assertNull(nextStarted());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Analytics.TAG)) {
            // |= keeps any earlier match, so one matching line among all entries under
            // Analytics.TAG is enough.
            logged |= item.msg.startsWith("image_import_failed")
                    && item.msg.contains("source=camera") && item.msg.contains("failure_reason=media_unavailable");
        }
        assertTrue(logged);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The same pick-an-image message as the editor shows for an unreadable file.
        assertEquals(activity.getString(R.string.picUpImg), shadowOf(dialog).getMessage().toString());
    }
}
