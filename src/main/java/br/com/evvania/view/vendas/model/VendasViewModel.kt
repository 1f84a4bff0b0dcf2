/*
 * Loads a list of sales, either from a remote API or from the local database, and builds a PDF
 * quote for one sale. The server address read from default shared preferences is used for a
 * reachability check; getVendas then picks the online request or falls back to VendaDao.
 * gerarRelatorio wraps gerarPDF, which reads the sale and its items from the DAOs and writes an
 * iText document to a fixed file. The header sections are written by addTitlePage and then the
 * item table by addItensPedido, and the file is returned as a FileProvider content URI. Most
 * suspend functions run their work in GlobalScope.async and await it, turning exceptions into
 * empty defaults.
 */
package br.com.evvania.view.vendas.model

import android.app.Application
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import br.com.evvania.api.ApiClient
import br.com.evvania.api.ApiInterface
import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.UsuarioDao
import br.com.evvania.dao.VendaDao
import br.com.evvania.dao.VendaItemDao
import br.com.evvania.kotlinext.formatCurrency
import br.com.evvania.kotlinext.isConnectedToServer
import br.com.evvania.models.database.Cidade
import br.com.evvania.models.database.CondicaoPagamento
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.models.database.Pessoa
import br.com.evvania.models.database.SituacaoProducao
import br.com.evvania.models.database.UF
import br.com.evvania.models.database.Usuario
import br.com.evvania.models.database.Venda
import br.com.evvania.models.database.VendaItem
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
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
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class VendasViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Reads "pref_key_servidor", turning a missing or null value into an empty string, and returns
     * isConnectedToServer's result for that address and 2000 unchanged.
     */
    suspend fun checkServerConnection() : Boolean = GlobalScope.async {
        val sPref = PreferenceManager.getDefaultSharedPreferences(getApplication())
        val servidor = sPref.getString("pref_key_servidor", "") ?: ""

        return@async isConnectedToServer(servidor, 2000)
    }.await()

    /**
     * Online is tried only when status is exactly "STATUS_ONLINE". The local list is the fallback
     * only when the online request fails (null); a query the server answers with no rows stays empty.
     */
    suspend fun getVendas(prefIdEmp: String?, vendedor: Int, filtro: String?, status: String?) : ArrayList<Venda> = GlobalScope.async {
        // Any other status, including null, yields null here, so the let below falls through to
        // the local list.
        when (status == "STATUS_ONLINE") {
            true -> getVendasOnline(vendedor, filtro)
            else -> null
        }.let {
            return@async it ?: getVendasOffline(prefIdEmp)
        }
    }.await()

    /**
     * A DAO exception and a null DAO result both become an empty list, so callers cannot tell a
     * failure from a company with no stored sales.
     */
    suspend fun getVendasOffline(prefIdEmp: String?) : ArrayList<Venda> = GlobalScope.async {
        return@async try {
            VendaDao.getInstance(getApplication()).getVendas(prefIdEmp) ?: arrayListOf()
        } catch (ex : Exception) { arrayListOf() }
    }.await()

    /**
     * Uses the blocking execute() inside Dispatchers.Default, so a worker thread is held until the
     * response or an exception arrives; a null filtro is sent as an empty string and vendedor as
     * its decimal text.
     */
    suspend fun getVendasOnline(vendedor: Int, filtro: String?) : ArrayList<Venda>? = withContext(Dispatchers.Default) {
        val client = ApiClient(getApplication()).getClient().create(ApiInterface::class.java)
        val requestVendasOnline = client.getVendasOnline(vendedor.toString(), filtro ?: "")

        return@withContext try {
            val response = requestVendasOnline.execute()
            val arrayVendas = arrayListOf<Venda>()

            // A non-successful response or a null body gives null, and getVendas then shows the
            // offline sales.
            if (!response.isSuccessful || response.body() == null) return@withContext null
            response.body()?.let {
                for(consulta in it) {
                    // Each returned row becomes a new Venda with freshly built nested Pessoa,
                    // Cidade, UF, SituacaoProducao and CondicaoPagamento objects; Venda fields the
                    // row does not carry keep their defaults.
                    val venda = Venda()

                    venda.numero = consulta.numero
                    venda.cliente = Pessoa()
                    venda.cliente.razaoSocial = consulta.razaoSocial
                    venda.cliente.cidade = Cidade()
                    venda.cliente.cidade?.nome = consulta.cidade
                    venda.cliente.cidade?.uf = UF()
                    venda.cliente.cidade?.uf?.siglaUf = consulta.siglaUf
                    // cliente.siglaUf is set to the same UF instance as cidade.uf, so both
                    // references show the same state code.
                    venda.cliente.siglaUf = venda.cliente.cidade?.uf
                    venda.cliente.enderecoInternet = consulta.email
                    venda.situacao = SituacaoProducao()
                    venda.situacao?.descricao = consulta.situacaoDescricao
                    venda.situacao?.codigo = consulta.situacaoCodigo
                    venda.valorTotal = consulta.valorTotal
                    venda.dataVenda = consulta.dataVenda
                    venda.formaPagamento = CondicaoPagamento()
                    venda.formaPagamento?.descricao = consulta.formaPagamento

                    arrayVendas.add(venda)
                }
            }

            return@withContext arrayVendas
        } catch (ex: Exception) {
            // Exceptions from execute() or from the mapping are printed, and the null returned
            // below also sends getVendas to the offline list.
            ex.printStackTrace()
            return@withContext null
        }
    }

    /**
     * A null prefIdEmp fails at !!, and non-numeric text fails in toInt(); both are caught and
     * give an empty ControleSistema, as does a null DAO result.
     */
    suspend fun getControleSistemas(prefIdEmp: String?) : ControleSistema = GlobalScope.async {
        return@async try {
            ControleSistemaDao.getInstance(getApplication()).getById(prefIdEmp!!.toInt()) ?: ControleSistema()
        } catch (ex : Exception) { ControleSistema() }
    }.await()

    /**
     * Same rules as getControleSistemas: a null or non-numeric prefIdEmp, a DAO exception or a
     * null result all give an empty Usuario.
     */
    suspend fun getUsuario(prefIdEmp: String?) : Usuario = GlobalScope.async {
        return@async try {
            UsuarioDao.getInstance(getApplication()).getUsuarioByIdEmp(prefIdEmp!!.toInt()) ?: Usuario()
        } catch (ex : Exception) { Usuario() }
    }.await()

    /**
     * A null packageName throws at !! and is caught here; gerarPDF also catches its own errors, so
     * Uri.EMPTY can come from either place.
     */
    suspend fun gerarRelatorio(idVenda: Int, packageName: String?): Uri = GlobalScope.async {
        try {
            return@async gerarPDF(idVenda, packageName!!)
        } catch (e: Exception) {
            e.printStackTrace()

            return@async Uri.EMPTY
        }
    }.await()

    /**
     * Runs blocking file and database work on the calling thread. The output name is always
     * ORCAMENTO.pdf in the same directory, so each report overwrites the previous one.
     */
    fun gerarPDF(idVenda: Int, packageName: String): Uri {
        val caminho = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/${packageName}/files/pdf/")
        val relatorio = File("${caminho}/ORCAMENTO.pdf")

        if (!caminho.exists()) {
            // The result of mkdirs is not checked; if the directory cannot be created, the
            // FileOutputStream below throws and the catch returns Uri.EMPTY.
            caminho.mkdirs()
            Log.i("ApiInfo", "Pdf Directory created")
        }

        var outputStream: FileOutputStream? = null
        return try {
            // If getById returns null, the !! in addTitlePage throws after the output file has
            // already been opened and truncated, and Uri.EMPTY is returned.
            val mVenda = VendaDao.getInstance(getApplication()).getById(idVenda)
            val mListVendaItem = VendaItemDao.getInstance(getApplication()).getVendaItemByVenda(idVenda)
            outputStream = FileOutputStream(relatorio)
            val document = Document()

            // The writer must be attached before open(), and content can only be added between
            // open() and close(); the title block is added before the item table, so it appears
            // first in the file.
            PdfWriter.getInstance(document, outputStream)
            document.open()
            addTitlePage(document, mVenda!!, mListVendaItem)
            addItensPedido(document, mListVendaItem)
            document.close()

            // getUriForFile throws if the authority or path is not configured for FileProvider,
            // which the catch turns into Uri.EMPTY.
            FileProvider.getUriForFile(getApplication(), "br.com.evvania.financemobile", relatorio)
        } catch (e: Exception) {
            e.printStackTrace()
            outputStream?.close()

            Uri.EMPTY
        }
    }

    /**
     * Builds one Paragraph holding both shaded section headers and their text lines, and adds it
     * to the document once at the end. A null razaoSocial, endereco or bairro throws at !!, and
     * that exception reaches gerarPDF's catch.
     */
    @Throws(DocumentException::class)
    private fun addTitlePage(document: Document, mVenda: Venda, mListVendaItem: ArrayList<VendaItem>) {
        val blueFont = Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD)
        val subFont = Font(Font.FontFamily.HELVETICA, 10f, Font.NORMAL)
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        var quantidadeItens = 0.0
        var dataEntregaConvert: String

        // Sums quant over all items; for example, items with 2 and 1.5 give 3.5, and an empty list
        // prints 0.0.
        for(item in mListVendaItem) quantidadeItens += item.quant

        try {
            // Dashes in dataEntrega are turned into slashes before parsing with dd/MM/yyyy. Only
            // ParseException is caught, and it leaves the delivery date blank in the PDF.
            val convertedFecha = simpleDateFormat.parse(mVenda.dataEntrega.replace("-", "/"))
            dataEntregaConvert = simpleDateFormat.format(convertedFecha)
        } catch (e: ParseException) {
            e.printStackTrace()
            dataEntregaConvert = ""
        }

        val paragraph = Paragraph()
        // A one-column table is used as a shaded header bar; its width is locked to the A4 width
        // of 595 points minus 70, which is 525.
        val tableInfoPedido = PdfPTable(1)
        val cellInfoPedido = PdfPCell(Phrase("Informações do pedido", blueFont))
        var condicaoPagamento: String?

        cellInfoPedido.horizontalAlignment = Element.ALIGN_LEFT
        cellInfoPedido.verticalAlignment = Element.ALIGN_CENTER
        // BOX already includes the TOP bit, so the combined value equals BOX.
        cellInfoPedido.border = Rectangle.TOP or Rectangle.BOX
        cellInfoPedido.borderColor = BaseColor.LIGHT_GRAY
        cellInfoPedido.backgroundColor = BaseColor.LIGHT_GRAY
        cellInfoPedido.isUseVariableBorders = true

        tableInfoPedido.addCell(cellInfoPedido)
        tableInfoPedido.totalWidth = PageSize.A4.width - 70
        tableInfoPedido.isLockedWidth = true
        paragraph.add(tableInfoPedido)

        paragraph.add(Paragraph("Número: ${mVenda.numero}", subFont))
        // A null formaPagamento or descricao stays null and is printed as the text "null" by the
        // string template.
        condicaoPagamento = mVenda.formaPagamento?.descricao
        condicaoPagamento = condicaoPagamento?.toUpperCase()
        paragraph.add(Paragraph("Condição de pagamento: $condicaoPagamento", subFont))
        paragraph.add(Paragraph("Previsão de entrega: $dataEntregaConvert", subFont))
        paragraph.add(Paragraph("Quantidade de itens: $quantidadeItens", subFont))
        paragraph.add(Paragraph("Valor pedido: R$: ${mVenda.valorTotal.formatCurrency()}", subFont))
        paragraph.add(Paragraph("Observações: ${mVenda.obs}", subFont))

        addEmptyLine(paragraph, 1)

        val tableInfoCliente = PdfPTable(1)
        val cellInfoCliente = PdfPCell(Phrase("Informações do cliente", blueFont))

        cellInfoCliente.horizontalAlignment = Element.ALIGN_LEFT
        cellInfoCliente.verticalAlignment = Element.ALIGN_TOP
        cellInfoCliente.border = Rectangle.TOP or Rectangle.BOX
        cellInfoCliente.borderColor = BaseColor.LIGHT_GRAY
        cellInfoCliente.backgroundColor = BaseColor.LIGHT_GRAY
        cellInfoCliente.isUseVariableBorders = true

        tableInfoCliente.addCell(cellInfoCliente)
        tableInfoCliente.totalWidth = PageSize.A4.width - 70
        tableInfoCliente.isLockedWidth = true
        paragraph.add(tableInfoCliente)

        var razaoSocial: String = mVenda.cliente.razaoSocial!!
        razaoSocial = razaoSocial.toUpperCase()
        paragraph.add(Paragraph(razaoSocial, subFont))

        paragraph.add(Paragraph(
            "${mVenda.cliente.endereco!!.toLowerCase().capitalize()}, ${mVenda.cliente.bairro!!.toLowerCase()}",
            subFont))

        // The city line is written only when cidade is set, as "City - UF, cep" or, without
        // siglaUf, "City - cep". Lowercasing and then capitalizing turns "SAO PAULO" into "Sao
        // paulo".
        if (mVenda.cliente.cidade != null) {
            val cidade: String? = mVenda.cliente.cidade?.nome?.toLowerCase()?.capitalize()

            if (mVenda.cliente.siglaUf != null) {
                paragraph.add(
                    Paragraph(
                        "${cidade} - ${mVenda.cliente.siglaUf?.siglaUf}, ${mVenda.cliente.cep}",
                        subFont
                    )
                )
            }else{
                paragraph.add(
                    Paragraph(
                        "${cidade} - ${mVenda.cliente.cep}",
                        subFont
                    )
                )
            }
        }

        // Null phone or email values are printed as "null" by the templates.
        paragraph.add(Paragraph("Tel. Comercial: ${mVenda.cliente.fone1}", subFont))
        paragraph.add(Paragraph("Tel. Celular: ${mVenda.cliente.fone2}", subFont))
        paragraph.add(Paragraph("Email: ${mVenda.cliente.enderecoInternet}", subFont))

        addEmptyLine(paragraph, 1)
        document.add(paragraph)
    }

    @Throws(DocumentException::class)
    private fun addItensPedido(document: Document, itensVenda: ArrayList<VendaItem>) {
        val blueFont = Font(Font.FontFamily.HELVETICA, 10f, Font.BOLD)
        val subFont = Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL)
        val sPref = PreferenceManager.getDefaultSharedPreferences(getApplication())
        val pref = (sPref.getString("pref_key_DESCRICAO_PRODUTO", "0") ?: "0").toInt()
        val obs = sPref.getBoolean("pref_key_OBS_RELATORIO_VENDA", false)

        var table = PdfPTable(floatArrayOf(1.5f, 7f, 3f, 1.5f, 2f, 2f))
        var cell = PdfPCell(Phrase("Cod.", blueFont))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.border = Rectangle.BOTTOM
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        table.addCell(cell)

        cell = PdfPCell(Phrase("Produto", blueFont))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.border = Rectangle.BOTTOM
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        table.addCell(cell)

        // The header label and the body cell of the third column are both chosen by obs, so they
        // stay matched.
        cell = when (obs) {
            true -> PdfPCell(Phrase("Obs", blueFont))
            else -> PdfPCell(Phrase("Cor", blueFont))
        }

        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.border = Rectangle.BOTTOM
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        table.addCell(cell)

        cell = PdfPCell(Phrase("Qte", blueFont))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.border = Rectangle.BOTTOM
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        table.addCell(cell)

        cell = PdfPCell(Phrase("Unit", blueFont))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.border = Rectangle.BOTTOM
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        table.addCell(cell)

        cell = PdfPCell(Phrase("Total", blueFont))
        cell.horizontalAlignment = Element.ALIGN_LEFT
        cell.border = Rectangle.BOTTOM
        cell.borderColor = BaseColor.LIGHT_GRAY
        cell.backgroundColor = BaseColor.LIGHT_GRAY
        table.addCell(cell)

        table.totalWidth = PageSize.A4.width - 70
        table.isLockedWidth = true
        // The first row is marked as a header, so it repeats at the top of each page the table
        // spans.
        table.headerRows = 1

        for (venda in itensVenda) {
            // An empty descricaoCor prints a fixed notice instead; a null descricaoCor differs
            // from "" and so reaches the !!, which throws.
            var corDescricao: String = if (venda.cor
                    .descricaoCor != ""
            )
                venda.cor.descricaoCor!!.toLowerCase()
                    .capitalize()
            else
                "Esta cor não consta na base de dados atual"

            val descricaoMaiuscula: String
            val obsMaiuscula: String
            val codigoProduto: String

            // A product code of zero or below is shown as "-".
            codigoProduto = if (venda.produto.codigo > 0)
                venda.produto.codigo.toString()
            else
                "-"

            // 0 uses the description; 1 uses description - color; 2 uses reference - description;
            // 3 uses reference - color, or reference - description when there is no color; 4 uses
            // code - description; 5 uses the reference alone; any other value uses the
            // description. Cases 1 to 3 fall back to the description alone when the color or
            // reference they need is empty.
            when (pref) {
                0 -> descricaoMaiuscula = venda.produto.descricao!!.toUpperCase()
                1 -> descricaoMaiuscula = if (venda.cor
                        .descricaoCor != ""
                )
                    venda.produto.descricao?.toUpperCase() + " - " + venda.cor
                        .descricaoCor!!.toUpperCase()
                else
                    venda.produto.descricao!!.toUpperCase()
                2 -> descricaoMaiuscula = if (venda.produto
                        .referencia != ""
                )
                    venda.produto.referencia?.toUpperCase() + " - " + venda.produto.descricao?.toUpperCase()
                else
                    venda.produto.descricao!!.toUpperCase()
                3 -> if (venda.produto.referencia != "") {
                    descricaoMaiuscula = if (venda.cor.descricaoCor != "")
                        venda.produto.referencia?.toUpperCase() + " - " +
                                venda.cor.descricaoCor!!.toUpperCase()
                    else
                        venda.produto.referencia?.toUpperCase() + " - " +
                                venda.produto.descricao?.toUpperCase()
                } else
                    descricaoMaiuscula = venda.produto.descricao!!.toUpperCase()
                4 -> descricaoMaiuscula = venda.produto.codigo
                    .toString() + " - " + venda.produto.descricao?.toUpperCase()
                5 -> descricaoMaiuscula = venda.produto.referencia!!.toUpperCase()
                else -> descricaoMaiuscula = venda.produto.descricao!!.toUpperCase()
            }

            // An empty observation is shown as "-".
            obsMaiuscula = if (venda.obs.length > 0)
                venda.obs
            else
                "-"

            //CÓDIGO
            cell = PdfPCell(Phrase(""))
            cell.phrase = Phrase(codigoProduto, subFont)
            cell.horizontalAlignment = Element.ALIGN_LEFT
            cell.verticalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.BOTTOM
            cell.borderColorBottom = BaseColor.LIGHT_GRAY
            cell.isUseVariableBorders = true
            table.addCell(cell)

            // The uppercased text is lowercased and capitalized here, so only its first character
            // stays capital; with pref 2, reference "ab" and description "Camisa", "AB - CAMISA"
            // becomes "Ab - camisa".
            cell = PdfPCell(Phrase(""))
            cell.phrase = Phrase(
                descricaoMaiuscula.toLowerCase().capitalize(),
                subFont
            )

            cell.horizontalAlignment = Element.ALIGN_LEFT
            cell.verticalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.BOTTOM
            cell.borderColorBottom = BaseColor.LIGHT_GRAY
            cell.isUseVariableBorders = true
            table.addCell(cell)

            cell = PdfPCell(Phrase(""))
            if (obs){
                cell.phrase = Phrase(
                        obsMaiuscula.toLowerCase().capitalize(),
                        subFont
                )
            }else{
                cell.phrase = Phrase(corDescricao.toLowerCase().capitalize(), subFont)
            }

            cell.horizontalAlignment = Element.ALIGN_LEFT
            cell.verticalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.BOTTOM
            cell.borderColorBottom = BaseColor.LIGHT_GRAY
            cell.isUseVariableBorders = true
            table.addCell(cell)

            //QUANTIDADE
            cell = PdfPCell(Phrase(""))
            cell.phrase = Phrase("" + venda.quant, subFont)
            cell.horizontalAlignment = Element.ALIGN_LEFT
            cell.verticalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.BOTTOM
            cell.borderColorBottom = BaseColor.LIGHT_GRAY
            cell.isUseVariableBorders = true
            table.addCell(cell)

            cell = PdfPCell(Phrase(""))
            cell.phrase = Phrase("R$ " + venda.precoUnit.formatCurrency(), subFont)
            cell.horizontalAlignment = Element.ALIGN_LEFT
            cell.verticalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.BOTTOM
            cell.borderColorBottom = BaseColor.LIGHT_GRAY
            cell.isUseVariableBorders = true
            table.addCell(cell)

            // The line total is computed here as precoUnit times quant, not read from the item;
            // for example, 12.5 by 3 gives 37.5 before formatting.
            cell = PdfPCell(Phrase(""))
            cell.phrase = Phrase(
                "R$ " + (venda.precoUnit * venda.quant).formatCurrency(),
                    subFont
            )
            cell.horizontalAlignment = Element.ALIGN_LEFT
            cell.verticalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.BOTTOM
            cell.borderColorBottom = BaseColor.LIGHT_GRAY
            cell.isUseVariableBorders = true
            table.addCell(cell)
        }

        // The table is added after all rows are built; an empty item list still produces the
        // header row.
        document.add(table)
    }

    /**
     * Appends number paragraphs holding a single space each; zero or a negative number adds
     * nothing.
     */
    private fun addEmptyLine(paragraph: Paragraph, number: Int) {
        for (i in 0 until number) {
            paragraph.add(Paragraph(" "))
        }
    }
}
