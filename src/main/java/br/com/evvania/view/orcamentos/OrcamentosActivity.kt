/*
 * Hosts the quotes list by placing OrcamentosFragment in its container on a first start.
 */
package br.com.evvania.view.orcamentos

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.evvania.R
import br.com.evvania.view.orcamentos.fragments.OrcamentosFragment

class OrcamentosActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.orcamentos_activity)
        // commitNow adds the fragment at once, only when no state was restored.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, OrcamentosFragment.newInstance())
                .commitNow()
        }
    }

}
