/*
 * Declares a billing connection: a shared flow of purchase updates, a readiness check,
 * Continuation-taking suspend calls to connect, query products and purchases, and consume tokens,
 * plus a direct purchase launch.
 */
package app.billing2;

import android.app.Activity;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface BillingClient {
    kotlinx.coroutines.flow.SharedFlow getPurchaseUpdates();

    boolean isReady();

    Object connect(Continuation continuation);

    Object queryProductDetailsList(List productIds, Continuation continuation);

    Object queryPurchases(Continuation continuation);

    Object consumePurchase(String purchaseToken, Continuation continuation);

    PurchaseLaunchResult launchPurchaseFlow(Activity activity, com.android.billingclient.api.BillingFlowParams params);
}
