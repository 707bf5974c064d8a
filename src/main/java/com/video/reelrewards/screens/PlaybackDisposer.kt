/*
 * A cleanup result that releases the player when its effect is disposed.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class PlaybackDisposer(
    private val exoPlayer: ExoPlayer,
    private val isActivePage: Boolean,
    private val isVideoActuallyPlaying: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
        // Only the active page resets the playing flag, so an inactive page leaves it untouched.
        if (isActivePage) {
            isVideoActuallyPlaying.value = false
        }
    }
}
