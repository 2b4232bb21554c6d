// Stand-in for the bank's HTTP API, which can't be had here: login, balance and transfer on
// loopback, on accounts held in memory.
package cz.elbenor.banklite

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress

class BankApiStub {
    private val pins = mapOf("alice" to "1234", "bob" to "4321")
    private val balances = mutableMapOf("1001" to 5000L, "2002" to 1200L)
    private val algorithm = Algorithm.HMAC256(Math.random().toString())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    fun start(): String {
        server.createContext("/banklite/") { ex ->
            val (code, json) = handle(ex)
            ex.sendResponseHeaders(code, 0)
            ex.responseBody.use { it.write(json.toString().toByteArray()) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/banklite"
    }

    fun stop() = server.stop(0)

    private fun error(message: String) = JSONObject().put("error", message)

    private fun handle(ex: HttpExchange): Pair<Int, JSONObject> {
        val path = ex.requestURI.path.removePrefix("/banklite")
        val req = JSONObject(String(ex.requestBody.readBytes()).ifEmpty { "{}" })
        if (path == "/login") {
            val user = req.optString("username")
            if (pins[user] != req.optString("pin")) return 401 to error("wrong username or PIN")
            return 200 to JSONObject().put("token", JWT.create().withSubject(user).withClaim("admin", user == "bob").sign(algorithm))
        }
        val token = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        runCatching { JWT.require(algorithm).build().verify(token) }.getOrNull() ?: return 401 to error("invalid token")
        val account = path.removePrefix("/accounts/").removeSuffix("/balance")
        val from = req.optString("from")
        val to = req.optString("to")
        val amount = req.optLong("amount")
        return when {
            path == "/accounts/$account/balance" && account in balances ->
                200 to JSONObject().put("account", account).put("balance", balances[account])
            path != "/transfer" -> 404 to error("not found")
            from !in balances || to !in balances || amount <= 0 -> 400 to error("invalid transfer")
            balances.getValue(from) < amount -> 400 to error("insufficient funds")
            else -> {
                balances[from] = balances.getValue(from) - amount
                balances[to] = balances.getValue(to) + amount
                200 to req.put("balance", balances[from])
            }
        }
    }
}
