/*
 * Converts catalog snapshots into flat row entities for storage, and rebuilds nested
 * ProductDetails from those rows. Rows are linked by string keys made from the product id, base
 * plan id, offer id and phase index, joined with colons. Writing and reading use the same key
 * helpers, so parent and child ids line up. Pricing phases of a base plan and of its offers share
 * one row type; a null offer id marks a base plan's own phases.
 */
package app.billing3

import app.catalog.BasePlanDetails
import app.catalog.OfferDetails
import app.catalog.PricingPhaseDetails
import app.catalog.ProductDetails
import app.catalog.ProductType
import app.catalog.RecurrenceMode
import app.snapshot.BasePlanSnapshot
import app.snapshot.OfferSnapshot
import app.snapshot.ProductSnapshot

/**
 * Key for a base plan row. For example, product "pro" with plan "monthly" gives "pro:monthly". It
 * serves as BillingBasePlanEntity.id and as the grouping key for offers, so both sides must build
 * it the same way.
 */
internal fun productBasePlanKey(
    productId: String,
    basePlanId: String,
): String = "$productId:$basePlanId"

// Pricing phases of the base plan itself carry no offer id.
internal fun offerKey(
    productId: String,
    basePlanId: String,
    offerId: String?,
): String = "$productId:$basePlanId:${offerId ?: "base-plan"}"

/**
 * Adds the phase position to the offer key. For example, the first phase of a base plan becomes
 * "pro:monthly:base-plan:0".
 */
private fun pricingPhaseKey(
    productId: String,
    basePlanId: String,
    offerId: String?,
    index: Int,
): String = "${offerKey(productId, basePlanId, offerId)}:$index"

/**
 * Rebuilds nested product details from flat row lists. Each child list is grouped once by its
 * parent key. Products are then mapped in input order, and children are attached by map lookup. A
 * product or plan without matching children gets an empty list, and rows whose parent key matches
 * nothing are not included. Children keep their order within the input lists.
 */
internal fun assembleProducts(
    products: List<BillingProductEntity>,
    basePlans: List<BillingBasePlanEntity>,
    offers: List<BillingOfferEntity>,
    pricingPhases: List<BillingPricingPhaseEntity>,
): List<ProductDetails> {
    // Offers and phases are keyed by base plan rather than by product, so they can be reached from
    // each base plan below.
    val basePlansByProduct = basePlans.groupBy { it.productId }
    // Uses the same format as BillingBasePlanEntity.id, which the offer lookup below reads
    // directly.
    val offersByBasePlan = offers.groupBy { productBasePlanKey(it.productId, it.basePlanId) }
    // Base plan phases and offer phases go into one map. A null offer id groups under the
    // "base-plan" suffix.
    val phasesByOffer = pricingPhases.groupBy { offerKey(it.productId, it.basePlanId, it.offerId) }

    // ProductType.valueOf throws IllegalArgumentException when the stored type string names no
    // entry, which fails the whole call.
    return products.map { product ->
        ProductDetails(
            productId = product.productId,
            productType = ProductType.valueOf(product.productType),
            title = product.title,
            description = product.description,
            name = product.name,
            oneTimePriceFormatted = product.oneTimePriceFormatted,
            oneTimePriceAmountMicros = product.oneTimePriceAmountMicros,
            oneTimePriceCurrencyCode = product.oneTimePriceCurrencyCode,
            basePlans = basePlansByProduct[product.productId].orEmpty().map { basePlan ->
                BasePlanDetails(
                    basePlanId = basePlan.basePlanId,
                    billingPeriod = basePlan.billingPeriod,
                    priceFormatted = basePlan.priceFormatted,
                    priceAmountMicros = basePlan.priceAmountMicros,
                    priceCurrencyCode = basePlan.priceCurrencyCode,
                    offers = offersByBasePlan[basePlan.id].orEmpty().map { offer ->
                        OfferDetails(
                            offerId = offer.offerId,
                            hasFreeTrial = offer.hasFreeTrial,
                            hasDiscount = offer.hasDiscount,
                            pricingPhases = phasesByOffer[offer.id].orEmpty()
                                .map { phase -> phase.toPricingPhase() },
                        )
                    },
                    pricingPhases = phasesByOffer[
                        offerKey(
                            productId = basePlan.productId,
                            basePlanId = basePlan.basePlanId,
                            offerId = null,
                        ),
                    ].orEmpty().map { phase -> phase.toPricingPhase() },
                )
            },
        )
    }
}

/**
 * The row id comes from productBasePlanKey, so assembleProducts can find this plan's offers
 * through basePlan.id.
 */
internal fun BasePlanSnapshot.toBasePlanEntity(productId: String): BillingBasePlanEntity {
    return BillingBasePlanEntity(
        id = productBasePlanKey(productId, basePlanId),
        productId = productId,
        basePlanId = basePlanId,
        billingPeriod = billingPeriod,
        priceFormatted = priceFormatted,
        priceAmountMicros = priceAmountMicros,
        priceCurrencyCode = priceCurrencyCode,
    )
}

/**
 * The row id is the offer key, which assembleProducts uses through offer.id to find this offer's
 * phases. Here the phases are kept only as the JSON string; separate phase rows come from
 * toPricingPhaseEntities.
 */
internal fun OfferSnapshot.toOfferEntity(
    productId: String,
    basePlanId: String,
): BillingOfferEntity {
    return BillingOfferEntity(
        id = offerKey(productId, basePlanId, offerId),
        productId = productId,
        basePlanId = basePlanId,
        offerId = offerId,
        offerToken = offerToken,
        hasFreeTrial = hasFreeTrial,
        hasDiscount = hasDiscount,
        pricingPhasesJson = pricingPhasesJson,
    )
}

/**
 * Lists the plan's own phases first, each with a null offer id, and then each offer's phases. The
 * index restarts at 0 for each owner. For example, two plan phases and one offer with a single
 * phase give indexes 0, 1 and 0.
 */
internal fun BasePlanSnapshot.toPricingPhaseEntities(productId: String): List<BillingPricingPhaseEntity> {
    return pricingPhases.mapIndexed { index, phase ->
        phase.toPricingPhaseEntity(
            productId = productId,
            basePlanId = basePlanId,
            offerId = null,
            index = index,
        )
    } + offers.flatMap { offer ->
        offer.pricingPhases.mapIndexed { index, phase ->
            phase.toPricingPhaseEntity(
                productId = productId,
                basePlanId = basePlanId,
                offerId = offer.offerId,
                index = index,
            )
        }
    }
}

/**
 * Both the id suffix and phaseIndex come from index. The recurrence mode is stored as its enum
 * name.
 */
private fun PricingPhaseDetails.toPricingPhaseEntity(
    productId: String,
    basePlanId: String,
    offerId: String?,
    index: Int,
): BillingPricingPhaseEntity {
    return BillingPricingPhaseEntity(
        id = pricingPhaseKey(
            productId = productId,
            basePlanId = basePlanId,
            offerId = offerId,
            index = index,
        ),
        productId = productId,
        basePlanId = basePlanId,
        offerId = offerId,
        phaseIndex = index,
        formattedPrice = formattedPrice,
        priceAmountMicros = priceAmountMicros,
        priceCurrencyCode = priceCurrencyCode,
        billingPeriod = billingPeriod,
        billingCycleCount = billingCycleCount,
        recurrenceMode = recurrenceMode.name,
    )
}

/**
 * Copies only product-level fields, since base plans become rows separately. fetchedAtMillis is
 * stored as lastFetchedAt.
 */
internal fun ProductSnapshot.toProductEntity(fetchedAtMillis: Long): BillingProductEntity {
    return BillingProductEntity(
        productId = productId,
        productType = productType.name,
        title = title,
        description = description,
        name = name,
        oneTimePriceFormatted = oneTimePriceFormatted,
        oneTimePriceAmountMicros = oneTimePriceAmountMicros,
        oneTimePriceCurrencyCode = oneTimePriceCurrencyCode,
        lastFetchedAt = fetchedAtMillis,
    )
}

/**
 * Reverses the phase row mapping. A stored recurrence mode name that matches no entry falls back
 * to RecurrenceMode.Unknown instead of throwing.
 */
private fun BillingPricingPhaseEntity.toPricingPhase(): PricingPhaseDetails {
    return PricingPhaseDetails(
        formattedPrice = formattedPrice,
        priceAmountMicros = priceAmountMicros,
        priceCurrencyCode = priceCurrencyCode,
        billingPeriod = billingPeriod,
        billingCycleCount = billingCycleCount,
        recurrenceMode = runCatching { RecurrenceMode.valueOf(recurrenceMode) }
            .getOrDefault(RecurrenceMode.Unknown),
    )
}
