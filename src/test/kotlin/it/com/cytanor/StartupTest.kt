package it.com.cytanor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.ApiServer
import it.com.cytanor.view.main.MainActivity
import android.widget.TextView

class StartupTest : AppTestBase() {

    @Test
    fun signInOpensMainWithTheUserInTheDrawer() {
        val main = signInToMain()
        waitUntil("drawer header") { main.findViewById<TextView>(R.id.nav_header_home_tvw_name)?.text == "Ann" }
        assertEquals("ann@example.com", main.findViewById<TextView>(R.id.nav_header_home_tvw_email).text)
        assertTrue(ApiServer.users.any { it.email == "ann@example.com" })
    }
}
