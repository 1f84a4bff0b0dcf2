/*
 * Shows a sales dashboard made of a month label, a horizontal row of cards and a line chart of
 * sales values. onActivityCreated gets the view model and loads from the web for the current
 * month; picking a month in the dialog reloads from the database. loadData runs in a coroutine on
 * the main dispatcher, calls the view model, and hands the result to updateDataSet only while the
 * fragment is still attached; updateDataSet fills the label and cards and then draws the chart.
 * The chart shows either the monthly or the yearly series, following the checked chip, and
 * chipSelecionado remembers which one is drawn so the chip group listener redraws only on a real
 * change. prefIdEmp must be read from preferences before loadData runs.
 */
package br.com.evvania.view.dashboard.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvania.R
import br.com.evvania.models.apiResponse.DashboardResult
import br.com.evvania.view.dashboard.adapter.DashboardCardsAdapter
import br.com.evvania.view.dashboard.model.DashboardViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DashboardFragment : Fragment() {

    private lateinit var viewModel: DashboardViewModel
    /**
     * Company id passed to every view model load; lateinit, so it must be set by initPreferencias
     * before any load.
     */
    private lateinit var prefIdEmp: String
    /**
     * Id of the chip whose series the chart currently shows; it stays 0 until setupChart first
     * runs.
     */
    private var chipSelecionado = 0

    companion object {
        fun newInstance() =
            DashboardFragment()

        /**
         * Selects the view model call in loadData: WEB uses getData, DATABASE uses getFromDb.
         */
        enum class LoadFrom {
            WEB,
            DATABASE
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this flag onCreateOptionsMenu is never called and the period menu item does not
        // appear.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.dashboard_fragment, container, false)
        // Done here so prefIdEmp is set before onActivityCreated starts the first load, which
        // would otherwise throw on the uninitialized lateinit.
        initPreferencias()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        // First load of a screen goes to the web for the current month; later month changes read
        // from the database.
        loadData(loadFrom = LoadFrom.WEB)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_dashboard, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_alterar_periodo -> {
                // Forwards to the click listener that initViews puts on the period label, which
                // opens the month picker.
                requireView().findViewById<AppCompatTextView>(R.id.txtPeriodo).performClick()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initPreferencias() {
        // getString returns a platform type that may be null, so the elvis operator falls back to
        // "1" as well.
        prefIdEmp = PreferenceManager.getDefaultSharedPreferences(
            requireContext()
        ).getString("pref_key_EMPRESA_ATUAL_id", "1") ?: "1"
    }

    /**
     * mes is zero-based like Calendar.MONTH (0 is January) because it indexes the month name list
     * in initViews; the default source is the database.
     */
    fun loadData(mes: Int = Calendar.getInstance().get(Calendar.MONTH), loadFrom: LoadFrom = LoadFrom.DATABASE) {
        // GlobalScope is not bound to the fragment's lifecycle, so the coroutine can resume after
        // the fragment is detached; the activity and isAdded checks below skip the UI work in that
        // case.
        GlobalScope.launch(Dispatchers.Main) {
            // The view may already be null, hence the safe calls on show and hide.
            view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.show()
            if(loadFrom == LoadFrom.WEB){
                val data = viewModel.getData(prefIdEmp)
                view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()
                if (activity != null && isAdded) {
                    requireView().findViewById<View>(R.id.content_container)?.visibility =
                        View.VISIBLE
                    updateDataSet(data, mes)
                }
            }else{
                val data = viewModel.getFromDb(prefIdEmp)
                view?.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.hide()
                if (activity != null && isAdded) {
                    requireView().findViewById<View>(R.id.content_container)?.visibility =
                        View.VISIBLE
                    updateDataSet(data, mes)
                }
            }
        }
    }

    /**
     * Picks the first chart: monthly when there is more than one monthly entry, otherwise yearly.
     * For example, one monthly entry draws the chipAno series.
     */
    private fun updateDataSet(data: DashboardResult, mes: Int) {
        if (isAdded) {
            this.initViews(data, mes)
            if (data.mensal.size > 1) {
                setupChart(data, requireView().findViewById<Chip>(R.id.chipMes).id)
            } else {
                setupChart(data, requireView().findViewById<Chip>(R.id.chipAno).id)

            }
        }
    }

    private fun initViews(data: DashboardResult, mes: Int) {
        // Indexes 0 to 11 line up with Calendar.MONTH, so a mes outside that range throws
        // IndexOutOfBoundsException.
        val list = listOf(
            "Janeiro",
            "Fevereiro",
            "Março",
            "Abril",
            "Maio",
            "Junho",
            "Julho",
            "Agosto",
            "Setembro",
            "Outubro",
            "Novembro",
            "Dezembro"
        )

        requireView().findViewById<AppCompatTextView>(R.id.txtPeriodo).let {
            it.text = list[mes]
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MaterialDialog.Builder(requireContext())
                        .title("Selecione o mês")
                        .items(list)
                        .itemsCallback(object : MaterialDialog.ListCallback {
                            // The dialog position is the month index, so choosing "Março"
                            // (position 2) sets the label and reloads from the database with mes
                            // 2.
                            override fun onSelection(
                                dialog: MaterialDialog?,
                                itemView: View?,
                                position: Int,
                                text: CharSequence?
                            ) {
                                requireView().findViewById<AppCompatTextView>(R.id.txtPeriodo).text =
                                    list[position]
                                loadData(position, LoadFrom.DATABASE)
                            }
                        }).negativeText(android.R.string.cancel).show()
                }
            })
        }


        // The cards are built by the view model from the loaded result and the selected month.
        this.updateCardsDataSet(viewModel.getCards(data, mes))

        val chipMes = requireView().findViewById<Chip>(R.id.chipMes)
        val chipAno = requireView().findViewById<Chip>(R.id.chipAno)
        // Follows the same rule as updateDataSet: with one or no monthly entries the monthly chip
        // is hidden and the yearly chip is checked.
        if (data.mensal.size > 1) {
            chipMes.visibility = View.VISIBLE
            chipAno.isChecked = false
        } else{
            chipMes.visibility = View.GONE
            chipAno.isChecked = true
        }


        val chipGroupFiltro = requireView().findViewById<ChipGroup>(R.id.chipGroupFiltro)
        // The listener is installed again on each initViews call and captures this call's data.
        // Unchecking, which gives NO_ID, or re-selecting the shown chip checks the chip again
        // instead of redrawing, so one chip always stays checked.
        chipGroupFiltro.setOnCheckedChangeListener(object : ChipGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: ChipGroup?, checkedId: Int) {
                if (checkedId != View.NO_ID) {
                    if (chipSelecionado != checkedId) {
                        setupChart(data, checkedId)
                    } else {
                        ((view?.findViewById(checkedId) as Chip)).isChecked = true
                    }
                } else {
                    ((view?.findViewById(chipSelecionado) as Chip)).isChecked = true
                }
            }
        })
    }

    private fun setupChart(data: DashboardResult, chipId: Int) {
        // Stored before drawing so the chip group listener can compare later selections against
        // it.
        chipSelecionado = chipId;
        val values = arrayListOf<Entry>()
        val listaValores = arrayListOf<String>()
        // In the monthly series x is the month number and y the sales value; in the yearly series
        // x is the year.
        if (chipId == requireView().findViewById<Chip>(R.id.chipMes).id) {
            for (dashboardMensal in data.mensal) {
                values.add(Entry(dashboardMensal.mes.toFloat(), dashboardMensal.valorVendas.toFloat()))
                listaValores.add(dashboardMensal.mes.toString())
            }
        } else {
            for (dashboardAnual in data.anual) {
                values.add(Entry(dashboardAnual.ano.toFloat(), dashboardAnual.valorVendas.toFloat()))
                listaValores.add(dashboardAnual.ano.toString())
            }
        }




        // Empty label, since the legend is turned off further down.
        val set1 = LineDataSet(values, "")
        set1.setColor(resources.getColor(R.color.chipStateChecked))
        set1.setLineWidth(3f)
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        set1.setDrawValues(true)
        set1.setDrawCircles(true)
        set1.setDrawCircleHole(true)
        set1.setCircleRadius(6f);
        set1.setCircleColor(resources.getColor(R.color.chipStateCheckedText));
        set1.setCircleHoleRadius(3f);
        set1.setValueTextSize(8f);
        set1.setFillColor(resources.getColor(R.color.chipStateChecked))
        set1.setFillAlpha(70)
        set1.setDrawFilled(true)
        // The fill area runs from the line down to the left axis minimum, which is set to 0 below,
        // so the shading reaches the zero baseline.
        set1.setFillFormatter(object : IFillFormatter {
            override fun getFillLinePosition(
                dataSet: ILineDataSet?,
                dataProvider: LineDataProvider?
            ): Float {
                return requireView().findViewById<LineChart>(R.id.chart).axisLeft.axisMinimum
            }

        })




        val data = LineData(set1)

        val chart = requireView().findViewById<LineChart>(R.id.chart)
        chart.data = data


        //setando a esquerda
        val axisLeft = chart.getAxisLeft()
        axisLeft.setDrawLabels(false)
        // Both axes are pinned at 0 and disabled, so the baseline stays at zero even though no y
        // labels or grid are drawn.
        axisLeft.axisMinimum = 0f
        axisLeft.setDrawGridLines(false)
        axisLeft.setEnabled(false)


        //setando a direita
        val axisRight = chart.getAxisRight()
        axisRight.setDrawLabels(false)
        axisRight.axisMinimum = 0f
        axisRight.setDrawGridLines(false)
        axisRight.setEnabled(false)


        //setando o eixo de baixo
        val xAxis = chart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A granularity of 1 keeps x labels on whole steps, one per month or year.
        xAxis.granularity = 1f

        val desc = Description()
        desc.isEnabled = false
        chart.description = desc


        chart.legend.setEnabled(false)
        chart.getXAxis().setDrawGridLines(false)
        chart.setDrawGridBackground(false)           // if true, draws the grid background behind the chart
        chart.setDragEnabled(false)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)
        chart.setAutoScaleMinMaxEnabled(true)
        // Only the vertical direction animates: x over 0 ms and y over 600 ms, so the line grows
        // upward.
        chart.animateXY(0, 600, Easing.EaseInOutQuart, Easing.EaseInOutQuart)
        // Touch, drag and zoom are all disabled, which makes the chart display-only.
        chart.setTouchEnabled(false)
        chart.invalidate()

    }


    /**
     * Each call builds a new adapter and layout manager, which replaces whatever the list showed
     * before.
     */
    private fun updateCardsDataSet(cards: ArrayList<DashboardViewModel.Card>) {
        val adapter = DashboardCardsAdapter(requireContext(), cards)
        // The safe call skips setup if the layout has no rvCards view.
        requireView().findViewById<RecyclerView>(R.id.rvCards)?.let { monthList ->
            val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            monthList.layoutManager = layoutManager
            monthList.itemAnimator = DefaultItemAnimator()
            monthList.adapter = adapter
        }
        adapter.notifyDataSetChanged()
    }

}
