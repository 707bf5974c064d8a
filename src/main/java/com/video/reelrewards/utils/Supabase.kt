package com.video.reelrewards.utils

import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.postgrest.Postgrest

/**
 * Cliente único de Supabase (Auth + Postgrest). La URL y la clave anónima son ajustes
 * ("supabase.url" y "supabase.key"); por defecto apuntan al servidor de esta máquina.
 * El almacenamiento de sesión por defecto restaura la sesión al arrancar.
 */
val supabase = createSupabaseClient(
    supabaseUrl = System.getProperty("supabase.url") ?: "http://localhost:54321",
    supabaseKey = System.getProperty("supabase.key") ?: "anon-key"
) {
    // Without these installs, supabase.auth and supabase.from used elsewhere have no plugin to
    // reach.
    install(Auth)
    install(Postgrest)
}
