package br.com.evvania.models.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Defaults on every constructor parameter give the JVM class a no-argument constructor, which
 * ORMLite needs to build instances when reading rows. Flag-like columns such as USAR_PRAZO_MEDIO
 * are still stored as plain strings.
 */
@DatabaseTable(tableName = "CONTROLE_SISTEMA")
data class ControleSistema(
    @DatabaseField(generatedId = true, columnName = "idCONTROLE_SISTEMA")
    var idControleSistema: Int = 0,
    @DatabaseField(defaultValue = "", columnName = "NOME_EMPRESA")
    var nomeEmpresa: String = "",
    @DatabaseField(defaultValue = "", columnName = "CNPJ")
    var cnpj: String = "",
    @DatabaseField(defaultValue = "", columnName = "COD_USUARIO")
    var codUsuario: String = "",
    @DatabaseField(defaultValue = "", columnName = "IP_SERVIDOR")
    var ipServidor: String = "",
    @DatabaseField(defaultValue = "", columnName = "DATA_ULTIMA_SINCRONIZACAO")
    var dataUltimaSincronizacao: String = "",
    @DatabaseField(defaultValue = "", columnName = "CGC_REPRESENTANTE")
    var cgcRepresentante: String = "",
    @DatabaseField(defaultValue = "", columnName = "USAR_PRAZO_MEDIO")
    var usarPrazoMedio: String = "",
    @DatabaseField(defaultValue = "", columnName = "PRODUTOS_POR_TABELA")
    var produtosPorTabela: String = "",
    @DatabaseField(defaultValue = "", columnName = "BUSCAR_PRECO_CLIENTE")
    var buscarPrecoCliente: String = "",
    @DatabaseField(defaultValue = "", columnName = "RAZAO_SOCIAL")
    var razaoSocial: String = "",
    @DatabaseField(defaultValue = "", columnName = "NOME_FANTASIA")
    var nomeFantasia: String = "",
)
