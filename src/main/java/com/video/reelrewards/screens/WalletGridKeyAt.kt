/*
 * Adapts a per-item key lambda to an index-based one by reading the item from the list.
 */
package com.video.reelrewards.screens

import com.video.reelrewards.models.RewardItem

private class WalletGridKeyAt(
    private val key: (RewardItem) -> Any,
    private val items: List<RewardItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
