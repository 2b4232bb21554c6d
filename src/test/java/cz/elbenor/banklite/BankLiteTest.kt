/*
 * Runs Robolectric tests of the banking app against an in-memory HTTP bank on loopback. JUnit
 * builds a fresh instance for each test, so each test starts its own stub, publishes its base URL
 * in the "banklite.api" system property, logs in as alice for a bearer token and wraps that token
 * in an AccountApi. The stub is stopped after every test. The tests cover the main screen's text,
 * transfers and refusals over HTTP, and AuthManager's PIN, biometric and admin checks.
 */
package cz.elbenor.banklite

import android.content.*
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class BankLiteTest {
    private val bank = BankApiStub()
    private val base = bank.start().also { System.setProperty("banklite.api", it) }
    private val token =
        JSONObject(OkHttpAuthClient("").post("$base/login", """{"username":"alice","pin":"1234"}""")).getString("token")
    private val api = AccountApi(OkHttpAuthClient(token))
    private val app = RuntimeEnvironment.getApplication()
    private val auth = AuthManager(app)

    @After
    fun stop() = bank.stop()

    private fun balance(account: String) = JSONObject(api.getBalance(account)).getLong("balance")

    /**
     * Gives the thrown exception's message, or null when the call succeeds, so an unexpected
     * success fails the assertEquals.
     */
    private fun refusal(call: () -> String) = runCatching(call).exceptionOrNull()?.message

    private fun screen(): String {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val text = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        // Polls up to 200 times, sleeping 50 ms and idling the main looper each round (about 10
        // s). If the text stays empty, an empty string is returned and the assertion fails.
        for (i in 1..200) if (text.text.isEmpty()) { Thread.sleep(50); Shadows.shadowOf(Looper.getMainLooper()).idle() }
        return text.text.toString().also(::println)
    }

    @Test
    fun showsBalance() = assertTrue(screen().contains("1001 — zůstatek:\n{\"account\":\"1001\",\"balance\":5000}"))

    @Test
    fun showsError() {
        // Binding port 0 picks a free port and closing the socket leaves it unbound, so the
        // screen's request should hit a connection error.
        System.setProperty("banklite.api", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        assertTrue(screen().startsWith("BankLite\n\nChyba: "))
    }

    @Test
    fun transferMovesMoney() {
        // From the stub's starting balances: 5000 − 300 = 4700 for 1001 and 1200 + 300 = 1500 for
        // 2002.
        api.transfer("1001", "2002", 300)
        assertEquals(4700, balance("1001"))
        assertEquals(1500, balance("2002"))
    }

    @Test
    fun refusals() {
        // 9000 exceeds 1001's balance of 5000.
        assertEquals("HTTP 400: {\"error\":\"insufficient funds\"}", refusal { api.transfer("1001", "2002", 9000) })
        // Keeps the header and payload but replaces the signature with "x", so the stub's HMAC
        // check rejects it.
        val unsigned = AccountApi(OkHttpAuthClient(token.substringBeforeLast('.') + ".x"))
        assertEquals("HTTP 401: {\"error\":\"invalid token\"}", refusal { unsigned.getBalance("1001") })
    }

    @Test
    fun checkPin() {
        assertFalse(auth.checkPin("0000"))
        // Before this write no PIN is stored, so "0000" was refused.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("user_pin", "1234").commit()
        assertTrue(auth.checkPin("1234"))
    }

    @Test
    fun biometricLoginIsRemembered() {
        assertFalse(auth.isLoggedIn())
        auth.onBiometricSuccess()
        // A new AuthManager on the same application still reports the login, so it outlives the
        // instance that recorded it.
        assertTrue(AuthManager(app).isLoggedIn())
    }

    @Test
    fun isAdmin() {
        // payloads {"sub":"bob","admin":true}, {"sub":"alice"}
        assertTrue(auth.isAdmin("e30.eyJzdWIiOiJib2IiLCJhZG1pbiI6dHJ1ZX0.sig"))
        assertFalse(auth.isAdmin("e30.eyJzdWIiOiJhbGljZSJ9.sig"))
    }
}
