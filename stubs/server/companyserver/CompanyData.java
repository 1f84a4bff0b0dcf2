/*
 * Answers the mobile app's sync and upload calls from one JSON tree read from a file at
 * construction, keyed by upper-case table names. Sync calls pick rows by the user's sales rep (the
 * PESSOA row named by the user's _VENDEDOR) and by _ALTERADO being later than the app's dataSinc,
 * with a row lacking _ALTERADO always sent; publico copies each row without its "_" keys before it
 * goes out. Uploads parse the body, append new VENDA and PESSOA rows to the same tree under
 * max-plus-one codes, and stamp them with the current time, so later sync calls return them;
 * nothing is written back to the file.
 */
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the company's database behind its "ws-finance-mobile" server (test code only).
 * It holds what stubs/server/company-data.json holds, answers the sync tables from it, and stores
 * the sales and clients the app sends. Keys in upper case are the wire names; keys starting with
 * "_" belong to the server and are stripped from every reply.
 */
final class CompanyData {

    private static final DateTimeFormatter ALTERADO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SINC = DateTimeFormatter.ofPattern("MM-dd-yyyy:HH:mm:ss");
    private static final DateTimeFormatter SINC_DIA = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final DateTimeFormatter[] DIAS = {
            DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            DateTimeFormatter.ofPattern("dd-MM-yyyy"),
            DateTimeFormatter.ISO_LOCAL_DATE };

    private static final String RESULT_OK = "RESULT_OK";
    private static final String RESULT_ERROR = "RESULT_ERROR";

    /** Tables the plain "…/{tabela}/dataSinc/{d}" calls answer from, by the name getexclusoes uses. */
    static final Map<String, String> TABELAS_SIMPLES = Map.of(
            "uf", "UF",
            "cidade", "CIDADE",
            "cores", "COR",
            "unidademedida", "MEDIDA",
            "marca", "MARCA",
            "tipovenda", "TIPO_VENDA",
            "situacaoproducao", "SITUACAO_PRODUCAO",
            "condicaopagamento", "CONDICAO_PAGAMENTO");

    private final JsonObject dados;

    CompanyData(Path arquivo) throws IOException {
        dados = JsonParser.parseString(Files.readString(arquivo, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- sync

    /** getinfo: null when {cod} names no user (the caller answers ListaVazia). */
    JsonArray info(int codUsuario, String serial, LocalDateTime agora) {
        JsonObject usuario = usuario(codUsuario);
        if (usuario == null) {
            return null;
        }
        JsonObject servidor = dados.getAsJsonObject("SERVIDOR");
        JsonObject controle = dados.getAsJsonObject("CONTROLE_SISTEMA");
        JsonObject info = new JsonObject();
        info.addProperty("userName", str(usuario, "NOME"));
        info.addProperty("razaoSocial", str(controle, "RAZAO_SOCIAL"));
        info.addProperty("cgc", str(controle, "CGC"));
        info.addProperty("version", str(servidor, "VERSAO_WS"));
        info.addProperty("dbValidation", inteiro(servidor, "VERSAO_BANCO") >= inteiro(servidor, "VERSAO_BANCO_EXIGIDA"));
        info.addProperty("userValidation", !serial.isEmpty() && seriais(usuario).contains(serial));
        info.addProperty("currentTime", SINC.format(agora));
        JsonArray resposta = new JsonArray();
        resposta.add(info);
        return resposta;
    }

    /** getrepresentante: the CPF/CNPJ of the user's sales rep, "" when there is none. */
    String representante(int codUsuario) {
        JsonObject vendedor = vendedorDoUsuario(codUsuario);
        return vendedor == null ? "" : str(vendedor, "CGC");
    }

    JsonArray controleSistema(String endereco) {
        JsonObject controle = dados.getAsJsonObject("CONTROLE_SISTEMA");
        JsonObject linha = new JsonObject();
        linha.addProperty("NOME_EMPRESA", str(controle, "NOME_EMPRESA"));
        linha.addProperty("CGC", str(controle, "CGC"));
        linha.addProperty("COD_USUARIO", "");
        linha.addProperty("IP_SERVIDOR", endereco);
        // The server cannot know when a device last synced; an empty date leaves the device's own.
        linha.addProperty("DATA_ULTIMA_SINCRONIZACAO", "");
        linha.addProperty("CGC_REPRESENTANTE", "");
        linha.addProperty("USAR_PRAZO_MEDIO", str(controle, "USAR_PRAZO_MEDIO"));
        linha.addProperty("PRODUTOS_POR_TABELA", str(controle, "PRODUTOS_POR_TABELA"));
        linha.addProperty("BUSCAR_PRECO_CLIENTE", str(controle, "BUSCAR_PRECO_CLIENTE"));
        linha.addProperty("RAZAO_SOCIAL", str(controle, "RAZAO_SOCIAL"));
        linha.addProperty("NOME_FANTASIA", str(controle, "NOME_FANTASIA"));
        JsonArray resposta = new JsonArray();
        resposta.add(linha);
        return resposta;
    }

    /** getexclusoes: "1" when a row of that table was deleted after the date, else "0". */
    String exclusoes(String tabela, LocalDateTime desde) {
        for (JsonObject exclusao : linhas("EXCLUSOES")) {
            if (str(exclusao, "TABELA").equalsIgnoreCase(tabela) && alteradoDepois(exclusao, desde)) {
                return "1";
            }
        }
        return "0";
    }

    JsonArray tabela(String tabela, LocalDateTime desde) {
        JsonArray resposta = new JsonArray();
        for (JsonObject linha : linhas(tabela)) {
            if (alteradoDepois(linha, desde)) {
                resposta.add(publico(linha));
            }
        }
        return resposta;
    }

    /** perfil: the code of the user's sales rep, which the app pastes into tabelapreco/vendedor. */
    String perfil(int codUsuario) {
        JsonObject vendedor = vendedorDoUsuario(codUsuario);
        return vendedor == null ? "0" : String.valueOf(inteiro(vendedor, "CODIGO"));
    }

    /** tabelapreco: always every table the rep may use (the app deletes the tables not listed). */
    JsonArray tabelasPreco(int vendedor) {
        JsonArray resposta = new JsonArray();
        for (JsonObject tabela : linhas("TABELA_PRECO")) {
            boolean permitida = !tabela.has("_VENDEDORES");
            if (!permitida) {
                for (JsonElement codigo : tabela.getAsJsonArray("_VENDEDORES")) {
                    permitida |= codigo.getAsInt() == vendedor;
                }
            }
            if (permitida) {
                resposta.add(publico(tabela));
            }
        }
        return resposta;
    }

    /** pessoa: the user's rep (always, the app needs it) and the rep's clients changed after the date. */
    JsonArray pessoas(int codUsuario, LocalDateTime desde) {
        JsonArray resposta = new JsonArray();
        JsonObject vendedor = vendedorDoUsuario(codUsuario);
        if (vendedor == null) {
            return resposta;
        }
        int codVendedor = inteiro(vendedor, "CODIGO");
        for (JsonObject pessoa : linhas("PESSOA")) {
            if (inteiro(pessoa, "CODIGO") == codVendedor
                    || (inteiro(pessoa, "VENDEDOR_CLIENTE") == codVendedor && alteradoDepois(pessoa, desde))) {
                resposta.add(publico(pessoa));
            }
        }
        return resposta;
    }

    JsonArray usuarios(int codUsuario) {
        JsonArray resposta = new JsonArray();
        JsonObject usuario = usuario(codUsuario);
        if (usuario != null) {
            JsonObject linha = publico(usuario);
            JsonObject vendedor = vendedorDoUsuario(codUsuario);
            linha.add("VENDEDOR", vendedor == null ? new JsonObject() : publico(vendedor));
            resposta.add(linha);
        }
        return resposta;
    }

    /** produtos: the products priced in any of the tables, changed after the date. */
    JsonArray produtos(Set<Integer> tabelas, LocalDateTime desde) {
        Set<Integer> codigos = new LinkedHashSet<>();
        for (JsonObject preco : linhas("TABELA_PRECO_PRODUTO")) {
            if (tabelas.contains(inteiro(preco, "TABELA_PRECO"))) {
                codigos.add(inteiro(preco, "PRODUTO"));
            }
        }
        JsonArray resposta = new JsonArray();
        for (JsonObject produto : linhas("PRODUTO")) {
            if (codigos.contains(inteiro(produto, "CODIGO")) && alteradoDepois(produto, desde)) {
                resposta.add(publico(produto));
            }
        }
        return resposta;
    }

    /** tabelaprecoprodutos / tabelaprecocondicoes: the rows of the given price tables changed after the date. */
    JsonArray precos(String tabela, Set<Integer> tabelas, LocalDateTime desde) {
        JsonArray resposta = new JsonArray();
        for (JsonObject preco : linhas(tabela)) {
            if (tabelas.contains(inteiro(preco, "TABELA_PRECO")) && alteradoDepois(preco, desde)) {
                resposta.add(publico(preco));
            }
        }
        return resposta;
    }

    /** venda: the rep's sales changed after the date, without their items. */
    JsonArray vendas(int vendedor, LocalDateTime desde) {
        JsonArray resposta = new JsonArray();
        for (JsonObject venda : linhas("VENDA")) {
            if (inteiro(venda, "VENDEDOR") == vendedor && alteradoDepois(venda, desde)) {
                JsonObject linha = publico(venda);
                linha.remove("ITENS");
                resposta.add(linha);
            }
        }
        return resposta;
    }

    /** vendaitem: the items of sale {numero} when the sale changed after the date. */
    JsonArray vendaItens(int numero, LocalDateTime desde) {
        JsonArray resposta = new JsonArray();
        JsonObject venda = venda(numero);
        if (venda != null && alteradoDepois(venda, desde)) {
            for (JsonObject item : itens(venda)) {
                JsonObject linha = publico(item);
                linha.addProperty("VENDA", numero);
                linha.addProperty("NOTA_FISCAL", notasFiscais(venda, str(item, "SEQUENCIA")));
                resposta.add(linha);
            }
        }
        return resposta;
    }

    // ---------------------------------------------------------------- what the app sends

    /**
     * vendainsert: checks the body's SHA-1 against {hash} and VALIDACAO.QTE_ITENS against its items,
     * stores a new client named only by PESSOA, then stores the sale under a new number (or under its
     * own number when the server already holds it) and answers ResultEnvio.
     */
    JsonObject inserirVenda(int codUsuario, String hash, byte[] corpo) {
        JsonObject venda;
        try {
            venda = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return resultado(erro(5, "Falha no envio", "O conteúdo enviado não é uma venda válida."), ok(0));
        }
        JsonObject vendedor = vendedorDoUsuario(codUsuario);
        if (vendedor == null) {
            return resultado(erro(3, "Usuário inválido", "O código de usuário " + codUsuario + " não é um vendedor desta empresa."), ok(0));
        }
        if (!sha1(corpo).equalsIgnoreCase(hash)) {
            return resultado(erro(1, "Falha na validação", "O hash SHA-1 do conteúdo não confere com o enviado."), ok(0));
        }
        JsonArray itens = venda.has("ITENS") && venda.get("ITENS").isJsonArray() ? venda.getAsJsonArray("ITENS") : new JsonArray();
        JsonObject validacao = venda.has("VALIDACAO") && venda.get("VALIDACAO").isJsonObject() ? venda.getAsJsonObject("VALIDACAO") : new JsonObject();
        if (inteiro(validacao, "QTE_ITENS") != itens.size()) {
            return resultado(erro(2, "Falha na validação", "A venda informa " + inteiro(validacao, "QTE_ITENS")
                    + " itens mas contém " + itens.size() + "."), ok(0));
        }
        int codVendedor = inteiro(venda, "VENDEDOR") != 0 ? inteiro(venda, "VENDEDOR") : inteiro(vendedor, "CODIGO");

        int cliente = inteiro(venda, "CLIENTE");
        if (cliente > 0 && pessoa(cliente) == null) {
            return resultado(ok(0), erro(4, "Cliente não encontrado", "O cliente " + cliente + " não está cadastrado."));
        }
        if (cliente <= 0) {
            JsonObject pessoa = venda.has("PESSOA") && venda.get("PESSOA").isJsonObject() ? venda.getAsJsonObject("PESSOA") : null;
            if (pessoa == null || str(pessoa, "RAZAO_SOCIAL").isEmpty()) {
                return resultado(ok(0), erro(4, "Cliente não informado", "A venda não traz o cadastro do cliente."));
            }
            cliente = novaPessoa(pessoa, codVendedor);
        }

        int numero = inteiro(venda, "NUMERO");
        JsonObject anterior = numero > 0 ? venda(numero) : null;
        JsonObject nova = new JsonObject();
        for (Map.Entry<String, JsonElement> campo : venda.entrySet()) {
            if (!campo.getKey().equals("PESSOA") && !campo.getKey().equals("VALIDACAO")
                    && !campo.getKey().equals("ITENS") && !campo.getKey().equals("idEMP")) {
                nova.add(campo.getKey(), campo.getValue().deepCopy());
            }
        }
        if (anterior == null) {
            numero = proximo("VENDA", "NUMERO");
            nova.add("_ENTREGAS", new JsonArray());
        } else {
            JsonArray entregas = new JsonArray();
            for (JsonObject entrega : entregas(anterior)) {
                entregas.add(entrega.deepCopy());
            }
            nova.add("_ENTREGAS", entregas);
            dados.getAsJsonArray("VENDA").remove(anterior);
        }
        nova.addProperty("NUMERO", numero);
        nova.addProperty("CLIENTE", cliente);
        nova.addProperty("VENDEDOR", codVendedor);
        JsonArray novosItens = new JsonArray();
        for (JsonElement item : itens) {
            JsonObject novoItem = item.getAsJsonObject().deepCopy();
            novoItem.remove("idEMP");
            novoItem.addProperty("VENDA", numero);
            novosItens.add(novoItem);
        }
        nova.add("ITENS", novosItens);
        nova.addProperty("_ALTERADO", ALTERADO.format(LocalDateTime.now()));
        dados.getAsJsonArray("VENDA").add(nova);

        JsonObject resultVenda = ok(numero);
        resultVenda.addProperty("text", "Orçamento enviado");
        resultVenda.addProperty("description", "O orçamento foi recebido como a venda " + numero + ".");
        return resultado(resultVenda, ok(cliente));
    }

    /** pessoainsert: the new client's code, or "Erro: -101" (unreadable body) / "Erro: -201" (no name). */
    String inserirPessoa(byte[] corpo) {
        JsonObject pessoa;
        try {
            pessoa = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return "Erro: -101";
        }
        if (str(pessoa, "RAZAO_SOCIAL").trim().isEmpty()) {
            return "Erro: -201";
        }
        return String.valueOf(novaPessoa(pessoa, 0));
    }

    private int novaPessoa(JsonObject enviada, int vendedorPadrao) {
        JsonObject pessoa = publico(enviada);
        pessoa.remove("idEMP");
        int codigo = proximo("PESSOA", "CODIGO");
        pessoa.addProperty("CODIGO", codigo);
        if (inteiro(pessoa, "VENDEDOR_CLIENTE") == 0 && vendedorPadrao != 0) {
            pessoa.addProperty("VENDEDOR_CLIENTE", vendedorPadrao);
        }
        JsonObject vendedor = pessoa(inteiro(pessoa, "VENDEDOR_CLIENTE"));
        if (str(pessoa, "NOME_VENDEDOR").isEmpty() && vendedor != null) {
            pessoa.addProperty("NOME_VENDEDOR", str(vendedor, "RAZAO_SOCIAL"));
        }
        pessoa.addProperty("_ALTERADO", ALTERADO.format(LocalDateTime.now()));
        dados.getAsJsonArray("PESSOA").add(pessoa);
        return codigo;
    }

    private static JsonObject ok(int codigo) {
        JsonObject ok = new JsonObject();
        ok.addProperty("result", RESULT_OK);
        ok.addProperty("code", codigo);
        ok.addProperty("errorCode", 0);
        ok.addProperty("text", "");
        ok.addProperty("description", "");
        return ok;
    }

    private static JsonObject erro(int codigo, String texto, String descricao) {
        JsonObject erro = new JsonObject();
        erro.addProperty("result", RESULT_ERROR);
        erro.addProperty("code", 0);
        erro.addProperty("errorCode", codigo);
        erro.addProperty("text", texto);
        erro.addProperty("description", descricao);
        return erro;
    }

    private static JsonObject resultado(JsonObject venda, JsonObject cliente) {
        JsonObject resultado = new JsonObject();
        resultado.add("ResultVenda", venda);
        resultado.add("ResultCliente", cliente);
        return resultado;
    }

    // ---------------------------------------------------------------- lookups shared with CompanyQueries

    List<JsonObject> linhas(String tabela) {
        List<JsonObject> linhas = new ArrayList<>();
        JsonArray array = dados.getAsJsonArray(tabela);
        if (array != null) {
            for (JsonElement linha : array) {
                linhas.add(linha.getAsJsonObject());
            }
        }
        return linhas;
    }

    JsonObject usuario(int codUsuario) {
        return buscar("USUARIO", "COD_USUARIO", codUsuario);
    }

    JsonObject vendedorDoUsuario(int codUsuario) {
        JsonObject usuario = usuario(codUsuario);
        return usuario == null ? null : pessoa(inteiro(usuario, "_VENDEDOR"));
    }

    JsonObject pessoa(int codigo) {
        return buscar("PESSOA", "CODIGO", codigo);
    }

    JsonObject venda(int numero) {
        return buscar("VENDA", "NUMERO", numero);
    }

    JsonObject produto(int codigo) {
        return buscar("PRODUTO", "CODIGO", codigo);
    }

    JsonObject motorista(int codigo) {
        return buscar("MOTORISTA", "CODIGO", codigo);
    }

    /** The row of a table whose key is the given code (a number) or sigla (a text). */
    JsonObject buscar(String tabela, String chave, Object valor) {
        for (JsonObject linha : linhas(tabela)) {
            if (linha.has(chave) && (valor instanceof Integer
                    ? inteiro(linha, chave) == (Integer) valor
                    : str(linha, chave).equals(valor))) {
                return linha;
            }
        }
        return null;
    }

    List<JsonObject> itens(JsonObject venda) {
        List<JsonObject> itens = new ArrayList<>();
        if (venda.has("ITENS")) {
            for (JsonElement item : venda.getAsJsonArray("ITENS")) {
                itens.add(item.getAsJsonObject());
            }
        }
        return itens;
    }

    List<JsonObject> entregas(JsonObject venda) {
        List<JsonObject> entregas = new ArrayList<>();
        if (venda.has("_ENTREGAS")) {
            for (JsonElement entrega : venda.getAsJsonArray("_ENTREGAS")) {
                entregas.add(entrega.getAsJsonObject());
            }
        }
        return entregas;
    }

    /** The invoice numbers of the deliveries that carried item {sequencia} ("" = any item), comma-joined. */
    String notasFiscais(JsonObject venda, String sequencia) {
        Set<String> notas = new LinkedHashSet<>();
        for (JsonObject entrega : entregas(venda)) {
            for (JsonElement item : entrega.getAsJsonArray("ITENS")) {
                if ((sequencia.isEmpty() || str(item.getAsJsonObject(), "SEQUENCIA").equals(sequencia))
                        && !str(entrega, "NOTA_FISCAL").isEmpty()) {
                    notas.add(str(entrega, "NOTA_FISCAL"));
                }
            }
        }
        return String.join(", ", notas);
    }

    private int proximo(String tabela, String chave) {
        int maior = 0;
        for (JsonObject linha : linhas(tabela)) {
            maior = Math.max(maior, inteiro(linha, chave));
        }
        return maior + 1;
    }

    private static List<String> seriais(JsonObject usuario) {
        List<String> seriais = new ArrayList<>();
        for (String serial : Arrays.asList(str(usuario, "NUMERO_SERIAL").split(","))) {
            if (!serial.trim().isEmpty()) {
                seriais.add(serial.trim());
            }
        }
        return seriais;
    }

    // ---------------------------------------------------------------- values

    /** A copy of the row without the server's own "_" keys. */
    static JsonObject publico(JsonObject linha) {
        JsonObject copia = new JsonObject();
        for (Map.Entry<String, JsonElement> campo : linha.entrySet()) {
            if (!campo.getKey().startsWith("_")) {
                copia.add(campo.getKey(), campo.getValue().deepCopy());
            }
        }
        return copia;
    }

    static String str(JsonObject linha, String chave) {
        JsonElement valor = linha.get(chave);
        return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
    }

    static int inteiro(JsonObject linha, String chave) {
        return (int) Math.round(numero(linha, chave));
    }

    static double numero(JsonObject linha, String chave) {
        String valor = str(linha, chave).trim();
        try {
            return valor.isEmpty() ? 0 : Double.parseDouble(valor);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double arredondar(double valor) {
        return Math.round(valor * 100.0) / 100.0;
    }

    /**
     * The app's dataSinc: MM-dd-yyyy:HH:mm:ss after a sync, MM-dd-yyyy before the first
     * (01-01-1889 by default, 01-01-1899 to ask for everything). Throws on any other text.
     */
    static LocalDateTime dataSinc(String texto) {
        try {
            return LocalDateTime.parse(texto, SINC);
        } catch (DateTimeParseException e) {
            return LocalDate.parse(texto, SINC_DIA).atStartOfDay();
        }
    }

    private static boolean alteradoDepois(JsonObject linha, LocalDateTime desde) {
        String alterado = str(linha, "_ALTERADO");
        return alterado.isEmpty() || LocalDateTime.parse(alterado, ALTERADO).isAfter(desde);
    }

    /** A sale's day as the app writes it (dd/MM/yyyy) or as other sources may (dd-MM-yyyy, yyyy-MM-dd); null if none. */
    static LocalDate dia(String texto) {
        for (DateTimeFormatter formato : DIAS) {
            try {
                return LocalDate.parse(texto.trim(), formato);
            } catch (DateTimeParseException e) {
                // next format
            }
        }
        return null;
    }

    static String sha1(byte[] corpo) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(corpo)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
