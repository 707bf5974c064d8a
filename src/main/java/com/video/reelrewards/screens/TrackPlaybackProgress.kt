/*
 * Polls the player every 200 ms until the coroutine is cancelled. Each pass publishes position and
 * duration to state, caches the position under the video URL and updates the slider fraction.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.video.reelrewards.models.VideoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private suspend fun CoroutineScope.trackPlaybackProgress(
    isActivePage: Boolean,
    exoPlayer: ExoPlayer,
    video: VideoModel,
    isUserPaused: MutableState<Boolean>,
    isAdShowing: MutableState<Boolean>,
    currentPosition: MutableLongState,
    videoDuration: MutableLongState,
    isDragging: MutableState<Boolean>,
    sliderProgress: MutableFloatState
) {
    // These are checked once on entry, and the loop does not check them again.
    if (!isActivePage || isUserPaused.value || isAdShowing.value) return

    while (isActive) {
        currentPosition.longValue = exoPlayer.currentPosition
        // Duration is negative while unknown (C.TIME_UNSET), so it is clamped to zero.
        videoDuration.longValue = exoPlayer.duration.coerceAtLeast(0L)
        PlaybackCache.savedPositions[video.videoUrl] = currentPosition.longValue

        // The slider is skipped while dragging so the user's drag is not overwritten. For example,
        // 30000 of 120000 ms gives 0.25.
        if (!isDragging.value && videoDuration.longValue > 0L) {
            sliderProgress.floatValue =
                (currentPosition.longValue.toFloat() / videoDuration.longValue)
                    .coerceIn(
                        0f,
                        1f
                    )
        }

        delay(200)
    }
}
