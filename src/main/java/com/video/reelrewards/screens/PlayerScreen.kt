/*
 * Shows a full-screen vertical feed of a series' episodes with ExoPlayer, and links playback to a
 * points wallet, a timed gift reward and periodic interstitial ads. PlayerScreen loads the series
 * through ReelsViewModel, then VerticalPager builds each episode page; only pages next to the
 * current one get a player, which is released when the page leaves that window. Shared flags carry
 * playback state: isAdShowing and each page's isPaused decide whether the current player runs, and
 * the current page reports back through isVideoPlaying, which drives the watch-time loop that
 * credits points. Chapter index, positions and likes go to process-wide maps in PlaybackCache and
 * ReelsViewModel, so revisits resume where they left off.
 */
package com.video.reelrewards.screens

import android.app.Activity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.video.reelrewards.AdManager
import com.video.reelrewards.R
import com.video.reelrewards.utils.supabase
import com.video.reelrewards.viewmodels.ReelsViewModel
import com.video.reelrewards.viewmodels.WalletViewModel
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.abs

@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(
    navController: NavController,
    seriesId: String?,
    viewModel: ReelsViewModel,
    walletViewModel: WalletViewModel = viewModel()
) {
    // The context is cast to Activity because the ad calls and finish() need one; if the cast
    // yields null, ads are skipped and the back actions only try navigateUp.
    val context = LocalContext.current
    val activity = context as? Activity
    // Stays empty until cargarVideosDeSerie fills it, and while it is empty the screen shows only
    // a spinner, so the pager is never built with zero pages.
    val videos by viewModel.videos.collectAsState()

    // Auth
    val sessionStatus by supabase.auth.sessionStatus.collectAsState(initial = SessionStatus.LoadingFromStorage)
    // Only the Authenticated status counts, so while the session is still loading from storage the
    // user is treated as a guest and the reward loops are not started.
    val isAuthenticated = sessionStatus is SessionStatus.Authenticated

    // Estados UI
    val isAdShowing = remember { mutableStateOf(false) }
    // Shared by every page: the current page sets it through its play/pause effect, and the
    // watch-reward loop reads it to decide whether to count time.
    val isVideoPlaying = remember { mutableStateOf(false) }

    // Puntos actuales del monedero
    val puntosRealesDB by walletViewModel.puntosActuales.collectAsState()

    // Estados locales
    val watchTimeMillis = remember { mutableLongStateOf(0L) }
    // Milliseconds left before the gift can be claimed again, refreshed once a second by the
    // cooldown loop; for guests that loop never runs, so it stays 0.
    val cooldownTimeLeft = remember { mutableLongStateOf(0L) }
    // Recomputed on each recomposition from the ticking cooldown state, so the gift button turns
    // on by itself when the countdown reaches zero.
    val canGift = cooldownTimeLeft.longValue <= 0
    // 30000 ms is the length of one reward cycle; it also scales the progress ring around the
    // points icon.
    val maxWatchTime = 30000L

    // Cargar videos de la serie
    LaunchedEffect(seriesId) {
        // Runs again only when seriesId changes; a null id loads nothing and leaves the spinner
        // showing.
        if (seriesId != null) viewModel.cargarVideosDeSerie(seriesId)
    }

    // LÓGICA DE PUNTOS (WATCH REWARD: 5 pts cada 30s)
    if (isAuthenticated) {
        // Keyed on both flags, so any change in playback or ad state cancels and restarts this
        // coroutine; watchTimeMillis is not reset by the restart, so partial progress carries over
        // a pause or an ad.
        LaunchedEffect(isVideoPlaying.value, isAdShowing.value) {
            if (isVideoPlaying.value && !isAdShowing.value) {
                while (isActive) {
                    // Counts in 100 ms steps, so 300 ticks of uninterrupted playback reach 30000
                    // and credit 5 points; leftover time is dropped whenever the reset below runs.
                    delay(100)
                    watchTimeMillis.longValue += 100
                    if (watchTimeMillis.longValue >= maxWatchTime) {
                        watchTimeMillis.longValue = 0L
                        walletViewModel.sumarPuntos(5)
                    }
                }
            }
        }

        // Contador de Cooldown para Regalo (15 min = 900000 ms)
        LaunchedEffect(Unit) {
            // Runs for as long as the screen is composed and the user is authenticated, polling
            // the shared timestamp instead of waiting for an event, so a claim made in
            // onRewardEarned shows up within one second.
            while (isActive) {
                val ahora = System.currentTimeMillis()
                val tiempoTranscurrido = ahora - ReelsViewModel.lastGiftTimestamp
                // 15 * 60 * 1000 = 900000 ms; if the last gift was 10 minutes ago, elapsed is
                // 600000 and 300000 ms remain, which shows as 05:00.
                val duracionCooldown = 15 * 60 * 1000L // 15 minutos
                if (tiempoTranscurrido < duracionCooldown) {
                    cooldownTimeLeft.longValue = duracionCooldown - tiempoTranscurrido
                } else {
                    cooldownTimeLeft.longValue = 0L
                }
                delay(1000)
            }
        }
    }

    // Publicidad automática cada 3 min
    LaunchedEffect(Unit) {
        // Runs for guests and members alike; the delay comes first, so the first interstitial
        // appears 3 minutes (180000 ms) after the screen opens, and each one after that comes 3
        // minutes after the previous loop step.
        while (isActive) {
            delay(180000)
            if (activity != null) {
                // Raising the flag before the ad is shown pauses the current player and halts the
                // watch-reward loop; the close callback lowers it, which resumes both.
                isAdShowing.value = true
                AdManager.showInterstitialAd(activity) { isAdShowing.value = false }
            }
        }
    }

    // TopStart alignment is the default anchor for children; the spinner and overlays set their
    // own alignment.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        if (videos.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFFD500F9))
        } else {
            // A null series id maps to the empty-string key, so all such sessions share one saved
            // chapter.
            val currentSeriesId = seriesId ?: ""
            // Falls back to the first episode when this series has no saved chapter yet.
            val savedChapterIndex = PlaybackCache.lastPlayedChapters[currentSeriesId] ?: 0

            // initialPage is read only when the state is first created; later changes to the saved
            // chapter do not move the pager.
            val pagerState = rememberPagerState(
                initialPage = savedChapterIndex,
                pageCount = { videos.size }
            )

            // Persistencia de índice
            LaunchedEffect(pagerState.currentPage) {
                // Writes the index each time the visible page changes, so leaving and reopening
                // the series resumes on the same episode.
                PlaybackCache.lastPlayedChapters[currentSeriesId] = pagerState.currentPage
            }

            // pageIndex is zero-based, so page 5 is the sixth episode in the list order that the
            // view model supplies.
            VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { pageIndex ->
                val item = videos[pageIndex]
                val isCurrentPage = pageIndex == pagerState.currentPage

                // Remembered per page, so pausing one episode does not affect its neighbours.
                val isPaused = remember { mutableStateOf(false) }

                // Carga inicial de likes desde el cache
                val localLikes = remember { mutableIntStateOf(ReelsViewModel.likesCounts[item.videoUrl] ?: 0) }
                val localIsLiked = remember { mutableStateOf(ReelsViewModel.likedStates[item.videoUrl] ?: false) }

                // Seeded from the saved position and then kept up to date by the polling loop
                // while the user is not dragging the slider.
                val lastPosition = remember { mutableLongStateOf(PlaybackCache.savedPositions[item.videoUrl] ?: 0L) }
                val videoDuration = remember { mutableLongStateOf(0L) }
                val isSeeking = remember { mutableStateOf(false) }
                val progress = remember { mutableFloatStateOf(0f) }

                // Guests can watch the first five episodes (indexes 0 to 4); from index 5 on, a
                // lock screen replaces the player.
                val isLockedForGuest = !isAuthenticated && pageIndex >= 5
                // With the current page at 3, pages 2, 3 and 4 are in the window; every other page
                // renders as a black box, so only in-window pages create a player.
                val isWithinRenderWindow = abs(pageIndex - pagerState.currentPage) <= 1

                // Clears a manual pause when the user swipes away, so coming back to this page
                // starts playback again.
                LaunchedEffect(isCurrentPage) { if (!isCurrentPage) isPaused.value = false }

                if (isWithinRenderWindow) {
                    if (isLockedForGuest) {
                        // Neighbouring locked pages show plain black, so the lock message appears
                        // only on the page in view.
                        if (isCurrentPage) {
                            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF1E0033), Color.Black))), contentAlignment = Alignment.Center) {
                                Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    Icon(Icons.Default.Lock, "Bloqueado", tint = Color(0xFFD500F9), modifier = Modifier.size(64.dp))
                                    Spacer(Modifier.height(16.dp))
                                    Text("¡Llegaste al límite de invitado!", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                                    Spacer(Modifier.height(8.dp))
                                    Text("Regístrate gratis para continuar viendo esta serie y comenzar a ganar recompensas.", color = Color.LightGray, fontSize = 14.sp, textAlign = TextAlign.Center)
                                    Spacer(Modifier.height(24.dp))
                                    // popUpTo(0) with inclusive clears the whole back stack, so
                                    // Back from the login screen cannot return here.
                                    Button(onClick = { navController.navigate("login") { popUpTo(0) { inclusive = true } } }, modifier = Modifier.fillMaxWidth(0.8f).height(48.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD500F9))) { Text("Entrar o Registrarme", color = Color.Black, fontWeight = FontWeight.Bold) }
                                    Spacer(Modifier.height(16.dp))
                                    // Returns to the previous screen, or finishes the activity
                                    // when there is nothing to go back to.
                                    TextButton(onClick = { if (!navController.navigateUp()) activity?.finish() }) { Text("Saltar anuncio", color = Color.White) }
                                }
                            }
                        } else { Box(modifier = Modifier.fillMaxSize().background(Color.Black)) }
                    } else {
                        // Each page owns its player; handleAudioFocus is true and REPEAT_MODE_ONE
                        // loops the episode until the user swipes.
                        val exoPlayer = remember { ExoPlayer.Builder(context).setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true).build().apply { repeatMode = Player.REPEAT_MODE_ONE } }

                        LaunchedEffect(item.videoUrl) {
                            // Loads media only when the player is not already on this URL, so
                            // re-running the effect does not restart the video; the saved position
                            // is restored only when it is greater than 0.
                            if (exoPlayer.currentMediaItem?.localConfiguration?.uri.toString() != item.videoUrl) {
                                exoPlayer.setMediaItem(MediaItem.fromUri(item.videoUrl))
                                exoPlayer.prepare()
                                val pos = PlaybackCache.savedPositions[item.videoUrl] ?: 0L
                                if (pos > 0) exoPlayer.seekTo(pos)
                            }
                        }

                        // Only the current page plays, and only when it is not paused and no ad is
                        // up; the else branch mutes and pauses neighbours too, which keeps
                        // preloaded pages silent.
                        LaunchedEffect(isCurrentPage, isPaused.value, isAdShowing.value) {
                            if (isCurrentPage && !isPaused.value && !isAdShowing.value) {
                                exoPlayer.volume = 1f
                                exoPlayer.play()
                                isVideoPlaying.value = true
                            } else {
                                // Saves the position only if the player was actually running,
                                // before pause() stops it.
                                if (exoPlayer.isPlaying) { PlaybackCache.savedPositions[item.videoUrl] = exoPlayer.currentPosition }
                                exoPlayer.volume = 0f
                                exoPlayer.pause()
                                // Neighbour pages also pass through this branch, so only the
                                // current page may clear the shared flag; otherwise a neighbour
                                // could stop the watch-reward loop.
                                if (isCurrentPage) isVideoPlaying.value = false
                            }
                        }

                        // Polls every 500 ms; off the current page the loop keeps ticking but does
                        // nothing, and the delay lets the effect be cancelled when its keys
                        // change.
                        LaunchedEffect(isCurrentPage, isPaused.value, isAdShowing.value) {
                            while (true) {
                                delay(500)
                                if (isCurrentPage) {
                                    val current = exoPlayer.currentPosition
                                    // The duration stays unknown until the media is prepared, so
                                    // only a positive value is stored and progress is not computed
                                    // from an unknown length.
                                    if (exoPlayer.duration > 0) videoDuration.longValue = exoPlayer.duration
                                    PlaybackCache.savedPositions[item.videoUrl] = current
                                    if (videoDuration.longValue > 0) {
                                        // While dragging, the slider keeps its own value so
                                        // polling does not pull the thumb back; at 45000 ms of
                                        // 90000 ms progress is 0.5.
                                        if (!isSeeking.value) lastPosition.longValue = current
                                        progress.floatValue =
                                            if (isSeeking.value) progress.floatValue
                                            else current.toFloat() / videoDuration.longValue
                                    }
                                }
                            }
                        }

                        // Runs when the page leaves the render window or the screen is removed,
                        // freeing the player; the flag is cleared only if the released page is the
                        // one in view.
                        DisposableEffect(Unit) { onDispose { exoPlayer.release(); if (pageIndex == pagerState.currentPage) isVideoPlaying.value = false } }

                        // --- INTERFAZ ALINEADA ---
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            // The built-in controller is turned off; a tap anywhere on the video
                            // toggles isPaused with no ripple, which in turn drives the play/pause
                            // effect.
                            AndroidView(
                                factory = { PlayerView(it).apply { player = exoPlayer; useController = false } },
                                modifier = Modifier.fillMaxSize().clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { isPaused.value = !isPaused.value }
                            )
                            // The semi-transparent play icon appears only for a manual pause, not
                            // for a pause caused by an ad.
                            if (isPaused.value && isCurrentPage) Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Icon(Icons.Default.PlayArrow, "Pausado", tint = Color.White.copy(alpha = 0.5f), modifier = Modifier.size(80.dp)) }

                            if (isCurrentPage) {
                                // 1. FLECHA ATRÁS (Arriba Izquierda)
                                IconButton(onClick = { if (!navController.navigateUp()) activity?.finish() }, modifier = Modifier.align(Alignment.TopStart).padding(start = 16.dp, top = 40.dp).size(48.dp)) {
                                    // Icon and label are stacked inside the 48 dp button, with the
                                    // label in 8 sp text.
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Icon(
                                            painter = painterResource(id = R.drawable.flecha),
                                            contentDescription = "Regresar",
                                            tint = Color.Unspecified,
                                            modifier = Modifier.size(30.dp)
                                        )
                                        // The label is drawn in 8 sp text so that it fits under
                                        // the 30 dp icon inside the button.
                                        Text("Regresar", color = Color.White, fontSize = 8.sp)
                                    }
                                }

                                // 2. CIRCULO EPISODIOS (Top Derecha)
                                Surface(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(top = 138.dp, end = 17.dp)
                                        .size(86.dp),
                                    color = Color.Black,
                                    shape = CircleShape
                                ) {
                                    Box(contentAlignment = Alignment.Center) {
                                        // The sweep gradient starts and ends with red, so the
                                        // colour ring has no seam; the radius is half the smaller
                                        // side of the 86 dp circle.
                                        Canvas(modifier = Modifier.fillMaxSize()) {
                                            drawCircle(
                                                brush = Brush.sweepGradient(
                                                    listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.Magenta, Color.Red)
                                                ),
                                                radius = size.minDimension / 2,
                                                style = Stroke(width = 5.dp.toPx())
                                            )
                                        }
                                        Text("Episodios", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 10.sp, lineHeight = 10.sp, textAlign = TextAlign.Center)
                                        // The range label is fixed text and does not come from the
                                        // size of the loaded video list.
                                        Text("1-60", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
                                    }
                                }

                                // 3. ICONO PUNTOS + CRONÓMETRO (Top Derecha)
                                if (isAuthenticated) {
                                    // Placed below the episodes circle by its 260 dp top padding.
                                    Column(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(top = 260.dp, end = 26.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // The ring fills with watchTimeMillis / 30000, clamped to
                                        // 0..1; at 12000 ms it is 40% full and it drops to empty
                                        // when the 5 points are credited.
                                        Box(contentAlignment = Alignment.Center) {
                                            // Icono Puntos PNG
                                            Surface(
                                                modifier = Modifier.size(36.dp),
                                                color = Color.Black.copy(alpha = 0.4f),
                                                shape = CircleShape
                                            ) {
                                                Box(contentAlignment = Alignment.Center) {
                                                    Image(
                                                        painter = painterResource(id = R.drawable.coppoint),
                                                        contentDescription = "Puntos",
                                                        modifier = Modifier.size(28.dp)
                                                    )
                                                }
                                            }

                                            // Cronómetro de Recompensa (Anillo)
                                            CircularProgressIndicator(
                                                progress = (watchTimeMillis.longValue.toFloat() / maxWatchTime).coerceIn(0f, 1f),
                                                modifier = Modifier.size(42.dp),
                                                color = Color(0xFFD500F9),
                                                strokeWidth = 2.5.dp,
                                            )
                                        }
                                        Spacer(Modifier.height(4.dp))
                                        // Shows the balance from the wallet flow, not a local
                                        // count, so it changes once sumarPuntos has updated
                                        // puntosActuales.
                                        Text("$puntosRealesDB", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                    }
                                }

                                // 4. CONTENIDO INFERIOR
                                Column(modifier = Modifier.align(Alignment.BottomStart).padding(start = 16.dp, end = 64.dp, bottom = 40.dp), horizontalAlignment = Alignment.Start) {
                                    Text(text = "Episodio ${item.orden}", color = Color.White, style = MaterialTheme.typography.titleLarge)
                                }

                                Column(modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {

                                    if (isAuthenticated) {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                            // Clickable only when the cooldown is over; a claim
                                            // raises isAdShowing to pause playback, credits 300
                                            // points in onRewardEarned and stamps
                                            // lastGiftTimestamp, which the cooldown loop turns
                                            // into a new 15-minute countdown.
                                            Box(
                                                modifier = Modifier
                                                    .size(42.dp)
                                                    .clickable(enabled = canGift) {
                                                        // Without an Activity no rewarded ad can be shown,
                                                        // so the tap does nothing.
                                                        if (activity != null) {
                                                            isAdShowing.value = true
                                                            AdManager.showRewardedAd(
                                                                activity,
                                                                onRewardEarned = {
                                                                    walletViewModel.sumarPuntos(300)
                                                                    // REINICIO DE COOLDOWN REGALO
                                                                    ReelsViewModel.lastGiftTimestamp =
                                                                        System.currentTimeMillis()
                                                                },
                                                                onAdClosed = {
                                                                    isAdShowing.value =
                                                                        false
                                                                }
                                                            )
                                                        }
                                                    },
                                                contentAlignment = Alignment.Center
                                            ) {
                                                // Ready state: the gift emoji over a purple radial
                                                // glow; while cooling down it is shown at 40%
                                                // opacity instead.
                                                if (canGift) {
                                                    Box(
                                                        modifier = Modifier
                                                            .size(36.dp)
                                                            .background(
                                                                Brush.radialGradient(
                                                                    listOf(
                                                                        Color(
                                                                            0xFFD500F9
                                                                        ).copy(alpha = 0.5f),
                                                                        Color.Transparent
                                                                    )
                                                                ), CircleShape
                                                            )
                                                    )
                                                    Text(
                                                        "🎁",
                                                        fontSize = 24.sp
                                                    )
                                                } else {
                                                    Text(
                                                        "🎁",
                                                        fontSize = 24.sp,
                                                        modifier = Modifier.alpha(0.4f)
                                                    )
                                                }
                                            }
                                            // Below the icon, either the reward amount or the
                                            // remaining cooldown.
                                            if (canGift) {
                                                Text(
                                                    "+300",
                                                    color = Color(0xFFFFD700),
                                                    fontSize = 12.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            } else {
                                                // Whole minutes and seconds from the milliseconds
                                                // left: 125000 ms is 125 s, which gives 2 and 5 and
                                                // is shown as 02:05.
                                                val minutes =
                                                    (cooldownTimeLeft.longValue / 1000) / 60
                                                val seconds =
                                                    (cooldownTimeLeft.longValue / 1000) % 60
                                                Text(
                                                    String.format(
                                                        "%02d:%02d",
                                                        minutes,
                                                        seconds
                                                    ), color = Color.White, fontSize = 12.sp
                                                )
                                            }
                                        }
                                    }

                                    // Like toggle for the current episode, with its count
                                    // underneath.
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Icon(
                                            if (localIsLiked.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                            "Me gusta",
                                            modifier = Modifier
                                                .size(36.dp)
                                                .clickable {
                                                    // Flips the state and adjusts the count by one at
                                                    // once; only the in-memory maps keyed by video URL
                                                    // are written here.
                                                    localIsLiked.value = !localIsLiked.value
                                                    localLikes.intValue = if (localIsLiked.value) localLikes.intValue + 1 else localLikes.intValue - 1

                                                    // GUARDAR ESTADO EN CACHE GLOBAL
                                                    ReelsViewModel.likedStates[item.videoUrl] = localIsLiked.value
                                                    ReelsViewModel.likesCounts[item.videoUrl] = localLikes.intValue
                                                },
                                            tint = if (localIsLiked.value) Color.Red else Color.White
                                        )
                                        // Shows the page-local count, which matches what was last
                                        // written to likesCounts.
                                        Text("${localLikes.intValue}", color = Color.White)
                                    }
                                }

                                // Dragging sets isSeeking so polling leaves the thumb alone; on
                                // release the fraction is turned into a position, e.g. 0.25 of
                                // 120000 ms seeks to 30000 ms, which is also saved for later.
                                Slider(
                                    value = progress.floatValue,
                                    onValueChange = { isSeeking.value = true; progress.floatValue = it },
                                    onValueChangeFinished = { isSeeking.value = false; val targetPos = (progress.floatValue * videoDuration.longValue).toLong(); exoPlayer.seekTo(targetPos); PlaybackCache.savedPositions[item.videoUrl] = targetPos },
                                    modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).height(24.dp).padding(start = 8.dp, end = 8.dp, bottom = 4.dp),
                                    colors = SliderDefaults.colors(thumbColor = Color(0xFFD500F9), activeTrackColor = Color(0xFFD500F9), inactiveTrackColor = Color.White.copy(alpha = 0.3f))
                                )
                            }
                        }
                    }
                } else { Box(modifier = Modifier.fillMaxSize().background(Color.Black)) }
            }
        }
    }
}
