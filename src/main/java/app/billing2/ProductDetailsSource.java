/*
 * Suspend-style lookup taking a list of product ids.
 */
package app.billing2;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface ProductDetailsSource {
    Object queryProductDetails(List productIds, Continuation continuation);
}
