/*
 * Credits playback points through a backend RPC, then records a watch_history row for the series,
 * page and seconds watched.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.video.reelrewards.models.WatchProgress
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

suspend fun saveWatchProgress(
    safeSeriesId: String,
    page: Int,
    userId: MutableState<String?>,
    segundosVistos: MutableIntState
) {
    try {
        // Runs before the insert, so a failing RPC skips the history row too.
        supabase.postgrest.rpc("sumar_puntos_reproduccion")

        // A null userId makes !! throw after the points were already credited; the catch absorbs
        // it.
        supabase.postgrest["watch_history"].insert(
            listOf(
                WatchProgress(
                    userId.value!!,
                    safeSeriesId,
                    page,
                    segundosVistos.intValue
                )
            )
        )
    } catch (e: Exception) {
        // Failures are silently ignored
    }
}
