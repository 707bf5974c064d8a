package com.video.reelrewards.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.video.reelrewards.models.VideoModel
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * VIEWMODEL DE LA ZONA DE REELS
 * Maneja la carga de videos, el historial de visualización y las métricas globales de las series.
 * Utiliza caché de memoria para optimizar las lecturas de Firestore y evitar recones inútiles.
 */
class ReelsViewModel : ViewModel() {

    // Estado compartido en memoria entre instancias
    companion object {
        /**
         * Companion fields outlive each ViewModel and are shared by all instances until the
         * process ends.
         */
        var lastPlayedIndex: Int = 0
        val savedPositions = mutableMapOf<Int, Long>()
        val likedStates = mutableMapOf<String, Boolean>()
        val likesCounts = mutableMapOf<String, Int>()
        var lastGiftTimestamp: Long = 0L
        /**
         * Holds ids of series whose view increment succeeded, so each series counts once per
         * process.
         */
        val vistasRegistradas = mutableSetOf<String>()
    }

    private val db = FirebaseFirestore.getInstance()
    private var currentSerieId: String? = null
    private val _videos = MutableStateFlow<List<VideoModel>>(emptyList())
    val videos: StateFlow<List<VideoModel>> = _videos

    /**
     * Obtiene los episodios de una serie específica desde Firestore.
     *
     * @param serieId El ID de la serie seleccionada.
     */
    fun cargarVideosDeSerie(serieId: String) {
        // Si la serie ya está en memoria, no hacemos peticiones de red de nuevo
        if (currentSerieId == serieId && _videos.value.isNotEmpty()) return
        // The id is set before the fetch completes, so a second call for the same series while it
        // is loading still refetches because the list is empty.
        currentSerieId = serieId
        _videos.value = emptyList()
        // Switching series restarts playback from the first episode.
        lastPlayedIndex = 0

        Log.d("ReelRewards", "Descargando videos de la serie: $serieId")

        // 1. OBTENER VIDEOS: Se leen ordenados por 'orden' (Episodio 1, 2, 3...)
        db.collection("serie").document(serieId).collection("videos")
            .orderBy("orden", Query.Direction.ASCENDING)
            .get()
            .addOnSuccessListener { documents ->
                if (!documents.isEmpty) {
                    // Only a non-empty result counts as a view and a history entry; a series with
                    // no episodes records neither.
                    _videos.value = documents.toObjects(VideoModel::class.java)

                    // Registramos automáticamente que el usuario ha empezado esta serie
                    registrarHistorial(serieId)

                    // Incrementamos el contador global de vistas de la serie
                    registrarVistaGlobal(serieId)
                }
            }
            .addOnFailureListener { e ->
                Log.e("ReelRewards", "Error al leer videos", e)
            }
    }

    /**
     * Anota la serie en el historial personal del usuario actual para el "Seguir viendo".
     * Solo se ejecuta si hay una sesión de Supabase activa.
     */
    private fun registrarHistorial(serieId: String) {
        // Without a Supabase session no history is written.
        val supabaseUserId = supabase.auth.currentSessionOrNull()?.user?.id ?: return

        // The document id is the series id, so rewatching overwrites the timestamp and moves the
        // series to the top of the listener's descending order.
        val datosHistorial = mapOf(
            "seriesId" to serieId,
            "timestamp" to System.currentTimeMillis() // Para poder ordenarlos por "lo último que vi"
        )

        // Usamos SET en lugar de ADD. Así, si ya lo tiene, lo sobrescribe y "lo sube" al principio de la lista.
        db.collection("usuarios").document(supabaseUserId)
            .collection("historial")
            .document(serieId)
            .set(datosHistorial)
            .addOnSuccessListener { Log.d("ReelRewards", "Historial guardado: Serie $serieId para el usuario $supabaseUserId") }
            .addOnFailureListener { e -> Log.e("ReelRewards", "Error al guardar el historial", e) }
    }

    /**
     * Incrementa las visualizaciones en el documento de la serie en Firestore.
     * Utiliza una caché local para garantizar que cada serie sume solo una vista por sesión.
     */
    private fun registrarVistaGlobal(serieId: String) {
        // The set is only filled on success, so concurrent loads before the first success can both
        // increment.
        if (vistasRegistradas.contains(serieId)) return

        db.collection("serie").document(serieId)
            .update("vistas", FieldValue.increment(1L))
            .addOnSuccessListener {
                // A failed update leaves the id out of the set, allowing a later attempt to count
                // it.
                vistasRegistradas.add(serieId)
                Log.d("ReelRewards", "¡+1 Vista global añadida a la serie: $serieId!")
            }
            .addOnFailureListener { e -> Log.e("ReelRewards", "Error al incrementar la vista", e) }
    }
}
