/*
 * Runs the login screen: it picks the company being represented, signs the user in, and offers
 * sync, data reset, preferences and a database and log report from the options menu. All state
 * lives in a LoginViewModel shared with the host activity. Each resume picks the company from the
 * stored preference, wires the input views, then listens to remote config values in Firebase
 * Realtime Database and checks whether a newer app version is required. onPause removes those
 * listeners. Database and server work goes through the view model's suspending calls, launched in
 * GlobalScope on the main dispatcher. Because of this, each of those callbacks checks that the
 * fragment is still attached before it touches views.
 */
package br.com.evvania.view.login

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.preference.PreferenceManager
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import br.com.evvania.BuildConfig
import br.com.evvania.R
import br.com.evvania.asynctask.SyncGetInfo
import br.com.evvania.models.database.ControleSistema
import br.com.evvania.view.ActCadastroEmpresa
import br.com.evvania.view.ActPreferencias
import br.com.evvania.view.main.MainActivity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.NoSuchAlgorithmException
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.intentFor

import timber.log.Timber

@Suppress("NAME_SHADOWING")
class LoginFragment : Fragment() {

    /**
     * The companion values are shared by every instance. idEmpresa keeps the last company id read
     * from preferences, and REQUEST_CODE_ADD_EMPRESA tags the company registration screen started
     * for a result.
     */
    companion object {
        private var idEmpresa = 0
        fun newInstance() = LoginFragment()
        private var REQUEST_CODE_ADD_EMPRESA = 100
    }

    private lateinit var viewModel: LoginViewModel
    lateinit var progressDialog: MaterialDialog
    /** The config listeners added on resume, removed again on pause. */
    private val firebaseListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    /**
     * The view model is scoped to the activity, so other fragments of the same activity see the
     * same instance. A fragment that is not attached throws here instead of running without a view
     * model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        this.activity?.let {
            this.viewModel =
                    ViewModelProviders.of(it).get(LoginViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.login_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The version item only shows the build's version name as its title. onOptionsItemSelected has
     * no branch for it, so tapping it falls through to the superclass.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_login, menu)
        // Version name of this build
        menu.findItem(R.id.act_login_versao).title = BuildConfig.VERSION_NAME
    }

    /**
     * Each handled item returns true to consume the event. Unknown ids go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.act_login_sincronizar -> {
                sincronizarDados()
                true
            }
            R.id.act_login_resetar -> {
                resetarDados()

                true
            }

            R.id.act_login_Settings -> {
                abrirPreferencias()
                true
            }
            R.id.act_login_trocar_empresa -> {
                trocarEmpresa()
                true
            }
            R.id.act_login_log -> {
                sendLog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * loadEmpresas only launches a coroutine, so its work runs after initView and loadFirebaseData
     * have returned. setLabelEmpresa, which it may call, therefore finds the view already
     * inflated.
     */
    override fun onResume() {
        super.onResume()
        loadEmpresas()
        initView()
        loadFirebaseData()

    }

    /**
     * Every resume adds four new listener pairs. Clearing the list after detaching them keeps a
     * later pause from removing stale listeners and stops the list from growing across resume
     * cycles.
     */
    override fun onPause() {
        super.onPause()
        firebaseListeners.forEach { (referencia, listener) -> referencia.removeEventListener(listener) }
        firebaseListeners.clear()
    }

    /**
     * Registers one value listener for each of the four config nodes under "config". Each callback
     * copies the remote value into the view model and persists it with updatePreferencia. A
     * missing node gives null, which is stored as 0 or "", and a cancelled read is ignored. The
     * last two calls run right after registration, not after the first callbacks.
     */
    private fun loadFirebaseData() {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        firebaseDatabase.getReference("")
        val mPostReferenceConfigAppVersionCode: DatabaseReference =
                firebaseDatabase.getReference("config" + "/config_app_version_code")
        // Each listener fires once with the current value and again on every later change. The
        // stored preference therefore follows the remote config while the screen is resumed;
        // onPause removes the listeners.
        firebaseListeners.add(mPostReferenceConfigAppVersionCode to mPostReferenceConfigAppVersionCode.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Only the version code is an Int. It goes through the updatePreferencia overload
                // that passes null as the text value.
                viewModel.prefConfigAppVersionCode =
                        dataSnapshot.getValue(Int::class.java) ?: 0
                viewModel.updatePreferencia(
                    "pref_config_app_version_code",
                    null,
                    viewModel.prefConfigAppVersionCode
                )
            }
        }))


        val mPostReferenceConfigAppVersionName: DatabaseReference =
                firebaseDatabase.getReference("config" + "/config_app_version_name")
        firebaseListeners.add(mPostReferenceConfigAppVersionName to mPostReferenceConfigAppVersionName.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                viewModel.prefConfigAppVersionName =
                        dataSnapshot.getValue(String::class.java) ?: ""
                viewModel.updatePreferencia(
                    "pref_config_app_version_name",
                    viewModel.prefConfigAppVersionName
                )
            }
        }))


        val mPostReferenceConfigSystemVersionName: DatabaseReference =
                firebaseDatabase.getReference("config" + "/config_system_version")
        firebaseListeners.add(mPostReferenceConfigSystemVersionName to mPostReferenceConfigSystemVersionName.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                viewModel.prefConfigSystemVersionName =
                        dataSnapshot.getValue(String::class.java) ?: ""
                viewModel.updatePreferencia(
                    "pref_config_system_version",
                    viewModel.prefConfigSystemVersionName
                )
            }
        }))

        val mPostReferenceConfigWsVersionName: DatabaseReference =
            firebaseDatabase.getReference("config" + "/config_ws_version_name")
        firebaseListeners.add(mPostReferenceConfigWsVersionName to mPostReferenceConfigWsVersionName.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                viewModel.prefConfigWsVersionName =
                    dataSnapshot.getValue(String::class.java) ?: ""
                viewModel.updatePreferencia(
                    "pref_config_ws_version_name",
                    viewModel.prefConfigWsVersionName
                )
            }
        }))
        // Firebase delivers the first snapshot asynchronously on the main thread, so
        // loadPreferencias and verificarVersao see the view model values as they stand when
        // registration ends. A value that arrives later is checked only on the next resume.
        loadPreferencias()
        verificarVersao()
    }

    /**
     * The update dialog cannot be dismissed by back or by an outside touch, so the user must
     * either update or leave the app. For example, a remote code of 83 shows it, while 82, or 0
     * for a missing node, does not.
     */
    private fun verificarVersao() {
        // 82 is the version code of this build
        if (viewModel.prefConfigAppVersionCode > 82) {
            MaterialDialog.Builder(requireContext())
                .title("Nova versão disponível")
                .content("A versão ${viewModel.prefConfigAppVersionName} está disponível. Faça o download desta versão para continuar utilizando o aplicativo!")
                .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                .theme(Theme.LIGHT)
                .positiveText("ATUALIZAR")
                .negativeText("CANCELAR")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    // Cancelling finishes the whole host activity, not just this dialog.
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        requireActivity().finish()
                    }
                })
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + requireActivity().packageName)
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" +
                                            requireActivity().packageName
                                )
                            )
                        )
                    }
                })
                .show()
        }
    }

    /**
     * Chooses which company the login applies to, based on the id stored as a string preference
     * where "0" means none chosen. The result decides between registration, the picker, or
     * applying a single company directly.
     */
    private fun loadEmpresas() {
        GlobalScope.launch(Main) {
            var preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity as Context)
            val idEmpresaAtual: String = preferences.getString("pref_key_EMPRESA_ATUAL_id", "0") ?: "0"
            idEmpresa = idEmpresaAtual.toInt()

            when (idEmpresa) {
                // With no company stored: none registered opens registration, several open the
                // picker, and exactly one is applied without asking.
                0 -> {
                    val empresas = viewModel.getEmpresas()
                    when {
                        empresas.size == 0 -> abrirCadastroDeEmpresa()
                        empresas.size > 1 -> trocarEmpresa()
                        else -> {
                            viewModel.atualizarPreferencias(empresas[0], requireContext().contentResolver)
                            setLabelEmpresa(empresas[0])
                        }
                    }
                }
                else -> {
                    // The record is read again after atualizarPreferencias, so the label is built
                    // from the state that call left behind.
                    val empresa = viewModel.getEmpresa(idEmpresa)
                    viewModel.atualizarPreferencias(empresa, requireContext().contentResolver)
                    val emp = viewModel.getEmpresa(idEmpresa)
                    setLabelEmpresa(emp)
                }
            }
        }
    }

    private fun loadPreferencias() {
        viewModel.loadSharedPreferences()
    }

    /**
     * Shows a non-cancelable list of company names followed by an "Adicionar nova" entry, so the
     * user has to choose a company or add one. The index of a tapped name is used directly on
     * listControleSistema. That list and listNomeEmpresas must therefore hold the same companies
     * in the same order.
     */
    private fun trocarEmpresa() {
        GlobalScope.launch(Main) {

            val adapter: MaterialSimpleListAdapter =
                MaterialSimpleListAdapter(object : MaterialSimpleListAdapter.Callback {
                    override fun onMaterialListItemSelected(
                        dialog: MaterialDialog,
                        index: Int,
                        item: MaterialSimpleListItem
                    ) {
                        // The add entry is recognised by its text, compared without case, not by
                        // its position at the end of the list.
                        if (item.content.toString().equals("Adicionar nova", true)) {
                            abrirCadastroDeEmpresa()
                            dialog.dismiss()
                        } else {
                            try {
                                viewModel.atualizarPreferencias(
                                    viewModel.listControleSistema[index],
                                    requireContext().contentResolver
                                )
                                setLabelEmpresa(viewModel.listControleSistema[index])
                                dialog.dismiss()
                            } catch (e: SQLException) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            // getEmpresas is awaited before the name list is read below.
            val emp = viewModel.getEmpresas()


            viewModel.listNomeEmpresas.forEach {
                adapter.add(
                    MaterialSimpleListItem.Builder(requireContext())
                        .content(it)
                        .backgroundColor(Color.WHITE).build()
                )
            }

            adapter.add(
                MaterialSimpleListItem.Builder(requireContext())
                    .content("Adicionar nova")
                    .icon(R.drawable.ic_add_circle_outline_black_24dp)
                    .backgroundColorRes(R.color.white)
                    .build()
            )

            MaterialDialog
                .Builder(requireContext())
                .title("Selecione a empresa representada")
                .theme(Theme.LIGHT)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .negativeColor(Color.RED)
                .autoDismiss(true)
                .adapter(adapter, null)
                .show()
        }
    }

    /**
     * Builds a share intent with up to two attachments. One is a copy of the app database, written
     * to a timestamped report file. The other is the app's log.txt under external storage. Both
     * are only gathered when external storage is writable. Any exception, including a null report
     * file when the database exists, is printed and no chooser appears.
     */
    private fun sendLog() {
        try {
            val sd = Environment.getExternalStorageDirectory()
            val data = Environment.getDataDirectory()
            var to: File? = null
            var attLogtxt: File? = null
            val uris = arrayListOf<Uri>()
            if (sd.canWrite()) {
                // File collapses the doubled separators, so this resolves to the app's databases
                // folder under the data directory.
                val currentDBPath =
                    "//data//" + requireContext().packageName + "//databases//FINANCEMOBILE.db"
                val currentDB = File(data, currentDBPath)
                to = getOutputMediaFile()
                if (currentDB.exists()) {
                    val from = FileInputStream(currentDB).channel
                    val dst = FileOutputStream(to!!).channel
                    // Copies the entire database channel, from position 0 for its full size, into
                    // the report file before both channels are closed.
                    dst.transferFrom(from, 0, from.size())
                    from.close()
                    dst.close()
                }

                attLogtxt = File(
                    sd,
                    "/Android/data/" + requireActivity().packageName + "/logs/"
                )
                attLogtxt = File(attLogtxt.toString() + "/log.txt")
            }

            val vmPolicy = StrictMode.VmPolicy.Builder().build()
            StrictMode.setVmPolicy(vmPolicy)
            val appReportIntent = Intent(android.content.Intent.ACTION_SEND_MULTIPLE)
            appReportIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The subject carries the server address of the current company, so reports can be
            // told apart by server.
            val subject = "Banco de dados e log do aplicativo Finance Mobile: ${viewModel.mControleSistema.ipServidor}"
            appReportIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf("reports@mail.example")
            )
            appReportIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                subject
            )
            appReportIntent.type = "application/txt"
            // The log Uri is added whenever storage was writable, even when no log file exists at
            // that path.
            if (attLogtxt != null) {
                uris.add(Uri.fromFile(attLogtxt))
            }
            if (to != null) {
                uris.add(Uri.fromFile(to))
            }
            appReportIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            startActivity(Intent.createChooser(appReportIntent, "App Report"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the target file for the database copy under the app's report folder. It creates the
     * folder first and returns null if that fails. The file itself is not created here.
     */
    private fun getOutputMediaFile(): File? {
        var REPORT_PATH = Environment.getExternalStorageDirectory().toString() + "/Android/data/" +
                requireActivity().packageName + "/report/"

        val reportFolder = File(REPORT_PATH)

        if (!reportFolder.exists()) {
            if (!reportFolder.mkdirs()) {
                return null
            }
        }
        val dateObj = Date()
        val dateTimeFormat = "dd/MM/yyyy HH:mm:ss"
        val dateFormat = SimpleDateFormat(dateTimeFormat)
        var pInfo: PackageInfo? = null

        try {
            pInfo = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // If the package lookup above failed, pInfo is still null and this throws.
        val currentVersion = pInfo!!.versionName

        // Stripping separators from dd/MM/yyyy HH:mm:ss leaves 14 digits, ddMMyyyyHHmmss, in the
        // default time zone. With version name 1.2.3 the file is named like <14 digits>-v123.db.
        val currentDateTime = dateFormat.format(dateObj)
            .replace("/", "")
            .replace(":", "")
            .replace(" ", "")
        val fileName = currentDateTime + "-v" + currentVersion.replace(".", "") + ".db"
        val mediaFile = reportFolder.path + File.separator + fileName
        return File(mediaFile)
    }

    /**
     * Code 1 is the storage permission asked for in efetuarLogin. A grant does nothing more, so
     * the user has to press login again. A denial, or an empty result from an interrupted request,
     * shows a snackbar.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    val snackBar: Snackbar = Snackbar.make(
                        requireView().findViewById(R.id.rootView), "Permissão necessária para efetuar login.",
                        Snackbar.LENGTH_SHORT
                    )
                    snackBar.show()
                }

                return
            }
        }
    }

    /**
     * Opens company registration under request code 100. It is public, unlike most helpers here.
     */
    fun abrirCadastroDeEmpresa() {
        startActivityForResult(
            requireActivity().intentFor<ActCadastroEmpresa>(),
            REQUEST_CODE_ADD_EMPRESA
        )
    }

    // -------------------------------------------------------------------------------------
    //  VIEWS FUNCTIONS
    // -------------------------------------------------------------------------------------
    private fun initView() {
        // Only API levels above Lollipop get the leading icons. Relative drawables put each icon
        // at the start side, so right-to-left layouts are respected.
        if (SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<TextInputEditText>(R.id.txtUsuario)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                requireContext().getDrawable(R.drawable.ic_account_circle_outline_black_24dp),
                null, null, null
            )
            requireView().findViewById<TextInputEditText>(R.id.txtSenha)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                requireContext().getDrawable(R.drawable.ic_outline_lock_24px),
                null, null, null
            )
        }

        // The field values are read at click time, not when the listener is set. Each resume
        // replaces the previous listener.
        requireView().findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener {
            efetuarLogin(requireView().findViewById<TextInputEditText>(R.id.txtUsuario).text.toString(), requireView().findViewById<TextInputEditText>(R.id.txtSenha).text.toString())
        }
    }

    /**
     * The company name shows only when the preference allows it and the record has a non-zero id.
     * Otherwise both views stay INVISIBLE, so the layout keeps their space. The text comes from
     * viewModel.mControleSistema, not from the parameter, and callers run atualizarPreferencias
     * first.
     */
    fun setLabelEmpresa(empresa: ControleSistema) {
        if (viewModel.prefExibirEmpresaNoLogin) {
            if (empresa.idControleSistema != 0) {
                this.requireView().findViewById<AppCompatTextView>(R.id.txtDatabase).visibility = View.VISIBLE
                this.requireView().findViewById<AppCompatTextView>(R.id.lblDatabase).visibility = View.VISIBLE
                this.requireView().findViewById<AppCompatTextView>(R.id.txtDatabase).text = viewModel.mControleSistema.nomeEmpresa.toUpperCase()
            } else {
                this.requireView().findViewById<AppCompatTextView>(R.id.txtDatabase).visibility = View.INVISIBLE
                this.requireView().findViewById<AppCompatTextView>(R.id.lblDatabase).visibility = View.INVISIBLE
            }
        } else {
            this.requireView().findViewById<AppCompatTextView>(R.id.txtDatabase).visibility = View.INVISIBLE
            this.requireView().findViewById<AppCompatTextView>(R.id.lblDatabase).visibility = View.INVISIBLE
        }
    }

    /**
     * Login passes three gates in order: storage permission, a completed sync, then credential
     * validation against the current company id. Each failed gate ends the attempt, and the user
     * has to tap again once the permission is granted or the data is synced.
     */
    private fun efetuarLogin(usuario: String, senha: String) {
        GlobalScope.launch(Main) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 1
                )
                return@launch
            }
            // A last-sync date of "01-01-1889" or an empty string means this company was never
            // synced, so there is no local user data to check against.
            if (viewModel.mControleSistema.dataUltimaSincronizacao.equals("01-01-1889") ||
                    viewModel.mControleSistema.dataUltimaSincronizacao.equals("")) {
                view?.let {
                    val snackBar: Snackbar = Snackbar.make(
                        it,
                        "Sincronização não realizada!",
                        Snackbar.LENGTH_SHORT
                    )
                    snackBar.show()

                }
                return@launch
            }
            when (viewModel.validarLogin(
                usuario, senha, viewModel.mControleSistema.idControleSistema
            )) {
                // validarLogin suspends, so the fragment may have left the screen meanwhile.
                true -> {
                    if (!isAdded) return@launch
                    startActivity(requireActivity().intentFor<MainActivity>())
                    if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requireActivity().overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out
                        )
                    }
                }
                false -> {
                    if (!isAdded) return@launch
                    // Both input layouts enter the error state, but only the user field shows the
                    // message. The password field gets empty text.
                    requireView().findViewById<TextInputLayout>(R.id.inputUsuario)
                        .setErrorEnabled(true)
                    requireView().findViewById<TextInputLayout>(R.id.inputUsuario)
                        .setError("Usuário ou senha inválidos")
                    requireView().findViewById<TextInputLayout>(R.id.inputSenha)
                        .setErrorEnabled(true)
                    requireView().findViewById<TextInputLayout>(R.id.inputSenha)
                        .setError("")
                }
            }
        }
    }


    /**
     * A sync needs a server connection and a true result from validarOrcamentosPendentes. Only
     * then is the user asked to confirm. Any other result explains why the sync cannot start.
     */
    private fun sincronizarDados() {
        GlobalScope.launch(Main) {
            when {
                viewModel.isConnectedToServer() -> {
                    when (viewModel.validarOrcamentosPendentes()) {
                        true -> {
                            if (isAdded) {
                                MaterialDialog.Builder(requireContext())
                                    .title("Deseja fazer a sincronização?")
                                    .content("Esta sincronização pode demorar alguns minutos, dependendo da conexão com o servidor da empresa.")
                                    .theme(Theme.LIGHT)
                                    .positiveText(R.string.sim)
                                    .negativeText(R.string.nao)
                                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                                        override fun onClick(
                                            dialog: MaterialDialog,
                                            which: DialogAction
                                        ) {
                                            // The progress dialog is kept in the field and passed
                                            // to SyncGetInfo. It cannot be cancelled by the user.
                                            progressDialog = MaterialDialog.Builder(
                                                requireActivity()
                                            )
                                                .title("Por favor, aguarde")
                                                .content("Aguarde enquanto o aplicativo verifica os registros de usuário")
                                                .theme(Theme.LIGHT)
                                                .progress(false, 1, true)
                                                .canceledOnTouchOutside(false)
                                                .cancelable(false).show()

                                            // SyncGetInfo gets the current company's server and
                                            // ids, the credentials typed into the fields right
                                            // now, and the web service and system versions most
                                            // recently stored by the Firebase listeners.
                                            SyncGetInfo(
                                                requireActivity(),
                                                viewModel.mControleSistema.ipServidor,
                                                Integer.parseInt(viewModel.mControleSistema.codUsuario),
                                                viewModel.mControleSistema.idControleSistema.toString(),
                                                requireView().findViewById<TextInputEditText>(R.id.txtUsuario).text.toString(),
                                                requireView().findViewById<TextInputEditText>(R.id.txtSenha).text.toString(),
                                                viewModel.prefConfigWsVersionName,
                                                viewModel.prefConfigSystemVersionName,
                                                progressDialog
                                            ).execute(requireActivity())
                                        }
                                    })
                                    .show()
                            }
                        }
                        else -> {
                            Timber.log(
                                Log.VERBOSE,
                                this::class.java.simpleName + ": Orçamentos pendentes"
                            )
                            // If the fragment has left its activity by now, the coroutine ends
                            // without a dialog.
                            MaterialDialog.Builder(activity ?: return@launch)
                                .title("Orçamento(s) não enviado(s)")
                                .content("Um ou mais orçamentos ainda não foram enviados. Efetue o envio antes de realizar a sincronização dos dados!")
                                .positiveText(R.string.ok)
                                .theme(Theme.LIGHT)
                                .show()
                        }
                    }
                }
                else -> {
                    Timber.log(
                        Log.VERBOSE,
                        this::class.java.simpleName + ": Sem conexão com o servidor"
                    )
                    MaterialDialog.Builder(activity ?: return@launch)
                        .title(R.string.title_no_server_connection)
                        .content(R.string.msg_no_server_connection)
                        .positiveText(R.string.ok)
                        .theme(Theme.LIGHT)
                        .show()
                }
            }
        }
    }

    private fun abrirPreferencias() {
        startActivity(requireActivity().intentFor<ActPreferencias>())
    }

    /**
     * Asks for the password in a dialog that cannot be dismissed except through its buttons. The
     * text typed is handed to viewModel.resetarDados, and whatever message that returns is shown
     * in a second dialog.
     */
    private fun resetarDados() {
        MaterialDialog.Builder(requireContext())
            .title("Confirma operação?")
            .content("Esta operação limpará todos os seus dados e iniciará uma nova sincronização, certifique-se que esteja conectado a uma rede com internet para não ficar sem os dados.")
            .inputType(
                InputType.TYPE_CLASS_TEXT
            )
            .positiveText("RESETAR")
            .negativeText("CANCELAR")
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .input("Informe a sua senha", "", object : MaterialDialog.InputCallback {
                override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                    try {
                        GlobalScope.launch(Main) {
                            // The reset runs in a coroutine on the main dispatcher. The launch
                            // call returns at once, so the catch below only covers starting the
                            // coroutine.
                            var dialogMessage = viewModel.resetarDados(input.toString())

                            MaterialDialog
                                .Builder(context ?: return@launch)
                                .title("Atenção")
                                .content(dialogMessage)
                                .theme(Theme.LIGHT)
                                .positiveText("OK")
                                .show()

                        }
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                }
            })
            .show()
    }

}
