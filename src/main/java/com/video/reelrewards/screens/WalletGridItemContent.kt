/*
 * Renders one wallet grid cell. It picks the reward at the given index and builds a
 * RewardRedeemAction over the shared balance and dialog state. It then hands that action to
 * BrandRewardCard as the click handler.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.video.reelrewards.models.RewardItem

private class WalletGridItemContent(
    private val items: List<RewardItem>,
    private val puntosActuales: State<Int>,
    private val selectedReward: MutableState<RewardItem?>,
    private val showPaymentDialog: MutableState<Boolean>,
    private val missingPoints: MutableIntState,
    private val showErrorDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val reward = items[index]
        // The action is kept across recompositions and rebuilt only when the balance holder or the
        // reward at this index changes. The other state holders are not keys.
        val onClick = remember(puntosActuales, reward) {
            RewardRedeemAction(reward, puntosActuales, selectedReward, showPaymentDialog, missingPoints, showErrorDialog)
        }
        BrandRewardCard(reward, onClick)
    }
}
