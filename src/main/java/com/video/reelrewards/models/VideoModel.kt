package com.video.reelrewards.models

/**
 * Modelo de datos para un vídeo.
 * 
 * @property videoUrl URL del vídeo
 * @property orden Número de orden del vídeo
 */
data class VideoModel(
    val videoUrl: String = "",
    val orden: Int = 0
)
