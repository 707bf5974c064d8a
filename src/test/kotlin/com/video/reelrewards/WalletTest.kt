/*
 * Drives the wallet screen of a signed-in user while setting and reading the backend directly.
 * setPuntos writes the balance that the screen should show, and solicitudes reads back the
 * redemption_requests rows that the screen should have stored. The tests cover a redemption that
 * succeeds, one refused for too few points, the request history, and logout.
 */
package com.video.reelrewards

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.video.reelrewards.models.RedemptionRequest
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The wallet: redeeming points, the history of requests, logout. */
class WalletTest : AppTest() {
    /**
     * Runs on the client signed in as the signUp user, so the update hits that user's own profile
     * row.
     */
    private fun setPuntos(userId: String, puntos: Int) = runBlocking {
        supabase.from("profiles").update({ set("puntos", puntos) }) { filter { eq("id", userId) } }
    }

    private fun solicitudes(userId: String) = runBlocking {
        supabase.from("redemption_requests").select { filter { eq("user_id", userId) } }.decodeList<RedemptionRequest>()
    }

    private fun openWallet() {
        openCatalog()
        rule.onNodeWithText("Billetera").performClick()
        waitForText("Mi Billetera")
    }

    @Test
    fun redeemingStoresTheRequestAndDeductsTheCost() {
        val userId = signUp()
        setPuntos(userId, 1000)
        openWallet()
        // Waiting for the balance makes sure the screen shows the value set above before
        // redeeming.
        waitForText("1000")
        rule.onNodeWithText("Recarga de celular $10").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("555-0101")
        // The $10 top-up costs 500 points, taking the balance from 1000 to 500.
        rule.onNodeWithText("Confirmar (500 pts)").performClick()
        waitForText("¡Solicitud Recibida! 🎉")
        eventually { puntos(userId) == 500 }
        assertEquals(listOf(RedemptionRequest(userId, "Recarga de celular $10", 500, "555-0101")), solicitudes(userId))
        rule.onNodeWithText("500").assertExists()
        // 2.6 s later the confirmation must be gone.
        rule.mainClock.advanceTimeBy(2_600)
        assertTrue(rule.onAllNodesWithText("¡Solicitud Recibida! 🎉").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun tooFewPointsTellTheMissingAmount() {
        val userId = signUp()
        setPuntos(userId, 320)
        openWallet()
        waitForText("320")
        rule.onNodeWithText("Recarga de celular $10").performClick()
        rule.onNodeWithText("Puntos insuficientes").assertExists()
        // 320 points against a cost of 500 leaves 180 missing.
        rule.onNodeWithText("Te faltan 180 puntos para esta recompensa.").assertExists()
        assertTrue(solicitudes(userId).isEmpty())
    }

    @Test
    fun historyListsTheUsersRequests() {
        val userId = signUp()
        openWallet()
        rule.onNodeWithContentDescription("Historial").performClick()
        waitForText("Aún no tienes solicitudes de canje.")
        rule.onNodeWithContentDescription("Regresar").performClick()
        // Inserted straight into the table; reopening the history must show it.
        runBlocking { supabase.from("redemption_requests").insert(RedemptionRequest(userId, "Amazon $5", 3000, "yo@correo.test")) }
        rule.onNodeWithContentDescription("Historial").performClick()
        waitForText("Amazon $5")
        rule.onNodeWithText("Pago a: yo@correo.test").assertExists()
    }

    @Test
    fun logoutLeadsToLoginAndTheCatalogThenRunsAsGuest() {
        signUp()
        openWallet()
        rule.onNodeWithContentDescription("Cerrar sesión").performClick()
        waitForText("Continuar como invitado")
        // The client's session is gone too, not just the screen.
        assertNull(supabase.auth.currentUserOrNull())
        rule.onNodeWithText("Continuar como invitado").performClick()
        rule.onNodeWithText("Billetera").performClick()
        // After logout the wallet gives the guest notice again.
        rule.onNodeWithText("Aviso").assertExists()
    }
}
