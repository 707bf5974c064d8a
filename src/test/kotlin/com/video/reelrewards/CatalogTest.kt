/*
 * Checks the catalog against the seeded series: the carousel order, the complete list, opening a
 * series, the guest's wallet notice and the live "Seguir viendo" row. Every test enters through
 * openCatalog, as a guest unless signUp ran first.
 */
package com.video.reelrewards

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.junit.Test

/** The catalog: the top five carousel, every series, opening one, the guest's notice and "Seguir viendo". */
class CatalogTest : AppTest() {
    @Test
    fun carouselShowsTheTopFiveByViewsAndTheListEverySeries() {
        openCatalog()
        val top5 = listOf("El Heredero", "La Reina del Palacio", "Mi Jefe Secreto", "Amor en Seúl", "Promesa de Invierno")
        // Entry i, labelled "Top i+1", must be on screen before the clock moves on 4 seconds, so
        // the loop walks the carousel in order of views.
        top5.forEachIndexed { i, titulo ->
            rule.onNode(hasText("Top ${i + 1}") and hasText(titulo)).assertExists()
            rule.mainClock.advanceTimeBy(4_000)
        }
        waitForText("Top 1")
        // The first scrollable node is the list. Scrolling to a title fails the test if that
        // series is missing, including the two outside the top five.
        val lista = rule.onAllNodes(hasScrollToIndexAction())[0]
        for (titulo in top5 + listOf("Destino Cruzado", "Luna de Medianoche")) lista.performScrollToNode(hasText(titulo))
    }

    @Test
    fun aTapOpensThatSeriesPlayer() {
        openCatalog()
        rule.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText("Destino Cruzado"))
        rule.onNodeWithText("Destino Cruzado").performClick()
        waitForText("Episodio 1")
        // The catalog's header being gone shows that the player replaced the catalog.
        assertTrue(rule.onAllNodesWithText("Múltiples K-dramas").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aGuestGetsTheNoticeForTheWallet() {
        openCatalog()
        rule.onNodeWithText("Billetera").performClick()
        rule.onNodeWithText("Aviso").assertExists()
        rule.onNodeWithText("Entendido").performClick()
        assertTrue(rule.onAllNodesWithText("Aviso").fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodesWithText("Mi Billetera").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aHistoryEntryShowsLiveUnderSeguirViendo() {
        val userId = signUp()
        openCatalog()
        assertTrue(rule.onAllNodesWithText("Seguir viendo").fetchSemanticsNodes().isEmpty())
        FirebaseFirestore.getInstance().collection("usuarios").document(userId).collection("historial")
            .document("luna-de-medianoche").set(mapOf("seriesId" to "luna-de-medianoche", "timestamp" to 1L))
        waitForText("Seguir viendo")
        // onFirst, because the title may also show elsewhere on the catalog.
        rule.onAllNodesWithText("Luna de Medianoche").onFirst().assertExists()
    }
}
