/*
 * Keeps login state in the private "auth" preferences and reads JWT claims. onBiometricSuccess
 * sets the "logged_in" flag that isLoggedIn reads, checkPin compares against the stored
 * "user_pin", and isAdmin goes through decodeJwtPayload.
 */
package cz.elbenor.banklite

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import org.json.JSONObject

class AuthManager(
    private val context: Context
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun checkPin(input: String): Boolean {
        val saved = prefs.getString("user_pin", null)
        // with no stored pin, saved is null and never equals the input, so this returns false.
        return input == saved
    }

    fun onBiometricSuccess() {
        prefs.edit().putBoolean("logged_in", true).apply()
    }

    fun isAdmin(jwt: String): Boolean {
        val payload = decodeJwtPayload(jwt) //dekoduje payload (druhou cast) JWT
        return payload.optBoolean("admin", false) //pokud neexistuje vraci false
    }

    fun isLoggedIn(): Boolean =
        prefs.getBoolean("logged_in", false)

    private fun decodeJwtPayload(jwt: String): JSONObject {
        val parts = jwt.split(".")

        // a token with no dot has no parts[1], so this throws.
        val payloadJson = Base64.decode(parts[1], Base64.URL_SAFE)

        val payload = String(payloadJson, Charsets.UTF_8)

        return JSONObject(payload)
    }
}
