/*
 * Runs a premium purchase screen inside a host container and keeps it in step with the billing
 * snapshots pushed by PremiumBillingManager. show inflates the screen, wires its buttons,
 * registers the snapshot listener and asks for a refresh. Each snapshot then goes through render,
 * which sets the price, the purchase label, the spinner and the status row. Purchase and restore
 * turn on the loading state and send their results to the host listener. Failure codes are kept
 * for the report button. hide unregisters the listener and drops rootView, so later view updates
 * find nothing and are skipped.
 */
package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.billing.CarbonBillingActionResult
import app.billing.CarbonPremiumSnapshot
import app.billing.LoadState
import app.billing.PremiumBillingManager
import app.billing.PurchaseCallback
import app.billing.PurchaseOutcome
import app.billing.SnapshotListener
import app.styles.Analytics
import com.ixlarel.carbon.R

class PremiumView(
    private val activity: Activity,
    private val bridge: PremiumBillingManager,
    private val listener: PremiumListener,
    private val entryPoint: String
) {
    interface PremiumListener {
        fun onPurchased()
        fun onClose()
        fun onNoThanks()
        fun onReport(message: String?)
    }

    private var rootView: View? = null
    /**
     * Holds the last public failure code, from a failed purchase, a failed restore or the latest
     * snapshot. It may be null, and it is passed as-is to onReport.
     */
    private var failureCode: String? = null
    /**
     * The same listener object is kept so that hide removes exactly what show added.
     */
    private val snapshotListener = SnapshotListener { render(it) }

    fun show(container: ViewGroup, features: List<String>) {
        val inflater = LayoutInflater.from(activity)
        val root = inflater.inflate(R.layout.carbon_premium_view, container, false)
        populateFeatures(root, features)

        root.findViewById<View>(R.id.carbon_premium_close).setOnClickListener { listener.onClose() }
        root.findViewById<View>(R.id.carbon_premium_no_thanks).setOnClickListener { listener.onNoThanks() }
        root.findViewById<View>(R.id.carbon_premium_purchase).setOnClickListener { startPurchase() }
        root.findViewById<View>(R.id.carbon_premium_restore).setOnClickListener { restorePurchases() }
        // Retry asks the manager for a fresh snapshot. It does not start the purchase again.
        root.findViewById<View>(R.id.carbon_premium_retry).setOnClickListener { bridge.refresh("premium_retry") }
        root.findViewById<View>(R.id.carbon_premium_report).setOnClickListener { listener.onReport(failureCode) }

        // Anything already in the container is replaced by this screen.
        container.removeAllViews()
        container.addView(root)
        rootView = root

        // The listener is registered before the refresh so that snapshots coming after the refresh
        // can reach render.
        bridge.addListener(snapshotListener)
        bridge.refresh("premium_entry")
    }

    fun hide() {
        bridge.removeListener(snapshotListener)
        rootView = null
    }

    /**
     * Adds one row per feature string, with whitespace trimmed. An empty list leaves the section
     * empty.
     */
    private fun populateFeatures(root: View, features: List<String>) {
        val container = root.findViewById<LinearLayout>(R.id.carbon_premium_features)
        container.removeAllViews()
        val inflater = LayoutInflater.from(activity)
        for (feature in features) {
            val item = inflater.inflate(R.layout.carbon_display_view, container, false)
            val text = item.findViewById<TextView>(R.id.carbon_display_text)
            text.text = feature.trim()
            container.addView(item)
        }
    }

    /**
     * Loading stays on until a final result clears it. STARTED, ALREADY_OWNED and ACTIVE leave it
     * on, so only a later snapshot or result enables the buttons again.
     */
    private fun startPurchase() {
        setLoading(true)
        Analytics.logEventWithBundle(activity, "purchase_started", purchaseBundle())
        bridge.purchase(activity, PurchaseCallback { result -> handlePurchaseResult(result) })
    }

    private fun restorePurchases() {
        setLoading(true)
        bridge.restorePurchases(PurchaseCallback { result ->
            when (result.status) {
                PurchaseOutcome.ACTIVE -> {
                    Analytics.logEventWithBundle(activity, "restore_success", analyticsBundle())
                    listener.onPurchased()
                }
                PurchaseOutcome.INACTIVE -> {
                    Analytics.logEventWithBundle(activity, "restore_inactive", analyticsBundle())
                    showStatus(activity.getString(R.string.carbon_premium_not_found), false, false)
                }
                PurchaseOutcome.FAILURE -> {
                    Analytics.logEventWithBundle(activity, "restore_failed", analyticsBundle())
                    handlePurchaseFailure(result)
                }
                else -> Unit
            }
            // Unlike the purchase path, every restore outcome ends the loading state, even ACTIVE
            // and any unlisted status.
            setLoading(false)
        })
    }

    /**
     * INACTIVE turns off loading quietly, with no analytics event and no message. ACTIVE leaves
     * the spinner on, and the authoritative-premium branch of render later resets the buttons.
     */
    private fun handlePurchaseResult(result: CarbonBillingActionResult) {
        when (result.status) {
            PurchaseOutcome.STARTED,
            PurchaseOutcome.ALREADY_OWNED -> {
            }
            PurchaseOutcome.ACTIVE -> {
                Analytics.logEventWithBundle(activity, "purchase_success", purchaseBundle())
                listener.onPurchased()
            }
            PurchaseOutcome.INACTIVE -> {
                setLoading(false)
            }
            PurchaseOutcome.FAILURE -> {
                Analytics.logEventWithBundle(activity, "purchase_failed", purchaseBundle())
                setLoading(false)
                handlePurchaseFailure(result)
            }
            PurchaseOutcome.CANCELED -> {
                Analytics.logEventWithBundle(activity, "purchase_cancelled", purchaseBundle())
                setLoading(false)
            }
        }
    }

    private fun handlePurchaseFailure(result: CarbonBillingActionResult) {
        // The code is saved before the status appears, so a tap on the report button sends this
        // failure's code.
        failureCode = result.publicCode
        showStatus(activity.getString(R.string.carbon_premium_purchase_failed), true, true)
    }

    private fun render(snapshot: CarbonPremiumSnapshot) {
        val priceView = rootView?.findViewById<TextView>(R.id.carbon_premium_price)
        if (priceView != null) {
            // A null price becomes empty text. The view is shown only when the price is not blank.
            priceView.text = if (snapshot.formattedPrice != null) snapshot.formattedPrice else ""
            priceView.visibility = if (!snapshot.formattedPrice.isNullOrBlank()) View.VISIBLE else View.GONE
        }
        // Only a premium snapshot that is also authoritative counts as owned. A non-authoritative
        // premium snapshot takes the normal path and keeps the buy-now label.
        if (snapshot.premium && snapshot.authoritative) {
            // The host is told on every such snapshot, before the finishing check, so it hears
            // about the purchase even while the activity is closing.
            listener.onPurchased()
            if (activity.isFinishing) {
                return
            }
            setLoading(false)
            val label = rootView?.findViewById<TextView>(R.id.carbon_premium_purchase_label)
            if (label != null) {
                label.text = activity.getString(R.string.carbon_premium_purchased)
            }
            // setLoading(false) has just enabled the button, so it is disabled again here to block
            // a second purchase.
            rootView?.findViewById<View>(R.id.carbon_premium_purchase)?.isEnabled = false
            showStatus("", false, false)
            return
        }
        val label = rootView?.findViewById<TextView>(R.id.carbon_premium_purchase_label)
        if (label != null) {
            label.text = activity.getString(R.string.carbon_premium_buy_now)
        }
        // The snapshot's code, which may be null, replaces any code left by an earlier purchase
        // failure.
        failureCode = snapshot.failureCode
        when (snapshot.status) {
            // LOADING turns on the spinner but leaves the status row as it is. FAILURE shows retry
            // and report but does not change the loading state.
            LoadState.LOADING -> setLoading(true)
            LoadState.FAILURE -> {
                showStatus(activity.getString(R.string.carbon_premium_unavailable), true, true)
            }
            else -> {
                setLoading(false)
                showStatus("", false, false)
            }
        }
    }

    /**
     * Every lookup checks for null, so calls made after hide change nothing.
     */
    private fun setLoading(isLoading: Boolean) {
        val loading = rootView?.findViewById<ProgressBar>(R.id.carbon_premium_loading)
        if (loading != null) {
            loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        val purchase = rootView?.findViewById<View>(R.id.carbon_premium_purchase)
        if (purchase != null) {
            purchase.isEnabled = !isLoading
        }
        val restore = rootView?.findViewById<View>(R.id.carbon_premium_restore)
        if (restore != null) {
            restore.isEnabled = !isLoading
        }
    }

    /**
     * A blank message hides the status text. The retry and report buttons are shown or hidden on
     * their own, regardless of the message.
     */
    private fun showStatus(message: String, showRetry: Boolean, showReport: Boolean) {
        val status = rootView?.findViewById<TextView>(R.id.carbon_premium_status)
        if (status != null) {
            status.text = message
            status.visibility = if (message.isBlank()) View.GONE else View.VISIBLE
        }
        val retry = rootView?.findViewById<View>(R.id.carbon_premium_retry)
        if (retry != null) {
            retry.visibility = if (showRetry) View.VISIBLE else View.GONE
        }
        val report = rootView?.findViewById<View>(R.id.carbon_premium_report)
        if (report != null) {
            report.visibility = if (showReport) View.VISIBLE else View.GONE
        }
    }

    private fun analyticsBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("entry_point", entryPoint)
        return bundle
    }

    /**
     * Purchase events carry the entry point plus fixed product and offer keys. Restore events
     * carry only the entry point.
     */
    private fun purchaseBundle(): Bundle {
        val bundle = analyticsBundle()
        bundle.putString("product", "premium_lifetime")
        bundle.putString("offer_type", "one_time")
        return bundle
    }
}
