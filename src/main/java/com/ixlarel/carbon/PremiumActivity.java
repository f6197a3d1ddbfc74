/*
 * Shows a paywall screen and decides how it closes. When the user is not premium and the caller
 * asked for it, closing first offers a rewarded video; otherwise the screen finishes at once. The
 * result it sets carries RESULT_OK, whether a reward was earned, and the dialog type. The
 * finishing flag keeps that result from being sent twice. Paywall, dialog and back-press callbacks
 * all funnel into tryClose or finishWithResult.
 */
package com.ixlarel.carbon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import app.styles.Analytics;
import app.styles.BaseActivity;
import app.styles.CrashReporter;

import app.billing.SupportEmailBuilder;

import app.ui.ConfirmDialog;
import app.ui.PremiumView;

import callbacks.PaywallView;

import java.io.Serializable;
import java.util.Arrays;

public class PremiumActivity extends BaseActivity implements PaywallView, PremiumView.PremiumListener {

    private CarbonApplication app;
    private PremiumView presenter;

    /**
     * Set only by onRewardEarned and reported in the result; it stays false if that callback never
     * runs.
     */
    private boolean rewardGranted;
    /**
     * Guards finishWithResult and tryClose so the result is set and finish is called at most once.
     */
    private boolean finishing;

    /**
     * Both are read from the launching intent by readIntentExtras. hasDialogType records only
     * whether the extra exists, not whether it held a RewardDialogType.
     */
    private boolean showRewardDialog;
    private boolean hasDialogType;

    private ConfirmDialog rewardDialog;

    /**
     * Stays WATERMARK when the intent has no type extra or holds a value of another class.
     */
    private RewardDialogType dialogType = RewardDialogType.WATERMARK;

    public enum RewardDialogType {
        WATERMARK,
        BACKGROUND,
        STICKER
    }

    private void finishWithResult() {
        if (finishing) return;
        finishing = true;

        Intent data = new Intent();
        data.putExtra("isGetRewarded", rewardGranted);
        data.putExtra("rewardVideoDialogType", dialogType);
        setResult(RESULT_OK, data);
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without extras the defaults stay in place: no reward prompt, no dialog type, WATERMARK.
        if (intent == null || intent.getExtras() == null) return;
        showRewardDialog = intent.getBooleanExtra("showRewardVideoDialog", false);
        hasDialogType = intent.hasExtra("rewardVideoDialogType");
        Serializable type = intent.getSerializableExtra("rewardVideoDialogType");
        if (type instanceof RewardDialogType) {
            dialogType = (RewardDialogType) type;
        }
    }

    private void tryClose() {
        if (finishing) return;
        // isPremium is read at close time, so a purchase made on this screen skips the prompt.
        if (!app.isPremium() && showRewardDialog) {
            showRewardPrompt();
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_premium);
        setupRootView(findViewById(R.id.activity_premium));

        readIntentExtras();

        app = (CarbonApplication) getApplication();
        rewardDialog = new ConfirmDialog(this);

        // The activity is passed both as PaywallView and as PremiumListener, so the presenter's
        // callbacks land in the methods below.
        presenter = new PremiumView(this, app.getBilling(), this, getEntryPoint(hasDialogType, dialogType));
        presenter.show(
                (RelativeLayout) findViewById(R.id.premiumViewContainer),
                Arrays.asList(getString(R.string.txt_3), getString(R.string.txt_2), getString(R.string.txt_1))
        );

        if (!isFinishing()) {
            Analytics.logEventWithParam(this, "paywall_viewed", "entry_point", getEntryPoint(hasDialogType, dialogType));
        }

        // Back presses also go through tryClose, so they can show the reward prompt instead of
        // closing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                tryClose();
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.hide();
        rewardDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPaywallShown() {
        // No-op
    }

    @Override
    public void onRewardEarned() {
        rewardGranted = true;
    }

    @Override
    public void onRewardAccepted() {
        hideSystemUi();
        finishWithResult();
    }

    @Override
    public void onNoThanks() {
        tryClose();
    }

    @Override
    public void onReport(String message) {
        Uri uri = SupportEmailBuilder.buildSupportMailUri(
                getString(R.string.email_id),
                "Carbon V1.5.3 10",
                getString(R.string.do_not_edit_info),
                message,
                app.getBilling().getHistory()
        );
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.email_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            new CrashReporter().report(e, "Exception");
            Toast.makeText(this, R.string.email_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFeedbackDismissed(String message) {
        hideSystemUi();
    }

    /**
     * Marks ads premium right away. A caller that asked for the reward prompt gets the result at
     * once; otherwise the screen stays open.
     */
    @Override
    public void onPurchased() {
        app.ads.setPremium(true);
        if (showRewardDialog) {
            finishWithResult();
        }
    }

    @Override
    public void onClose() {
        tryClose();
    }

    private void showRewardPrompt() {
        String title;
        String msg;
        // BACKGROUND and STICKER share the art wording; only WATERMARK gets the watermark wording.
        if (dialogType == RewardDialogType.WATERMARK) {
            title = getString(R.string.remove_watermark);
            msg = getString(R.string.remove_watermark_vid_msg);
        } else {
            title = getString(R.string.remove_art);
            msg = getString(R.string.watchAd_msgArt);
        }

        // Declining finishes with rewardGranted as it currently stands. Accepting plays a rewarded
        // video with this activity as its listener.
        rewardDialog.show(
                title,
                msg,
                getString(R.string.carbon_premium_no_thanks),
                getString(R.string.watch_ad),
                this::finishWithResult,
                () -> app.ads.showRewardedVideo(this, 1, this),
                this::hideSystemUi
        );
    }

    /**
     * Example: hasDialogType false gives "main" whatever the type. True with WATERMARK gives
     * "watermark"; true with BACKGROUND or STICKER gives "locked_art".
     */
    static String getEntryPoint(boolean hasDialogType, RewardDialogType dialogType) {
        if (!hasDialogType) return "main";
        return dialogType == RewardDialogType.WATERMARK ? "watermark" : "locked_art";
    }

    /**
     * Static route to the same close logic as a back press, via tryClose.
     */
    static void onBackPressedAction(PremiumActivity activity) {
        activity.tryClose();
    }

    static boolean passThrough(boolean value) {
        return value;
    }
}
