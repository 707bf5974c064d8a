/*
 * Asks the backend to credit ad-viewing points, then shows a toast naming the caller's point
 * count.
 */
package com.video.reelrewards.screens

import androidx.compose.runtime.MutableState
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

suspend fun awardAdPoints(
    puntosGanados: Int,
    customToastMessage: MutableState<String?>
) {
    try {
        // The RPC takes no arguments, so puntosGanados only feeds the message text.
        supabase.postgrest.rpc("sumar_puntos_anuncio")

        // Reached only if the RPC did not throw, so failures show no toast.
        customToastMessage.value = "+$puntosGanados puntos por ver el anuncio"

    } catch (e: Exception) {
        e.printStackTrace()
    }
}
