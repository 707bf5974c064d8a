/*
 * Keeps one prebuilt composable that draws a bold white sign-in label; as a val in an object it is
 * created once, so every caller reuses the same lambda instance.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsAppScreens {

    /**
     * The RowScope receiver lets this lambda be passed directly as a Material3 Button's content.
     */
    internal val signInButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Iniciar Sesi\u00f3n",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
