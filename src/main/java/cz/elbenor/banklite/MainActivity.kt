package cz.elbenor.banklite

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // zatim zobrazime jen jednoduchy TextView
        val tv = TextView(this)
        // These padding values are raw pixels, not dp.
        tv.setPadding(48, 96, 48, 48)
        tv.textSize = 14f
        setContentView(tv)

        // sitove volani musi bezet mimo UI vlakno
        Thread {
            // Text is collected off the UI thread and set on the view once, so the view only ever
            // shows the finished result.
            val out = StringBuilder("BankLite\n\n")
            try {
                // 1) prihlaseni - JWT pak predame OkHttpAuthClient
                val token = login("alice", "1234")

                // 2) wrapper nad OkHttp klientem, ktery sam posila Authorization: Bearer <jwt>
                val client = OkHttpAuthClient(token)

                // 3) AccountApi uz nemusi vedet nic o JWT ani o OkHttp  bude u nej Bearer token
                val api = AccountApi(client)

                out.append("Účet 1001 — zůstatek:\n")
                out.append(api.getBalance("1001")).append("\n")

            } catch (e: Exception) {
                // e.message can be null, which StringBuilder appends as "null".
                out.append("Chyba: ").append(e.message)
            }

            // UI aktualizujeme az v hlavnim vlaknu
            runOnUiThread { tv.text = out.toString() }
        }.start()
    }

    //prihlas se a vrat JWT
    private fun login(user: String, pin: String): String {
        val json = JSONObject()
            .put("username", user)
            .put("pin", pin)
            .toString()
        val body = json.toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url("${apiBase()}/login")
            .post(body)
            .build()
        // No status check here: an error body without JSON or without "token" makes JSONObject or
        // getString throw, and onCreate catches it.
        OkHttpClient().newCall(req).execute().use { resp ->
            return JSONObject(resp.body!!.string()).getString("token")
        }
    }
}
