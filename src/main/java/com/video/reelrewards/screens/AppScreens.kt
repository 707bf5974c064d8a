/*
 * Builds three screens: an intro with one Continue action, a login form that signs in or signs up
 * through the shared Supabase client, and a redemption history read from the redemption_requests
 * table. LoginScreen keeps its form, error and loading state locally and runs auth in a coroutine.
 * On success it replaces itself with the catalog route, and guests reach the same route without
 * authenticating. HistoryScreen loads once on entry, filtered by the current user's id, and draws
 * only its header until that load ends.
 */
package com.video.reelrewards.screens

import android.util.Log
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.video.reelrewards.models.RedemptionRequest
import com.video.reelrewards.utils.supabase
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Las únicas lambdas de contenido fijas de este archivo son las de ComposableSingletonsAppScreens;
// los demás botones son textos con clickable.

@Composable
fun IntroScreen(navController: NavController, onContinue: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("ReelRewards", color = Color(0xFFD500F9), fontSize = 36.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(12.dp))
        Text(
            "Mira K-dramas episodio a episodio, gana puntos y canjéalos por recompensas.",
            color = Color.LightGray, fontSize = 16.sp, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(40.dp))
        // A clickable Box serves as the button; its 25dp corner radius is half of the 50dp height,
        // which gives fully rounded ends.
        Box(
            modifier = Modifier.fillMaxWidth().height(50.dp)
                .background(Color(0xFFD500F9), RoundedCornerShape(25.dp))
                .clickable(onClick = onContinue),
            contentAlignment = Alignment.Center
        ) {
            Text("Comenzar", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun LoginScreen(navController: NavController) {
    // The fields hold raw input; the email is trimmed only when sent, and the password is sent
    // exactly as typed.
    var correo by remember { mutableStateOf("") }
    var clave by remember { mutableStateOf("") }
    // Holds the last auth failure message; null hides the red text, and each new attempt clears it
    // before starting.
    var error by remember { mutableStateOf<String?>(null) }
    // True while a request is in flight; it disables the sign-in button and the create-account
    // link so a second request cannot start from them meanwhile.
    var cargando by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val colores = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
        focusedBorderColor = Color(0xFFD500F9), unfocusedBorderColor = Color.Gray
    )

    // Entra (o crea la cuenta) y abre el catálogo sin dejar el login en la pila
    fun entrar(crearCuenta: Boolean) {
        cargando = true
        error = null
        // La navegación tiene que ir en el hilo principal
        scope.launch(Dispatchers.Main) {
            try {
                // One coroutine serves both flows; crearCuenta chooses signUpWith or signInWith
                // with the same credentials.
                if (crearCuenta) {
                    supabase.auth.signUpWith(Email) { email = correo.trim(); password = clave }
                } else {
                    supabase.auth.signInWith(Email) { email = correo.trim(); password = clave }
                }
                // Reached only if the auth call returned without throwing; popping login
                // inclusively means Back from the catalog does not return to this form.
                navController.navigate("catalog") { popUpTo("login") { inclusive = true } }
            } catch (e: RestException) {
                // Server rejections show the readable description first and fall back to the error
                // string.
                error = e.description ?: e.error
            } catch (e: Exception) {
                // Any other failure, such as no connection, shows the exception message, or a
                // generic text when it has none.
                error = e.message ?: "No se pudo conectar"
            }
            // Runs after both success and failure and re-enables the controls; on success the
            // screen is already being replaced.
            cargando = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(32.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text("Bienvenido a ReelRewards", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        Text("Correo electrónico", color = Color.LightGray, fontSize = 14.sp)
        OutlinedTextField(value = correo, onValueChange = { correo = it }, singleLine = true, colors = colores, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        Text("Contraseña", color = Color.LightGray, fontSize = 14.sp)
        OutlinedTextField(
            value = clave, onValueChange = { clave = it }, singleLine = true, colors = colores,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()
        )
        // The error text is inserted between the password field and the button only when present,
        // which shifts the layout down.
        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = Color(0xFFFF5252), fontSize = 14.sp)
        }
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = { entrar(crearCuenta = false) },
            enabled = !cargando,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(25.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD500F9)),
            content = ComposableSingletonsAppScreens.signInButtonTextLambda
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "¿No tienes cuenta? Crear cuenta",
            color = Color(0xFFFFD700), fontSize = 15.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.CenterHorizontally).clickable(enabled = !cargando) { entrar(crearCuenta = true) }.padding(8.dp)
        )
        // Guest entry skips auth entirely but clears login from the back stack the same way a
        // successful sign-in does; it stays clickable even while a request is loading.
        Text(
            "Continuar como invitado",
            color = Color.LightGray, fontSize = 15.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally).clickable {
                navController.navigate("catalog") { popUpTo("login") { inclusive = true } }
            }.padding(8.dp)
        )
    }
}

@Composable
fun HistoryScreen(navController: NavController) {
    // null mientras carga
    var solicitudes by remember { mutableStateOf<List<RedemptionRequest>?>(null) }

    // Keyed on Unit, so the query runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Without a session the list becomes empty and no query is sent.
        val userId = supabase.auth.currentUserOrNull()?.id
        // Every path assigns a non-null list, so loading always ends; a failed query is logged and
        // looks the same as having no requests.
        solicitudes = try {
            if (userId == null) emptyList()
            else supabase.from("redemption_requests").select { filter { eq("user_id", userId) } }.decodeList<RedemptionRequest>()
        } catch (e: Exception) {
            Log.e("History", "Error cargando solicitudes", e)
            emptyList()
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 24.dp, bottom = 16.dp)) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar", tint = Color.White,
                modifier = Modifier.clickable { navController.navigateUp() }
            )
            Spacer(Modifier.width(12.dp))
            Text("Historial de canjes", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // While the list is still null, this returns from the Column after the header, which
        // leaves the body blank.
        val lista = solicitudes ?: return@Column
        // An empty list shows this message; the scroll column below still composes but has no
        // children.
        if (lista.isEmpty()) {
            Text("Aún no tienes solicitudes de canje.", color = Color.Gray, fontSize = 15.sp)
        }
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            lista.forEach { solicitud ->
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                        .background(Color(0xFF1A1A1A), RoundedCornerShape(12.dp)).padding(16.dp)
                ) {
                    // Each card shows the fields stored with the request: the title, the cost and
                    // the payment destination the user typed.
                    Text(solicitud.reward_title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("${solicitud.cost} puntos", color = Color(0xFFFFD700), fontSize = 14.sp)
                    Text("Pago a: ${solicitud.payment_details}", color = Color.LightGray, fontSize = 13.sp)
                }
            }
        }
    }
}
