package com.video.reelrewards

import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.click
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The player of a series, its points, the gift, the interstitial and the guest limit. */
class PlayerTest : AppTest() {
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Reads the whole serie collection and picks the document by id. first throws if the document
     * is missing, and the result is null when the document has no vistas.
     */
    private fun vistas(serieId: String) =
        db.collection("serie").get().result.documents.first { it.id == serieId }.getLong("vistas")

    private fun openSeries(titulo: String) {
        rule.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(titulo))
        // onLast, because the title can show more than once on the catalog.
        rule.onAllNodesWithText(titulo).onLast().performClick()
        waitForText("Episodio", substring = true)
    }

    /**
     * An upward drag from 70% to 20% of the root's height, which the player takes as the next
     * episode.
     */
    private fun swipeToNextEpisode() = rule.onRoot().performTouchInput { swipeUp(startY = height * 0.7f, endY = height * 0.2f) }

    private fun tapVideo() = rule.onRoot().performTouchInput { click(center) }

    /**
     * Reads playWhenReady, the requested state, not whether frames are actually rendered.
     */
    private fun isPlaying() = players().any { it.player?.playWhenReady == true }

    @Test
    fun openingASeriesListsItsEpisodesInOrderAndRecordsHistoryAndOneView() {
        val userId = signUp()
        openCatalog()
        val antes = vistas("promesa-de-invierno")!!
        openSeries("Promesa de Invierno")
        rule.onNodeWithText("Episodio 1").assertExists()
        val historial = db.collection("usuarios").document(userId).collection("historial").get().result.documents
        // Exactly one history entry, for this series.
        assertEquals(listOf("promesa-de-invierno"), historial.map { it.getString("seriesId") })
        assertEquals(antes + 1, vistas("promesa-de-invierno"))

        swipeToNextEpisode()
        waitForText("Episodio 2")
        rule.onNodeWithText("Regresar").performClick()
        openSeries("Promesa de Invierno")
        // The last chapter is kept, and the series counts one view per process.
        rule.onNodeWithText("Episodio 2").assertExists()
        assertEquals(antes + 1, vistas("promesa-de-invierno"))
    }

    @Test
    fun aTapPausesAndResumesAndLikeToggles() {
        openCatalog()
        openSeries("Amor en Seúl")
        assertTrue(isPlaying())
        tapVideo()
        rule.onNodeWithContentDescription("Pausado").assertExists()
        assertFalse(isPlaying())
        tapVideo()
        assertTrue(rule.onAllNodesWithContentDescription("Pausado").fetchSemanticsNodes().isEmpty())
        assertTrue(isPlaying())

        rule.onNodeWithContentDescription("Me gusta").performClick()
        rule.onNodeWithText("1").assertExists()
        rule.onNodeWithContentDescription("Me gusta").performClick()
        rule.onNodeWithText("0").assertExists()
    }

    @Test
    fun thirtySecondsOfPlaybackAddFivePoints() {
        val userId = signUp()
        openCatalog()
        openSeries("Mi Jefe Secreto")
        rule.mainClock.autoAdvance = false
        // With the clock held, 29 s gives no points and 30.5 s must give 5. eventually idles the
        // main looper so that the backend write can finish.
        rule.mainClock.advanceTimeBy(29_000)
        assertEquals(0, puntos(userId))
        rule.mainClock.advanceTimeBy(1_500)
        eventually { puntos(userId) == 5 }
        // Swiping to the next episode and back leaves the points running.
        rule.mainClock.autoAdvance = true
        swipeToNextEpisode()
        waitForText("Episodio 2")
        rule.onRoot().performTouchInput { swipeDown(startY = height * 0.2f, endY = height * 0.7f) }
        waitForText("Episodio 1")
        rule.mainClock.autoAdvance = false
        // 31 s on the first episode again must add a second 5, for a total of 10.
        rule.mainClock.advanceTimeBy(31_000)
        eventually { puntos(userId) == 10 }
    }

    @Test
    fun theGiftAddsThreeHundredPointsThenCountsDown() {
        val userId = signUp()
        openCatalog()
        openSeries("La Reina del Palacio")
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("+300").assertExists()
        rule.onNodeWithText("🎁").performClick()
        eventually { puntos(userId) == 300 }
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNode(countdown).assertExists()
        assertTrue(rule.onAllNodesWithText("+300").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theInterstitialPausesPlaybackUntilItCloses() {
        openCatalog()
        openSeries("Amor en Seúl")
        assertTrue(isPlaying())
        // Three minutes of playback is expected to bring up the interstitial, which pauses the
        // player.
        rule.mainClock.advanceTimeBy(180_000)
        rule.waitForIdle()
        assertFalse(isPlaying())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        rule.waitForIdle()
        assertTrue(isPlaying())
    }

    @Test
    fun aGuestOnTheSixthEpisodeSeesTheLockAndItsButtonOpensLogin() {
        openCatalog()
        openSeries("El Heredero")
        // Five swipes from episode 1 land on episode 6.
        repeat(5) { swipeToNextEpisode() }
        waitForText("¡Llegaste al límite de invitado!")
        rule.onNodeWithText("Entrar o Registrarme").performClick()
        waitForText("Continuar como invitado")
    }
}
