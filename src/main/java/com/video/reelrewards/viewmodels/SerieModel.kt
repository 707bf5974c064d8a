package com.video.reelrewards.viewmodels

/**
 * Una serie del catálogo, tal como la lee CatalogViewModel de Firestore.
 */
data class SerieModel(
    val id: String,
    val titulo: String,
    val portadaUrl: String,
    val vistas: Int
)
