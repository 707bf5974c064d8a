/*
 * Serializable user record whose defaults fill any keys missing when it is decoded.
 */
package com.video.reelrewards.models

import kotlinx.serialization.Serializable

@Serializable
data class UserProfile(
    val id: String = "",
    val puntos: Int = 0,
    val streak: Int = 0,
    val ultimo_ingreso: Long? = null
)
