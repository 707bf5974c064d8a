/*
 * Carries a reward redemption as a serializable record whose keys match the snake_case property
 * names.
 */
package com.video.reelrewards.models

import kotlinx.serialization.Serializable

@Serializable
data class RedemptionRequest(
    val user_id: String,
    val reward_title: String,
    val cost: Int,
    val payment_details: String
)
