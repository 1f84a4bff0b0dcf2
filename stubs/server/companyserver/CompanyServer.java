package companyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the company's "ws-finance-mobile" HTTP server, which the app syncs with, sends
 * sales and clients to, and queries online (test code only; see shared/SERVER.md). It runs on the
 * JDK's own HTTP server on a free 127.0.0.1 port and answers every call the app makes from the
 * data in stubs/server/company-data.json, which it keeps in memory with what the app sends.
 *
 * Bodies are always sent, in ASCII: the app reads GET bodies as ISO-8859-1 and passes them
 * through Html.fromHtml, so JSON escapes stand for "<", ">", "&" and any non-ASCII character,
 * and no body ends in a newline.
 */
public final class CompanyServer {

    /** The data file start() loads, relative to the working directory (the project root under Maven). */
    public static final String ARQUIVO_PADRAO = "stubs/server/company-data.json";

    private static final String BASE = "/ws-finance-mobile/public/sincronizar/";

    private final CompanyData dados;
    private final CompanyQueries consultas;
    private final HttpServer servidor;
    private final ExecutorService executor;
    private final Gson gson = new Gson();

    private CompanyServer(Path arquivo) throws IOException {
        dados = new CompanyData(arquivo);
        consultas = new CompanyQueries(dados);
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(tarefa -> {
            Thread thread = new Thread(tarefa, "company-server");
            thread.setDaemon(true);
            return thread;
        });
        servidor.setExecutor(executor);
        servidor.createContext("/", this::atender);
        // The JDK's dispatcher thread takes its daemon flag from the thread that starts it, so
        // starting from a daemon thread keeps a server nobody stopped from holding the JVM open.
        Thread partida = new Thread(servidor::start, "company-server-start");
        partida.setDaemon(true);
        partida.start();
        try {
            partida.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a server on the default data file. */
    public static CompanyServer start() {
        return start(Paths.get(ARQUIVO_PADRAO));
    }

    /** Starts a server on the given data file, on a free 127.0.0.1 port. */
    public static CompanyServer start(Path arquivo) {
        try {
            return new CompanyServer(arquivo);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return servidor.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the form the app's company server field and pref_key_servidor hold. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        servidor.stop(0);
        executor.shutdownNow();
    }

    /** Copies of the sales the server holds (VendaJson names, with ITENS), the app's among them. */
    public List<JsonObject> sales() {
        synchronized (dados) {
            List<JsonObject> vendas = new ArrayList<>();
            for (JsonObject venda : dados.linhas("VENDA")) {
                vendas.add(CompanyData.publico(venda));
            }
            return vendas;
        }
    }

    /** Copies of the clients and reps the server holds (PessoaJson names), the app's among them. */
    public List<JsonObject> people() {
        synchronized (dados) {
            List<JsonObject> pessoas = new ArrayList<>();
            for (JsonObject pessoa : dados.linhas("PESSOA")) {
                pessoas.add(CompanyData.publico(pessoa));
            }
            return pessoas;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange troca) throws IOException {
        int status;
        String corpo;
        try (InputStream entrada = troca.getRequestBody()) {
            byte[] pedido = entrada.readAllBytes();
            String[] resposta;
            synchronized (dados) {
                resposta = responder(troca.getRequestMethod(), troca.getRequestURI().getPath(),
                        parametros(troca.getRequestURI().getRawQuery()), pedido);
            }
            status = Integer.parseInt(resposta[0]);
            corpo = resposta[1];
        } catch (NumberFormatException | DateTimeParseException e) {
            status = 400;
            corpo = "Requisicao invalida: " + e.getMessage();
        } catch (RuntimeException e) {
            status = 500;
            corpo = "Erro no servidor: " + e;
        }
        byte[] bytes = ascii(corpo).getBytes(StandardCharsets.US_ASCII);
        troca.getResponseHeaders().set("Content-Type",
                corpo.startsWith("[") || corpo.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        troca.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    /** [status, body] for one call; the paths are those of shared/SERVER.md. */
    private String[] responder(String metodo, String caminho, Map<String, String> parametros, byte[] pedido) {
        if (!caminho.startsWith(BASE)) {
            return new String[] { "404", "Nao encontrado" };
        }
        List<String> partes = new ArrayList<>(Arrays.asList(caminho.substring(BASE.length()).split("/", -1)));
        if (partes.size() > 1 && partes.get(partes.size() - 1).isEmpty()) {
            partes.remove(partes.size() - 1);   // Retrofit's paths end in "/"
        }
        String chamada = partes.get(0);
        boolean post = metodo.equals("POST");
        if (post != (chamada.equals("getinfo") || chamada.equals("vendainsert") || chamada.equals("pessoainsert"))) {
            return new String[] { "405", "Metodo nao permitido" };
        }

        if (CompanyData.TABELAS_SIMPLES.containsKey(chamada) && casa(partes, chamada, "dataSinc", "*")) {
            return json(dados.tabela(CompanyData.TABELAS_SIMPLES.get(chamada), CompanyData.dataSinc(partes.get(2))));
        }
        switch (chamada) {
            case "getinfo":
                if (casa(partes, "getinfo", "codUser", "*")) {
                    JsonArray info = dados.info(Integer.parseInt(partes.get(2)),
                            new String(pedido, StandardCharsets.UTF_8), LocalDateTime.now());
                    return info == null ? new String[] { "404", "ListaVazia" } : json(info);
                }
                break;
            case "getrepresentante":
                if (casa(partes, "getrepresentante", "codUser", "*")) {
                    return texto(dados.representante(Integer.parseInt(partes.get(2))));
                }
                break;
            case "controlesistema":
                if (partes.size() == 1) {
                    return json(dados.controleSistema(address()));
                }
                break;
            case "getexclusoes":
                if (casa(partes, "getexclusoes", "tabela", "*", "dataSinc", "*")) {
                    return texto(dados.exclusoes(partes.get(2), CompanyData.dataSinc(partes.get(4))));
                }
                break;
            case "perfil":
                if (casa(partes, "perfil", "codUser", "*")) {
                    return texto(dados.perfil(Integer.parseInt(partes.get(2))));
                }
                break;
            case "tabelapreco":
                if (casa(partes, "tabelapreco", "vendedor", "*", "dataSinc", "*")) {
                    CompanyData.dataSinc(partes.get(4));
                    return json(dados.tabelasPreco(Integer.parseInt(partes.get(2))));
                }
                break;
            case "pessoa":
                if (casa(partes, "pessoa", "codUser", "*", "dataSinc", "*")) {
                    return json(dados.pessoas(Integer.parseInt(partes.get(2)), CompanyData.dataSinc(partes.get(4))));
                }
                break;
            case "usuario":
                if (casa(partes, "usuario", "codUser", "*")) {
                    return json(dados.usuarios(Integer.parseInt(partes.get(2))));
                }
                break;
            case "produtos":
                if (casa(partes, "produtos", "tabelaPreco", "*", "dataSinc", "*")) {
                    return json(dados.produtos(codigos(partes.get(2)), CompanyData.dataSinc(partes.get(4))));
                }
                break;
            case "tabelaprecoprodutos":
                if (casa(partes, "tabelaprecoprodutos", "tabelaPreco", "*", "dataSinc", "*")) {
                    return json(dados.precos("TABELA_PRECO_PRODUTO", codigos(partes.get(2)), CompanyData.dataSinc(partes.get(4))));
                }
                break;
            case "tabelaprecocondicoes":
                if (casa(partes, "tabelaprecocondicoes", "tabelaPreco", "*", "dataSinc", "*")) {
                    return json(dados.precos("TABELA_PRECO_CONDICOES", codigos(partes.get(2)), CompanyData.dataSinc(partes.get(4))));
                }
                break;
            case "venda":
                if (casa(partes, "venda", "vendedor", "*", "dataSinc", "*")) {
                    return json(dados.vendas(Integer.parseInt(partes.get(2)), CompanyData.dataSinc(partes.get(4))));
                }
                break;
            case "vendaitem":
                if (casa(partes, "vendaitem", "venda", "*", "dataSinc", "*")) {
                    return json(dados.vendaItens(Integer.parseInt(partes.get(2)), CompanyData.dataSinc(partes.get(4))));
                }
                break;
            case "vendainsert":
                if (casa(partes, "vendainsert", "codUser", "*", "hash", "*")) {
                    return json(dados.inserirVenda(Integer.parseInt(partes.get(2)), partes.get(4), pedido));
                }
                break;
            case "pessoainsert":
                if (partes.size() == 1) {
                    return texto(dados.inserirPessoa(pedido));
                }
                break;
            case "vendashead":
                if (partes.size() == 1) {
                    return json(consultas.vendasHead(inteiro(parametros, "vendedor"), parametros.getOrDefault("filtro", "").trim()));
                }
                break;
            case "vendasdetail":
                if (partes.size() == 1) {
                    JsonObject detalhe = consultas.vendaDetail(inteiro(parametros, "numero"));
                    return detalhe == null ? new String[] { "404", "Venda nao encontrada" } : json(detalhe);
                }
                break;
            case "vendaitemdetail":
                if (partes.size() == 1) {
                    return json(consultas.vendaItemDetail(inteiro(parametros, "numero")));
                }
                break;
            case "vendaentregas":
                if (partes.size() == 1) {
                    return json(consultas.entregas(inteiro(parametros, "numero")));
                }
                break;
            case "consultahistoricocliente":
                if (partes.size() == 1) {
                    return json(consultas.historicoProduto(inteiro(parametros, "vendedor"), inteiro(parametros, "produto"),
                            parametros.getOrDefault("cliente", "").trim()));
                }
                break;
            case "consultaprodutosvendidos":
                if (partes.size() == 1) {
                    return json(consultas.historicoCliente(inteiro(parametros, "cliente"), inteiro(parametros, "vendedor"),
                            parametros.getOrDefault("produto", "").trim()));
                }
                break;
            case "dashboard":
                if (partes.size() == 1) {
                    return json(consultas.dashboard(inteiro(parametros, "vendedor")));
                }
                break;
            default:
                break;
        }
        return new String[] { "404", "Nao encontrado" };
    }

    /** True when the path's parts are the given ones, "*" standing for any single part. */
    private static boolean casa(List<String> partes, String... modelo) {
        if (partes.size() != modelo.length) {
            return false;
        }
        for (int i = 0; i < modelo.length; i++) {
            if (!modelo[i].equals("*") && !modelo[i].equals(partes.get(i))) {
                return false;
            }
        }
        return true;
    }

    private String[] json(JsonElement resposta) {
        return new String[] { "200", gson.toJson(resposta) };
    }

    private static String[] texto(String resposta) {
        return new String[] { "200", resposta };
    }

    /** The comma-joined price-table codes of a path ("" = none). */
    private static Set<Integer> codigos(String texto) {
        Set<Integer> codigos = new LinkedHashSet<>();
        for (String codigo : texto.split(",")) {
            if (!codigo.trim().isEmpty()) {
                codigos.add(Integer.parseInt(codigo.trim()));
            }
        }
        return codigos;
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> parametros = new HashMap<>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parametros;
    }

    private static int inteiro(Map<String, String> parametros, String nome) {
        String valor = parametros.get(nome);
        return valor == null || valor.isEmpty() ? 0 : Integer.parseInt(valor);
    }

    /** Every character above 0x7E as a \\uXXXX escape; Gson already escapes < > & ' =. */
    private static String ascii(String texto) {
        StringBuilder saida = new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            if (c > 0x7e) {
                saida.append(String.format("\\u%04x", (int) c));
            } else {
                saida.append(c);
            }
        }
        return saida.toString();
    }
}
