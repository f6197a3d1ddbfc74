/*
 * Verifies a purchase's signature, parsing the key anew on each call; every failure path returns
 * false rather than throwing.
 */
package billing.client

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * The store's licence key: the base64 text of an X.509 RSA public key. A purchase counts only when
 * its signature verifies against it.
 */
class PublicKeySource(private val publicKey: String) {

    /**
     * True only for a SHA1withRSA signature of signedData made with the key's private half. An
     * empty or malformed key, data or signature never verifies.
     */
    fun verify(signedData: String, signature: String): Boolean {
        // Blank or empty inputs are rejected before any key is parsed.
        if (publicKey.isBlank() || signedData.isEmpty() || signature.isBlank()) {
            return false
        }
        // Base64.decode throws IllegalArgumentException on malformed base64, and a bad key or
        // signature throws a GeneralSecurityException; both catches turn these into false.
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // toByteArray encodes as UTF-8, so the checked bytes are the UTF-8 form of
                // signedData.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: GeneralSecurityException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
