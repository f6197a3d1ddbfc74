package app.billing3

import app.snapshot.ProductSnapshot
import kotlinx.coroutines.flow.Flow

public abstract class BillingSync {

    public abstract val basePlansFlow: Flow<*>
    public abstract val pricingPhasesFlow: Flow<*>
    public abstract val offersFlow: Flow<*>
    public abstract val productsFlow: Flow<*>

    /**
     * All four clear steps finish before anything is stored, so a throwing clear stores nothing.
     * Stores then run as products, base plans, offers, pricing phases, which puts each parent row
     * before its children. An empty products list still calls every store, each with an empty
     * list.
     */
    public open suspend fun syncAll(products: List<ProductSnapshot>, fetchedAtMillis: Long) {
        clearPricingPhases()
        clearOffers()
        clearBasePlans()
        clearProducts()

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

    public abstract suspend fun queryBasePlans()

    public abstract suspend fun queryOffers()

    public abstract suspend fun queryProducts()

    public abstract suspend fun queryPricingPhases()

    public abstract suspend fun queryProduct(productId: String)

    protected abstract suspend fun storeProducts(products: List<BillingProductEntity>)

    protected abstract suspend fun storeBasePlans(basePlans: List<BillingBasePlanEntity>)

    protected abstract suspend fun storeOffers(offers: List<BillingOfferEntity>)

    protected abstract suspend fun storePricingPhases(pricingPhases: List<BillingPricingPhaseEntity>)

    protected abstract suspend fun clearPricingPhases()

    protected abstract suspend fun clearOffers()

    protected abstract suspend fun clearBasePlans()

    protected abstract suspend fun clearProducts()
}
