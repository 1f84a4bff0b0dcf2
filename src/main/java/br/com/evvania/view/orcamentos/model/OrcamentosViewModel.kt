/*
 * Builds and manages quotes (orcamentos) for a company id: it loads them, loads the pending
 * temporary sale, deletes a quote and renders a single quote as a PDF. The suspend methods run
 * their DAO work through GlobalScope.async, then await it, so callers suspend until the result is
 * ready. Failures are turned into fallback values (an empty list, a new VendaTemp, false,
 * Uri.EMPTY) instead of being thrown. The PDF path runs gerarRelatorio, then gerarPDF, then
 * addTitlePage and addItensPedido, writing to one shared file that is overwritten on each call.
 */
package br.com.evvania.view.orcamentos.model

import android.app.Application
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel

import br.com.evvania.dao.VendaDao
import br.com.evvania.dao.VendaItemDao
import br.com.evvania.dao.VendaTempDao
import br.com.evvania.kotlinext.formatCurrency
import br.com.evvania.models.database.Venda
import br.com.evvania.models.database.VendaItem
import br.com.evvania.models.database.VendaTemp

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
import java.text.ParseException
import java.text.SimpleDateFormat

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class OrcamentosViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Cached result of the last getOrcamentos call; it is replaced on every call and reset to an
     * empty list when the DAO returns null or throws.
     */
    var orcamentos: ArrayList<Venda> = arrayListOf()

    /**
     * GlobalScope.async with no dispatcher runs on Dispatchers.Default, so the DAO query stays off
     * the caller's thread while the caller suspends on await.
     */
    suspend fun getOrcamentos(prefIdEmp: String): ArrayList<Venda> =
        GlobalScope.async {
            try {
                orcamentos = VendaDao.getInstance(getApplication())
                    .getOrcamentos(prefIdEmp) ?: arrayListOf()
                orcamentos
            } catch (e: Exception) {
                // Any exception, including one from getInstance, clears the cached list so callers
                // never see stale quotes after a failed reload.
                orcamentos = arrayListOf()
                orcamentos
            }
        }.await()

    /**
     * Never returns null: a missing row and any exception both yield a freshly constructed
     * VendaTemp.
     */
    suspend fun getVendaTemp(prefIdEmp: String): VendaTemp =
        GlobalScope.async {
            try {
                var mVendaTemp = VendaTempDao.getInstance(getApplication()).getVendaTemp(prefIdEmp)
                if (mVendaTemp == null) {
                    mVendaTemp = VendaTemp()
                }
                mVendaTemp
            } catch (e: Exception) {
                VendaTemp()
            }
        }.await()

    /**
     * Returns true whenever deleteById returns without throwing, so deleting an id with no
     * matching row still reports success.
     */
    suspend fun excluirOrcamento(idVenda: Int): Boolean =
        GlobalScope.async {
            try {
                VendaDao.getInstance(getApplication()).deleteById(idVenda)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }.await()

    /**
     * Second safety net around gerarPDF, which already catches its own errors; this one covers
     * anything thrown outside its try block, such as creating the folder.
     */
    suspend fun gerarRelatorio(idVenda: Int, packageName: String): Uri =
        GlobalScope.async {
            try {
                gerarPDF(idVenda, packageName)
            } catch (e: Exception) {
                e.printStackTrace()
                Uri.EMPTY
            }
        }.await()

    /**
     * Writes the quote to a fixed file under the app's external files folder and returns a
     * FileProvider content Uri for it, or Uri.EMPTY when any step inside the try fails.
     */
    fun gerarPDF(idVenda: Int, packageName: String): Uri {
        val pdfRepsitory = (Environment.getExternalStorageDirectory().toString() +
                "/Android/data/$packageName/files/pdf/")

        val pdfFolder = File(pdfRepsitory)
        // mkdirs creates every missing parent; its result is not checked, so a failed creation
        // only surfaces later when FileOutputStream throws.
        if (!pdfFolder.exists()) {
            pdfFolder.mkdirs()
            Log.i("ApiInfo", "Pdf Directory created")
        }

        // The file name is constant, so each report overwrites the previous one.
        val newFile = File("$pdfFolder/ORCAMENTO.pdf")
        val uri: Uri
        var output: FileOutputStream? = null
        try {
            // Both records are loaded before the stream is opened, so a failed lookup leaves the
            // existing file untouched.
            val mVenda = VendaDao.getInstance(getApplication()).getById(idVenda)
            val mListVendaItem = VendaItemDao.getInstance(getApplication()).getVendaItemByVenda(idVenda)

            output = FileOutputStream(newFile)
            val document = Document()

            // The writer must be attached before document.open(), and content can only be added
            // between open() and close().
            PdfWriter.getInstance(document, output)
            document.open()

            // Order matters: the header block is added first so the items table follows it in the
            // document flow.
            addTitlePage(document, mVenda, mListVendaItem)
            addItensPedido(document, mListVendaItem)


            document.close()
            // The authority string must match a FileProvider declared in the manifest whose paths
            // cover this folder; otherwise getUriForFile throws and Uri.EMPTY is returned.
            uri = FileProvider.getUriForFile(
                getApplication(), "br.com.evvania.financemobile",
                newFile
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // Only the failure path closes the stream here; on success the stream is left to the
            // writer, which document.close() finishes.
            output?.close()
            return Uri.EMPTY
        }

        return uri
    }

    @Suppress("DEPRECATION")
    private fun addTitlePage(document: Document, mVenda: Venda, mListVendaItem: ArrayList<VendaItem>) {
        val mFonteCabecalho = Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD)
        val mFonteLinha = Font(Font.FontFamily.HELVETICA, 10f, Font.NORMAL)

        // Sums quantities as Double, so items of 2.0 and 3.5 print "Quantidade de itens: 5.5".
        var mQuantItens = 0.0
        for (item in mListVendaItem){
            mQuantItens += item.quant
        }
        var mPrevisaoEntrega = ""

        try {
            val mFormatData: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            // Dashes are turned into slashes so a dash-separated day-month-year value parses with
            // the dd/MM/yyyy pattern; on ParseException the forecast stays an empty string and the
            // line prints without a date.
            val mDataFormatada = mFormatData.parse(mVenda.dataEntrega.replace("-","/"))
            mPrevisaoEntrega = mFormatData.format(mDataFormatada)
        }catch (e: ParseException){
            e.printStackTrace()
        }

        val pdfCabecalho = Paragraph()
        val pdfTemplateCabecalho = PdfPTable(1)
        val pdfCellCabecalho = PdfPCell(Phrase("Informações do pedido", mFonteCabecalho))
        pdfCellCabecalho.horizontalAlignment = Element.ALIGN_LEFT
        pdfCellCabecalho.verticalAlignment = Element.ALIGN_CENTER
        pdfCellCabecalho.border = Rectangle.BOX
        pdfCellCabecalho.borderColor = BaseColor.LIGHT_GRAY
        pdfCellCabecalho.backgroundColor = BaseColor.LIGHT_GRAY
        pdfCellCabecalho.setUseVariableBorders(true)

        pdfTemplateCabecalho.addCell(pdfCellCabecalho)
        // A4 is 595 points wide, so tables are locked at 525 points, leaving 35 points on each
        // side.
        pdfTemplateCabecalho.totalWidth = (PageSize.A4.width - 70)
        pdfTemplateCabecalho.isLockedWidth = true

        pdfCabecalho.add(pdfTemplateCabecalho)
        pdfCabecalho.add(Paragraph("Condição de pagamento: "+mVenda.formaPagamento?.descricao?.toUpperCase(),mFonteLinha))
        pdfCabecalho.add(Paragraph("Previsão de entrega: $mPrevisaoEntrega", mFonteLinha))
        pdfCabecalho.add(Paragraph("Quantidade de itens: $mQuantItens", mFonteLinha))
        pdfCabecalho.add(Paragraph("Valor pedido: R$: "+mVenda.valorTotal.formatCurrency(), mFonteLinha))
        pdfCabecalho.add(Paragraph("Observações: "+mVenda.obs, mFonteLinha))
        // Adds one blank spacer paragraph before the customer block.
        addEmptyLine(pdfCabecalho, 1)

        val pdfTemplateCliente = PdfPTable(1)
        val pdfCelCliente = PdfPCell(Phrase("Informações do cliente", mFonteCabecalho))
        pdfCelCliente.horizontalAlignment = Element.ALIGN_LEFT
        pdfCelCliente.verticalAlignment = Element.ALIGN_TOP
        pdfCelCliente.border = Rectangle.BOX
        pdfCelCliente.borderColor = BaseColor.LIGHT_GRAY
        pdfCelCliente.backgroundColor = BaseColor.LIGHT_GRAY
        pdfCelCliente.setUseVariableBorders(true)

        pdfTemplateCliente.addCell(pdfCelCliente)
        pdfTemplateCliente.totalWidth = (PageSize.A4.width - 70)
        pdfTemplateCliente.isLockedWidth = true
        pdfCabecalho.add(pdfTemplateCliente)
        pdfCabecalho.add(Paragraph(mVenda.cliente.razaoSocial.toUpperCase(),mFonteLinha))
        // Lowercasing, then capitalize, keeps only the first letter of the street upper case,
        // while the neighbourhood stays fully lower case.
        pdfCabecalho.add(Paragraph(mVenda.cliente.endereco.toLowerCase().capitalize()+", "+mVenda.cliente.bairro.toLowerCase(), mFonteLinha))

        // The city and state use safe calls; a null part turns into the text "null" inside the
        // concatenated line rather than throwing.
        pdfCabecalho.add(Paragraph(mVenda.cliente.cidade?.nome?.toLowerCase()?.capitalize()+" - "+mVenda.cliente.siglaUf?.siglaUf+", "+mVenda.cliente.cep, mFonteLinha))
        pdfCabecalho.add(Paragraph("Tel. Comercial: "+mVenda.cliente.fone1, mFonteLinha))
        pdfCabecalho.add(Paragraph("Tel. Celular: "+mVenda.cliente.fone2, mFonteLinha))
        pdfCabecalho.add(Paragraph("Email: "+mVenda.cliente.enderecoInternet, mFonteLinha))
        addEmptyLine(pdfCabecalho, 1)
        // Nothing reaches the document until this single add, so an exception earlier in the
        // method leaves the page without a header.
        document.add(pdfCabecalho)
    }

    /**
     * Renders the items as a six-column table: header row first, then six cells per item, in the
     * same column order as the header.
     */
    private fun addItensPedido(document: Document, itensVenda: ArrayList<VendaItem>) {
        val mFonteItensPedidoCabecalho = Font(Font.FontFamily.HELVETICA, 10f, Font.BOLD)
        val mFonteItensPedido = Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL)
        val prefs = PreferenceManager.getDefaultSharedPreferences(getApplication())
        // Stored as a string preference; a non-numeric value makes parseInt throw, which
        // propagates to gerarPDF and yields Uri.EMPTY.
        val prefDescrProd = Integer.parseInt(prefs.getString("pref_key_DESCRICAO_PRODUTO", "0") ?: "0")
        val prefObsPDF = prefs.getBoolean("pref_key_OBS_RELATORIO_VENDA",false)

        // Relative widths summing to 17; with the 525-point locked width the product column gets
        // 7/17, about 216 points.
        val pdfTable= PdfPTable(floatArrayOf(1.5f,7f,3f,1.5f,2f,2f))

        val pdfCellCodigo = PdfPCell(Phrase("Cod.", mFonteItensPedidoCabecalho))
        pdfCellCodigo.horizontalAlignment = Element.ALIGN_LEFT
        pdfCellCodigo.border = Rectangle.BOTTOM
        pdfCellCodigo.borderColor = BaseColor.LIGHT_GRAY
        pdfCellCodigo.backgroundColor = BaseColor.LIGHT_GRAY
        pdfTable.addCell(pdfCellCodigo)

        val pdfCellProduto = PdfPCell(Phrase("Produto", mFonteItensPedidoCabecalho))
        pdfCellProduto.horizontalAlignment = Element.ALIGN_LEFT
        pdfCellProduto.border = Rectangle.BOTTOM
        pdfCellProduto.borderColor = BaseColor.LIGHT_GRAY
        pdfCellProduto.backgroundColor = BaseColor.LIGHT_GRAY
        pdfTable.addCell(pdfCellProduto)

        // The third column shows either per-item observations or the colour, and the same flag
        // picks the item text below so header and data agree.
        val pdfCellCor = if(prefObsPDF){
            PdfPCell(Phrase("Obs", mFonteItensPedidoCabecalho))
        }else {
            PdfPCell(Phrase("Cor", mFonteItensPedidoCabecalho))
        }
        pdfCellCor.horizontalAlignment = Element.ALIGN_LEFT
        pdfCellCor.border = Rectangle.BOTTOM
        pdfCellCor.borderColor = BaseColor.LIGHT_GRAY
        pdfCellCor.backgroundColor = BaseColor.LIGHT_GRAY
        pdfTable.addCell(pdfCellCor)

        val pdfCellQuantidade = PdfPCell(Phrase("Qte", mFonteItensPedidoCabecalho))
        pdfCellQuantidade.horizontalAlignment = Element.ALIGN_LEFT
        pdfCellQuantidade.border = Rectangle.BOTTOM
        pdfCellQuantidade.borderColor = BaseColor.LIGHT_GRAY
        pdfCellQuantidade.backgroundColor = BaseColor.LIGHT_GRAY
        pdfTable.addCell(pdfCellQuantidade)

        val pdfCellUnit = PdfPCell(Phrase("Unit", mFonteItensPedidoCabecalho))
        pdfCellUnit.horizontalAlignment = Element.ALIGN_LEFT
        pdfCellUnit.border = Rectangle.BOTTOM
        pdfCellUnit.borderColor = BaseColor.LIGHT_GRAY
        pdfCellUnit.backgroundColor = BaseColor.LIGHT_GRAY
        pdfTable.addCell(pdfCellUnit)

        val pdfCellTotal = PdfPCell(Phrase("Total", mFonteItensPedidoCabecalho))
        pdfCellTotal.horizontalAlignment = Element.ALIGN_LEFT
        pdfCellTotal.border = Rectangle.BOTTOM
        pdfCellTotal.borderColor = BaseColor.LIGHT_GRAY
        pdfCellTotal.backgroundColor = BaseColor.LIGHT_GRAY
        pdfTable.addCell(pdfCellTotal)

        pdfTable.totalWidth = (PageSize.A4.width - 70)
        pdfTable.isLockedWidth = true
        // Marks the first row as a header, which iText repeats at the top of each page the table
        // spans.
        pdfTable.headerRows = 1
        for (item in itensVenda){
            val mStrProdutoCodigo: String
            val pdfCellValue: String
            // An empty colour description is replaced by a fixed notice, which appears only when
            // the colour column is shown.
            val cor =  if(item.cor.descricaoCor != ""){
                item.cor.descricaoCor.toLowerCase().capitalize()
            } else {
                "Esta cor não consta na base de dados atual"
            }

            // Zero or negative codes print as "-".
            mStrProdutoCodigo = if (item.produto.codigo > 0){
                item.produto.codigo.toString()
            } else {
                "-"
            }

            // Chooses the product label from the preference: 0 description, 1 description plus
            // colour, 2 reference plus description, 3 reference plus colour (or description), 4
            // code plus description, 5 reference only, any other value description.
            pdfCellValue = when(prefDescrProd) {
                0 -> item.produto.descricao.toUpperCase()
                1 -> {
                    if (item.cor.descricaoCor != ""){
                        (item.produto.descricao+" - "+item.cor.descricaoCor).toUpperCase()
                    } else {
                        item.produto.descricao.toUpperCase()
                    }
                }
                2 -> {
                    // For mode 2, referencia "ab12" and descricao "camisa" give "AB12 - CAMISA",
                    // shown as "Ab12 - camisa" after the cell rewrites the case.
                    if (item.produto.referencia != "") {
                        (item.produto.referencia+" - "+item.produto.descricao)
                    } else {
                        item.produto.descricao
                    }.toUpperCase()
                }
                3 ->  {
                    if (item.produto.referencia != "") {
                        if (item.cor.descricaoCor != ""){
                            (item.produto.referencia+" - "+item.cor.descricaoCor)
                        } else {
                            (item.produto.referencia+" - "+item.produto.descricao)
                        }
                    } else {
                        item.produto.descricao
                    }.toUpperCase()
                }
                4 -> (item.produto.codigo.toString()+" - "+item.produto.descricao).toUpperCase()
                5 -> item.produto.referencia.toUpperCase()
                else -> item.produto.descricao.toUpperCase()
            }

            val pdfCellCodigoItem = PdfPCell(Phrase(""))
            pdfCellCodigoItem.phrase = Phrase(mStrProdutoCodigo, mFonteItensPedido)
            pdfCellCodigoItem.horizontalAlignment = Element.ALIGN_LEFT
            pdfCellCodigoItem.verticalAlignment = Element.ALIGN_CENTER
            pdfCellCodigoItem.border = Rectangle.BOTTOM
            pdfCellCodigoItem.borderColorBottom = BaseColor.LIGHT_GRAY
            pdfCellCodigoItem.setUseVariableBorders(true)
            pdfTable.addCell(pdfCellCodigoItem)

            val pdfCellProdItem = PdfPCell(Phrase(""))
            // Lowercase plus capitalize overrides the upper casing from the when block, so only
            // the first character ends up capitalized.
            pdfCellProdItem.phrase = Phrase(pdfCellValue.toLowerCase().capitalize(), mFonteItensPedido)
            pdfCellProdItem.horizontalAlignment = Element.ALIGN_LEFT
            pdfCellProdItem.verticalAlignment = Element.ALIGN_CENTER
            pdfCellProdItem.border = Rectangle.BOTTOM
            pdfCellProdItem.borderColorBottom = BaseColor.LIGHT_GRAY
            pdfCellProdItem.setUseVariableBorders(true)
            pdfTable.addCell(pdfCellProdItem)

            val pdfCellCorItem = PdfPCell(Phrase(""))

            if (prefObsPDF){
                // Empty observations print as "-".
                pdfCellCorItem.phrase = Phrase(if (item.obs.isNotEmpty()) item.obs.toLowerCase().capitalize() else "-", mFonteItensPedido)
            } else {
                pdfCellCorItem.phrase = Phrase(cor.toLowerCase().capitalize(), mFonteItensPedido)
            }


            pdfCellCorItem.horizontalAlignment = Element.ALIGN_LEFT
            pdfCellCorItem.verticalAlignment = Element.ALIGN_CENTER
            pdfCellCorItem.border = Rectangle.BOTTOM
            pdfCellCorItem.borderColorBottom = BaseColor.LIGHT_GRAY
            pdfCellCorItem.setUseVariableBorders(true)
            pdfTable.addCell(pdfCellCorItem)

            val pdfCellQuantidadeItem = PdfPCell(Phrase(""))
            pdfCellQuantidadeItem.phrase = Phrase("${item.quant}", mFonteItensPedido)
            pdfCellQuantidadeItem.horizontalAlignment = Element.ALIGN_LEFT
            pdfCellQuantidadeItem.verticalAlignment = Element.ALIGN_CENTER
            pdfCellQuantidadeItem.border = Rectangle.BOTTOM
            pdfCellQuantidadeItem.borderColorBottom = BaseColor.LIGHT_GRAY
            pdfCellQuantidadeItem.setUseVariableBorders(true)
            pdfTable.addCell(pdfCellQuantidadeItem)

            val pdfCellPrecoItem = PdfPCell(Phrase(""))
            pdfCellPrecoItem.phrase = Phrase("R$ "+item.precoUnit.formatCurrency(), mFonteItensPedido)
            pdfCellPrecoItem.horizontalAlignment = Element.ALIGN_LEFT
            pdfCellPrecoItem.verticalAlignment = Element.ALIGN_CENTER
            pdfCellPrecoItem.border = Rectangle.BOTTOM
            pdfCellPrecoItem.borderColorBottom = BaseColor.LIGHT_GRAY
            pdfCellPrecoItem.setUseVariableBorders(true)
            pdfTable.addCell(pdfCellPrecoItem)

            val pdfCellTotalItem = PdfPCell(Phrase(""))
            // Line total is computed here rather than read from storage: precoUnit 12.5 times
            // quant 3.0 gives 37.5 before currency formatting.
            pdfCellTotalItem.phrase = Phrase("R$ "+(item.precoUnit * item.quant).formatCurrency(), mFonteItensPedido)
            pdfCellTotalItem.horizontalAlignment = Element.ALIGN_LEFT
            pdfCellTotalItem.verticalAlignment = Element.ALIGN_CENTER
            pdfCellTotalItem.border = Rectangle.BOTTOM
            pdfCellTotalItem.borderColorBottom = BaseColor.LIGHT_GRAY
            pdfCellTotalItem.setUseVariableBorders(true)
            pdfTable.addCell(pdfCellTotalItem)
        }

        // The whole table is added at once, after every row has been built.
        document.add(pdfTable)
    }

    /**
     * Appends `number` single-space paragraphs as vertical spacing; zero or a negative count adds
     * nothing.
     */
    private fun addEmptyLine(paragraph: Paragraph, number: Int) {
        for (i in 0 until number) {
            paragraph.add(Paragraph(" "))
        }
    }
}
