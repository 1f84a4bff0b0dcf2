/*
 * Standalone extension helpers for formatting money, checking network state and server
 * reachability, masking phone numbers and converting date strings. They share no state, and each
 * call builds its own formatter or connection, so they can be called in any order.
 */
package br.com.evvania.kotlinext

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.net.URL
import java.net.URLConnection
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

// Moeda
fun Double.formatCurrency(): String {
    // The default locale supplies the grouping and decimal symbols, and two decimals are always
    // shown, so 1234.5 gives 1,234.50 under a US locale.
    return DecimalFormat("#,##0.00").format(this)
}

fun Float.formatCurrency(): String {
    return DecimalFormat("#,##0.00").format(this)
}

// Rede
fun Context.isConnectingToInternet(): Boolean {
    val connectivity = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // Returns true at the first network whose state is CONNECTED; a null or empty array gives
    // false.
    val info = connectivity.allNetworkInfo
    if (info != null) {
        for (i in info)
            if (i.state == NetworkInfo.State.CONNECTED) {
                return true
            }
    }
    return false
}

// Ping server
fun isConnectedToServer( url: String, timeout: Int ): Boolean {
    try{
        val myUrl: URL = URL("http://" + url)
        val connection: URLConnection = myUrl.openConnection()
        connection.setConnectTimeout(timeout)
        connection.connect()
        return true
    } catch (e: Exception) {
        return false
    }
}

// Telefone
fun String.formatarTelefone(): String{

    var telefone = this

    if (telefone.length > 0) {
        //Tratar numero que começam com "0"
        val primeiroDigito = telefone.substring(0,1)
        // Only one leading zero is dropped, so 01112345678 becomes 1112345678.
        if (primeiroDigito == "0"){
            telefone = telefone.substring(1, telefone.length)
        }

        //Mascara telefone celular
        val mascara: String
        // Lengths 8, 9 and 10 each pick their own mask, and every other length uses the
        // eleven-digit mask.
        mascara = if(telefone.length == 8) { //Só numero
            "####-####"
        } else if (telefone.length == 9) { //Celular só numero
            "#####-####"
        } else if (telefone.length == 10){ //Com dois dígitos de ddd
            "(##) ####-####"
        } else { //Celular com ddd
            "(##) #####-####"
        }

        //Formatar telefone
        var resultado = ""
        var i = 0
        var posTelefone = 0

        // Each # takes the next input character, so the input needs at least as many characters as
        // the mask has # signs; for example, 1112345678 gives (11) 1234-5678.
        while(i < mascara.length){
            val caracterMascara = mascara.toCharArray()[i]
            if(caracterMascara.toString() == "#") {
                resultado += telefone.get(posTelefone).toString()
                posTelefone++
            } else {
                resultado += caracterMascara
            }
            i++
        }

        return resultado


    } else {
        return ""
    }
}

// Datas
// Formato data 0 = data; 1 = data + hora
fun String.formatarData(formato: Int = 0, inverterMesDia: Boolean = false): String{

    var result = ""

    if (this != ""){

        // A dash at index 4 or later marks a yyyy-MM-dd value, which is rewritten as dd/MM/yyyy.
        // Parsing reads from the start, so any trailing time text is ignored.
        if ((this.contains("-")) && (this.indexOf("-") >= 4)) {
            val formatServidor = SimpleDateFormat("yyyy-MM-dd")
            val dateServidor = formatServidor.parse(this)

            val formatLocale = SimpleDateFormat("dd/MM/yyyy")
            result = formatLocale.format(dateServidor)
        } else {
            if (inverterMesDia) {
                val formatInput: SimpleDateFormat = if (formato == 0) {
                    SimpleDateFormat("dd/MM/yyyy")
                } else {
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                }

                // Dashes become slashes so that dd-MM-yyyy input parses with the slash pattern; an
                // unparseable string throws ParseException out of this function.
                val date: Date = if (this.contains("-")) {
                    formatInput.parse(this.replace("-", "/"))
                } else {
                    formatInput.parse(this)
                }
                val formatOutput: SimpleDateFormat = if (formato == 0) {
                    SimpleDateFormat("dd/MM/yyyy")
                } else {
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                }

                result = formatOutput.format(date)
            } else {
                val format: SimpleDateFormat = if (formato == 0) {
                    SimpleDateFormat("dd/MM/yyyy")
                } else {
                    SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                }

                result = if (this.contains("-")) {
                    format.format(format.parse(this.replace("-", "/")))
                } else {
                    format.format(format.parse(this))
                }
            }
        }
    }

    return result
}
