/*
 * One timestamped billing operation record, later rendered into support emails.
 */
package app.billing

data class CarbonBillingDiagnostic(
   val timestampMillis: Long,
   val operation: String,
   val result: String,
   val publicCode: String?,
)
