/*
 * Clears the user-pause flag whenever its page is not the active one.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.clearUserPauseIfInactive(
    isActivePage: Boolean,
    isUserPaused: MutableState<Boolean>
) {
    if (!isActivePage) {
        isUserPaused.value = false
    }
}
