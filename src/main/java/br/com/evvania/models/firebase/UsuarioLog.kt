/*
 * Serializable record pairing a required numeric code with a required name.
 */
package br.com.evvania.models.firebase

import java.io.Serializable

data class UsuarioLog(
    private var codigo: Int,
    private var nome: String
) : Serializable
