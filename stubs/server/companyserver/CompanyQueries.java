package companyserver;

import static companyserver.CompanyData.arredondar;
import static companyserver.CompanyData.dia;
import static companyserver.CompanyData.inteiro;
import static companyserver.CompanyData.numero;
import static companyserver.CompanyData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the company server's online queries (sales list and detail, deliveries, sales
 * history, dashboard) that the app reads through Retrofit (test code only). Every answer is
 * computed from the sales CompanyData holds, including those the app sent.
 */
final class CompanyQueries {

    private static final DateTimeFormatter DIA_BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final CompanyData dados;

    CompanyQueries(CompanyData dados) {
        this.dados = dados;
    }

    /** vendashead: the rep's sales, newest number first, filtered by number or client name. */
    JsonArray vendasHead(int vendedor, String filtro) {
        JsonArray resposta = new JsonArray();
        for (JsonObject venda : vendasDoVendedor(vendedor)) {
            JsonObject cliente = cliente(venda);
            String numero = String.valueOf(inteiro(venda, "NUMERO"));
            if (!filtro.isEmpty() && !numero.contains(filtro) && !contem(str(cliente, "RAZAO_SOCIAL"), filtro)
                    && !contem(str(cliente, "NOME_FANTASIA"), filtro)) {
                continue;
            }
            JsonObject linha = new JsonObject();
            linha.addProperty("numero", inteiro(venda, "NUMERO"));
            linha.addProperty("vendedor", nomeVendedor(venda));
            linha.addProperty("vendedorVenda", vendedor);
            linha.addProperty("cidade", str(cliente, "CIDADE"));
            linha.addProperty("siglaUf", str(cliente, "SIGLA_UF"));
            linha.addProperty("email", str(cliente, "ENDERECO_INTERNET"));
            linha.addProperty("situacaoCodigo", str(venda, "SITUACAO"));
            linha.addProperty("situacaoDescricao", descricao("SITUACAO_PRODUCAO", "CODIGO", str(venda, "SITUACAO"), "DESCRICAO"));
            linha.addProperty("valorTotal", numero(venda, "VALOR_TOTAL"));
            linha.addProperty("razaoSocial", str(cliente, "RAZAO_SOCIAL"));
            linha.addProperty("formaPagamento", descricao("CONDICAO_PAGAMENTO", "CODIGO", inteiro(venda, "FORMA_PAGAMENTO"), "DESCRICAO"));
            linha.addProperty("dataVenda", iso(str(venda, "DATA_VENDA")));
            resposta.add(linha);
        }
        return resposta;
    }

    /** vendasdetail: one sale with its client and deliveries; null when the server holds no such sale. */
    JsonObject vendaDetail(int numero) {
        JsonObject venda = dados.venda(numero);
        if (venda == null) {
            return null;
        }
        JsonObject pessoa = cliente(venda);
        JsonObject cliente = new JsonObject();
        cliente.addProperty("razaoSocial", str(pessoa, "RAZAO_SOCIAL"));
        cliente.addProperty("nomeFantasia", str(pessoa, "NOME_FANTASIA"));
        cliente.addProperty("cgc", str(pessoa, "CGC"));
        cliente.addProperty("email", str(pessoa, "ENDERECO_INTERNET"));
        cliente.addProperty("endereco", str(pessoa, "ENDERECO"));
        cliente.addProperty("bairro", str(pessoa, "BAIRRO"));
        cliente.addProperty("cidade", str(pessoa, "CIDADE"));
        cliente.addProperty("uf", str(pessoa, "SIGLA_UF"));
        cliente.addProperty("cep", str(pessoa, "CEP"));
        cliente.addProperty("fone1", str(pessoa, "FONE1"));
        cliente.addProperty("fone2", str(pessoa, "FONE2"));

        JsonObject detalhe = new JsonObject();
        detalhe.addProperty("numero", numero);
        detalhe.addProperty("vendedor", nomeVendedor(venda));
        detalhe.add("cliente", cliente);
        detalhe.addProperty("formaPagamento", descricao("CONDICAO_PAGAMENTO", "CODIGO", inteiro(venda, "FORMA_PAGAMENTO"), "DESCRICAO"));
        detalhe.addProperty("dataVenda", iso(str(venda, "DATA_VENDA")));
        for (String[] campo : new String[][] {
                { "subTotal", "SUB_TOTAL" }, { "valorTotal", "VALOR_TOTAL" },
                { "valorTotalProdutos", "VALOR_TOTAL_PRODUTOS" }, { "acrescimosProdutos", "ACRESCIMOS_PRODUTOS" },
                { "descontosProdutos", "DESCONTOS_PRODUTOS" }, { "descontosAdicional", "DESCONTOS_ADICIONAL" },
                { "quantTotal", "QUANT_TOTAL" }, { "descontos", "DESCONTOS" }, { "acrescimos", "ACRESCIMOS" },
                { "valorTotalDesconto", "VALOR_TOTAL_DESCONTO" }, { "valorTotalAcrescimo", "VALOR_TOTAL_ACRESCIMO" },
                { "acrescimosVenda", "ACRESCIMOS_VENDA" }, { "acrescimoVenda", "ACRESCIMOS_VENDA" },
                { "descontosVenda", "DESCONTOS_VENDA" } }) {
            detalhe.addProperty(campo[0], numero(venda, campo[1]));
        }
        detalhe.addProperty("obs", str(venda, "OBS"));
        detalhe.addProperty("situacao", descricao("SITUACAO_PRODUCAO", "CODIGO", str(venda, "SITUACAO"), "DESCRICAO"));
        detalhe.addProperty("dataEntrega", iso(str(venda, "DATA_ENTREGA")));
        detalhe.addProperty("tipo", descricao("TIPO_VENDA", "SIGLA_TIPO", str(venda, "TIPO"), "DESCRICAO_TIPO"));
        detalhe.addProperty("marca", descricao("MARCA", "CODIGO", inteiro(venda, "MARCA"), "NOME_MARCA"));
        detalhe.addProperty("tabelaPreco", descricao("TABELA_PRECO", "CODIGO", inteiro(venda, "TABELA_PRECO"), "NOME_TABELA"));
        detalhe.addProperty("emissaoNf", str(venda, "EMISSAO_NF"));
        detalhe.addProperty("notaFiscal", dados.notasFiscais(venda, ""));
        detalhe.addProperty("online", str(venda, "ONLINE"));
        detalhe.add("entregas", entregas(numero));
        return detalhe;
    }

    /** vendaitemdetail: the sale's items with product, colour and situation described. */
    JsonArray vendaItemDetail(int numero) {
        JsonArray resposta = new JsonArray();
        JsonObject venda = dados.venda(numero);
        if (venda == null) {
            return resposta;
        }
        for (JsonObject item : dados.itens(venda)) {
            JsonObject linha = new JsonObject();
            linha.addProperty("sequencia", inteiro(item, "SEQUENCIA"));
            linha.addProperty("codigoProduto", inteiro(item, "PRODUTO"));
            linha.addProperty("produto", descricao("PRODUTO", "CODIGO", inteiro(item, "PRODUTO"), "DESCRICAO"));
            linha.addProperty("cor", descricao("COR", "CODIGO", inteiro(item, "COR"), "DESCRICAO_COR"));
            linha.addProperty("quant", numero(item, "QUANT"));
            linha.addProperty("precoUnit", numero(item, "PRECO_UNIT"));
            linha.addProperty("acrescimos", numero(item, "ACRESCIMOS"));
            linha.addProperty("descontos", numero(item, "DESCONTOS"));
            linha.addProperty("obs", str(item, "OBS"));
            linha.addProperty("situacao", descricao("SITUACAO_PRODUCAO", "CODIGO", str(item, "SITUACAO"), "DESCRICAO"));
            linha.addProperty("precoTotal", numero(item, "PRECO_TOTAL"));
            linha.addProperty("totalAcrescimos", numero(item, "TOTAL_ACRESCIMOS"));
            linha.addProperty("totalDescontos", numero(item, "TOTAL_DESCONTOS"));
            linha.addProperty("precoUnitDesconto", numero(item, "PRECO_UNIT_DESCONTO"));
            linha.addProperty("valorTotalDesconto", numero(item, "VALOR_TOTAL_DESCONTO"));
            linha.addProperty("notaFiscal", dados.notasFiscais(venda, str(item, "SEQUENCIA")));
            resposta.add(linha);
        }
        return resposta;
    }

    /** vendaentregas: each delivery with its quantity, its value at the items' prices and its driver. */
    JsonArray entregas(int numero) {
        JsonArray resposta = new JsonArray();
        JsonObject venda = dados.venda(numero);
        if (venda == null) {
            return resposta;
        }
        for (JsonObject entrega : dados.entregas(venda)) {
            double quantidade = 0;
            double valor = 0;
            for (JsonElement entregue : entrega.getAsJsonArray("ITENS")) {
                double quant = numero(entregue.getAsJsonObject(), "QUANT");
                quantidade += quant;
                for (JsonObject item : dados.itens(venda)) {
                    if (str(item, "SEQUENCIA").equals(str(entregue.getAsJsonObject(), "SEQUENCIA"))) {
                        valor += quant * precoLiquido(item);
                    }
                }
            }
            JsonObject linha = new JsonObject();
            linha.addProperty("sequencia", inteiro(entrega, "SEQUENCIA"));
            linha.addProperty("dataEntrega", str(entrega, "DATA_ENTREGA"));
            linha.addProperty("valorTotal", arredondar(valor));
            linha.addProperty("quantTotal", arredondar(quantidade));
            linha.addProperty("dataNotaFiscal", str(entrega, "DATA_NOTA_FISCAL"));
            linha.addProperty("notaFiscal", str(entrega, "NOTA_FISCAL"));
            JsonObject motorista = dados.motorista(inteiro(entrega, "MOTORISTA"));
            if (motorista != null) {
                JsonObject linhaMotorista = new JsonObject();
                linhaMotorista.addProperty("razaoSocial", str(motorista, "RAZAO_SOCIAL"));
                linhaMotorista.addProperty("endereco", str(motorista, "ENDERECO"));
                linhaMotorista.addProperty("fone1", str(motorista, "FONE1"));
                linhaMotorista.addProperty("fone2", str(motorista, "FONE2"));
                linha.add("motorista", linhaMotorista);
            }
            resposta.add(linha);
        }
        return resposta;
    }

    /** consultahistoricocliente: the rep's clients who bought the product, filtered by name or code. */
    JsonArray historicoProduto(int vendedor, int produto, String filtro) {
        Map<Integer, JsonObject> clientes = new TreeMap<>();
        for (JsonObject venda : vendasDoVendedor(vendedor)) {
            for (JsonObject item : dados.itens(venda)) {
                if (inteiro(item, "PRODUTO") == produto) {
                    JsonObject cliente = cliente(venda);
                    if (filtro.isEmpty() || contem(str(cliente, "RAZAO_SOCIAL"), filtro)
                            || contem(str(cliente, "NOME_FANTASIA"), filtro)
                            || String.valueOf(inteiro(venda, "CLIENTE")).equals(filtro)) {
                        clientes.put(inteiro(venda, "CLIENTE"), cliente);
                    }
                }
            }
        }
        List<JsonObject> ordenados = new ArrayList<>(clientes.values());
        ordenados.sort(Comparator.comparing(cliente -> str(cliente, "RAZAO_SOCIAL")));
        JsonArray resposta = new JsonArray();
        for (JsonObject cliente : ordenados) {
            JsonObject linha = new JsonObject();
            linha.addProperty("RAZAO_SOCIAL", str(cliente, "RAZAO_SOCIAL"));
            linha.addProperty("EMAIL", str(cliente, "ENDERECO_INTERNET"));
            linha.addProperty("CIDADE", str(cliente, "CIDADE"));
            resposta.add(linha);
        }
        return resposta;
    }

    /** consultaprodutosvendidos: per product the rep sold to the client, its totals and its last sale. */
    JsonArray historicoCliente(int cliente, int vendedor, String filtro) {
        Map<Integer, double[]> totais = new LinkedHashMap<>();   // quantity, value
        Map<Integer, JsonObject[]> ultimos = new LinkedHashMap<>(); // last sale, its item
        List<JsonObject> vendas = vendasDoVendedor(vendedor);
        vendas.sort(Comparator.comparing((JsonObject venda) -> diaOuMinimo(venda)).thenComparing(venda -> inteiro(venda, "NUMERO")));
        for (JsonObject venda : vendas) {
            if (inteiro(venda, "CLIENTE") != cliente) {
                continue;
            }
            for (JsonObject item : dados.itens(venda)) {
                int codigo = inteiro(item, "PRODUTO");
                JsonObject produto = dados.produto(codigo);
                if (!filtro.isEmpty() && !String.valueOf(codigo).equals(filtro)
                        && !contem(produto == null ? "" : str(produto, "DESCRICAO"), filtro)
                        && !contem(produto == null ? "" : str(produto, "REFERENCIA"), filtro)) {
                    continue;
                }
                double[] total = totais.computeIfAbsent(codigo, c -> new double[2]);
                total[0] += numero(item, "QUANT");
                total[1] += numero(item, "PRECO_TOTAL");
                ultimos.put(codigo, new JsonObject[] { venda, item });
            }
        }
        JsonArray resposta = new JsonArray();
        for (Map.Entry<Integer, double[]> total : totais.entrySet()) {
            JsonObject produto = dados.produto(total.getKey());
            JsonObject[] ultimo = ultimos.get(total.getKey());
            JsonObject linha = new JsonObject();
            linha.addProperty("PRODUTO_CODIGO", total.getKey());
            linha.addProperty("PRODUTO_DESCRICAO", produto == null ? "" : str(produto, "DESCRICAO"));
            linha.addProperty("PRODUTO_REFERENCIA", produto == null ? "" : str(produto, "REFERENCIA"));
            linha.addProperty("PRODUTO_COR", descricao("COR", "CODIGO", inteiro(ultimo[1], "COR"), "DESCRICAO_COR"));
            LocalDate diaUltima = dia(str(ultimo[0], "DATA_VENDA"));
            linha.addProperty("ULTIMA_VENDA", diaUltima == null ? str(ultimo[0], "DATA_VENDA") : DIA_BR.format(diaUltima));
            linha.addProperty("ULTIMO_PRECO", numero(ultimo[1], "PRECO_UNIT"));
            linha.addProperty("PRECO_MEDIO", total.getValue()[0] == 0 ? 0 : arredondar(total.getValue()[1] / total.getValue()[0]));
            linha.addProperty("QUANT_VENDIDA", arredondar(total.getValue()[0]));
            linha.addProperty("VALOR_TOTAL_VENDIDO", arredondar(total.getValue()[1]));
            resposta.add(linha);
        }
        return resposta;
    }

    /**
     * dashboard: the rep's sales summed per year, and per month of the current year (count, value,
     * average): the app places and picks the monthly rows by month number alone.
     */
    JsonObject dashboard(int vendedor) {
        Map<Integer, Double> anos = new TreeMap<>();
        Map<Integer, double[]> meses = new TreeMap<>(); // key ano * 100 + mes → count, value
        for (JsonObject venda : vendasDoVendedor(vendedor)) {
            LocalDate diaVenda = dia(str(venda, "DATA_VENDA"));
            if (diaVenda == null) {
                continue;
            }
            double valor = numero(venda, "VALOR_TOTAL");
            anos.merge(diaVenda.getYear(), valor, Double::sum);
            if (diaVenda.getYear() != LocalDate.now().getYear()) {
                continue;
            }
            double[] mes = meses.computeIfAbsent(diaVenda.getYear() * 100 + diaVenda.getMonthValue(), m -> new double[2]);
            mes[0]++;
            mes[1] += valor;
        }
        JsonArray anual = new JsonArray();
        for (Map.Entry<Integer, Double> ano : anos.entrySet()) {
            JsonObject linha = new JsonObject();
            linha.addProperty("id", anual.size() + 1);
            linha.addProperty("ano", ano.getKey());
            linha.addProperty("valorVendas", arredondar(ano.getValue()));
            linha.addProperty("idEmpresa", 0);
            anual.add(linha);
        }
        JsonArray mensal = new JsonArray();
        for (Map.Entry<Integer, double[]> mes : meses.entrySet()) {
            JsonObject linha = new JsonObject();
            linha.addProperty("id", mensal.size() + 1);
            linha.addProperty("mes", mes.getKey() % 100);
            linha.addProperty("ano", mes.getKey() / 100);
            linha.addProperty("quantidadeVendas", (int) mes.getValue()[0]);
            linha.addProperty("valorVendas", arredondar(mes.getValue()[1]));
            linha.addProperty("mediaVendas", arredondar(mes.getValue()[1] / mes.getValue()[0]));
            linha.addProperty("idEmpresa", 0);
            mensal.add(linha);
        }
        JsonObject resposta = new JsonObject();
        resposta.add("anual", anual);
        resposta.add("mensal", mensal);
        return resposta;
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> vendasDoVendedor(int vendedor) {
        List<JsonObject> vendas = new ArrayList<>();
        for (JsonObject venda : dados.linhas("VENDA")) {
            if (inteiro(venda, "VENDEDOR") == vendedor) {
                vendas.add(venda);
            }
        }
        vendas.sort(Comparator.comparing((JsonObject venda) -> inteiro(venda, "NUMERO")).reversed());
        return vendas;
    }

    private JsonObject cliente(JsonObject venda) {
        JsonObject cliente = dados.pessoa(inteiro(venda, "CLIENTE"));
        return cliente == null ? new JsonObject() : cliente;
    }

    private String nomeVendedor(JsonObject venda) {
        JsonObject vendedor = dados.pessoa(inteiro(venda, "VENDEDOR"));
        return vendedor == null ? "" : str(vendedor, "RAZAO_SOCIAL");
    }

    private String descricao(String tabela, String chave, Object valor, String campo) {
        JsonObject linha = dados.buscar(tabela, chave, valor);
        return linha == null ? "" : str(linha, campo);
    }

    /** The item's unit price as charged (its total over its quantity). */
    private static double precoLiquido(JsonObject item) {
        double quant = numero(item, "QUANT");
        return quant == 0 ? numero(item, "PRECO_UNIT") : numero(item, "PRECO_TOTAL") / quant;
    }

    private static LocalDate diaOuMinimo(JsonObject venda) {
        LocalDate diaVenda = dia(str(venda, "DATA_VENDA"));
        return diaVenda == null ? LocalDate.MIN : diaVenda;
    }

    /** yyyy-MM-dd, the form the app's screens read back from the online queries. */
    private static String iso(String texto) {
        LocalDate diaTexto = texto.isEmpty() ? null : dia(texto);
        return diaTexto == null ? texto : diaTexto.toString();
    }

    private static boolean contem(String texto, String filtro) {
        return texto.toUpperCase(Locale.ROOT).contains(filtro.toUpperCase(Locale.ROOT));
    }
}
