/*
 * Displays the image whose URI arrives as the launching intent's data, and offers sharing it,
 * going home, opening the developer's store page and a three-choice rating panel. onCreate sets up
 * preferences, ads and views, then calls setupImage, which loads the image and adds one to the
 * "savingCount" preference unless the "way" extra is "Gallery". Once that count reaches 2,
 * onCreate requests an in-app review flow. Choices in the rating panel go through onClick, which
 * stores a "feedBack" flag. Later openings, and onActivityResult after the feedback or store
 * intent returns, then hide the panel and show the more-apps area instead. The banner ad follows
 * the pause, resume and destroy callbacks.
 */
package com.ixlarel.carbon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.msl.android_module_ads.main.MoreAppsAd;

import app.styles.Analytics;
import app.styles.BaseActivity;
import app.styles.CrashReporter;
import app.styles.TypefaceProvider;

import ads.AdController;

/**
 * Handles every clickable view itself through onClick, telling them apart by view id.
 */
public class ShareImageActivity extends BaseActivity implements View.OnClickListener {

    Typeface typeface;
    String openedFrom;
    RelativeLayout removeWatermarkLayout;
    LinearLayout instructionsLayout;
    LinearLayout helpFeedbackLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * The three arrays below are filled in onCreate in the order bad, good, excellent, and onClick
     * writes thumbImages by those fixed indices.
     */
    View[] thumbImages=new View[3];
    TextView[] labelViews=new TextView[3];
    RelativeLayout[] useLayouts=new RelativeLayout[3];
    boolean flag = false;

    /**
     * Shared by the feedback email and the store page launches, so onActivityResult reacts to
     * either returning.
     */
    private static final int REQUEST_CODE_FEEDBACK = 2299;
    private SubsamplingScaleImageView imageView;
    private Uri imageUri = null;
    private boolean flag2 = false;
    private CarbonApplication app = null;
    private AdController bannerAd = null;

    /**
     * Checks for a handling activity before starting, so the user gets a toast rather than a
     * crash. RuntimeExceptions thrown while starting are reported and get the same toast. With
     * requestResult true, the result returns to onActivityResult under REQUEST_CODE_FEEDBACK.
     */
    private void launchIntent(Intent intent, boolean requestResult) {
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (requestResult) {
                startActivityForResult(intent, REQUEST_CODE_FEEDBACK);
            } else {
                startActivity(intent);
            }
        } catch (RuntimeException e) {
            new CrashReporter().report(e, "Exception");
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendFeedbackEmail() {
        // Builds a mailto URI with an empty cc and an encoded subject and body, so spaces and
        // punctuation in the strings can't break the query. ACTION_SENDTO with a mailto URI limits
        // the handlers to email apps.
        final String uriText = "mailto:" + getString(R.string.email_id) +
                "?cc=" +
                "&subject=" + Uri.encode(getResources().getString(R.string.app_name) + " V1.5.3 10") + "&body=" +
                Uri.encode(getResources().getString(R.string.email_msg));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        launchIntent(intent, true);
    }

    /**
     * The text is sharetext, a space, the app name, ". ", the trimmed sharetext1, then two
     * newlines, to which the store link is appended below.
     */
    private void shareImage() {
        String strShareMessage = getResources().getString(R.string.sharetext) + " "
                + getResources().getString(R.string.app_name) + ". " +
                getResources().getString(R.string.sharetext1).trim() + "\n\n";

        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_STREAM, imageUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_via));
        // Resolution is checked on the inner share intent rather than the chooser, so the toast
        // shows when no installed app accepts an image send.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            Analytics.logEvent(this, "share_started");
            startActivity(chooser);
        } else {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only once reviewInfo has been set by the review request in onCreate, and the completion
     * listener ignores the outcome.
     */
    private void launchReviewFlow() {
        if (reviewInfo != null) {
            Analytics.logEvent(this, "rating_flow_requested");
            Task<Void> reviewFlow = reviewManager.launchReviewFlow(this, reviewInfo);
            reviewFlow.addOnCompleteListener(task -> { /* no-op */ });
        }
    }

    public void setupImage() {
        imageView = findViewById(R.id.image);
        // The URI is kept in imageUri because shareImage later attaches it as EXTRA_STREAM.
        Uri uri = getIntent().getData();
        this.imageUri = uri;
        try {
            imageView.setImage(ImageSource.uri(uri));
            String way = getIntent().getStringExtra("way");
            // Reports the source as "saved_history" when "way" is "Gallery", and as "editor" for
            // any other value, including a missing one.
            Analytics.logEventWithParam(this, "share_opened", "source", "Gallery".equals(way) ? "saved_history" : "editor");
        } catch (OutOfMemoryError e) {
            new CrashReporter().report(e, "Exception");
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
            // finish only schedules closing, so the listener wiring below still runs after an
            // out-of-memory failure.
            finish();
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        openedFrom = getIntent().getExtras().getString("way");
        removeWatermarkLayout = (RelativeLayout) findViewById(R.id.btn_remowatermark);
        removeWatermarkLayout.setOnClickListener(this);
        // The watermark button is hidden, and onClick gives it no action.
        removeWatermarkLayout.setVisibility(View.GONE);
        // Only openings from outside the gallery are counted. A first save leaves the count at 1,
        // and the second makes it 2, which is when onCreate requests a review.
        if (!openedFrom.equals("Gallery")) {
            int count = prefs.getInt("savingCount", 0);
            prefsEditor.putInt("savingCount", count + 1);
            prefsEditor.commit();
        }
    }

    //This method shows Layout which is clicked by user
    public void showUseLayout(int id){
        for (RelativeLayout layout : useLayouts) {
            if (layout.getId() == id) layout.setVisibility(View.VISIBLE);
            else{
                layout.setVisibility(View.GONE);
            }
        }

    }

    //It highlights label
    public void highlightLabel(int id){
        // Colors the matching label green and the other two black, so exactly one appears selected
        // when the id is one of the three labels.
        int selectedColor = ContextCompat.getColor(this, R.color.green1);
        int normalColor = ContextCompat.getColor(this, R.color.black1);
        for (TextView label : labelViews) {
            if (label.getId() == id) {
                label.setTextColor(selectedColor);
            } else {
                label.setTextColor(normalColor);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whether the user sent, cancelled or backed out, since resultCode is not checked.
        // The "feedBack" flag was already committed in onClick.
        if (requestCode == REQUEST_CODE_FEEDBACK) {
            helpFeedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_home) {
            Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the activities
            // above it. This screen is then finished as well.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
        } else if (id == R.id.btn_back) {
            // Going through the dispatcher lets any registered back callbacks run, just as the
            // system back button would.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.btn_share) {
            shareImage();
        } else if (id == R.id.btn_more) {
            String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
            Intent developerPageIntent = new Intent(Intent.ACTION_VIEW);
            developerPageIntent.setData(Uri.parse(url));
            launchIntent(developerPageIntent, false);
        } else if (id == R.id.btn_remowatermark) {
            // the watermark button is hidden and has no action
        }
        else if (id == R.id.lay_TabBad) {
            // The flag is committed before launching, so the panel stays hidden on the next
            // opening even if no email app is found.
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            sendFeedbackEmail();
        } else if (id == R.id.lay_TabGood) {
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            sendFeedbackEmail();
        } else if (id == R.id.lay_TabExcelent) {
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            String url = "https://play.google.com/store/apps/details?id="+getPackageName();
            Intent storePageIntent = new Intent(Intent.ACTION_VIEW);
            storePageIntent.setData(Uri.parse(url));
            // Requests a result so that returning from the store page hides the rating panel at
            // once through onActivityResult.
            launchIntent(storePageIntent, true);
        }
        else if(id==R.id.lay_good_Hide||id==R.id.lay_good){
            instructionsLayout.setVisibility(View.GONE);
            thumbImages[0].setBackgroundResource(R.drawable.bad);
            thumbImages[1].setBackgroundResource(R.drawable.good_2);
            thumbImages[2].setBackgroundResource(R.drawable.excellent);
            highlightLabel(R.id.txt_g);
            showUseLayout(R.id.lay_UseGood);
        }
        else if(id==R.id.lay_bad_Hide||id==R.id.lay_bad){
            instructionsLayout.setVisibility(View.GONE);
            thumbImages[0].setBackgroundResource(R.drawable.bad_2);
            thumbImages[1].setBackgroundResource(R.drawable.good);
            thumbImages[2].setBackgroundResource(R.drawable.excellent);
            highlightLabel(R.id.txt_b);
            showUseLayout(R.id.lay_UseBad);
        }
        else if(id==R.id.lay_excellent_Hide||id==R.id.lay_excellent){
            instructionsLayout.setVisibility(View.GONE);
            thumbImages[0].setBackgroundResource(R.drawable.bad);
            thumbImages[1].setBackgroundResource(R.drawable.good);
            thumbImages[2].setBackgroundResource(R.drawable.excellent_2);
            highlightLabel(R.id.txt_e);
            showUseLayout(R.id.lay_UseExcellent);
        }
    }

    /**
     * Set only inside the review request callback in onCreate, and read by launchReviewFlow.
     */
    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the image screen is shown fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_image);
        setupRootView(findViewById(R.id.activity_share_image));
        // Preferences must be ready before setupImage, which writes savingCount through
        // prefsEditor.
        prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor=prefs.edit();
        // app stays null when the application is not CarbonApplication, and then every ad call
        // below is skipped.
        if (getApplication() instanceof CarbonApplication) {
            app = (CarbonApplication) getApplication();
        }
        if (app != null) {
            // The returned controller is kept so the lifecycle methods can pause, resume, remove
            // or destroy the banner.
            bannerAd = app.ads.showBanner(findViewById(R.id.bannerAdContainer), 1, true);
        }

        // Styles the more-apps area, where fonts are given by asset file name and colors come from
        // resources.
        MoreAppsAd.Options moreAppsOptions = new MoreAppsAd.Options();
        moreAppsOptions.themeColor = getResources().getColor(R.color.colorTheme);
        moreAppsOptions.headerFont = "OPENSANS-SEMIBOLD.ttf";
        moreAppsOptions.backgroundColor = getResources().getColor(R.color.colorback);
        moreAppsOptions.contentFont = "OPENSANS-SEMIBOLD.ttf";
        moreAppsOptions.headerTextColor = getResources().getColor(R.color.white);
        moreAppsOptions.contentTextColor = getResources().getColor(R.color.black);
        if (app != null) {
            app.ads.showMoreApps(this, findViewById(R.id.moreAppAd_rel), moreAppsOptions);
        }
        typeface = TypefaceProvider.getDefaultTypeface(this);
        TextView toolbarTitle = this.findViewById(R.id.txt_toolbar);
        toolbarTitle.setTypeface(typeface);
        // Must come after the preference setup above, and the savingCount it may raise is read
        // further down for the review check.
        this.setupImage();

//Finding Views
        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);
        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

        // This order must match the fixed indices used by onClick and the bad, good, excellent
        // order of the other two arrays.
        thumbImages[0]=findViewById(R.id.img_b);
        thumbImages[1]=findViewById(R.id.img_g);
        thumbImages[2]=findViewById(R.id.img_e);

        labelViews[0]=findViewById(R.id.txt_b);
        labelViews[1]=findViewById(R.id.txt_g);
        labelViews[2]=findViewById(R.id.txt_e);

        useLayouts[0]=findViewById(R.id.lay_UseBad);
        useLayouts[1]=findViewById(R.id.lay_UseGood);
        useLayouts[2]=findViewById(R.id.lay_UseExcellent);

        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);
        helpFeedbackLayout=findViewById(R.id.lay_helpFeedback);
        instructionsLayout=findViewById(R.id.lay_instructions);
        // Once any rating has been chosen, the rating panel is replaced by the more-apps area on
        // every later opening.
        if (prefs.getBoolean("feedBack", false)) {
            helpFeedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {
            helpFeedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
        }


        ((TextView)findViewById(R.id.txt_helpTitle)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_g)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_b)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_e)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_g_h)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_b_h)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_e_h)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt1)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt2)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt3)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt4)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt5)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt6)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt7)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt8)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt9)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt11)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_share)).setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_more)).setTypeface(typeface);

        int savingCount = prefs.getInt("savingCount", 0);
        // The count includes this opening's increment from setupImage, so the review is requested
        // from the second counted save onward.
        if (savingCount >= 2) {
            reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            // On success the result is stored and the flow launches at once, with no further user
            // action.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    launchReviewFlow();
                } else {
                    ((ReviewException) task.getException()).getErrorCode();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the screen goes away, and is skipped when onResume has already
        // removed it.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses banner activity while the screen is not in the foreground.
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For premium users the banner is removed and nulled, so later pause, resume and destroy
        // calls skip it for the rest of this instance.
        if (app != null && app.isPremium()) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else if (bannerAd != null) {
            bannerAd.resume();
        }
    }
}
