/*
 * Turns a reward tap into dialog state held in Compose state objects shared with the caller. It
 * sets either the chosen reward and the payment flag, or the point shortfall and the error flag.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.video.reelrewards.models.RewardItem

// Opens the payment dialog when enough points are available, otherwise reports how many are missing.
internal class RewardRedeemAction(
    private val reward: RewardItem,
    private val puntosActuales: State<Int>,
    private val selectedReward: MutableState<RewardItem?>,
    private val showPaymentDialog: MutableState<Boolean>,
    private val missingPoints: MutableIntState,
    private val showErrorDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (puntosActuales.value >= reward.cost) {
            selectedReward.value = reward
            showPaymentDialog.value = true
        } else {
            // A balance of 300 against a cost of 500 stores 200. Equal values take the payment
            // branch instead.
            missingPoints.intValue = reward.cost - puntosActuales.value
            showErrorDialog.value = true
        }
    }
}
