/*
 * Settings screen built from the preferences XML resource that shows stored values as preference
 * summaries and mirrors two of them into the database. onCreate loads the layout, fills six
 * summaries from the default SharedPreferences and registers the activity as a change listener.
 * When the server or user-code value changes, onSharedPreferenceChanged refreshes that summary and
 * passes a ControleSistema carrying only the new value to the DAO update, for the company id
 * stored under pref_key_EMPRESA_ATUAL_id.
 */
package br.com.evvania.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import br.com.evvania.R;
import br.com.evvania.dao.ControleSistemaDao;
import br.com.evvania.models.database.ControleSistema;

import java.sql.SQLException;

/**
 * Implementing the listener interface lets onCreate register this activity so edits to the default
 * preferences reach onSharedPreferenceChanged.
 */
public class ActPreferencias extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Default SharedPreferences, set in onCreate and fetched again on every change callback.
	 */
	private SharedPreferences prefs;
	private ControleSistemaDao daoControle;
	/**
	 * Parsed from a string preference on each change, so "3" gives 3, an absent value gives 0, and
	 * a non-numeric string makes parseInt throw NumberFormatException.
	 */
	private int idEmpresaAtual;

	/**
	 * onCreate looks these preferences up with string literals equal to these values, so a value
	 * changed here alone would no longer match those lookups.
	 */
	public final static String pref_key_NUMERO_SERIAL = "pref_key_NUMERO_SERIAL";
	public final static String pref_key_DATA_ULTIMA_SINC = "pref_key_DATA_ULTIMA_SINC";
	public final static String pref_key_CGC_REPRESENTANTE = "pref_key_CGC_REPRESENTANTE";
	public final static String pref_key_NOME_EMPRESA = "pref_key_NOME_EMPRESA";
	public final static String pref_key_servidor = "pref_key_servidor";
	public final static String pref_key_cod_usuario = "pref_key_cod_usuario";

	public static final String pref_key_BUSCAR_PRECO_CLIENTE = "pref_key_BUSCAR_PRECO_CLIENTE";
	public static final String pref_key_BLOQUEADO = "pref_key_BLOQUEADO";
	public static final String pref_key_NOME_USUARIO = "pref_key_NOME_USUARIO";
	public static final String pref_key_SENHA_USUARIO = "pref_key_SENHA_USUARIO";
	public static final String pref_key_CNPJ = "pref_key_CNPJ";
	public static final String pref_key_IP_SERVIDOR = "pref_key_IP_SERVIDOR";
	/**
	 * Unlike the keys around them, these two are boolean constants fixed at false, not preference
	 * key strings.
	 */
	public static final boolean pref_key_OBS_RELATORIO_VENDA = false;
	public static final boolean pref_key_exibir_empresa_no_login = false;
	public static final String pref_key_BLOQUEIA_CAD_ALT_CLI = "pref_key_BLOQUEIA_CAD_ALT_CLI";
	public static final String pref_key_DESCRICAO_PRODUTO = "pref_key_DESCRICAO_PRODUTO";
	public static final String pref_key_EXCLUI_VENDA = "pref_key_EXCLUI_VENDA";
	public static final String pref_key_EDITA_VENDA = "pref_key_EDITA_VENDA";
	public static final String pref_key_LIMITE_DESCONTO = "pref_key_LIMITE_DESCONTO";
	public static final String pref_key_VENDA_CLIENTE_LIMITE = "pref_key_VENDA_CLIENTE_LIMITE";
	public static final String pref_key_BLOQUEIA_CADASTRO_VENDA = "pref_key_BLOQUEIA_CADASTRO_VENDA";
	public final static String pref_key_PRODUTOS_POR_TABELA = "pref_key_PRODUTOS_POR_TABELA";
	public final static String pref_key_ALTERAR_DESCONTOS_VENDA = "pref_key_ALTERAR_DESCONTOS_VENDA";
	public final static String pref_key_ALTERAR_VALOR_VENDA = "pref_key_ALTERAR_VALOR_VENDA";
	public final static String pref_key_USAR_PRAZO_MEDIO = "pref_key_USAR_PRAZO_MEDIO";
	public final static String pref_key_EMPRESA_ATUAL_id = "pref_key_EMPRESA_ATUAL_id";
	public final static String pref_key_BLOQUEIA_ALTERAR_DATA_VENDA = "pref_key_BLOQUEIA_ALTERAR_DATA_VENDA";

	public static String pref_config_ws_version_name;
	public static int pref_config_app_version_code;
	public static String pref_config_app_version_name;
	public static String pref_config_system_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call, since lookups only find preferences already
		// loaded from the resource, and a null result would make setSummary throw.
		addPreferencesFromResource(R.xml.preferences);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// preferências iniciais //
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Each summary shows the stored value, or the given default when the key was never saved.
		Preference pref_nserial = findPreference("pref_key_NUMERO_SERIAL");
		pref_nserial.setSummary(prefs.getString(pref_key_NUMERO_SERIAL,
				"unknown"));
		Preference pref_data_ultim_sinc = findPreference("pref_key_DATA_ULTIMA_SINC");
		pref_data_ultim_sinc.setSummary(prefs.getString(
				pref_key_DATA_ULTIMA_SINC, "01-01-1889"));
		Preference pref_cgc_rep = findPreference("pref_key_CGC_REPRESENTANTE");
		pref_cgc_rep.setSummary(prefs.getString(pref_key_CGC_REPRESENTANTE, ""));
		Preference pref_nome_emp = findPreference("pref_key_NOME_EMPRESA");
		pref_nome_emp.setSummary(prefs.getString(pref_key_NOME_EMPRESA, ""));
		// ip do servidor //
		Preference pref_ip_server = findPreference("pref_key_servidor");
		pref_ip_server.setSummary(prefs.getString(pref_key_servidor, ""));
		// codigo de usuario //
		Preference pref_cod_usuario = findPreference("pref_key_cod_usuario");
		pref_cod_usuario.setSummary(prefs.getString(pref_key_cod_usuario, ""));
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		idEmpresaAtual = Integer.parseInt(prefs.getString(
				pref_key_EMPRESA_ATUAL_id, "0"));

		// The DAO is fetched on every change; on failure the method returns before any summary or
		// database update.
		try {
			// If getInstance throws, the exception is only printed and the change is not written
			// to the database.
			daoControle = ControleSistemaDao.getInstance(this);
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}

		// Only these two keys cause any action; other keys reach the end of the method with no
		// effect.
		if (key.equals(pref_key_servidor)) {
			Preference mylocationPref = findPreference(key);
			mylocationPref.setSummary(sharedPreferences.getString(key, ""));
			// Atualiza banco de dados //
			ControleSistema controle = new ControleSistema();
			controle.setIpServidor(sharedPreferences.getString(key, ""));
			daoControle.ControleSistemaUpdate(idEmpresaAtual, controle);
			return;
		} else if (key.equals(pref_key_cod_usuario)) {
			Preference mylocationPref = findPreference(key);
			mylocationPref.setSummary(sharedPreferences.getString(key, ""));
			// Atualiza banco de dados //
			ControleSistema controle = new ControleSistema();
			controle.setCodUsuario(sharedPreferences.getString(key, ""));
			daoControle.ControleSistemaUpdate(idEmpresaAtual, controle);
			return;
		}
	}

}
