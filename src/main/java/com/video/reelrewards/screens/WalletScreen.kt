/*
 * Shows the user's points and a two-column grid of a fixed reward list, and runs the redemption
 * flow on top of it. Each card's click goes to a RewardRedeemAction, which receives the points
 * state and the flags for the payment overlay and the insufficient-points dialog. No other code
 * here sets selectedReward or missingPoints. Confirming in the overlay calls
 * WalletViewModel.canjearRecompensa, whose completion clears the input and opens a success dialog
 * that a keyed effect passes to hideSuccessDialogAfterDelay.
 */
package com.video.reelrewards.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.video.reelrewards.models.RewardItem
import com.video.reelrewards.utils.supabase
import com.video.reelrewards.viewmodels.WalletViewModel
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A fixed reward list with costs from 500 to 3000 points; the Google Play and Amazon entries pass
 * cost and brandColors by name and leave description to RewardItem's default.
 */
private val recompensas = listOf(
    RewardItem("recarga-10", "Recarga de celular $10", "Saldo para tu línea", 500, listOf(Color(0xFF00C853), Color(0xFF1B5E20))),
    RewardItem("paypal-1", "PayPal $1 USD", "Directo a tu cuenta", 1000, listOf(Color(0xFF0070BA), Color(0xFF003087))),
    RewardItem("google-play-5", "Google Play $5", cost = 2500, brandColors = listOf(Color(0xFF34A853), Color(0xFF4285F4))),
    RewardItem("amazon-5", "Amazon $5", cost = 3000, brandColors = listOf(Color(0xFFFF9900), Color(0xFF232F3E)))
)

private val slots = ComposableSingletonsWalletScreen

@Composable
fun WalletScreen(navController: NavController, walletViewModel: WalletViewModel = viewModel()) {
    // Kept as a State object rather than a delegated value, so the same holder can be passed into
    // each RewardRedeemAction.
    val puntosActuales = walletViewModel.puntosActuales.collectAsState()
    // Dialog state lives in plain State holders; RewardRedeemAction receives most of them, and the
    // dialogs below read them.
    val selectedReward = remember { mutableStateOf<RewardItem?>(null) }
    val showPaymentDialog = remember { mutableStateOf(false) }
    val missingPoints = remember { mutableIntStateOf(0) }
    val showErrorDialog = remember { mutableStateOf(false) }
    val showSuccessDialog = remember { mutableStateOf(false) }
    // Holds the destination typed in the overlay; it survives cancelling and a failed request, and
    // is cleared only after a successful one.
    val paymentDetails = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Restarts whenever the success flag changes: turning true starts the delayed hide, and
    // turning false, by any route, cancels a hide still pending.
    LaunchedEffect(showSuccessDialog.value) {
        if (showSuccessDialog.value) hideSuccessDialogAfterDelay(showSuccessDialog)
    }

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 32.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Mi Billetera", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = { navController.navigate("history") }, content = slots.historyStarIconLambda)
                IconButton(
                    onClick = {
                        scope.launch(Dispatchers.Main) {
                            // Navigation runs only after signOut returns; the resulting session
                            // change also makes WalletViewModel reset its points to 0.
                            supabase.auth.signOut()
                            navController.navigate("login") { popUpTo(0) { inclusive = true } }
                        }
                    },
                    content = slots.logoutIconLambda
                )
            }
        },
        bottomBar = {
            NavigationBar(containerColor = Color(0xFF111111)) {
                // Pops the existing catalog entry and everything above it before navigating, so
                // the stack ends up with one fresh catalog entry.
                NavigationBarItem(
                    selected = false, onClick = { navController.navigate("catalog") { popUpTo("catalog") { inclusive = true } } },
                    icon = slots.homeIconLambda, label = slots.homeTextLambda
                )
                NavigationBarItem(selected = true, onClick = {}, icon = slots.walletIconLambda, label = slots.walletTextLambda)
                NavigationBarItem(
                    selected = false, onClick = { navController.navigate("history") },
                    icon = slots.historyIconLambda, label = slots.historyTextLambda
                )
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
                    .background(Brush.horizontalGradient(listOf(Color(0xFF6A1B9A), Color(0xFFD500F9))), RoundedCornerShape(20.dp))
                    .padding(24.dp)
            ) {
                Text("Tus puntos", color = Color.White, fontSize = 14.sp)
                // Follows every emission, including the 0 shown without a session.
                Text("${puntosActuales.value}", color = Color(0xFFFFD700), fontSize = 40.sp, fontWeight = FontWeight.ExtraBold)
            }
            Text("Canjea tus puntos", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 12.dp))
            // Two fixed columns with 12dp gaps both ways; each card stretches to its column width.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(recompensas) { reward ->
                    BrandRewardCard(
                        reward,
                        remember(puntosActuales, reward) {
                            RewardRedeemAction(reward, puntosActuales, selectedReward, showPaymentDialog, missingPoints, showErrorDialog)
                        }
                    )
                }
            }
        }
    }

    // El diálogo de pago va sobre la pantalla y no en una ventana aparte, con su campo de texto
    val reward = selectedReward.value
    // The overlay needs both the flag and a selected reward; copying the reward into a local lets
    // the code below use it as non-null.
    if (showPaymentDialog.value && reward != null) {
        // A full-screen scrim at 60% black; tapping it closes the overlay like Cancel and keeps
        // the typed text.
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).clickable { showPaymentDialog.value = false },
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(24.dp).background(Color(0xFF1E1E1E), RoundedCornerShape(24.dp))
                    .clickable(enabled = false) {}.padding(24.dp)
            ) {
                Text("Canjear ${reward.title}", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Text("¿A dónde enviamos tu recompensa? (correo de PayPal o número de celular)", color = Color.LightGray)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = paymentDetails.value, onValueChange = { paymentDetails.value = it }, singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
                )
                Row(modifier = Modifier.align(Alignment.End).padding(top = 16.dp)) {
                    TextButton(onClick = { showPaymentDialog.value = false }, content = slots.cancelButtonTextLambda)
                    // Enabled only once the text has a non-blank character; the value is trimmed
                    // before sending, so "  abc  " goes out as "abc".
                    TextButton(
                        enabled = paymentDetails.value.isNotBlank(),
                        onClick = {
                            showPaymentDialog.value = false
                            walletViewModel.canjearRecompensa(reward, paymentDetails.value.trim()) {
                                // Runs only after the request row was inserted; the overlay was
                                // hidden before the call, so a failed request changes nothing on
                                // screen.
                                paymentDetails.value = ""
                                showSuccessDialog.value = true
                            }
                        }
                    ) { Text("Confirmar (${reward.cost} pts)", color = Color(0xFFD500F9)) }
                }
            }
        }
    }

    // missingPoints is read here as the shortfall to show.
    if (showErrorDialog.value) {
        AlertDialog(
            onDismissRequest = { showErrorDialog.value = false },
            title = slots.insufficientPointsTextLambda,
            text = { Text("Te faltan ${missingPoints.intValue} puntos para esta recompensa.") },
            confirmButton = { TextButton(onClick = { showErrorDialog.value = false }, content = slots.understoodButtonTextLambda) }
        )
    }

    // Closes by its button, by a tap outside, or by the delayed hide started in the effect above.
    if (showSuccessDialog.value) {
        AlertDialog(
            onDismissRequest = { showSuccessDialog.value = false },
            title = slots.requestReceivedTextLambda,
            text = { Text("Procesaremos tu canje en las próximas 48 horas.") },
            confirmButton = { TextButton(onClick = { showSuccessDialog.value = false }, content = slots.greatButtonTextLambda) }
        )
    }
}

/**
 * Tarjeta de una recompensa sobre el degradado de su marca (un color liso si no tiene), con su
 * imagen y descripción cuando las hay, y su costo.
 */
@Composable
fun BrandRewardCard(reward: RewardItem, onClick: () -> Unit) {
    // A reward with brand colors gets a linear gradient across the card; one without them gets a
    // flat dark gray.
    val fondo = reward.brandColors?.let { Brush.linearGradient(it) } ?: SolidColor(Color(0xFF1E1E1E))
    // SpaceBetween spreads the children over the 150dp height: with an image there are three, and
    // without one the title block moves to the top while the cost badge stays at the bottom.
    Column(
        modifier = Modifier.fillMaxWidth().height(150.dp).clip(RoundedCornerShape(16.dp))
            .background(fondo).clickable(onClick = onClick).padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        reward.imageUrl?.let { AsyncImage(model = it, contentDescription = reward.title, modifier = Modifier.height(36.dp)) }
        Column {
            Text(reward.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            reward.description?.let { Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp) }
        }
        // A translucent black pill keeps the gold cost readable over any gradient.
        Box(modifier = Modifier.background(Color.Black.copy(alpha = 0.35f), RoundedCornerShape(10.dp)).padding(horizontal = 10.dp, vertical = 4.dp)) {
            Text("${reward.cost} pts", color = Color(0xFFFFD700), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
