/*
 * Implements HttpClient over one OkHttpClient, adding the token passed at construction as an
 * Authorization Bearer header to every GET and POST. Both calls block the calling thread, return
 * the body text, and throw IllegalStateException carrying the status code and body for a non-2xx
 * response.
 */
package cz.elbenor.banklite

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// udrzuje jwt a automaticky pridava Authorization: Bearer do kazdeho requestu
class OkHttpAuthClient(
    private val token: String
) : HttpClient {
    private val http = OkHttpClient()

    override fun get(url: String): String {
        val req = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        // use closes the response even when error throws inside it.
        http.newCall(req).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}: ${response.body!!.string()}")
            return response.body!!.string()
        }
    }

    override fun post(url: String, body: String): String {
        // the body string is sent unchanged, labelled application/json.
        val rb = body.toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .post(rb)
            .build()
        http.newCall(req).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}: ${response.body!!.string()}")
            return response.body!!.string()
        }
    }
}
