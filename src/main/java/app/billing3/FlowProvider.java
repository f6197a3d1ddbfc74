/*
 * Supplies a single Kotlin Flow through one getter.
 */
package app.billing3;

import kotlinx.coroutines.flow.Flow;

public interface FlowProvider {
    Flow getFlow();
}
