package com.video.reelrewards

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun introLeadsToLoginWhenSignedOut() {
        rule.onNodeWithText("ReelRewards").assertExists()
        rule.onNodeWithText("Comenzar").performClick()
        rule.onNodeWithText("Continuar como invitado").assertExists()
    }
}
