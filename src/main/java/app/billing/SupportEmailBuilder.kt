/*
 * Builds a mailto Uri whose body carries an id line, payments text and a billing report with fixed
 * configuration text plus up to 24 diagnostic records.
 */
package app.billing

import android.net.Uri

object SupportEmailBuilder {
    @JvmStatic
    fun buildSupportMailUri(
        recipient: String,
        subject: String,
        idInstruction: String,
        payments: String?,
        diagnostics: List<CarbonBillingDiagnostic>,
    ): Uri {
        // Keeps the first 24 records in list order, one per line; time 5, operation query, result
        // ok, code X gives "  5 query ok code=X", and a null code drops the suffix.
        val diagnosticReport = diagnostics
            .take(24)
            .joinToString("\n") { item ->
                "  ${item.timestampMillis} ${item.operation} ${item.result}${item.publicCode?.let { " code=${it}" }.orEmpty()}"
            }

        val encodedEmail = StringBuilder().apply {
            append("Id: ").append(idInstruction).append("\n\n")
            // Null or blank payments text becomes not_available.
            append(payments.takeUnless { it.isNullOrBlank() } ?: "not_available")
            append("\n\nProcess Log: ")
            append("================ BILLING DIAGNOSTIC REPORT ================\n")
            append("\n[Google Play Billing]")
            append("\nBilling configuration")
            append("\n  live subscription products: []")
            append("\n  live in-app products: [").append("com.ixlarel.carbon.premium").append(']')
            append("\n  legacy subscriptions: []")
            append("\n  legacy in-app products: []")
            // An empty diagnostic list yields a placeholder sentence instead of a blank line.
            append('\n').append(diagnosticReport.ifBlank { "No public billing results recorded." })
            append("\n\n[Legacy Purchase Store]\nNo legacy purchase store is configured/available for Carbon billing migration.\n")
            append("\n================ END BILLING REPORT =======================")
        }.toString()

        // Each part is percent-encoded so newlines, spaces and ampersands cannot break the mailto
        // query.
        return Uri.parse("mailto:${Uri.encode(recipient)}?subject=${Uri.encode(subject)}&body=${Uri.encode(encodedEmail)}")
    }
}
