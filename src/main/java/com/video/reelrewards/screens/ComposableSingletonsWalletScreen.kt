/*
 * Keeps stateless composable lambdas as values on one object, each drawing a fixed icon or text
 * with hard-coded strings, sizes and colors. Because an object's vals are created once, every
 * caller reads the same lambda instance instead of building a new one on each recomposition. The
 * lambdas that take no receiver fit plain composable slots. Those with a RowScope receiver match
 * the content parameter of Material 3 buttons.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lambdas composables sin estado que usa la pantalla de billetera.
 */
internal object ComposableSingletonsWalletScreen {

    // Ícono Inicio
    internal val homeIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Home, contentDescription = "Inicio")
    }

    // Texto Inicio (10sp)
    internal val homeTextLambda: @Composable () -> Unit = {
        Text("Inicio", fontSize = 10.sp)
    }

    // Ícono Billetera
    internal val walletIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.PlayCircle, contentDescription = "Billetera")
    }

    // Texto Billetera (10sp)
    internal val walletTextLambda: @Composable () -> Unit = {
        Text("Billetera", fontSize = 10.sp)
    }

    // Ícono Historial
    internal val historyIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.List, contentDescription = "Historial")
    }

    // Texto Historial (10sp)
    internal val historyTextLambda: @Composable () -> Unit = {
        Text("Historial", fontSize = 10.sp)
    }

    // Íconos de la barra superior
    internal val historyStarIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = "Historial",
            modifier = Modifier.size(28.dp),
            tint = Color(0xFFD500F9)
        )
    }

    /**
     * Uses the same 28dp size as the star icon, so the two top-bar icons match, but is tinted gray
     * rather than with that icon's color.
     */
    internal val logoutIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ExitToApp,
            contentDescription = "Cerrar sesión",
            modifier = Modifier.size(28.dp),
            tint = Color.Gray
        )
    }

    // Títulos de diálogos y textos de botones
    internal val insufficientPointsTextLambda: @Composable () -> Unit = {
        Text("Puntos insuficientes")
    }

    /**
     * The RowScope receiver lets this be passed straight as a button's content. The color value is
     * the same one used to tint the star icon.
     */
    internal val understoodButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text("Entendido", color = Color(0xFFD500F9))
    }

    /**
     * Has no receiver, unlike the button texts, so it fits a plain composable slot such as a
     * dialog title. The emoji is part of the displayed string.
     */
    internal val requestReceivedTextLambda: @Composable () -> Unit = {
        Text("¡Solicitud Recibida! 🎉")
    }

    /**
     * Shares the RowScope button-content type with the "Entendido" text but uses a different color
     * value.
     */
    internal val greatButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text("Genial", color = Color(0xFF64DD17))
    }

    /**
     * Gray, like the logout icon, rather than either of the colors used by the other button texts.
     */
    internal val cancelButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text("Cancelar", color = Color.Gray)
    }
}
