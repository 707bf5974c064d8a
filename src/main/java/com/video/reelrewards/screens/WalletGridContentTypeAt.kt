/*
 * Adapts a per-item content-type lambda to an index-based one by looking up the item in a fixed
 * list.
 */
package com.video.reelrewards.screens

import com.video.reelrewards.models.RewardItem

private class WalletGridContentTypeAt(
    private val contentType: (RewardItem) -> (Any?),
    private val items: List<RewardItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
