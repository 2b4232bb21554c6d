package cz.elbenor.banklite

import org.json.JSONObject

/**
 * Pracuje s účty přes odevzdaný HttpClient (typicky OkHttpAuthClient).
 * AccountApi nemusí vědět o JWT, autentizaci ani OkHttp — to vyřeší klient.
 */
class AccountApi(private val http: HttpClient) {

    /**
     * accountId goes into the path as given; the result is the raw response body text.
     */
    fun getBalance(accountId: String): String =
        http.get("${apiBase()}/accounts/$accountId/balance")

    /**
     * amount goes out as a JSON number, not a string.
     */
    fun transfer(fromAccount: String, toAccount: String, amount: Long): String {
        val json = JSONObject()
            .put("from", fromAccount)
            .put("to", toAccount)
            .put("amount", amount)
            .toString()
        return http.post("${apiBase()}/transfer", json)
    }
}
