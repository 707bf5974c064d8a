package com.video.reelrewards.screens

/**
 * Último capítulo visto de cada serie (por id) y última posición de cada vídeo (por URL). Viven
 * mientras dure el proceso, como las cachés del companion de ReelsViewModel.
 */
object PlaybackCache {
    /**
     * Maps a series id to the last chapter watched.
     */
    val lastPlayedChapters = mutableMapOf<String, Int>()
    /**
     * Maps a video URL to its saved position.
     */
    val savedPositions = mutableMapOf<String, Long>()
}
