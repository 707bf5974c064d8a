/*
 * Loads two series lists from the Firestore "serie" collection once at construction: the five with
 * the most vistas, and the whole collection. Each document is mapped to SerieModel, with defaults
 * for missing fields. A coroutine follows the Supabase session status and, while a user is signed
 * in, keeps a real-time listener on that user's five newest historial entries. Each history
 * snapshot triggers a follow-up query for those series. On any other status the listener is
 * removed and the continue-watching list is emptied. The one listener registration is shared
 * state: it is replaced on each new authentication and removed in onCleared.
 */
package com.video.reelrewards.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CatalogViewModel : ViewModel() {
    private val db = FirebaseFirestore.getInstance()

    // Listas dinámicas de Firebase
    private val _top5Series = MutableStateFlow<List<SerieModel>>(emptyList())
    /**
     * Read-only view of at most five series; it stays empty if the query fails, because the
     * failure path only logs.
     */
    val top5Series: StateFlow<List<SerieModel>> = _top5Series

    private val _multiplesKdramas = MutableStateFlow<List<SerieModel>>(emptyList())
    val multiplesKdramas: StateFlow<List<SerieModel>> = _multiplesKdramas

    // Lista de "Seguir viendo" (vacía por defecto)
    private val _seguirViendo = MutableStateFlow<List<SerieModel>>(emptyList())
    val seguirViendo: StateFlow<List<SerieModel>> = _seguirViendo

    // Variable para el radar de escucha en tiempo real
    private var historialListener: ListenerRegistration? = null

    init {
        // Catalog loading does not depend on the session, so it starts before the session
        // collector.
        cargarCatalogos()

        // Se actualiza solo al dar Login/Logout
        viewModelScope.launch {
            // collect suspends for the lifetime of viewModelScope, so this collector stops only
            // when the ViewModel is cleared.
            supabase.auth.sessionStatus.collect { status ->
                if (status is SessionStatus.Authenticated) {
                    // A null user id leaves the current listener and list exactly as they were.
                    val userId = status.session.user?.id
                    // Si hay una sesión real, activamos el radar para este ID
                    userId?.let { escucharHistorialEnTiempoReal(it) }
                } else {
                    // Si no hay sesión o hace Logout, borramos "Seguir viendo" al instante
                    historialListener?.remove()
                    _seguirViendo.value = emptyList()
                }
            }
        }
    }

    private fun cargarCatalogos() {
        // This query and the full-collection query run concurrently, so either flow may be filled
        // first.
        db.collection("serie").orderBy("vistas", Query.Direction.DESCENDING).limit(5)
            .get()
            .addOnSuccessListener { snapshot ->
                val top5 = snapshot.documents.map { doc ->
                    SerieModel(
                        id = doc.id,
                        titulo = doc.getString("titulo") ?: "Sin título",
                        portadaUrl = doc.getString("portadaUrl") ?: "",
                        vistas = doc.getLong("vistas")?.toInt() ?: 0
                    )
                }
                _top5Series.value = top5
            }
            .addOnFailureListener { Log.e("Catalog", "Error cargando Top 5", it) }

        db.collection("serie")
            .get()
            .addOnSuccessListener { snapshot ->
                val todas = snapshot.documents.map { doc ->
                    SerieModel(
                        id = doc.id,
                        titulo = doc.getString("titulo") ?: "Sin título",
                        portadaUrl = doc.getString("portadaUrl") ?: "",
                        vistas = doc.getLong("vistas")?.toInt() ?: 0
                    )
                }
                // Missing fields fall back to defaults, for example a document without vistas gets
                // 0 and one without titulo gets "Sin título".
                _multiplesKdramas.value = todas
            }
            .addOnFailureListener { Log.e("Catalog", "Error cargando K-dramas", it) }
    }

    // Radar activo del historial (snapshot en lugar de get)
    private fun escucharHistorialEnTiempoReal(userId: String) {
        // Siempre destruimos el radar anterior
        historialListener?.remove()

        // Usamos .addSnapshotListener para que sea dinámico
        historialListener = db.collection("usuarios").document(userId).collection("historial")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(5)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("Catalog", "Error escuchando historial", e)
                    return@addSnapshotListener
                }

                // Entries without a string seriesId are dropped, so fewer than five ids can
                // remain.
                val idsGuardados = snapshot?.documents?.mapNotNull { it.getString("seriesId") } ?: emptyList()

                if (idsGuardados.isEmpty()) {
                    _seguirViendo.value = emptyList()
                    return@addSnapshotListener
                }

                // The limit(5) on history keeps this id list small enough for a single whereIn
                // filter on document ids.
                db.collection("serie")
                    .whereIn(FieldPath.documentId(), idsGuardados)
                    .get()
                    .addOnSuccessListener { docsSeries ->
                        val mapaSeries = docsSeries.documents.associate { doc ->
                            doc.id to SerieModel(
                                id = doc.id,
                                titulo = doc.getString("titulo") ?: "Sin título",
                                portadaUrl = doc.getString("portadaUrl") ?: "",
                                vistas = doc.getLong("vistas")?.toInt() ?: 0
                            )
                        }
                        // Mapping over idsGuardados keeps recency order. For example, ids [B, A,
                        // C] where C no longer exists and the query returns A, B give the result
                        // [B, A].
                        _seguirViendo.value = idsGuardados.mapNotNull { mapaSeries[it] }
                    }
                    .addOnFailureListener { err -> Log.e("Catalog", "Error cargando detalles del historial", err) }
            }
    }

    // Apaga el radar al destruir el ViewModel
    override fun onCleared() {
        super.onCleared()
        // Stops Firestore from calling back into this ViewModel after it is destroyed.
        historialListener?.remove()
    }
}
