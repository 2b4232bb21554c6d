package cz.elbenor.banklite

import android.util.Base64
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {
    private val auth = AuthManager(RuntimeEnvironment.getApplication())

    private fun jwt(payload: String) = "e30." +
        Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".sig"

    @Test
    fun checkPin() {
        assertTrue(auth.checkPin("0000"))
        assertFalse(auth.checkPin("1234"))
    }

    @Test
    fun biometricLoginIsRemembered() {
        assertFalse(auth.isLoggedIn())
        auth.onBiometricSuccess()
        assertTrue(AuthManager(RuntimeEnvironment.getApplication()).isLoggedIn())
    }

    @Test
    fun isAdmin() {
        assertTrue(auth.isAdmin(jwt("""{"sub":"bob","admin":true}""")))
        assertFalse(auth.isAdmin(jwt("""{"sub":"alice"}""")))
    }
}
