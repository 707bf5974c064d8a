/*
 * Key lambda that returns null for every reward, whatever the reward holds.
 */
package com.video.reelrewards.screens

import com.video.reelrewards.models.RewardItem

private object WalletGridDefaultKey : (RewardItem) -> Nothing? {
    override fun invoke(item: RewardItem): Nothing? {
        return null
    }
}
