/*
 * Checks where the intro's "Comenzar" button leads: to login while supabase has no session, and to
 * the catalog once a test has signed up.
 */
package com.video.reelrewards

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test

/** The start: the intro, then login when signed out and the catalog when signed in. */
class StartTest : AppTest() {
    @Test
    fun introLeadsToLoginWhenSignedOut() {
        rule.onNodeWithText("ReelRewards").assertExists()
        rule.onNodeWithText("Comenzar").performClick()
        rule.onNodeWithText("Continuar como invitado").assertExists()
    }

    @Test
    fun introLeadsToCatalogWhenSignedIn() {
        signUp()
        // Lets the UI settle after the sign-up before the button is pressed.
        rule.waitForIdle()
        rule.onNodeWithText("Comenzar").performClick()
        waitForText("Múltiples K-dramas")
        assertTrue(rule.onAllNodesWithText("Continuar como invitado").fetchSemanticsNodes().isEmpty())
    }
}
