/*
 * Single-method callback that receives each new premium snapshot.
 */
package app.billing

fun interface SnapshotListener {
    fun onSnapshot(snapshot: CarbonPremiumSnapshot)
}
