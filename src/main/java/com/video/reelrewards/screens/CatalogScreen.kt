/*
 * Renders the home catalog from three flows of CatalogViewModel: a looping carousel fed by
 * top5Series, a Continue watching row, and a three-column grid of all series. Tapping any cover
 * navigates to player/{id}. isGuestMode hides Continue watching and turns the Wallet and History
 * tabs into a notice dialog instead of navigating. That dialog is driven by one nullable section
 * name, and every cover image loads through Coil's AsyncImage.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.video.reelrewards.viewmodels.CatalogViewModel
import com.video.reelrewards.viewmodels.SerieModel

// Las únicas lambdas de contenido fijas de este archivo son las de ComposableSingletonsCatalogScreen.
private val slots = ComposableSingletonsCatalogScreen

@Composable
fun CatalogScreen(navController: NavController, isGuestMode: Boolean) {
    val viewModel: CatalogViewModel = viewModel()
    val top5 by viewModel.top5Series.collectAsState()
    val seguirViendo by viewModel.seguirViendo.collectAsState()
    val todas by viewModel.multiplesKdramas.collectAsState()
    // Sección que un invitado intentó abrir; muestra el aviso mientras no sea null
    var seccionBloqueada by remember { mutableStateOf<String?>(null) }
    // Shared by the carousel, the row and the grid, so every entry point opens the same route; for
    // example, id abc gives player/abc.
    val abrirSerie: (SerieModel) -> Unit = { navController.navigate("player/${it.id}") }

    Scaffold(
        containerColor = Color.Black,
        bottomBar = {
            NavigationBar(containerColor = Color(0xFF111111)) {
                // Home is the current screen, so its click does nothing.
                NavigationBarItem(selected = true, onClick = {}, icon = slots.homeIconLambda, label = slots.homeTextLambda)
                // For guests this stores the section name shown in the notice instead of
                // navigating; the History tab below does the same.
                NavigationBarItem(
                    selected = false,
                    onClick = { if (isGuestMode) seccionBloqueada = "tu Billetera" else navController.navigate("wallet") },
                    icon = slots.walletIconLambda, label = slots.walletTextLambda
                )
                NavigationBarItem(
                    selected = false,
                    onClick = { if (isGuestMode) seccionBloqueada = "tu Historial" else navController.navigate("history") },
                    icon = slots.historyIconLambda, label = slots.historyTextLambda
                )
            }
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The carousel is always the first item, even with no data, where it reserves its
            // height.
            item { CarruselTop5(top5, abrirSerie) }
            // Shown only for signed-in users with at least one series in the list.
            if (!isGuestMode && seguirViendo.isNotEmpty()) {
                item {
                    Column {
                        Text(
                            "Seguir viendo", modifier = Modifier.padding(start = 16.dp, top = 24.dp, bottom = 12.dp),
                            color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold
                        )
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            items(seguirViendo) { serie -> PortadaSerie(serie, 110.dp, abrirSerie) }
                        }
                    }
                }
            }
            item(content = slots.multipleKdramasHeaderLambda)
            // chunked(3) turns the flat list into rows of up to three: seven series give rows of
            // 3, 3 and 1, with the last row left-aligned.
            items(todas.chunked(3)) { fila ->
                Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    fila.forEach { serie -> PortadaSerie(serie, 104.dp, abrirSerie) }
                }
            }
            item(content = slots.bottomSpacerLambda)
        }
    }

    // A non-null section name opens the dialog; dismissing or confirming resets it to null and
    // closes it.
    seccionBloqueada?.let { seccion ->
        AlertDialog(
            onDismissRequest = { seccionBloqueada = null },
            confirmButton = { TextButton(onClick = { seccionBloqueada = null }, content = slots.understoodButtonTextLambda) },
            title = slots.noticeTitleTextLambda,
            text = { Text("Inicia sesión o regístrate para ver $seccion.") }
        )
    }
}

/**
 * Pages through the series without end by mapping each page index onto the list with a modulo.
 */
@Composable
private fun CarruselTop5(series: List<SerieModel>, onClick: (SerieModel) -> Unit) {
    // An empty list draws a 240dp spacer, the pager's height, so content below sits where it will
    // once series arrive; the early return also keeps the modulo below from dividing by zero.
    if (series.isEmpty()) {
        Spacer(Modifier.height(240.dp))
        return
    }
    // Páginas sin fin para que el carrusel siga avanzando en bucle
    val pagerState = rememberPagerState(pageCount = { Int.MAX_VALUE })
    // Keyed on pagerState, which rememberPagerState keeps across recompositions, so the effect
    // starts once and is cancelled when the carousel leaves composition.
    LaunchedEffect(pagerState) { autoScrollPager(pagerState) }
    // With 5 series, page 7 maps to series[2] and is labelled Top 3; the label is always the list
    // position plus one.
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(240.dp)) { page ->
        val serie = series[page % series.size]
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF1E0033)).clickable { onClick(serie) }
        ) {
            AsyncImage(model = serie.portadaUrl, contentDescription = serie.titulo, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            // A transparent-to-black overlay over the image keeps the white title readable at the
            // bottom.
            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black))))
            Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                Text("Top ${page % series.size + 1}", color = Color(0xFFFFD700), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(serie.titulo, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/**
 * Draws a cover with a 1.4 height-to-width ratio and a one-line title; a width of 104dp gives a
 * 145.6dp image.
 */
@Composable
private fun PortadaSerie(serie: SerieModel, ancho: Dp, onClick: (SerieModel) -> Unit) {
    Column(modifier = Modifier.width(ancho).clickable { onClick(serie) }) {
        AsyncImage(
            model = serie.portadaUrl, contentDescription = serie.titulo, contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(ancho * 1.4f).clip(RoundedCornerShape(10.dp)).background(Color(0xFF1E0033))
        )
        // Long titles are cut to one line with an ellipsis, so covers in a row keep the same
        // height.
        Text(serie.titulo, color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
    }
}
