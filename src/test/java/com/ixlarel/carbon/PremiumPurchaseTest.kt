/*
 * Runs the premium screen against TestStore's application, whose store offers the product, to
 * check that buying, restoring and an already owned purchase set the app's premium state. open
 * waits until the price reads $1.99, the sign that product details arrived, before any click. A
 * premium user is then checked beyond this screen: banners are withheld and the photo editor hides
 * its watermark logo.
 */
package com.ixlarel.carbon

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import billing.client.TestStore
import billing.client.TestStore.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The premium screen with a test's own store connection, whose purchases verify. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestStore.Application::class)
class PremiumPurchaseTest {

    private val app = RuntimeEnvironment.getApplication() as CarbonApplication

    private fun open(): PremiumActivity {
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        // The shown price proves the store answered with product details, so the buttons act on a
        // loaded product.
        waitUntil { text(activity, R.id.carbon_premium_price) == "$1.99" }
        return activity
    }

    private fun text(activity: PremiumActivity, id: Int) =
        activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun purchaseMakesThePremiumUser() {
        val activity = open()
        assertFalse(app.isPremium())
        activity.findViewById<View>(R.id.carbon_premium_purchase)!!.performClick()
        // The purchase label turns to the purchased text once the purchase completes.
        waitUntil { text(activity, R.id.carbon_premium_purchase_label) == activity.getString(R.string.carbon_premium_purchased) }

        assertTrue(app.isPremium())
        // A premium user gets no banner, the reverse of the unpaid case.
        assertNull(app.ads.showBanner(LinearLayout(app), 0, true))
        val editor = Robolectric.buildActivity(PhotoEffectsActivity::class.java).setup().get()
        // An editor opened after the purchase starts without the watermark logo.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.logo_ll)!!.visibility)
    }

    @Test
    fun restoreWithNothingOwnedSaysNotFound() {
        val activity = open()
        activity.findViewById<View>(R.id.carbon_premium_restore)!!.performClick()
        // A restore that finds no owned purchase says so and leaves the user unpaid.
        waitUntil { text(activity, R.id.carbon_premium_status) == activity.getString(R.string.carbon_premium_not_found) }
        assertFalse(app.isPremium())
    }

    @Test
    @Config(application = TestStore.PremiumApplication::class)
    fun anOwnedPurchaseMakesThePremiumUserAtStart() {
        waitUntil { app.isPremium() }
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        waitUntil { text(activity, R.id.carbon_premium_purchase_label) == activity.getString(R.string.carbon_premium_purchased) }
    }
}
