/*
 * Advances the pager one page every 3.5 seconds, looping until the calling coroutine is cancelled.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.delay

suspend fun autoScrollPager(
    pagerState: PagerState
) {
    delay(3500)
    while (true) {
        pagerState.animateScrollToPage(pagerState.currentPage + 1)
        delay(3500)
    }
}
