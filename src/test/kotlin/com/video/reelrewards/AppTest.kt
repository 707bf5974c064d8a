package com.video.reelrewards

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.media3.ui.PlayerView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import com.video.reelrewards.models.UserProfile
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Starts the app as Android does: the manifest's androidx.startup provider first (Robolectric
 * installs no providers by itself), then MainActivity, signed out. Needs PostgreSQL and the
 * Supabase stand-in running (stubs/services.sh).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Runs the manifest's startup initializers before the activity, as Android would at
            // process start.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.video.reelrewards.androidx-startup")
            // The client and its session outlive each test in the same process, so every test
            // starts signed out here.
            runBlocking { supabase.auth.clearSession() }
        }
    }).around(rule)

    /**
     * Fails after 15 seconds, which has to cover calls to the local services.
     */
    fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** From the intro to the catalog: straight when signed in, through "Continuar como invitado" when not. */
    fun openCatalog() {
        rule.onNodeWithText("Comenzar").performClick()
        // The login screen shows only when signed out; checking for its button lets signed-in
        // tests use this too.
        if (rule.onAllNodesWithText("Continuar como invitado").fetchSemanticsNodes().isNotEmpty()) {
            rule.onNodeWithText("Continuar como invitado").performClick()
        }
        waitForText("Múltiples K-dramas")
    }

    /** The text of a 15-minute cooldown, "14:59" say. */
    val countdown = SemanticsMatcher("cuenta atrás") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("1[45]:\\d\\d").matches(it.text) }
    }

    /** The video players on screen. */
    fun players(): List<PlayerView> {
        // Walks the View tree because a PlayerView is an Android View, not a Compose semantics
        // node.
        fun find(view: View): List<PlayerView> = when (view) {
            is PlayerView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> emptyList()
        }
        return find(rule.activity.window.decorView)
    }

    /** Waits for a condition that a network call or the main looper brings about. */
    fun eventually(condition: () -> Boolean) = rule.waitUntil(15_000) {
        // Runs what was posted to the main looper on every poll, so results delivered there can
        // land while waiting.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /** The points of the profile in PostgreSQL, read through the app's client. */
    fun puntos(userId: String): Int = runBlocking {
        supabase.from("profiles").select { filter { eq("id", userId) } }.decodeSingle<UserProfile>().puntos
    }

    /** A new account made through the app's own client, which is then signed in; returns its id. */
    fun signUp(email: String = "user-${UUID.randomUUID()}@test.local", password: String = "secreto123"): String = runBlocking {
        supabase.auth.signUpWith(Email) { this.email = email; this.password = password }
        // The !! fails at once if sign-up left no signed-in user.
        supabase.auth.currentUserOrNull()!!.id
    }
}
