/*
 * Drives the login form against the Supabase client that the app itself uses: each test starts
 * signed out, opens the form from the intro's "Comenzar" button, and then checks both the screen
 * it reaches and supabase.auth's current user. existingAccount signs up through the client and
 * then clears the session, so the form meets a known account while nobody is signed in.
 */
package com.video.reelrewards

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

/** The account: sign up, sign in (a wrong password shows the error), guest; sign out is in WalletTest. */
class AccountTest : AppTest() {
    /**
     * Relies on the e-mail field being the first node with a set-text action and the password
     * field being the second.
     */
    private fun fillIn(email: String, password: String) {
        rule.onNodeWithText("Comenzar").performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(password)
    }

    /** An account whose password is "correcta1", signed out again; returns its e-mail. */
    private fun existingAccount(): String {
        // A random address means no run tries to register an address that an earlier run left in
        // the database.
        val email = "user-${UUID.randomUUID()}@test.local"
        signUp(email, "correcta1")
        // Without this the new account would stay signed in, and the intro would skip the login
        // form.
        runBlocking { supabase.auth.clearSession() }
        return email
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStays() {
        fillIn(existingAccount(), "incorrecta")
        rule.onNodeWithText("Iniciar Sesión").performClick()
        waitForText("Invalid login credentials")
        // The guest button still showing proves that the screen stayed on login.
        rule.onNodeWithText("Continuar como invitado").assertExists()
        assertNull(supabase.auth.currentUserOrNull())
    }

    @Test
    fun signUpReachesTheCatalogOutOfGuestMode() {
        val email = "user-${UUID.randomUUID()}@test.local"
        fillIn(email, "secreto123")
        rule.onNodeWithText("¿No tienes cuenta? Crear cuenta").performClick()
        waitForText("Múltiples K-dramas")
        assertEquals(email, supabase.auth.currentUserOrNull()?.email)
        rule.onNodeWithText("Billetera").performClick()
        waitForText("Mi Billetera")
        // A signed-in user reaches the wallet without the "Aviso" notice that a guest gets.
        assertTrue(rule.onAllNodesWithText("Aviso").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun signInWithTheRightPasswordOpensTheCatalog() {
        val email = existingAccount()
        fillIn(email, "correcta1")
        rule.onNodeWithText("Iniciar Sesión").performClick()
        waitForText("Múltiples K-dramas")
        assertEquals(email, supabase.auth.currentUserOrNull()?.email)
    }
}
