package app.billing2;

public interface BillingClientFactory {
    /**
     * Builds a new billing client from the given provider.
     */
    BillingClient create(i2.a_2 provider);
}
