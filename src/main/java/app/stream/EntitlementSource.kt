package app.stream

import kotlinx.coroutines.flow.Flow

/**
 * A stream of database rows: Room's flows are handed out under this name.
 */
typealias EntitlementSource<T> = Flow<T>
