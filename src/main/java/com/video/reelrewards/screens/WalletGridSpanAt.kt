/*
 * Adapts a per-item span lambda, which takes a LazyGridItemSpanScope receiver, to a two-argument
 * function of scope and index.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.video.reelrewards.models.RewardItem

private class WalletGridSpanAt(
    private val span: LazyGridItemSpanScope.(RewardItem) -> GridItemSpan,
    private val items: List<RewardItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The scope is passed as the first argument so that it becomes the lambda's receiver.
        return span.invoke(scope, items[index])
    }
}
