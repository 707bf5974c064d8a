/*
 * Hosts the app's single activity and its Compose navigation graph, which moves between intro,
 * login, catalog, wallet, history and per-series player screens. The Supabase auth session status
 * is collected as state. It decides where the intro screen continues to and whether the catalog
 * runs in guest mode.
 */
package com.video.reelrewards

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.video.reelrewards.screens.CatalogScreen
import com.video.reelrewards.screens.HistoryScreen
import com.video.reelrewards.screens.IntroScreen
import com.video.reelrewards.screens.LoginScreen
import com.video.reelrewards.screens.PlayerScreen
import com.video.reelrewards.screens.WalletScreen
import com.video.reelrewards.utils.supabase
import com.video.reelrewards.viewmodels.ReelsViewModel
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { ReelRewardsNavigation() } }
    }
}

@Composable
fun ReelRewardsNavigation() {
    val auth = supabase.auth
    // Until the stored session has been read, the status is LoadingFromStorage, which is not
    // Authenticated. Continuing during that window leads to login, and the catalog treats the user
    // as a guest.
    val sessionState by auth.sessionStatus.collectAsState(initial = SessionStatus.LoadingFromStorage)
    val controller = rememberNavController()

    NavHost(navController = controller, startDestination = "intro") {
        composable("intro") {
            // Removing intro from the back stack, inclusive, means pressing back from catalog or
            // login leaves the app instead of returning to intro.
            IntroScreen(controller, onContinue = {
                val dest = if (sessionState is SessionStatus.Authenticated) "catalog" else "login"
                controller.navigate(dest) { popUpTo("intro") { inclusive = true } }
            })
        }
        composable("login") {
            LoginScreen(controller)
        }
        composable("catalog") {
            // Any status other than Authenticated counts as guest mode, and the flag updates when
            // the collected status changes.
            CatalogScreen(controller, isGuestMode = sessionState !is SessionStatus.Authenticated)
        }
        composable("wallet") {
            WalletScreen(controller)
        }
        composable("history") {
            HistoryScreen(controller)
        }
        // Navigating to "player/abc" yields seriesId "abc". The screen slides in from the right
        // over 300 ms and slides out to the right when popped.
        composable(
            route = "player/{seriesId}",
            arguments = listOf(navArgument("seriesId") { type = NavType.StringType }),
            enterTransition = { slideIntoContainer(SlideDirection.Left, tween(300)) },
            popExitTransition = { slideOutOfContainer(SlideDirection.Right, tween(300)) }
        ) { backStackEntry ->
            val seriesId = backStackEntry.arguments?.getString("seriesId")
            // Scoped to this back stack entry, so each player entry keeps its own ReelsViewModel
            // while it remains on the stack.
            val reelsViewModel = viewModel<ReelsViewModel>()
            PlayerScreen(navController = controller, seriesId = seriesId, viewModel = reelsViewModel)
        }
    }
}
