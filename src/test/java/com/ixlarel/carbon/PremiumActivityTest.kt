/*
 * Checks the premium screen and its reward prompt under Robolectric, where the real store
 * connection reports BILLING_UNAVAILABLE. Tests share the CarbonApplication, read its billing
 * history to see which store operations ran and how they ended, and drive the screen through its
 * buttons. open returns only after the status line shows the unavailable text, so each test starts
 * from that settled failure. Reward prompts are opened with the extras the editor sends and judged
 * by the isGetRewarded result the screen finishes with.
 */
package com.ixlarel.carbon

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import billing.client.TestStore.Companion.waitUntil
import com.msl.android_module_ads.main.Ads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The premium screen for a new user on this machine, where the store is unavailable. */
@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {

    /**
     * The application Robolectric built for this test; billing, ads and isPremium all belong to
     * it.
     */
    private val app = RuntimeEnvironment.getApplication() as CarbonApplication

    /** The default intent is the one the home screen's Go Premium label sends. */
    private fun open(
        intent: Intent = Intent(app, PremiumActivity::class.java).putExtra("showRewardVideoDialog", false),
    ): PremiumActivity {
        val activity = Robolectric.buildActivity(PremiumActivity::class.java, intent).setup().get()
        // Waits until the store failure has reached the screen before a test clicks anything.
        waitUntil { status(activity) == activity.getString(R.string.carbon_premium_unavailable) }
        return activity
    }

    /**
     * The !! makes a missing status view fail the test at once.
     */
    private fun status(activity: Activity) =
        activity.findViewById<TextView>(R.id.carbon_premium_status)!!.text.toString()

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.visibility == View.VISIBLE

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.performClick()

    @Test
    fun appStartMakesAnUnpaidUserWithBillingStarted() {
        // App start records an initial operation; the test waits for its failure before reading
        // details.
        waitUntil { app.billing.getHistory().any { it.operation == "initial" && it.result == "failure" } }
        // last picks the most recent initial entry, whose public code names the store's answer.
        assertEquals("BILLING_UNAVAILABLE", app.billing.getHistory().last { it.operation == "initial" }.publicCode)
        assertFalse(app.isPremium())
        // A non-premium Ads instance places its banner.
        assertTrue(app.ads.showBanner(LinearLayout(app), 0, true) != null)
    }

    @Test
    fun screenShowsFeaturesAndTheStoreFailureAndCloses() {
        val activity = open()
        val features = activity.findViewById<LinearLayout>(R.id.carbon_premium_features)!!
        val lines = (0 until features.childCount).map {
            features.getChildAt(it).findViewById<TextView>(R.id.carbon_display_text)!!.text.toString()
        }
        // Reads each feature row's display text, in the order the rows appear.
        assertEquals(listOf("No ads", "Unlock every background", "Remove the watermark"), lines)
        // The price stays hidden because no product details came from the store.
        assertFalse(shown(activity, R.id.carbon_premium_price))
        assertTrue(shown(activity, R.id.carbon_premium_retry) && shown(activity, R.id.carbon_premium_report))

        click(activity, R.id.carbon_premium_retry)
        // Retry adds a premium_retry operation to the history, which fails as well.
        waitUntil { app.billing.getHistory().any { it.operation == "premium_retry" && it.result == "failure" } }

        click(activity, R.id.carbon_premium_close)
        assertTrue(activity.isFinishing)
        // No thanks and back each finish a freshly opened screen as close does.
        open().also { click(it, R.id.carbon_premium_no_thanks) }.let { assertTrue(it.isFinishing) }
        open().also { it.onBackPressedDispatcher.onBackPressed() }.let { assertTrue(it.isFinishing) }
    }

    @Test
    fun buyFailsAndOffersReport() {
        val activity = open()
        click(activity, R.id.carbon_premium_purchase)
        // A purchase that cannot reach the store shows the failed status and offers the report.
        waitUntil { status(activity) == activity.getString(R.string.carbon_premium_purchase_failed) }
        assertTrue(shown(activity, R.id.carbon_premium_report))
        assertFalse(app.isPremium())
    }

    @Test
    fun restoreFailsAndSaysSo() {
        val activity = open()
        click(activity, R.id.carbon_premium_restore)
        waitUntil { app.billing.getHistory().any { it.operation == "restore" && it.result == "failure" } }
        // A failed restore shows the same status as a failed purchase.
        assertEquals(activity.getString(R.string.carbon_premium_purchase_failed), status(activity))
        assertTrue(shown(activity, R.id.carbon_premium_report))
    }

    @Test
    fun reportMailsTheBillingHistoryOrSaysNoAppCan() {
        val activity = open()
        click(activity, R.id.carbon_premium_report)
        // No activity handles mailto yet, so the report shows the email error toast instead of
        // starting one.
        assertEquals(activity.getString(R.string.email_error), ShadowToast.getTextOfLatestToast())

        val mailApp = ComponentName("mail.app", "mail.app.Compose")
        // Registers a compose activity that accepts SENDTO with a mailto scheme, so the report can
        // now resolve a mail app.
        shadowOf(app.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        click(activity, R.id.carbon_premium_report)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Decoding the mailto URI lets the subject and body be read as plain text.
        val text = Uri.decode(mail.data.toString())
        // The subject carries the app's name and version, and the body follows body=.
        assertTrue(text.startsWith("mailto:support@ixlarel.com?subject=Carbon V1.5.3 10&body="))
        assertTrue(text.contains("BILLING DIAGNOSTIC REPORT"))
        // The body holds the billing history, including the failed premium_entry line from opening
        // the screen.
        assertTrue(text.contains(" premium_entry failure code=BILLING_UNAVAILABLE"))
    }

    private fun rewardPrompt(type: PremiumActivity.RewardDialogType): PremiumActivity {
        val intent = Intent(app, PremiumActivity::class.java)
            .putExtra("showRewardVideoDialog", true)
            .putExtra("rewardVideoDialogType", type)
        // Closing while a reward prompt is requested shows the reward dialog instead of finishing,
        // as the watermark check then asserts.
        return open(intent).also { click(it, R.id.carbon_premium_close) }
    }

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)!!.text.toString()

    private fun rewarded(activity: Activity): Boolean {
        assertTrue(activity.isFinishing)
        // A missing extra counts as rewarded because the default is true; only an explicit false
        // gives false.
        return shadowOf(activity).resultIntent.getBooleanExtra("isGetRewarded", true)
    }

    @Test
    fun rewardPromptOffersTheAdOrCloses() {
        val watermark = rewardPrompt(PremiumActivity.RewardDialogType.WATERMARK)
        assertFalse(watermark.isFinishing)
        assertEquals(app.getString(R.string.remove_watermark), dialogText(R.id.carbon_dialog_title))
        assertEquals(app.getString(R.string.remove_watermark_vid_msg), dialogText(R.id.carbon_dialog_message))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.carbon_dialog_cancel)!!.performClick()
        assertFalse(rewarded(watermark))

        val background = rewardPrompt(PremiumActivity.RewardDialogType.BACKGROUND)
        assertEquals(app.getString(R.string.remove_art), dialogText(R.id.carbon_dialog_title))
        assertEquals(app.getString(R.string.watchAd_msgArt), dialogText(R.id.carbon_dialog_message))
        // The grant flag is static on Ads, so it is reset in finally to keep later tests from
        // being rewarded even if the click throws.
        Ads.setGrantRewards(true)
        try {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.carbon_dialog_confirm)!!.performClick()
        } finally {
            Ads.setGrantRewards(false)
        }
        assertTrue(rewarded(background))
    }
}
