/*
 * Fakes the store side of the billing client for tests, answering everything with an OK
 * BillingResult. Product queries return one premium in-app product, and purchase queries return
 * the signed purchase only while owned is set. launchPurchaseFlow sets owned and emits the
 * purchase on the updates flow before returning Accepted, so purchases arrive through
 * getPurchaseUpdates as well. The nested Application classes install a new TestStore in
 * BillingClientFactory.storeConnection only while super.onCreate runs.
 */
package billing.client

import android.app.Activity
import android.os.Looper
import android.util.Base64
import app.billing2.PurchaseLaunchResult
import app.billing2.PurchaseOutcome
import billing.query.ProductDetailsResult
import billing.query.PurchasesResult
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ixlarel.carbon.CarbonApplication
import java.security.KeyPairGenerator
import java.security.Signature
import kotlinx.coroutines.flow.MutableSharedFlow
import org.robolectric.Shadows.shadowOf

/**
 * A store connection for tests, with its own RSA key: the purchases it reports are signed with
 * the private half, so they verify only against [publicKeySource]. Its purchase flow buys the
 * premium product at once. With signedByOther, its purchases carry another key's signature.
 */
class TestStore(var owned: Boolean = false, private val signedByOther: Boolean = false) :
    app.billing2.BillingClient {

    /**
     * One key pair per store. Its public half is handed out as the Base64 of the key's standard
     * encoding, with no line breaks.
     */
    private val keys = newKeys()
    val publicKeySource = PublicKeySource(Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
    /**
     * A buffer of 8 lets tryEmit in launchPurchaseFlow succeed without waiting for a collector.
     */
    private val updates = MutableSharedFlow<PurchasesResult>(extraBufferCapacity = 8)

    override fun getPurchaseUpdates() = updates

    override fun isReady() = true

    override suspend fun connect(): Any? = ok()

    override suspend fun queryProductDetailsList(productIds: List<*>): Any? =
        ProductDetailsResult(ok(), listOf(product()))

    override suspend fun queryPurchases(): Any? =
        PurchasesResult(ok(), if (owned) listOf(purchase()) else emptyList())

    override suspend fun consumePurchase(purchaseToken: String): Any? = ok()

    override fun launchPurchaseFlow(activity: Activity, params: BillingFlowParams): PurchaseLaunchResult {
        // owned is set first, so later purchase queries also report the purchase.
        owned = true
        updates.tryEmit(PurchasesResult(ok(), listOf(purchase())))
        return PurchaseLaunchResult(PurchaseOutcome.Accepted, ok())
    }

    fun purchase(): Purchase {
        // Every purchase shares this body, keyed by PREMIUM, with purchaseToken "token-1", the
        // value PurchaseSignatureTest alters.
        val json = """{"orderId":"GPA.1","packageName":"com.ixlarel.carbon","productId":"$PREMIUM",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":true}"""
        val signer = Signature.getInstance("SHA1withRSA")
        // With signedByOther, each call signs with a brand-new key pair whose public half is never
        // kept, so no key verifies the result.
        signer.initSign(if (signedByOther) newKeys().private else keys.private)
        // toByteArray encodes as UTF-8, the bytes the verifier must check against.
        signer.update(json.toByteArray())
        return Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP))
    }

    companion object {
        const val PREMIUM = "com.ixlarel.carbon.premium"

        /** The store that the last [Application] created used. */
        @JvmStatic
        lateinit var current: TestStore

        /**
         * Builds a fresh OK result on each call.
         */
        fun ok(): BillingResult = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

        /**
         * Makes a new 1024-bit RSA pair on every call.
         */
        private fun newKeys() = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()

        private fun product(): ProductDetails {
            val json = """{"productId":"$PREMIUM","type":"inapp","title":"Carbon Premium","name":"Premium",""" +
                """"description":"All of Carbon","oneTimePurchaseOfferDetails":{"priceAmountMicros":1990000,""" +
                """"priceCurrencyCode":"USD","formattedPrice":"$1.99","offerIdToken":"offer"}}"""
            // The String constructor is reached by reflection and made accessible, so the
            // library's product object can be built straight from JSON.
            val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            constructor.isAccessible = true
            return constructor.newInstance(json)
        }

        /** Idles the main looper until the condition holds (Room answers on its own threads). */
        @JvmStatic
        fun waitUntil(condition: () -> Boolean) {
            // Gives up after 10 s with an IllegalStateException ("timed out"). Each pass runs the
            // main looper's pending tasks, then sleeps 5 ms so other threads can progress.
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }
    }

    /**
     * The application with a test's own store: the billing client made in onCreate uses a new
     * TestStore ([current]) and verifies against its key. Use it with
     * `@Config(application = TestStore.Application::class)`.
     */
    open class Application(private val owned: Boolean = false) : CarbonApplication() {
        override fun onCreate() {
            // current is replaced on every onCreate, so it names the newest application's store.
            current = TestStore(owned)
            BillingClientFactory.storeConnection =
                StoreConnection({ current }, current.publicKeySource)
            // The finally clears the factory's connection even if super.onCreate throws, so no
            // other code picks up this store.
            try {
                super.onCreate()
            } finally {
                BillingClientFactory.storeConnection = null
            }
        }
    }

    /**
     * The same with the premium product already bought: the user turns premium once the first
     * refresh has committed it (`waitUntil { app.isPremium() }`).
     */
    class PremiumApplication : Application(owned = true)
}
