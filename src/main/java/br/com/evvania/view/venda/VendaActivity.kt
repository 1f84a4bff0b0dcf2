/*
 * Hosts VendaFragment for one sale and copies the sale number and status from the launching intent
 * into the fragment's arguments. It also sets up the toolbar with a back arrow and plays a
 * slide-back animation when the activity finishes.
 */
package br.com.evvania.view.venda

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.evvania.R
import br.com.evvania.view.venda.fragments.VendaFragment

class VendaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.venda_activity)

        var numeroVenda = 0
        // With no extras the status becomes "STATUS_PARAM". With extras but no STATUS_PARAM string
        // it becomes "STATUS_OFFLINE". numeroVenda stays 0 when NUMERO_VENDA is absent, since
        // getInt defaults to 0.
        val statusVenda = if (intent.extras != null) {
            if (intent != null && intent.extras != null) {
                numeroVenda = intent.extras!!.getInt("NUMERO_VENDA")
            }
            if (intent != null && intent.extras != null) {
                intent.extras!!.getString("STATUS_PARAM") ?: "STATUS_OFFLINE"
            } else {
                "STATUS_OFFLINE"
            }
        } else {
            "STATUS_PARAM"
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        supportActionBar?.elevation = 0f

        // Only on first creation: after a recreation the FragmentManager restores the existing
        // fragment, so adding another here would duplicate it. commitNow applies the replace
        // synchronously.
        if (savedInstanceState == null) {
            val bundle = Bundle()
            bundle.putInt("NUMERO_VENDA", numeroVenda)
            bundle.putString("STATUS_PARAM", statusVenda)
            val vendaFragment = VendaFragment.newInstance()
            vendaFragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, vendaFragment)
                .commitNow()
        }
    }

    override fun finish() {
        super.finish()

        // overridePendingTransition is called after super.finish so the exit uses the slide
        // animations, and only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }
}
