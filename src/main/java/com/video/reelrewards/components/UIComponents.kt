/*
 * Compose building blocks for a video feed with coin rewards: a ring that fills while its video is
 * active and then calls a reward callback, a player that plays one looping video and remembers
 * where it stopped, and a gift button that asks the caller to show an ad and then starts a
 * cooldown. Playback positions and the cooldown end time are stored in SharedPreferences, so they
 * outlive the composable. Reward amounts are only handed to callbacks, and the caller keeps the
 * actual balance.
 */
package com.video.reelrewards.components

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

@Composable
fun AnilloDeRecompensa(isActive: Boolean, onRewardEarned: () -> Unit) {
    // progreso is the target fraction from 0 to 1. animProgreso eases toward it linearly over one
    // second, so the ring sweeps smoothly between ticks instead of jumping.
    var progreso by remember { mutableFloatStateOf(0f) }
    var rebote by remember { mutableStateOf(false) }

    val animProgreso by animateFloatAsState(
        targetValue = progreso,
        animationSpec = tween(1000, easing = LinearEasing), label = "progreso"
    )
    val escala by animateFloatAsState(
        targetValue = if (rebote) 1.2f else 1.0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f), label = "escala"
    )

    // Keyed on isActive. When isActive turns false the loop is cancelled but progreso is kept, so
    // the ring resumes from the same fraction when it is activated again. The first tick comes one
    // second after activation.
    LaunchedEffect(isActive) {
        if (!isActive) return@LaunchedEffect
        delay(1000)
        while (true) {
            // The ring fills up over 30 one-second ticks
            progreso += 1f / 30f
            // The reward fires after roughly 30 ticks, about 31 seconds counting the initial
            // delay. Then the ring restarts from zero.
            if (progreso >= 1f) {
                rebote = true
                onRewardEarned()
                // Holds the 1.2 scale target long enough for the spring to show a visible bounce
                // before the reset.
                delay(300)
                progreso = 0f
                rebote = false
            }
            delay(1000)
        }
    }

    Box(
        modifier = Modifier.size(56.dp).scale(escala).background(Color.Black.copy(alpha = 0.5f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // A faint full circle drawn as the track behind the gold progress arc.
        CircularProgressIndicator(progress = { 1f }, modifier = Modifier.fillMaxSize(), color = Color.White.copy(alpha = 0.2f), strokeWidth = 4.dp)
        CircularProgressIndicator(progress = { animProgreso }, modifier = Modifier.fillMaxSize(), color = Color(0xFFFFD700), strokeWidth = 4.dp)
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Text(text = "🪙", fontSize = 12.sp)
            Text(text = "+5", color = Color(0xFFFFD700), fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

@Composable
fun VideoPlayerItem(
    videoUrl: String, isActive: Boolean, seriesId: String, pageIndex: Int,
    userPaused: Boolean, onPauseToggle: () -> Unit
) {
    val context = LocalContext.current
    val sharedPrefs = context.getSharedPreferences("DramaProgress", Context.MODE_PRIVATE)
    // Positions are keyed as pos_<seriesId>_<pageIndex>. A page with no saved entry starts at 0.
    val posicionGuardada = sharedPrefs.getLong("pos_${seriesId}_${pageIndex}", 0L)
    var isHorizontal by remember { mutableStateOf(false) }

    // Built once per composition of this item. videoUrl and the saved position are read only at
    // that moment.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.parse(videoUrl)))
            repeatMode = Player.REPEAT_MODE_ONE
            addListener(object : Player.Listener {
                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    // For example, a 1920x1080 video sets isHorizontal to true. That switches the
                    // view to FIT and shows the rotate hint.
                    isHorizontal = videoSize.width > videoSize.height
                }
            })
            seekTo(posicionGuardada)
            prepare()
        }
    }

    // Restarts whenever isActive or userPaused changes. While the video is playing, the position
    // is written every 500 ms until the loop is cancelled by the next key change. Otherwise the
    // player pauses and the position is saved once.
    LaunchedEffect(isActive, userPaused) {
        if (isActive && !userPaused) {
            player.play()
            while (true) {
                delay(500)
                sharedPrefs.edit().putLong("pos_${seriesId}_${pageIndex}", player.currentPosition).apply()
            }
        } else {
            player.pause()
            sharedPrefs.edit().putLong("pos_${seriesId}_${pageIndex}", player.currentPosition).apply()
        }
    }

    // Runs when the item leaves composition. The final position must be read before release(),
    // because the player is unusable afterwards.
    DisposableEffect(Unit) {
        onDispose {
            sharedPrefs.edit().putLong("pos_${seriesId}_${pageIndex}", player.currentPosition).apply()
            player.release()
        }
    }

    // A tap anywhere only reports to the caller. The caller owns userPaused and passes the new
    // value back in.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black).clickable { onPauseToggle() }, contentAlignment = Alignment.TopStart) {
        // update re-runs when isHorizontal changes. FIT letterboxes landscape video, while ZOOM
        // crops portrait video to fill the screen.
        AndroidView(
            factory = { ctx -> PlayerView(ctx).apply { this.player = player; useController = false; layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) } },
            modifier = Modifier.fillMaxSize(),
            update = { view -> view.resizeMode = if (isHorizontal) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_ZOOM }
        )
        if (userPaused) Icon(Icons.Filled.PlayArrow, contentDescription = "Pausado", modifier = Modifier.align(Alignment.Center).size(80.dp), tint = Color.White.copy(alpha = 0.7f))
        // Shown only for landscape videos, as a hint to turn the phone.
        if (isHorizontal) {
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp).background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp)).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "📱🔄", fontSize = 16.sp)
                Spacer(modifier = Modifier.width(8.dp))
                Text("Gira tu celular", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
fun BotonRegaloPublicidad(onRecompensaGanada: (Int) -> Unit, onRequestAd: (() -> Unit) -> Unit) {
    val context = LocalContext.current
    val prefs = context.getSharedPreferences("RecompensasPrefs", Context.MODE_PRIVATE)
    // Epoch milliseconds when the gift becomes available again. The default of 0 means it is
    // available right away.
    var targetTime by remember { mutableLongStateOf(prefs.getLong("next_reward_time", 0L)) }
    var tiempoRestante by remember { mutableIntStateOf(0) }
    var cargando by remember { mutableStateOf(false) }

    // Recomputes the whole seconds left once per second. Keying on targetTime restarts the loop as
    // soon as a new cooldown is set. Integer division truncates, so 90,500 ms left shows 90
    // seconds, and 999 ms left already counts as 0, which makes the button available.
    LaunchedEffect(targetTime) {
        while (true) {
            val now = System.currentTimeMillis()
            tiempoRestante = if (targetTime > now) ((targetTime - now) / 1000).toInt() else 0
            delay(1000)
        }
    }

    Column(modifier = Modifier.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        if (tiempoRestante == 0) {
            Box(
                modifier = Modifier.size(56.dp).background(Color(0xFFFFB300).copy(alpha=0.2f), CircleShape).border(2.dp, Color(0xFFFFB300), CircleShape).clickable(enabled = !cargando) {
                    cargando = true
                    // The lambda given to onRequestAd performs the grant. If the caller never
                    // invokes it, cargando stays true and the button stays disabled with its
                    // spinner.
                    onRequestAd {
                        cargando = false
                        onRecompensaGanada(300)
                        // 15-minute cooldown before the next ad reward
                        val nextTime = System.currentTimeMillis() + (15 * 60 * 1000)
                        // 15 * 60 * 1000 is 900,000 ms. The value is written to prefs before
                        // targetTime is updated, so the cooldown also holds after the app
                        // restarts.
                        prefs.edit().putLong("next_reward_time", nextTime).apply()
                        targetTime = nextTime
                    }
                }, contentAlignment = Alignment.Center
            ) {
                if (cargando) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(0xFFFFB300), strokeWidth = 3.dp)
                else Text(text = "🎁", fontSize = 24.sp)
            }
            Text(text = if (cargando) "Cargando..." else "+300", color = Color(0xFFFFB300), fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))
        } else {
            // For example, 754 seconds gives 12 minutes and 34 seconds, displayed as "12:34".
            val minutos = tiempoRestante / 60
            val segundos = tiempoRestante % 60
            val tiempoFormateado = String.format("%02d:%02d", minutos, segundos)
            Box(modifier = Modifier.size(56.dp).background(Color.DarkGray.copy(alpha=0.5f), CircleShape), contentAlignment = Alignment.Center) {
                Text(text = "🎁", fontSize = 24.sp, modifier = Modifier.alpha(0.4f))
            }
            Text(text = tiempoFormateado, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))
        }
    }
}
