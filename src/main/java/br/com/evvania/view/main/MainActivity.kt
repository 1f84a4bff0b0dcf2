/*
 * Hosts the main screen, where the bottom navigation shows one fragment at a time in the main
 * container and sets the action-bar title for each tab. On a first start the dashboard is shown
 * directly. After recreation, the fragment manager's restored fragment is kept. A stored
 * preference makes either the clients tab or the products tab visible, never both. The action-bar
 * Home arrow closes the activity.
 */
package br.com.evvania.view.main

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import br.com.evvania.R
import br.com.evvania.view.clientes.fragments.ClientesFragment
import br.com.evvania.view.dashboard.fragment.DashboardFragment
import br.com.evvania.view.orcamentos.fragments.OrcamentosFragment
import br.com.evvania.view.produtos.fragments.ProdutosFragment
import br.com.evvania.view.vendas.fragments.VendasFragment

import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    /**
     * Each known tab returns true so that it is shown as selected. Any other item id falls through
     * to false and is not selected.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_dashboard -> {
                    // The dashboard tab gets a title of a single space instead of a label.
                    this.supportActionBar?.title = " "
                    startFragment(DashboardFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_produtos -> {
                    this.supportActionBar?.title = "Produtos"
                    startFragment(ProdutosFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_vendas -> {
                    this.supportActionBar?.title = "Vendas"
                    startFragment(VendasFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_orcamentos -> {
                    this.supportActionBar?.title = "Orçamentos"
                    startFragment(OrcamentosFragment())
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_clientes -> {
                    this.supportActionBar?.title = "Clientes"
                    startFragment(ClientesFragment())
                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back_black_24dp))
        supportActionBar?.elevation = 0f
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.backgroundColor)))

        val navView: BottomNavigationView = findViewById(R.id.bottom_navigation)

        // The listener only runs on user selection, so the first dashboard below sets its title
        // itself.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        changeNavigationBar()
        // A saved state means a fragment was already restored into the container, so adding
        // another would replace it.
        if (savedInstanceState == null) {
            supportActionBar?.title = " "
            startFragment(DashboardFragment())
        }
    }

    private fun changeNavigationBar(){
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
        // When the key has never been saved it defaults to false, so clients is shown and products
        // is hidden.
        val isProducts = sharedPreferences.getBoolean("pref_key_exibir_produtos",false)
        findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.navigation_clientes).isVisible = !isProducts
        findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.navigation_produtos).isVisible = isProducts
    }

    /**
     * The replace removes whatever fragment is in the container. The container id comes from the
     * financemobile R class, not the imported one. commit schedules the transaction and does not
     * run it at once.
     */
    fun startFragment(fragment: Fragment) {
        this.supportFragmentManager.beginTransaction()
            .replace(
                br.com.evvania.financemobile.R.id.main_container,
                fragment
            )
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home ends the activity instead of navigating up, and the item is still passed on to
        // super.
        if(item?.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

}
