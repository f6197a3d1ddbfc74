/*
 * Three purchase results, also exposed as a Kotlin EnumEntries list through the entries field.
 */
package app.billing2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PurchaseOutcome {
    Accepted,
    ProductUnavailable,
    Rejected;

    private static final EnumEntries<PurchaseOutcome> entries = EnumEntriesKt.enumEntries(values());
}
