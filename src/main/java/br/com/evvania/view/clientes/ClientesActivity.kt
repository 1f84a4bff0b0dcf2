/*
 * Hosts ClientesFragment in R.id.container and tells it which screen opened it. The ORIGIN intent
 * extra chooses the action bar style and is passed on unchanged as the fragment's ORIGIN argument.
 */
package br.com.evvania.view.clientes

import android.os.Bundle
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AppCompatActivity
import br.com.evvania.R
import br.com.evvania.view.clientes.fragments.ClientesFragment

class ClientesActivity : AppCompatActivity() {

	companion object {
    private val ACT_MAIN = "ACT_MAIN"
    private val ACT_VENDA = "ACT_VENDA"
    private val ORIGIN = "ORIGIN"
  }

  /**
   * Stays ACT_MAIN when the intent has no extras or no ORIGIN string.
   */
  private var tagOrigin = ACT_MAIN

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.clientes_activity)

    if (intent.extras != null) {
      tagOrigin = intent?.extras?.getString(ORIGIN) ?: ACT_MAIN
    }

    // Opened from ACT_VENDA, the screen acts as a client picker with a flat action bar and an up
    // arrow.
    if(tagOrigin == ACT_VENDA) {
      supportActionBar?.title = "Selecione o cliente"
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp))
      supportActionBar?.elevation = 0f
      supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))
    }

		// After recreation the fragment manager restores the fragment itself, so it is added only
		// on first creation.
		if (savedInstanceState == null) {
      val dados = Bundle().apply {
        putString(ORIGIN, tagOrigin)
      }

      val fragment = ClientesFragment.newInstance().apply {
        arguments = dados
      }

      supportFragmentManager.beginTransaction()
					.replace(R.id.container, fragment)
					.commitNow()
		}
	}
}
