/*
 * Holds fixed composable lambdas for a catalog screen: button labels, a dialog title, list header
 * and spacer items, and bottom navigation icon and label pairs. Each is a val in an object, so it
 * is built once and every recomposition reuses the same instance. The receiver type of each lambda
 * decides where it fits: RowScope for button content, LazyItemScope for lazy list items, and no
 * receiver for plain slots.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsCatalogScreen {

    /**
     * Sets only color and weight, so the font size comes from the surrounding text style.
     */
    internal val understoodButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Entendido",
            color = Color(0xFFD500F9),
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Has no receiver, so it fits a plain composable slot such as a dialog title; only the weight
     * is set.
     */
    internal val noticeTitleTextLambda: @Composable () -> Unit = {
        Text("Aviso", fontWeight = FontWeight.Bold)
    }

    /**
     * Used as a lazy list item; the 32dp top padding spaces it from the content above.
     */
    internal val multipleKdramasHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            "M\u00faltiples K-dramas",
            modifier = Modifier.padding(start = 16.dp, top = 32.dp, bottom = 12.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Adds 24dp of empty space as its own list item.
     */
    internal val bottomSpacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    /**
     * The three icon and text pairs repeat each label as the contentDescription, so screen readers
     * announce the same word that is shown.
     */
    internal val homeIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Home, contentDescription = "Inicio")
    }

    internal val homeTextLambda: @Composable () -> Unit = {
        Text("Inicio")
    }

    internal val walletIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Star, contentDescription = "Billetera")
    }

    internal val walletTextLambda: @Composable () -> Unit = {
        Text("Billetera")
    }

    internal val historyIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.List, contentDescription = "Historial")
    }

    internal val historyTextLambda: @Composable () -> Unit = {
        Text("Historial")
    }

    /**
     * Uses the same white, 16sp, bold style as the sign-in label.
     */
    internal val greatButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Genial",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
