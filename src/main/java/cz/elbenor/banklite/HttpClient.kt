package cz.elbenor.banklite

//posila a prijme JSON
interface HttpClient {
    /**
     * Both methods return the response body as text. The post body must already be serialized
     * JSON, and apiBase() supplies the URL prefix.
     */
    fun get(url: String): String // do parametru url posilame kompletni adresu z Bankovniho API    url to musi vzdy obsahovat vse co je nezbytne k odeslani requestu (pr "https://api.example/banklite/login")
        // vraci String (string v parametru body je json)
    fun post(url: String, body: String): String
}

// adresa Bankovniho API, nastavitelna vlastnosti banklite.api
fun apiBase(): String = System.getProperty("banklite.api", "https://api.example/banklite")
