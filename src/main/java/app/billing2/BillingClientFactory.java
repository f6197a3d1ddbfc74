/*
 * Creates a BillingClient from a supplied Kotlin zero-argument function.
 */
package app.billing2;

public interface BillingClientFactory {
    BillingClient create(kotlin.jvm.functions.Function0 provider);
}
