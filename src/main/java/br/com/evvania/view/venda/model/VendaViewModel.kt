/*
 * Loads one sale ("venda") with its items and deliveries, either from a remote API or from local
 * DAOs, and renders a loaded sale as an A4 PDF report that is returned as a FileProvider URI. The
 * fields venda, itensVenda and status are the state shared between loading and rendering. The
 * getters return their results and never assign those fields, while the PDF builders read only the
 * fields. So the caller probes the server, sets status, loads the data, stores it in venda and
 * itensVenda, and only then calls gerarRelatorio. Load failures of any kind come back as
 * default-constructed objects or empty lists, never as exceptions.
 */
package br.com.evvania.view.venda.model

import android.app.Application
import android.net.ParseException
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel

import br.com.evvania.api.ApiClient
import br.com.evvania.api.ApiInterface
import br.com.evvania.dao.VendaDao
import br.com.evvania.dao.VendaItemDao
import br.com.evvania.kotlinext.formatarData
import br.com.evvania.kotlinext.formatCurrency
import br.com.evvania.models.apiResponse.Entrega
import br.com.evvania.models.apiResponse.Motorista
import br.com.evvania.models.database.Cidade
import br.com.evvania.models.database.CondicaoPagamento
import br.com.evvania.models.database.Cor
import br.com.evvania.models.database.Marca
import br.com.evvania.models.database.Pessoa
import br.com.evvania.models.database.Produto
import br.com.evvania.models.database.SituacaoProducao
import br.com.evvania.models.database.TabelaPreco
import br.com.evvania.models.database.TipoVenda
import br.com.evvania.models.database.UF
import br.com.evvania.models.database.Venda
import br.com.evvania.models.database.VendaItem

import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * AndroidViewModel supplies the application context that every method here uses for
 * SharedPreferences, the DAOs, the ApiClient and the FileProvider.
 */
class VendaViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The sale printed by addTitlePage. It starts as a default Venda() and is never assigned by
     * this class.
     */
    var venda = Venda()
    /**
     * The rows printed by addItensPedido, also summed for the item count in addTitlePage. If the
     * list is empty, the table has only its header row and the count prints as 0.0.
     */
    var itensVenda: ArrayList<VendaItem> = ArrayList()
    /**
     * Compared with "STATUS_ONLINE" in getVenda and with "STATUS_OFFLINE" in addTitlePage. Any
     * other value, including the initial empty string, takes the local path in getVenda and passes
     * false to formatarData.
     */
    var status: String = ""
    /**
     * Passed as the last argument of every ApiInterface call made in this class.
     */
    private val apiKey = "API_KEY_PLACEHOLDER"

    /**
     * The host comes from the preference pref_key_servidor, and an empty string is used when it is
     * missing. The probe runs on the Default dispatcher with a 2000 ms connect timeout. The
     * Boolean result is what callers use to choose the value of status.
     */
    suspend fun checkServerConnection(): Boolean {
        return withContext(Dispatchers.Default) {
            val defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplication())
            val domain = defaultSharedPreferences.getString("pref_key_servidor", "")
            return@withContext isConnectedToServer(domain ?: "", 2000)
        }
    }

    private fun isConnectedToServer(url: String, timeout: Int): Boolean {
        try {
            val myUrl = URL("http://$url")
            val connection = myUrl.openConnection()
            connection.connectTimeout = timeout
            connection.connect()

            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Only the exact string "STATUS_ONLINE" in the status field selects the API. Every other value
     * reads the local database.
     */
    suspend fun getVenda(numeroVenda: Int): Venda {
        return withContext(Dispatchers.Default) {
            if (status == "STATUS_ONLINE") {
                getVendaOnline(numeroVenda)
            } else {
                getVendaOffline(numeroVenda)
            }
        }
    }

    /**
     * Maps the API's flat sale response onto the nested database models. Names and descriptions
     * are wrapped in model objects that carry only that one field. A non-successful response or a
     * null body returns a default Venda(), and so does any exception. Callers therefore get an
     * empty sale rather than an error in all three cases.
     */
    private suspend fun getVendaOnline(numeroVenda: Int): Venda {
        return withContext(Dispatchers.Default) {
            val mApiClient = ApiClient(getApplication())
            val mApiService = mApiClient.getClient()
                .create(ApiInterface::class.java)
            val get = mApiService.getVenda(numeroVenda, apiKey)

            try {
                // execute() blocks the calling thread, which is why the call runs inside
                // withContext(Dispatchers.Default).
                val execute = get.execute()
                val ret = Venda()

                if (execute.isSuccessful && execute.body() != null) {

                    // The !! is preceded by the null check on the line above.
                    execute.body()!!.let {
                        ret.numero = it.numero

                        // The API sends the seller only as a name, so the Pessoa carries just
                        // razaoSocial.
                        ret.vendedor = Pessoa(
                            razaoSocial = it.vendedor
                        )

                        // A UF is built from the client's uf string twice, once inside the Cidade
                        // and once as siglaUf. addTitlePage reads siglaUf to decide the format of
                        // the city line.
                        val cidade = Cidade(
                            nome = it.cliente.cidade,
                            uf = UF(siglaUf = it.cliente.uf)
                        )
                        ret.cliente = Pessoa(
                            razaoSocial = it.cliente.razaoSocial,
                            nomeFantasia = it.cliente.nomeFantasia,
                            cgc = it.cliente.cgc,
                            endereco = it.cliente.endereco,
                            bairro = it.cliente.bairro,
                            cidade = cidade,
                            siglaUf = UF(siglaUf = it.cliente.uf),
                            cep = it.cliente.cep,
                            fone1 = it.cliente.fone1,
                            fone2 = it.cliente.fone2,
                            enderecoInternet = it.cliente.email
                        )

                        ret.dataVenda = it.dataVenda
                        ret.dataEntrega = it.dataEntrega

                        // The lookups that follow get only a description or name from the API.
                        // Their other model fields keep their constructor defaults.
                        ret.formaPagamento = CondicaoPagamento(
                            descricao = it.formaPagamento
                        )

                        ret.subTotal = it.subTotal
                        ret.valorTotal = it.valorTotal
                        ret.valorTotalProdutos = it.valorTotalProdutos
                        ret.acrescimosProdutos = it.acrescimosProdutos
                        ret.descontosProdutos = it.descontosProdutos
                        ret.descontosAdicional = it.descontosAdicional
                        ret.quantTotal = it.quantTotal

                        ret.situacao = SituacaoProducao(
                            descricao = it.situacao
                        )
                        ret.tipo = TipoVenda(
                            descricaoTipo = it.tipo
                        )
                        ret.marca = Marca(
                            nomeMarca = it.marca
                        )
                        ret.tabelaPreco = TabelaPreco(
                            nomeTabela = it.tabelaPreco
                        )

                        ret.descontos = it.descontos
                        ret.acrescimos = it.acrescimos
                        ret.valorTotalDesconto = it.valorTotalDesconto
                        ret.valorTotalAcrescimo = it.valorTotalAcrescimo
                        // The response field acrescimoVenda feeds the model field acrescimosVenda.
                        ret.acrescimosVenda = it.acrescimoVenda
                        ret.descontosVenda = it.descontosVenda
                        ret.emissaoNf = it.emissaoNf
                        ret.notaFiscal = it.notaFiscal
                        ret.online = it.online

                        ret.obs = it.obs
                        // Deliveries are appended to the entregas list of the fresh Venda. A null
                        // or empty list leaves it untouched.
                        if (it.entregas != null && !it.entregas.isEmpty()) {
                            for (entrega in it.entregas) {
                                ret.entregas.add(entrega)
                            }
                        }
                    }
                }
                return@withContext ret
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext Venda()
            }
        }
    }

    /**
     * The company id comes from pref_key_EMPRESA_ATUAL_id, defaulting to "0", and the DAO looks
     * the sale up by number and company. A null result or any exception yields a default Venda().
     */
    private suspend fun getVendaOffline(numeroVenda: Int): Venda {
        return withContext(Dispatchers.Default) {
            try {
                val empresaPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplication())
                val idEmpresaAtual = empresaPreferences.getString("pref_key_EMPRESA_ATUAL_id", "0")
                var notaFiscal = VendaDao
                    .getInstance(getApplication())
                    .getVendaByCodigo(numeroVenda, idEmpresaAtual)

                if (notaFiscal == null) {
                    notaFiscal = Venda()
                }
                return@withContext notaFiscal
            } catch (e: Exception) {
                return@withContext Venda()
            }
        }
    }

    /**
     * The branch uses the status parameter, not the field. Items can therefore be loaded in a
     * different mode than the sale, and only the exact value "STATUS_ONLINE" reaches the API.
     */
    suspend fun getItensVenda(numeroVenda: Int, status: String): ArrayList<VendaItem> {
        return withContext(Dispatchers.Default) {
            if (status == "STATUS_ONLINE") {
                getItensOnline(numeroVenda)
            } else {
                getItensOffline(numeroVenda)
            }
        }
    }

    /**
     * Uses two lookups. The sale is found by number and current company to obtain its idVenda,
     * then its items are fetched by that id. Any exception in either step is swallowed and an
     * empty list is returned.
     */
    private suspend fun getItensOffline(numeroVenda: Int): ArrayList<VendaItem> {
        return withContext(Dispatchers.Default) {
            try {
                val empresaPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplication())
                val idEmpresaAtual = empresaPreferences.getString("pref_key_EMPRESA_ATUAL_id", "0")
                val nota = VendaDao
                    .getInstance(getApplication())
                    .getVendaByCodigo(numeroVenda, idEmpresaAtual)
                val idVenda = nota.idVenda
                var itensVenda: ArrayList<VendaItem> = VendaItemDao
                    .getInstance(getApplication())
                    .getVendaItemByVenda(idVenda)

                // A null list from the DAO becomes an empty list, so callers can always iterate
                // the result.
                if (itensVenda == null) {
                    itensVenda = ArrayList()
                }

                return@withContext itensVenda
            } catch (e: Exception) {
                return@withContext ArrayList<VendaItem>()
            }
        }
    }

    /**
     * Each API item becomes a VendaItem. sequencia is turned into a String, and the Produto gets
     * only descricao and codigo. produto.referencia is not set here, so description formats 2, 3
     * and 5 in addItensPedido see Produto's default for it.
     */
    private suspend fun getItensOnline(numeroVenda: Int): ArrayList<VendaItem> {
        return withContext(Dispatchers.Default) {
            val mApiClient = ApiClient(getApplication())
            val mApiService = mApiClient.getClient()
                .create(ApiInterface::class.java)
            val getItens = mApiService.getVendaItem(numeroVenda, apiKey)

            try {
                val execute = getItens.execute()
                val itensVenda = ArrayList<VendaItem>()

                // A non-successful response, a null body or an empty body all return an empty
                // list. Exceptions also do, after printing the stack trace.
                if (execute.isSuccessful) {
                    if (execute.body() != null && !execute.body()!!.isEmpty()) {
                        for (it in execute.body()!!) {
                            val itemNota = VendaItem(
                                sequencia = it.sequencia.toString(),
                                produto = Produto(
                                    descricao = it.produto,
                                    codigo = it.codigoProduto
                                ),
                                cor = Cor(
                                    descricaoCor = it.cor
                                ),
                                quant = it.quant,
                                precoUnit = it.precoUnit,
                                acrescimos = it.acrescimos,
                                descontos = it.descontos,
                                obs = it.obs,
                                situacao = SituacaoProducao(
                                    descricao = it.situacao
                                ),
                                precoTotal = it.precoTotal,
                                totalAcrescimos = it.totalAcrescimos,
                                totalDescontos = it.totalDescontos,
                                precoUnitDesconto = it.precoUnitDesconto,
                                valorTotalDesconto = it.valorTotalDesconto,
                                notaFiscal = it.notaFiscal
                            )
                            itensVenda.add(itemNota)
                        }
                    }
                }
                return@withContext itensVenda
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext ArrayList<VendaItem>()
            }
        }
    }

    /**
     * Always calls the API and ignores status. A null motorista becomes a default Motorista().
     * Null fields inside a present motorista become empty strings.
     */
    suspend fun getEntregasVenda(numeroVenda: Int): ArrayList<Entrega> {
        return withContext(Dispatchers.Default) {
            val mApiClient = ApiClient(getApplication())
            val vApiService = mApiClient.getClient()
                .create(ApiInterface::class.java)
            val getEntregas = vApiService.getVendaEntregas(numeroVenda, apiKey)

            try {
                val execute = getEntregas.execute()
                val entregas = ArrayList<Entrega>()

                if (execute.isSuccessful) {
                    if (execute.body() != null && !execute.body()!!.isEmpty()) {

                        for (it in execute.body()!!) {
                            val entrega = Entrega(
                                sequencia = it.sequencia,
                                dataEntrega = it.dataEntrega,
                                valorTotal = it.valorTotal,
                                quantTotal = it.quantTotal,
                                dataNotaFiscal = it.dataNotaFiscal,
                                notaFiscal = it.notaFiscal,
                                motorista = if (it.motorista != null) Motorista(
                                    razaoSocial = it.motorista?.razaoSocial ?: "",
                                    endereco = it.motorista?.endereco ?: "",
                                    fone1 = it.motorista?.fone1 ?: "",
                                    fone2 = it.motorista?.fone2 ?: ""
                                ) else Motorista()
                            )
                            entregas.add(entrega)
                        }
                    }
                }
                return@withContext entregas
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext ArrayList<Entrega>()
            }
        }
    }

    suspend fun gerarRelatorio(packageName: String): Uri {
        // GlobalScope.async uses Dispatchers.Default, so the file and PDF work runs off the
        // caller's thread while the caller suspends on await(). Any exception from gerarPDF
        // becomes Uri.EMPTY.
        return GlobalScope.async {
            try {
                return@async gerarPDF(packageName)
            } catch (e: Exception) {
                e.printStackTrace()
                return@async Uri.EMPTY
            }
        }.await()
    }

    /**
     * Writes to <external storage>/Android/data/<packageName>/files/pdf/VENDA.pdf. The name is
     * fixed, so each call overwrites the previous report. The header block is added before the
     * item table. The result is the FileProvider URI, or Uri.EMPTY if any step throws.
     */
    fun gerarPDF(packageName: String): Uri {
        var uri = Uri.EMPTY

        var pdfFolder = File(
            Environment
                .getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/files/pdf/"
        )
        if (!pdfFolder.exists()) {
            // mkdirs() also creates any missing parent folders in the path.
            pdfFolder.mkdirs()
            Log.i("ApiInfo", "Pdf Directory created")
        }
        val pdfFile = File(pdfFolder.toString() + "/" + "VENDA.pdf")
        try {
            val output = FileOutputStream(pdfFile)
            val document = Document()
            // The writer has to be bound to the document before open(). Content added without a
            // bound writer is not written to the stream.
            PdfWriter.getInstance(document, output)
            document.open()
            addTitlePage(document)
            addItensPedido(document)
            // close() finishes the document. Without it the file would be left incomplete.
            document.close()

            // The authority string has to match a FileProvider declared for the app. If it does
            // not, getUriForFile throws and the catch returns Uri.EMPTY.
            uri = FileProvider.getUriForFile(getApplication(), "br.com.evvania.financemobile", pdfFile)
        } catch (e: Exception) {
            e.printStackTrace()
            return uri
        }
        return uri
    }

    /**
     * Builds two sections, order details and client details. Each is a one-column gray title table
     * followed by plain text paragraphs. Everything is collected in one Paragraph and added to the
     * document with a single add().
     */
    private fun addTitlePage(document: Document) {
        var f = Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD)
        var headerTxt = Font(Font.FontFamily.HELVETICA, 10f, Font.NORMAL)

        // Sums item quantities as Double. For example, quantities 2.0 and 1.5 print as "3.5", and
        // three items of 1.0 print as "3.0".
        var qtdItens = 0.0
        for (item in itensVenda) {
            qtdItens += item.quant
        }

        var paragraph = Paragraph()
        var table = PdfPTable(1)
        var cell = PdfPCell(Phrase("Informações do pedido", f))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.verticalAlignment = Element.ALIGN_CENTER
        cell.border = Rectangle.BOX
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        cell.isUseVariableBorders = true

        table.addCell(cell)
        // PageSize.A4 is 595 points wide, so the table is locked at 525 points, leaving 35 points
        // on each side.
        table.setTotalWidth(PageSize.A4.width - 70)
        table.isLockedWidth = true
        paragraph.add(table)
        // Stays empty if formatarData throws android.net.ParseException. Other exceptions
        // propagate to gerarPDF's catch. The second argument is true only when status is exactly
        // "STATUS_OFFLINE".
        var dataEntrega = ""
        try {
            dataEntrega = venda.dataEntrega.formatarData(0, status == "STATUS_OFFLINE")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        paragraph.add(Paragraph("Número: " + venda.numero, headerTxt))
        // With a null formaPagamento, the string template prints the word "null".
        paragraph.add(Paragraph("Condição de pagamento: ${venda.formaPagamento?.descricao?.toUpperCase()}", headerTxt))
        paragraph.add(Paragraph("Previsão de entrega: " + dataEntrega, headerTxt))
        paragraph.add(Paragraph("Quantidade de itens: $qtdItens", headerTxt))
        paragraph.add(Paragraph("Valor pedido: R$: " + venda.valorTotal.formatCurrency(), headerTxt))
        paragraph.add(Paragraph("Observações: " + venda.obs, headerTxt))
        addEmptyLine(paragraph)

        //infor do cliente
        var tableCliente = PdfPTable(1)
        var cellTitleCliente = PdfPCell(Phrase("Informações do cliente", f))
        cellTitleCliente.horizontalAlignment = Element.ALIGN_LEFT
        cellTitleCliente.verticalAlignment = Element.ALIGN_TOP
        cellTitleCliente.border = Rectangle.BOX
        cellTitleCliente.borderColor = BaseColor.LIGHT_GRAY
        cellTitleCliente.backgroundColor = BaseColor.LIGHT_GRAY
        cellTitleCliente.isUseVariableBorders = true

        tableCliente.addCell(cellTitleCliente)
        tableCliente.setTotalWidth(PageSize.A4.width - 70)
        tableCliente.isLockedWidth = true
        paragraph.add(tableCliente)

        // The name is uppercased. The address line is lowercased with only its first letter
        // capitalized, for example "RUA DAS FLORES" and "CENTRO" print as "Rua das flores,
        // centro".
        paragraph.add(Paragraph(venda.cliente.razaoSocial.toUpperCase(), headerTxt))
        paragraph.add(Paragraph(venda.cliente.endereco.toLowerCase().capitalize() + ", " + venda.cliente.bairro.toLowerCase(), headerTxt))

        // The city line is printed only when cidade is set. With a UF it reads like "Recife - PE,
        // 50000-000", and without one like "Recife - 50000-000".
        if (venda.cliente.cidade != null) {
            if (venda.cliente.siglaUf != null) {
                paragraph.add(
                    Paragraph(venda.cliente.cidade?.nome?.toLowerCase()?.capitalize() + " - " + venda.cliente.siglaUf?.siglaUf +
                            ", " + venda.cliente.cep, headerTxt)
                )
            } else {
                paragraph.add(
                    Paragraph(venda.cliente.cidade?.nome?.toLowerCase()?.capitalize() + " - " +
                            venda.cliente.cep, headerTxt)
                )
            }
        }

        // Phone and email values are concatenated as they are, so a null value prints as "null".
        paragraph.add(Paragraph("Tel. Comercial: " + venda.cliente.fone1, headerTxt))
        paragraph.add(Paragraph("Tel. Celular: " + venda.cliente.fone2, headerTxt))
        paragraph.add(Paragraph("Email: " + venda.cliente.enderecoInternet, headerTxt))
        addEmptyLine(paragraph)

        document.add(paragraph)
    }

    /**
     * Builds a six-column table with relative widths 1.5, 7, 3, 1.5, 2 and 2, totalling 17, across
     * 525 points. For example, the product column gets 525 × 7 / 17 ≈ 216 points and the code
     * column about 46 points.
     */
    private fun addItensPedido(document: Document) {

        var headerTitle = Font(Font.FontFamily.HELVETICA, 10f, Font.BOLD)
        var headerTxt = Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL)

        val preferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
        // The preference is stored as a string and parsed with toInt(). A non-numeric value throws
        // NumberFormatException, which gerarPDF turns into Uri.EMPTY.
        val tipoDes = (preferences.getString("pref_key_DESCRICAO_PRODUTO", "0") ?: "0").toInt()
        // Switches the third column between item notes and color, for both the header cell and
        // every row.
        val showObs = preferences.getBoolean("pref_key_OBS_RELATORIO_VENDA", false)

        var tbpedidoItens = PdfPTable(floatArrayOf(1.5f, 7f, 3f, 1.5f, 2f, 2f))
        val cellCod = PdfPCell(Phrase("Cod.", headerTitle))
        cellCod.horizontalAlignment = Element.ALIGN_LEFT
        cellCod.border = Rectangle.BOTTOM
        cellCod.borderColor = BaseColor.LIGHT_GRAY
        cellCod.backgroundColor = BaseColor.LIGHT_GRAY
        tbpedidoItens.addCell(cellCod)

        val cellProduto = PdfPCell(Phrase("Produto", headerTitle))
        cellProduto.horizontalAlignment = Element.ALIGN_LEFT
        cellProduto.border = Rectangle.BOTTOM
        cellProduto.borderColor = BaseColor.LIGHT_GRAY
        cellProduto.backgroundColor = BaseColor.LIGHT_GRAY
        tbpedidoItens.addCell(cellProduto)

        val cellCor: PdfPCell
        cellCor = if(showObs){
            PdfPCell(Phrase("Obs", headerTitle))
        } else{
            PdfPCell(Phrase("Cor", headerTitle))
        }
        cellCor.horizontalAlignment = Element.ALIGN_LEFT
        cellCor.border = Rectangle.BOTTOM
        cellCor.borderColor = BaseColor.LIGHT_GRAY
        cellCor.backgroundColor = BaseColor.LIGHT_GRAY
        tbpedidoItens.addCell(cellCor)

        val cellQte = PdfPCell(Phrase("Qte", headerTitle))
        cellQte.horizontalAlignment = Element.ALIGN_LEFT
        cellQte.border = Rectangle.BOTTOM
        cellQte.borderColor = BaseColor.LIGHT_GRAY
        cellQte.backgroundColor = BaseColor.LIGHT_GRAY
        tbpedidoItens.addCell(cellQte)

        val cellValor = PdfPCell(Phrase("Unit", headerTitle))
        cellValor.horizontalAlignment = Element.ALIGN_LEFT
        cellValor.border = Rectangle.BOTTOM
        cellValor.borderColor = BaseColor.LIGHT_GRAY
        cellValor.backgroundColor = BaseColor.LIGHT_GRAY
        tbpedidoItens.addCell(cellValor)

        val cellTotal = PdfPCell(Phrase("Total", headerTitle))
        cellTotal.horizontalAlignment = Element.ALIGN_LEFT
        cellTotal.border = Rectangle.BOTTOM
        cellTotal.borderColor = BaseColor.LIGHT_GRAY
        cellTotal.backgroundColor = BaseColor.LIGHT_GRAY
        tbpedidoItens.addCell(cellTotal)

        tbpedidoItens.setTotalWidth(PageSize.A4.width - 70)
        tbpedidoItens.isLockedWidth = true
        // Marks the first row as a header, so iText repeats it at the top of each page the table
        // spans.
        tbpedidoItens.headerRows = 1

        for (itemPedido in itensVenda) {

            val higienizeCor: String
            // An item with an empty color name shows a fixed notice instead of a blank cell.
            if (itemPedido.cor.descricaoCor != "") {
                higienizeCor = itemPedido.cor.descricaoCor.toLowerCase().capitalize()
            } else {
                higienizeCor = "Esta cor não consta na base de dados atual"
            }

            // Uses the product code when it is positive, otherwise the item's sequence. For
            // example, codigo 0 with sequencia "3" prints "3".
            val referencia = if(itemPedido.produto.codigo > 0) itemPedido.produto.codigo.toString() else itemPedido.sequencia

            // Formato da descrição do produto conforme a preferência do usuário
            val description = when (tipoDes) {
                // Formats 1 and 3 fall back to simpler text when the color or reference is empty.
                // Any unknown number behaves like 0. The result is uppercased here but shown in
                // sentence case, for example format 3 with reference "AB12" and color "AZUL" gives
                // "AB12 - AZUL", shown as "Ab12 - azul".
                0 -> itemPedido.produto.descricao
                1 -> if (itemPedido.cor.descricaoCor != "") "${itemPedido.produto.descricao} - ${itemPedido.cor.descricaoCor}" else itemPedido.produto.descricao
                2 -> if (itemPedido.produto.referencia != "") "${itemPedido.produto.referencia} - ${itemPedido.produto.descricao}" else itemPedido.produto.descricao
                3 -> if (itemPedido.produto.referencia != "") if (itemPedido.cor.descricaoCor != "") "${itemPedido.produto.referencia} - ${itemPedido.cor.descricaoCor}" else "${itemPedido.produto.referencia} - ${itemPedido.produto.descricao}" else itemPedido.produto.descricao
                4 -> "${itemPedido.produto.codigo} - ${itemPedido.produto.descricao}"
                5 -> itemPedido.produto.referencia
                else -> itemPedido.produto.descricao
            }.toUpperCase()

            // Empty notes print as "-", so the column is never blank when showObs is on.
            val obs = if(itemPedido.obs.length > 0) itemPedido.obs else "-"

            // Every data cell is created empty, given its phrase, then styled with only a
            // light-gray bottom border. This differs from the gray-filled header cells.
            val cellCod = PdfPCell(Phrase(""))
            cellCod.phrase = Phrase(referencia, headerTxt)
            cellCod.horizontalAlignment = Element.ALIGN_LEFT
            cellCod.verticalAlignment = Element.ALIGN_CENTER
            cellCod.border = Rectangle.BOTTOM
            cellCod.setBorderColorBottom(BaseColor.LIGHT_GRAY)
            cellCod.isUseVariableBorders = true
            tbpedidoItens.addCell(cellCod)

            val cellProduto = PdfPCell(Phrase(""))
            cellProduto.phrase = Phrase(description.toLowerCase().capitalize(), headerTxt)
            cellProduto.horizontalAlignment = Element.ALIGN_LEFT
            cellProduto.verticalAlignment = Element.ALIGN_CENTER
            cellProduto.border = Rectangle.BOTTOM
            cellProduto.setBorderColorBottom(BaseColor.LIGHT_GRAY)
            cellProduto.isUseVariableBorders = true
            tbpedidoItens.addCell(cellProduto)

            val cellCor = PdfPCell(Phrase(""))
            // The content follows the same showObs choice as the header cell, so the column title
            // and values always match.
            cellCor.phrase = Phrase( if(showObs) obs.toLowerCase().capitalize() else higienizeCor.toLowerCase().capitalize(), headerTxt)
            cellCor.horizontalAlignment = Element.ALIGN_LEFT
            cellCor.verticalAlignment = Element.ALIGN_CENTER
            cellCor.border = Rectangle.BOTTOM
            cellCor.setBorderColorBottom(BaseColor.LIGHT_GRAY)
            cellCor.isUseVariableBorders = true
            tbpedidoItens.addCell(cellCor)

            val cellQtd = PdfPCell(Phrase(""))
            // The Double quantity is printed raw, so 2.0 appears as "2.0".
            cellQtd.phrase = Phrase("" + itemPedido.quant, headerTxt)
            cellQtd.horizontalAlignment = Element.ALIGN_LEFT
            cellQtd.verticalAlignment = Element.ALIGN_CENTER
            cellQtd.border = Rectangle.BOTTOM
            cellQtd.setBorderColorBottom(BaseColor.LIGHT_GRAY)
            cellQtd.isUseVariableBorders = true
            tbpedidoItens.addCell(cellQtd)

            val cellValor = PdfPCell(Phrase(""))
            cellValor.phrase = Phrase( "R$ " + itemPedido.precoUnit.formatCurrency(), headerTxt)
            cellValor.horizontalAlignment = Element.ALIGN_LEFT
            cellValor.verticalAlignment = Element.ALIGN_CENTER
            cellValor.border = Rectangle.BOTTOM
            cellValor.setBorderColorBottom(BaseColor.LIGHT_GRAY)
            cellValor.isUseVariableBorders = true
            tbpedidoItens.addCell(cellValor)

            val cellTotal = PdfPCell(Phrase(""))
            // The line total is recomputed as precoUnit × quant instead of using the item's stored
            // precoTotal, so item discounts and increments do not appear here. For example, 2.0 ×
            // 10.5 gives 21.0 before formatCurrency.
            cellTotal.phrase = Phrase("R$ " + (itemPedido.precoUnit * itemPedido.quant).formatCurrency(), headerTxt)
            cellTotal.horizontalAlignment = Element.ALIGN_LEFT
            cellTotal.verticalAlignment = Element.ALIGN_CENTER
            cellTotal.border = Rectangle.BOTTOM
            cellTotal.setBorderColorBottom(BaseColor.LIGHT_GRAY)
            cellTotal.isUseVariableBorders = true
            tbpedidoItens.addCell(cellTotal)
        }
        document.add(tbpedidoItens)
    }

    /**
     * Appends a paragraph holding a single space, used as vertical spacing after each section.
     */
    private fun addEmptyLine(paragraph: Paragraph) {
        paragraph.add(Paragraph(" "))
    }
}
