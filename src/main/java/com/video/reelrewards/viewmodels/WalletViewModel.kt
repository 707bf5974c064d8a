/*
 * Holds the signed-in user's point balance as a StateFlow and reloads it from the profiles table
 * whenever the Supabase session status changes. sumarPuntos and canjearRecompensa both go through
 * actualizarPuntos, which reads the stored balance, adds a delta, writes it back and only then
 * updates the flow. A redemption inserts its row before deducting the cost.
 */
package com.video.reelrewards.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.video.reelrewards.models.RedemptionRequest
import com.video.reelrewards.models.RewardItem
import com.video.reelrewards.models.UserProfile
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Monedero: los puntos del perfil (UserProfile) del usuario con sesión en Supabase, 0 sin sesión.
 */
class WalletViewModel : ViewModel() {
    private val _puntosActuales = MutableStateFlow(0)
    val puntosActuales: StateFlow<Int> = _puntosActuales

    init {
        // Se recargan al dar Login/Logout
        viewModelScope.launch {
            // Collected for the life of the ViewModel; each status emission replaces the balance.
            supabase.auth.sessionStatus.collect { status ->
                if (status is SessionStatus.Authenticated) {
                    // An authenticated status without a user id leaves the balance unchanged.
                    status.session.user?.id?.let { userId ->
                        try {
                            _puntosActuales.value = leerPerfil(userId).puntos
                        } catch (e: Exception) {
                            // A failed read is logged, and the previous balance stays shown.
                            Log.e("Wallet", "Error cargando puntos", e)
                        }
                    }
                } else {
                    // Every status other than Authenticated, including the time while a session is
                    // still being restored, shows 0.
                    _puntosActuales.value = 0
                }
            }
        }
    }

    private suspend fun leerPerfil(userId: String): UserProfile =
        supabase.from("profiles").select { filter { eq("id", userId) } }.decodeSingle<UserProfile>()

    /**
     * Suma (o resta, si es negativa) la cantidad a los puntos del perfil en Supabase y al flujo.
     */
    fun sumarPuntos(cantidad: Int) {
        viewModelScope.launch { actualizarPuntos(cantidad) }
    }

    private suspend fun actualizarPuntos(cantidad: Int) {
        // Without a session it returns with nothing written.
        val userId = supabase.auth.currentUserOrNull()?.id ?: return
        try {
            // Adds to the stored value, not the flow's: a stored 1200 with cantidad -500 gives
            // 700.
            val total = leerPerfil(userId).puntos + cantidad
            supabase.from("profiles").update({ set("puntos", total) }) { filter { eq("id", userId) } }
            // Set only after the write returns, so a failed update leaves the shown balance as it
            // was.
            _puntosActuales.value = total
        } catch (e: Exception) {
            Log.e("Wallet", "Error sumando puntos", e)
        }
    }

    /**
     * Guarda la solicitud de canje en Supabase y descuenta su costo; onEnviada corre al terminar.
     */
    fun canjearRecompensa(reward: RewardItem, paymentDetails: String, onEnviada: () -> Unit) {
        // Checked before launching; without a session the call returns and onEnviada never runs.
        val userId = supabase.auth.currentUserOrNull()?.id ?: return
        viewModelScope.launch {
            try {
                // The insert comes first; if it throws, no points are deducted and onEnviada is
                // skipped.
                supabase.from("redemption_requests")
                    .insert(RedemptionRequest(userId, reward.title, reward.cost, paymentDetails))
                // A 1000-point reward calls actualizarPuntos(-1000); that function logs its own
                // failures, so onEnviada still runs once the request is saved.
                actualizarPuntos(-reward.cost)
                onEnviada()
            } catch (e: Exception) {
                Log.e("Wallet", "Error guardando la solicitud", e)
            }
        }
    }
}
