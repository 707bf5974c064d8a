/*
 * Serializable progress record: one user's total watched seconds for a series episode.
 */
package com.video.reelrewards.models

import kotlinx.serialization.Serializable

@Serializable
data class WatchProgress(
    val user_id: String,
    val series_id: String,
    val episode_index: Int,
    val total_seconds_watched: Int
)
