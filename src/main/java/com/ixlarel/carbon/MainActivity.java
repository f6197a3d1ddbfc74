/*
 * Runs the home screen, which offers three actions: capture a photo with the camera, pick one with
 * the system photo picker, or browse saved images. Both image sources end in openEffects, which
 * starts EffectsActivity with the image URI. The importSource field tags the analytics events for
 * start, success and failure with the path that began the import. Camera access, and storage
 * access below Android 13, go through permission launchers registered in onCreate, whose callbacks
 * ask again while access is still denied. All ad and premium logic goes through app, and onResume,
 * onPause and onDestroy pass lifecycle calls to the banner, dropping it once the user is premium.
 */
package com.ixlarel.carbon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import app.media.ImageCaptureHelper;
import app.media.PermissionHelper;
import app.media.TextStyler;
import app.styles.Analytics;
import app.styles.BaseActivity;
import app.styles.CrashReporter;
import app.styles.TypefaceProvider;

import ads.AdController;

import listeners.ImageImportListener;

public class MainActivity extends BaseActivity implements View.OnClickListener, ImageImportListener{

    /**
     * Registered in onCreate with the image-only PickVisualMedia contract; its result goes
     * straight to openEffects and never passes through onImageResult.
     */
    private ActivityResultLauncher pickMediaLauncher;
    private ActivityResultLauncher imagePermissionLauncher;
    private ActivityResultLauncher cameraPermissionLauncher;
    /**
     * Shared by the camera and image requests: it is passed to requestPermission and then set
     * true, so after any one such call both paths pass true.
     */
    private boolean permissionRequested;
    Typeface fontTypeface;
    private TextView versionView;
    private TextView goPremiumText;
    /**
     * Stays null unless the Application object is a CarbonApplication, which is why every ad and
     * premium check tests it first.
     */
    private CarbonApplication app = null;
    private AdController bannerAd = null;
    /**
     * Holds "camera" or "photo_picker", set when an import starts and read when it ends; while
     * null, openEffects logs no success event.
     */
    private String importSource;

    /**
     * Callers check hasPermission first; the captured image comes back through onActivityResult to
     * ImageCaptureHelper.
     */
    private void launchCamera() {
        importSource = "camera";
        Analytics.logEventWithParam(this, "image_import_started", "source", importSource);
        ImageCaptureHelper.openCamera(this, new CrashReporter());
    }

    private void openSavedHistory() {
        Intent intent = new Intent(this, SavedHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * The picker needs no runtime permission here, which is why the lay_gallery click calls this
     * without any permission check.
     */
    private void pickPhoto() {
        importSource = "photo_picker";
        Analytics.logEventWithParam(this, "image_import_started", "source", importSource);
        PickVisualMediaRequest mediaRequest = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        pickMediaLauncher.launch(mediaRequest);
    }

    /**
     * Passes the image as the intent's data URI, so EffectsActivity reads it from getData rather
     * than from an extra.
     */
    private void openEffects(Uri mediaUri){
        if (importSource != null) {
            Analytics.logEventWithParam(this, "image_import_success", "source", importSource);
        }
        Intent it = new Intent(MainActivity.this, EffectsActivity.class);
        it.setData(mediaUri);
        startActivity(it);
    }

    private void showImportError() {
        Dialog importErrorDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
                .setMessage(TextStyler.styledText(this, Typeface.DEFAULT, R.string.picUpImg))
                .setPositiveButton(TextStyler.styledText(this, Typeface.DEFAULT, R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        // The animation is set on the created window before show(), so it already applies to the
        // opening transition.
        importErrorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        importErrorDialog.show();
    }

    /**
     * onActivityResult passes this activity to ImageCaptureHelper as the ImageImportListener, so
     * capture results arrive here. A null URI logs image_import_failed with the current source and
     * the reason media_unavailable, then shows the error dialog.
     */
    @Override
    public void onImageResult(Uri mediaUri) {
        if (mediaUri != null) {
            openEffects(mediaUri);
            return;
        }
        Bundle params = new Bundle();
        params.putString("source", importSource);
        params.putString("failure_reason", "media_unavailable");
        Analytics.logEventWithBundle(this, "image_import_failed", params);
        showImportError();
    }

    /**
     * Shown by the back callback registered in onCreate, so the system back gesture never closes
     * this screen directly.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        // Any error while filling the native ad is reported and swallowed, so the dialog still
        // gets its fonts and buttons and is shown.
        try {
            if (app!=null && !app.isPremium()){
                app.ads.showNativeAd((FrameLayout) dialog.findViewById(R.id.frameLayout),1,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().report(e, "Exception");
        }
        ((TextView)dialog.findViewById(R.id.header_text)).setTypeface(this.fontTypeface);
        ((TextView)dialog.findViewById(R.id.msg)).setTypeface(this.fontTypeface);
        ((Button)dialog.findViewById(R.id.yes)).setTypeface(this.fontTypeface);
        ((Button)dialog.findViewById(R.id.no)).setTypeface(this.fontTypeface);
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.finish();
                System.exit(0);
            }
        });
        dialog.show();
        // cancel() also ends in dismiss, and the dialog is cancelable. So either button, back or a
        // tap outside all lead to hideSystemUi.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.hideSystemUi();
            }
        });
    }

    /**
     * Every result is handed to both ImageCaptureHelper methods in turn, with this activity as the
     * listener and a new CrashReporter for each.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        ImageCaptureHelper.handleResult(this, requestCode, resultCode, result, this, new CrashReporter());
        ImageCaptureHelper.handleCaptureResult(this, requestCode, resultCode, this, new CrashReporter());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.lay_camera){
            // Order of checks: if access is granted, the camera opens; if a rationale is due,
            // requestPermission gets the current flag, which is then set; otherwise the system
            // prompt launches directly. Either way, the answer reaches the callback registered in
            // onCreate.
            if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.CAMERA)) {
                launchCamera();
            }else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.CAMERA)) {
                PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), permissionRequested ,PermissionHelper.PermissionType.CAMERA, cameraPermissionLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.launchPermissions(cameraPermissionLauncher, PermissionHelper.PermissionType.CAMERA);
            }
        }else if(v.getId() == R.id.lay_gallery) {
            pickPhoto();
        }else if(v.getId() == R.id.lay_photos){
            // the image permission is only checked below Android 13
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                if (PermissionHelper.hasPermission(this,PermissionHelper.PermissionType.IMAGE)){
                    openSavedHistory();
                } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.IMAGE)) {
                    PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, imagePermissionLauncher);
                    permissionRequested =true;
                } else {
                    PermissionHelper.launchPermissions(imagePermissionLauncher, PermissionHelper.PermissionType.IMAGE);
                }
            }else { openSavedHistory(); }
        }else if (v.getId() == R.id.privacypolicy){
            // Uses the same condition under which onCreate relabels this link as privacy_settings;
            // in that case the click goes to app.ads instead of the policy page.
            if (app!=null && !app.isPremium() && app.ads.j()){
                app.ads.q(this);
            }else{
                String url = getString(R.string.privacy_policy_link);
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
                privacyPolicyIntent.setData(Uri.parse(url));
                // When no installed app can handle the URL, a toast is shown, so startActivity is
                // never called with an intent that nothing resolves.
                if(privacyPolicyIntent.resolveActivity(getPackageManager())!= null) {
                    startActivity(privacyPolicyIntent);
                }else{
                    Toast.makeText(this,R.string.app_not_found,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The fullscreen flag is set before setContentView, and app is resolved before any ad call.
     * The three launchers are registered while the activity is being created, as the activity
     * result API requires, and before the click listeners that use them are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        setupRootView(findViewById(R.id.activity_main));

        // Passing true enables the callback from the start, so back presses always reach
        // showExitDialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        });

        if (getApplication() instanceof CarbonApplication) {
            this.app = (CarbonApplication) getApplication();
        }
        // Each app.ads call is guarded by app != null; two of them are also skipped for premium
        // users.
        if (app!=null) app.ads.s(app.isPremium());
        if (app!=null && !app.isPremium()) app.ads.g(this);
        if (app!=null && !app.isPremium() && app.ads.j()){
            TextView privacyPolicyText = (TextView)findViewById(R.id.privacypolicy);
            privacyPolicyText.setText(R.string.privacy_settings);
        }
        // The banner is requested even for premium users; onResume removes it as soon as isPremium
        // is true.
        if (app!=null) bannerAd = app.ads.showBanner((ViewGroup) findViewById(R.id.bannerAdContainer),1,true);

        // The granted map is ignored and access is checked again. While still denied,
        // requestPermission is called again with the shared flag, so each refusal can lead to
        // another request.
        imagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result ->{
            if (PermissionHelper.hasPermission(MainActivity.this,PermissionHelper.PermissionType.IMAGE)){
                openSavedHistory();
            }else {
                PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.IMAGE, imagePermissionLauncher);
                permissionRequested =true;
            }
        });

        // A null URI, meaning nothing was picked, is ignored silently: no failure event and no
        // dialog, unlike onImageResult.
        pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                openEffects(uri);
            }
        });

        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),result ->{
            if (PermissionHelper.hasPermission(MainActivity.this,PermissionHelper.PermissionType.CAMERA)){
                launchCamera();
            }else {
                PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), permissionRequested, PermissionHelper.PermissionType.CAMERA, cameraPermissionLauncher);
                permissionRequested = true;
            }
        });

        ((RelativeLayout) findViewById(R.id.lay_camera)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_photos)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_gallery)).setOnClickListener(this);


        // Pacifico is used only for the privacy link, the version text and the premium text.
        // fontTypeface is kept in a field because showExitDialog reuses it.
        Typeface pacificoTypeface = Typeface.createFromAsset(getAssets(), "PACIFICO-REGULAR.ttf");
        fontTypeface = TypefaceProvider.getDefaultTypeface(this);
        ((TextView) findViewById(R.id.txt1)).setTypeface(fontTypeface);
        ((TextView) findViewById(R.id.txt2)).setTypeface(fontTypeface);
        ((TextView) findViewById(R.id.txt3)).setTypeface(fontTypeface);
        ((TextView) findViewById(R.id.privacypolicy)).setTypeface(pacificoTypeface);
        ((TextView) findViewById(R.id.privacypolicy)).setOnClickListener(this);
        versionView = ((TextView) findViewById(R.id.versionText));
        versionView.setTypeface(pacificoTypeface);
        versionView.setText(String.format("V %s", "1.5.3"));
        // Kept as a field because onResume switches its label according to premium status.
        goPremiumText = ((TextView) findViewById(R.id.go_premium_text));
        goPremiumText.setTypeface(pacificoTypeface);
        goPremiumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
                // Opened from this screen with showRewardVideoDialog set to false.
                intent.putExtra("showRewardVideoDialog", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Premium status is checked on every resume, so a purchase made in PremiumActivity takes
     * effect on return. The banner is removed and nulled, which makes the later pause and destroy
     * calls skip it. The native ad frame is looked up and null-checked before use.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app!=null && app.isPremium()){
            if(bannerAd!=null) {
                bannerAd.remove();
                bannerAd = null;
            }
        }else {
            if(bannerAd!=null) {bannerAd.resume();}
        }
        if (app!=null && !app.isPremium()){
            FrameLayout nativeAdFrame = (FrameLayout)findViewById(R.id.frameLayout);
            if (nativeAdFrame!=null){
                app.ads.showNativeAd(nativeAdFrame, 1, false);
            }
        }
        if (app!=null && app.isPremium()){
            goPremiumText.setText(R.string.manage_premium);
        }else{
            goPremiumText.setText(R.string.gopremium);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onResume has already removed the banner and set the field to null.
        if(this.bannerAd!=null) {this.bannerAd.destroy();}
        // Destroy adView.
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.bannerAd!=null) {this.bannerAd.pause();}
    }
}
