/*
 * Mounts single composables in place of the app's content and drives them with the Compose test
 * clock. It also calls two suspend functions from screens/ directly against the backend, as the
 * signed-up user. Compose state objects made in the test are passed in, so a test can change an
 * input mid-run. SharedPreferences and the profiles and watch_history tables are read back to
 * check what each call stored.
 */
package com.video.reelrewards

import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.video.reelrewards.components.AnilloDeRecompensa
import com.video.reelrewards.components.BotonRegaloPublicidad
import com.video.reelrewards.components.VideoPlayerItem
import com.video.reelrewards.screens.awardAdPoints
import com.video.reelrewards.screens.saveWatchProgress
import com.video.reelrewards.models.WatchProgress
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The components of UIComponents.kt and the backend calls of screens/, called directly. */
class ComponentsTest : AppTest() {
    /** Puts the component in place of the app's content, in MainActivity's own ComposeView. */
    private fun show(content: @Composable () -> Unit) {
        // Swaps the content of the ComposeView that MainActivity placed as its first content
        // child, on the UI thread. The cast fails if the activity's content view is anything else.
        rule.runOnUiThread { (rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).setContent(content) }
        rule.waitForIdle()
    }

    @Test
    fun theRingRewardsAfterThirtyTicksOnlyWhileActive() {
        var premios = 0
        val activo = mutableStateOf(false)
        show { AnilloDeRecompensa(activo.value) { premios++ } }
        // With autoAdvance off, time moves only through advanceTimeBy, so the amounts below are
        // exact.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(60_000)
        assertEquals(0, premios)
        activo.value = true
        rule.waitForIdle()
        // At 29.5 s after activation there is no reward, and at 32.5 s there is exactly one, so a
        // single reward falls between those marks, as 30 s would.
        rule.mainClock.advanceTimeBy(29_500)
        assertEquals(0, premios)
        rule.mainClock.advanceTimeBy(3_000)
        assertEquals(1, premios)
    }

    @Test
    fun theGiftButtonRewardsThreeHundredAndStartsItsCooldown() {
        var ganados = 0
        var pedidos = 0
        // The fake ad request counts itself and calls the win callback at once, as a fully watched
        // ad would.
        show { BotonRegaloPublicidad(onRecompensaGanada = { ganados += it }, onRequestAd = { alGanar -> pedidos++; alGanar() }) }
        rule.onNodeWithText("🎁").performClick()
        assertEquals(1, pedidos)
        assertEquals(300, ganados)
        val prefs = rule.activity.getSharedPreferences("RecompensasPrefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getLong("next_reward_time", 0L) > System.currentTimeMillis())
        rule.mainClock.advanceTimeBy(1_000)
        // One second on, the label must read like "14:59", and "+300" must be gone.
        rule.onNode(countdown).assertExists()
        assertTrue(rule.onAllNodesWithText("+300").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theVideoItemResumesItsStoredPositionAndStoresItWhenPaused() {
        val prefs = rule.activity.getSharedPreferences("DramaProgress", Context.MODE_PRIVATE)
        // commit writes synchronously, so the value is in place before the player reads it.
        prefs.edit().putLong("pos_s1_2", 4_200L).commit()
        val pausado = mutableStateOf(false)
        show { VideoPlayerItem("file:///android_asset/videos/s1/3.mp4", true, "s1", 2, pausado.value) { pausado.value = !pausado.value } }
        val player = players().single().player!!
        assertEquals(4_200L, player.currentPosition)
        // Zeroing the stored value means the 4200 read below can only come from the save on pause.
        prefs.edit().putLong("pos_s1_2", 0L).commit()
        pausado.value = true
        rule.waitForIdle()
        assertEquals(false, player.playWhenReady)
        assertEquals(4_200L, prefs.getLong("pos_s1_2", 0L))
    }

    @Test
    fun awardAdPointsAddsThreeHundredAndSetsTheToast() {
        val userId = signUp()
        val toast = mutableStateOf<String?>(null)
        runBlocking { awardAdPoints(300, toast) }
        assertEquals(300, puntos(userId))
        assertEquals("+300 puntos por ver el anuncio", toast.value)
    }

    @Test
    fun saveWatchProgressAddsFiveAndStoresOneRow() {
        val userId = signUp()
        // The user id and the int 30 are passed as state holders; 30 reappears as the stored row's
        // last field.
        runBlocking { saveWatchProgress("el-heredero", 3, mutableStateOf(userId), mutableIntStateOf(30)) }
        assertEquals(5, puntos(userId))
        val filas = runBlocking {
            supabase.from("watch_history").select { filter { eq("user_id", userId) } }.decodeList<WatchProgress>()
        }
        // Comparing the whole list also proves that exactly one row was stored.
        assertEquals(listOf(WatchProgress(userId, "el-heredero", 3, 30)), filas)
    }
}
