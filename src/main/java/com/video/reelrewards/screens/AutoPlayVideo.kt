/*
 * Drives the shared playback flag from the user's pause choice.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableState

fun autoPlayVideo(
    isCurrentPage: Boolean,
    userPaused: MutableState<Boolean>,
    videoGlobalActivo: MutableState<Boolean>
) {
    // Other pages leave the flag untouched.
    if (isCurrentPage) {
        videoGlobalActivo.value = !userPaused.value
    }
}
