package app.billing3

import app.snapshot.ProductSnapshot
import kotlinx.coroutines.flow.Flow

public abstract class BillingSync {

    public abstract val productsFlow: Flow<*>
    public abstract val purchasesFlow: Flow<*>
    public abstract val entitlementsFlow: Flow<*>
    public abstract val refreshFlow: Flow<*>

    /**
     * All four fetch steps finish before anything is stored, so a throwing fetch stores nothing.
     * Stores then run as products, base plans, offers, pricing phases, which puts each parent row
     * before its children. An empty products list still calls every store, each with an empty
     * list.
     */
    public open suspend fun syncAll(products: List<ProductSnapshot>, fetchedAtMillis: Long) {
        fetchProducts()
        fetchOffers()
        fetchBasePlans()
        fetchPricingPhases()

        // Every product in one sync gets the same fetchedAtMillis.
        storeProducts(products.map { product ->
            product.toProductEntity(fetchedAtMillis = fetchedAtMillis)
        })
        storeBasePlans(products.flatMap { product ->
            product.basePlans.map { basePlan ->
                basePlan.toBasePlanEntity(product.productId)
            }
        })
        storeOffers(products.flatMap { product ->
            product.basePlans.flatMap { basePlan ->
                basePlan.offers.map { offer ->
                    offer.toOfferEntity(product.productId, basePlan.basePlanId)
                }
            }
        })
        // This takes both the base plan's own phases (offerId null) and each offer's phases.
        storePricingPhases(products.flatMap { product ->
            product.basePlans.flatMap { basePlan ->
                basePlan.toPricingPhaseEntities(product.productId)
            }
        })
    }

    public abstract suspend fun queryPurchases()

    public abstract suspend fun queryEntitlements()

    public abstract suspend fun queryRefreshState()

    public abstract suspend fun queryProductStatuses()

    public abstract suspend fun queryPurchaseByToken(purchaseToken: String)

    protected abstract suspend fun storeProducts(products: List<BillingProductEntity>)

    protected abstract suspend fun storeBasePlans(basePlans: List<BillingBasePlanEntity>)

    protected abstract suspend fun storeOffers(offers: List<BillingOfferEntity>)

    protected abstract suspend fun storePricingPhases(pricingPhases: List<BillingPricingPhaseEntity>)

    protected abstract suspend fun fetchProducts()

    protected abstract suspend fun fetchOffers()

    protected abstract suspend fun fetchBasePlans()

    protected abstract suspend fun fetchPricingPhases()
}
