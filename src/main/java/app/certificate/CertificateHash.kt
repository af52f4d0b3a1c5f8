/*
 * Builds one text fingerprint of the app's own signing certificates. Each signature is SHA-1
 * hashed and Base64 encoded, and the pieces are joined with DELIMITER. An empty string is returned
 * when the package or the algorithm cannot be found.
 */
package app.certificate

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object CertificateHash {
    const val DELIMITER = ":"

    @JvmStatic
    fun getCertificateHash(ctx: Context): String {
        try {
            val packageInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName, PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures

            val sb = StringBuilder()
            val md = MessageDigest.getInstance("SHA1")
            for (signature in signatures.orEmpty()) {
                md.update(signature.toByteArray())
                // digest() also resets md, so each signature is hashed on its own rather than
                // chained onto the bytes of the previous one.
                val digest = md.digest()
                sb.append(Base64.encodeToString(digest, Base64.DEFAULT))
                sb.append(DELIMITER)
            }
            // remove last delimeter
            if (sb.isNotEmpty()) {
                // Drops only the single trailing DELIMITER. With no signatures the builder stays
                // empty and an empty string results.
                sb.setLength(sb.length - 1)
            }
            return sb.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
    }
}
