/*
 * Reads and changes the users (USUARIO rows) of a company through one shared instance from
 * getInstance, and most queries are scoped by idEmp. Lookups never throw. List queries fall back
 * to an empty list, single-user lookups to an empty Usuario, and getUsuarioVendedor to 0 or the
 * last code read. updateNumeroSerial matches by user id alone, while UsuarioUpdate also requires
 * idEmp.
 */
package br.com.evvania.dao;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.database.Usuario;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UsuarioDao extends GenericDao<Usuario> {

    private static UsuarioDao INSTANCE;

    private UsuarioDao(Context context) throws SQLException {
        super(context, Usuario.class);
    }

    /**
     * Synchronized lazy creation; only the first Context passed is kept.
     */
    public static synchronized UsuarioDao getInstance(Context context) throws SQLException {
        if (INSTANCE == null) {
            INSTANCE = new UsuarioDao(context);
        }

        return INSTANCE;
    }

    /**
     * Returns every user of the company linked to seller code vendedor, or an empty list when none
     * match or the query fails.
     */
    public List<Usuario> getUsuarioByVendedor(int vendedor, String idEmp) {
        List<Usuario> mListUsuario = new ArrayList<>();
        try {
            QueryBuilder<Usuario, Integer> queryBuilder = dao.queryBuilder();
            Where<Usuario, Integer> where = queryBuilder.where();
            where.eq("VENDEDOR", vendedor);
            where.and();
            where.eq("idEMP", idEmp);

            mListUsuario = dao.query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto Marca");
            e.printStackTrace();
        }

        return mListUsuario;
    }

    /**
     * Takes idEmp as an Integer and never returns null: an empty Usuario is returned when the
     * company has no user or the query fails.
     */
    public Usuario getUsuarioByIdEmp(Integer idEmp) {
        Usuario usuario;

        try {
            QueryBuilder<Usuario, Integer> queryBuilder = dao.queryBuilder();
            Where<Usuario, Integer> where = queryBuilder.where();
            where.eq("idEMP", idEmp);

            usuario = dao.queryForFirst(queryBuilder.prepare());

            if (usuario == null) {
                usuario = new Usuario();
            }
        } catch (Exception e) {
            e.printStackTrace();
            usuario = new Usuario();
        }

        return usuario;
    }

    /**
     * Keeps the last user with that code, fetched again by its id; when nothing matches, the new,
     * empty Usuario is returned.
     */
    public Usuario getUsuarioByCodigo(int codigo, String idEmp) {
        List<Usuario> mListUsuario = new ArrayList<>();
        Usuario mUsuario = new Usuario();

        try {
            QueryBuilder<Usuario, Integer> queryBuilder = dao.queryBuilder();
            Where<Usuario, Integer> where = queryBuilder.where();
            where.eq("COD_USUARIO", codigo);
            where.and();
            where.eq("idEMP", idEmp);
            mListUsuario = dao.query(queryBuilder.prepare());

            // Fica com o último registro encontrado
            for (int i = 0; i < mListUsuario.size(); i++) {
                mUsuario = dao.queryForId(mListUsuario.get(i).getIdUsuario());
            }
        } catch (Exception e) {
            Log.i("ApiInfo", "Erro ao recuperar objeto Marca");
            e.printStackTrace();
        }

        return mUsuario;
    }

    /**
     * Reads every user of the company and returns the seller code of the last one. For users whose
     * sellers have codes 5 and then 7, the result is 7; with no users it is 0.
     */
    public int getUsuarioVendedor(String idEmp) {
        List<Usuario> mListUsuario = new ArrayList<>();
        int mUsuarioVendedor = 0;

        try {
            QueryBuilder<Usuario, Integer> queryBuilder = dao.queryBuilder();
            Where<Usuario, Integer> where = queryBuilder.where();
            where.eq("idEMP", idEmp);

            mListUsuario = dao.query(queryBuilder.prepare());

            for (int i = 0; i < mListUsuario.size(); i++) {
                // A user whose getVendedor() returns null throws here, which sends control to the
                // catch.
                mUsuarioVendedor = mListUsuario.get(i).getVendedor().getCodigo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ApiInfo", "Erro ao recuperar o codigo do vendedor");
            // Devolve o último código lido antes do erro
            return mUsuarioVendedor;
        }
        return mUsuarioVendedor;
    }

    public void UsuarioUpdate(int idUsuario, Usuario usuario, String idEmp) {
        try {
            UpdateBuilder<Usuario, Integer> updateBuilder = dao.updateBuilder();
            // Both the id and the company must match. Fourteen columns, including SENHA and
            // VENDEDOR, are then overwritten from usuario.
            updateBuilder.where().eq("idUSUARIO", idUsuario).and().eq("idEMP", idEmp);
            updateBuilder.updateColumnValue("COD_USUARIO", usuario.getCodUsuario());
            updateBuilder.updateColumnValue("NOME", usuario.getNome());
            updateBuilder.updateColumnValue("SENHA", usuario.getSenha());
            updateBuilder.updateColumnValue("BLOQUEADO", usuario.getBloqueado());
            updateBuilder.updateColumnValue("ALTERAR_DESCONTOS_VENDA", usuario.getAlterarDescontosVenda());
            updateBuilder.updateColumnValue("BLOQUEIA_ALTERAR_DATA_VENDA", usuario.getBloqueiaAlterarDataVenda());
            updateBuilder.updateColumnValue("BLOQUEAR_CAD_ALT_CLI", usuario.getBloquearCadAltCli());
            updateBuilder.updateColumnValue("BLOQUEIA_CADASTRO_VENDA", usuario.getBloqueiaCadastroVenda());
            updateBuilder.updateColumnValue("EXCLUI_VENDA", usuario.getExcluiVenda());
            updateBuilder.updateColumnValue("ALTERAR_VALOR_VENDA", usuario.getAlterarValorVenda());
            updateBuilder.updateColumnValue("VENDA_CLIENTE_LIMITE", usuario.getVendaClienteLimite());
            updateBuilder.updateColumnValue("EDITA_VENDA", usuario.getEditaVenda());
            updateBuilder.updateColumnValue("LIMITE_DESCONTO", usuario.getLimiteDesconto());
            updateBuilder.updateColumnValue("VENDEDOR", usuario.getVendedor());

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only NUMERO_SERIAL, on the row whose id equals usuario's id, whatever its company. A
     * null usuario throws inside the try, and the error is only printed.
     */
    public void updateNumeroSerial(Usuario usuario, String numeroSerial) {
        try {
            UpdateBuilder<Usuario, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("idUSUARIO", usuario.getIdUsuario());
            updateBuilder.updateColumnValue("NUMERO_SERIAL", numeroSerial);

            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every user of the company; returns true even when none existed, and false only if
     * the delete throws.
     */
    public Boolean UsuarioDeleteAllIdEmp(String idEmp) {
        try {
            DeleteBuilder<Usuario, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("idEMP", idEmp);
            deleteBuilder.delete();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
}
