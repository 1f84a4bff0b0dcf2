/*
 * Runs the product list screen. onCreate reads the origin tag, sequence, price table, payment
 * condition id and cash flag from the launching intent. It restyles the action bar only for the
 * ACT_ORCAMENTO origin, then passes the same values to a ProdutosFragment as its arguments. The
 * fields only carry values from the intent to the fragment.
 */
package br.com.evvania.view.produtos

import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import br.com.evvania.R
import br.com.evvania.view.produtos.fragments.ProdutosFragment

class ProdutosActivity : AppCompatActivity() {
    companion object {
        /**
         * The same key strings are used both to read the intent extras and to write the fragment
         * arguments.
         */
        private const val ORIGIN: String = "ORIGIN"
        private const val SEQUENCIA: String = "SEQUENCIA"
        private const val TABELA_PRECO: String = "TABELA_PRECO"
        private const val ID_CONDICAO_PAGAMENTO: String = "ID_CONDICAO_PAGAMENTO"
        private const val CONDICAO_A_VISTA: String = "CONDICAO_A_VISTA"

        private const val ACT_ORCAMENTO: String = "ACT_ORCAMENTO"
        private const val ACT_MAIN: String = "ACT_MAIN"
    }

    /**
     * These defaults apply when the intent has no extras, and ACT_MAIN leaves the action bar
     * unstyled.
     */
    private var tagOrigin: String = ACT_MAIN
    private var sequencia: Int = 0
    private var idTabelaPreco: Int = 0
    private var idCondicaoPagamento: Int = 0
    private var condicaoAVista: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.produtos_activity)

        if (intent.extras != null) {
            // A missing ORIGIN key makes getString return null, so the value falls back to
            // ACT_MAIN. Missing int or boolean keys already come back as 0 or false from the
            // Bundle itself.
            tagOrigin = intent?.getExtras()?.getString(ORIGIN) ?: ACT_MAIN
            sequencia = intent?.getExtras()?.getInt(SEQUENCIA) ?: 0
            idTabelaPreco = intent?.getExtras()?.getInt(TABELA_PRECO) ?: 0
            idCondicaoPagamento = intent?.getExtras()?.getInt(ID_CONDICAO_PAGAMENTO) ?: 0
            condicaoAVista = intent?.getExtras()?.getBoolean(CONDICAO_A_VISTA) ?: false
        }

        if (tagOrigin == ACT_ORCAMENTO) {
            supportActionBar?.title = "Selecione o produto"
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp))
            supportActionBar?.elevation = 0f
            supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))
        }

        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, so adding one here would stack a duplicate.
        if (savedInstanceState == null) {
            val arguments = Bundle()
            arguments.putString(ORIGIN, tagOrigin)
            arguments.putInt(SEQUENCIA, sequencia)
            arguments.putInt(TABELA_PRECO, idTabelaPreco)
            arguments.putInt(ID_CONDICAO_PAGAMENTO, idCondicaoPagamento)
            arguments.putBoolean(CONDICAO_A_VISTA, condicaoAVista)

            val fragment: Fragment = ProdutosFragment.newInstance()
            fragment.arguments = arguments

            // commitNow runs the replace synchronously, so the fragment is attached before
            // onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow()
        }
    }
}
