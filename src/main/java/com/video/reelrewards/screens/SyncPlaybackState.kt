/*
 * Drives the player from page state: it plays only when the page is active, not paused by the user
 * and no ad is showing.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.syncPlaybackState(
    isActivePage: Boolean,
    exoPlayer: ExoPlayer,
    isUserPaused: MutableState<Boolean>,
    isAdShowing: MutableState<Boolean>,
    isVideoActuallyPlaying: MutableState<Boolean>
) {
    if (isActivePage && !isUserPaused.value && !isAdShowing.value) {
        exoPlayer.playWhenReady = true
        isVideoActuallyPlaying.value = true
    } else {
        exoPlayer.pause()
        // An inactive page pauses its player without writing the flag.
        if (isActivePage) {
            isVideoActuallyPlaying.value = false
        }
    }
}
