package br.com.evvania.view.login

import android.app.Application
import android.content.ContentResolver
import android.preference.PreferenceManager
import android.provider.Settings

import androidx.lifecycle.AndroidViewModel

import br.com.evvania.dao.ControleSistemaDao
import br.com.evvania.dao.UsuarioDao
import br.com.evvania.dao.VendaDao
import br.com.evvania.kotlinext.isConnectedToServer
import br.com.evvania.models.database.ControleSistema

import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(application)

    var prefConfigAppVersionCode: Int = 0
    var prefConfigAppVersionName: String = ""
    var prefConfigSystemVersionName: String = ""
    var prefConfigWsVersionName: String = ""
    var prefExibirEmpresaNoLogin: Boolean = true

    var listControleSistema: List<ControleSistema> = ArrayList()
    var listNomeEmpresas: List<String> = ArrayList()

    /**
     * The current company's row, read again on each access, so a sync that just finished (it
     * writes the row's sync date) is seen by the next login.
     */
    val mControleSistema: ControleSistema
        get() = getEmpresa(preferences.getString("pref_key_EMPRESA_ATUAL_id", "0")?.toIntOrNull() ?: 0)

    fun updatePreferencia(key: String, value: String?, intValue: Int? = null) {
        val editor = preferences.edit()
        if (intValue != null) editor.putInt(key, intValue) else editor.putString(key, value)
        editor.apply()
    }

    fun loadSharedPreferences() {
        prefConfigAppVersionCode = preferences.getInt("pref_config_app_version_code", 0)
        prefConfigAppVersionName = preferences.getString("pref_config_app_version_name", "") ?: ""
        prefConfigSystemVersionName = preferences.getString("pref_config_system_version", "") ?: ""
        prefConfigWsVersionName = preferences.getString("pref_config_ws_version_name", "") ?: ""
        prefExibirEmpresaNoLogin = preferences.getBoolean("pref_key_exibir_empresa_no_login", true)
    }

    /** Every registered company; listNomeEmpresas keeps the same order as listControleSistema. */
    fun getEmpresas(): List<ControleSistema> {
        listControleSistema = ControleSistemaDao.getInstance(getApplication()).all ?: ArrayList()
        listNomeEmpresas = listControleSistema.map { it.nomeEmpresa }
        return listControleSistema
    }

    fun getEmpresa(id: Int): ControleSistema =
        ControleSistemaDao.getInstance(getApplication()).getById(id) ?: ControleSistema()

    /** Makes the company the current one: the preferences the other screens and tasks read. */
    fun atualizarPreferencias(empresa: ControleSistema, contentResolver: ContentResolver) {
        preferences.edit()
            .putString("pref_key_EMPRESA_ATUAL_id", empresa.idControleSistema.toString())
            .putString("pref_key_servidor", empresa.ipServidor)
            .putString("pref_key_cod_usuario", empresa.codUsuario)
            .putString("pref_key_NOME_EMPRESA", empresa.nomeEmpresa)
            .putString("pref_key_NUMERO_SERIAL", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "")
            .putString("pref_key_DATA_ULTIMA_SINC", empresa.dataUltimaSincronizacao.ifEmpty { "01-01-1889" })
            .putString("pref_key_CGC_REPRESENTANTE", empresa.cgcRepresentante)
            .putString("pref_key_USAR_PRAZO_MEDIO", empresa.usarPrazoMedio)
            .putString("pref_key_PRODUTOS_POR_TABELA", empresa.produtosPorTabela)
            .putString("pref_key_BUSCAR_PRECO_CLIENTE", empresa.buscarPrecoCliente)
            .apply()
    }

    /**
     * The synced user of the company, by name and the upper-hex MD5 of the password. A valid login
     * keeps that user's permission to change item prices (read by ActOrcamentoItem).
     */
    suspend fun validarLogin(usuario: String, senha: String, idEmpresa: Int): Boolean = withContext(Dispatchers.IO) {
        val user = UsuarioDao.getInstance(getApplication()).getUsuarioByIdEmp(idEmpresa)
        (usuario == user.nome && md5(senha) == user.senha).also {
            if (it) updatePreferencia("pref_key_ALTERAR_VALOR_VENDA", user.alterarValorVenda)
        }
    }

    suspend fun isConnectedToServer(): Boolean = withContext(Dispatchers.IO) {
        isConnectedToServer(mControleSistema.ipServidor, 2000)
    }

    /** True when no quote of any company is waiting to be sent. */
    suspend fun validarOrcamentosPendentes(): Boolean = withContext(Dispatchers.IO) {
        VendaDao.getInstance(getApplication()).getOrcamentosTodasEmpresas().isEmpty()
    }

    suspend fun resetarDados(senha: String): String = withContext(Dispatchers.IO) {
        val user = UsuarioDao.getInstance(getApplication()).getUsuarioByIdEmp(mControleSistema.idControleSistema)
        if (md5(senha) != user.senha) {
            return@withContext "Senha inválida. Nenhum dado foi apagado."
        }
        val controleSistemaDao = ControleSistemaDao.getInstance(getApplication())
        controleSistemaDao.resetarDados()
        controleSistemaDao.cleanDataSinc()
        updatePreferencia("pref_key_DATA_ULTIMA_SINC", "01-01-1889")
        "Dados apagados. Faça uma nova sincronização."
    }

    private fun md5(texto: String): String =
        MessageDigest.getInstance("MD5").digest(texto.toByteArray()).joinToString("") { "%02X".format(it) }
}
