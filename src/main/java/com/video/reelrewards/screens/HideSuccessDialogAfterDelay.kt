/*
 * Hides the success dialog 2.5 seconds after the call unless the coroutine is cancelled first.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun hideSuccessDialogAfterDelay(
    showSuccessDialog: MutableState<Boolean>
) {
    delay(2500)
    showSuccessDialog.value = false
}
