/*
 * Describes a reward with Compose colors; only id, title and cost have no default.
 */
package com.video.reelrewards.models

import androidx.compose.ui.graphics.Color

data class RewardItem(
    val id: String,
    val title: String,
    val description: String? = null,
    val cost: Int,
    val brandColors: List<Color>? = null,
    val imageUrl: String? = null
)
