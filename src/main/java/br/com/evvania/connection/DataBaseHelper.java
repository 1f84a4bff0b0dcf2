/*
 * Builds and migrates the app's SQLite schema through OrmLite's TableUtils. onCreate creates every
 * entity table on a fresh install, and onUpgrade applies each change newer than the installed
 * version. resetarDados drops and recreates the data tables through dropTables and createTables.
 * onCreate, createTables and dropTables name the same 21 entities in the same order, so a table
 * added to one list needs the other two as well, plus an onUpgrade block for existing installs.
 */
package br.com.evvania.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.evvania.models.database.Cidade;
import br.com.evvania.models.database.CondicaoPagamento;
import br.com.evvania.models.database.ControleSistema;
import br.com.evvania.models.database.Cor;
import br.com.evvania.models.database.DashboardAnual;
import br.com.evvania.models.database.DashboardMensal;
import br.com.evvania.models.database.Marca;
import br.com.evvania.models.database.Medida;
import br.com.evvania.models.database.Pessoa;
import br.com.evvania.models.database.Produto;
import br.com.evvania.models.database.SituacaoProducao;
import br.com.evvania.models.database.TabelaPreco;
import br.com.evvania.models.database.TabelaPrecoCondicoes;
import br.com.evvania.models.database.TabelaPrecoProduto;
import br.com.evvania.models.database.TipoVenda;
import br.com.evvania.models.database.UF;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.models.database.Venda;
import br.com.evvania.models.database.VendaItem;
import br.com.evvania.models.database.VendaItemTemp;
import br.com.evvania.models.database.VendaTemp;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Extensao do OrmLiteSqliteOpenHelper, responsavel por criar as tabelas do banco
 * 
 * @see OrmLiteSqliteOpenHelper
 * 
 * @param DATABASE_NAME
 *            nome do banco
 * @param DATABASE_VERSION
 *            versao do banco, como esta lida , eh um numero que vai sendo
 *            incrementado caso tenha alguma mudanca no formato das tabelas
 */

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Changing this name opens a different, empty database file and leaves the old one untouched.
     */
    private static final String DATABASE_NAME = "FINANCEMOBILE.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on installs with a lower stored version;
     * an install at 8 moving to 10 runs only the "< 9" and "< 10" blocks.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * The null cursor factory selects the default cursors.
     */
    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database has no schema yet and uses createTable, which fails if a table
     * already exists. Fresh installs skip onUpgrade entirely, so the columns that onUpgrade adds
     * with ALTER come here only from the entity classes.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
                         ConnectionSource connectionSource) {
        try {

            TableUtils.createTable(connectionSource, ControleSistema.class);

            TableUtils.createTable(connectionSource, UF.class);
            TableUtils.createTable(connectionSource, Cidade.class);
            TableUtils.createTable(connectionSource, Cor.class);
            TableUtils.createTable(connectionSource, Medida.class);
            TableUtils.createTable(connectionSource, Marca.class);
            TableUtils.createTable(connectionSource, TipoVenda.class);
            TableUtils.createTable(connectionSource, SituacaoProducao.class);
            TableUtils.createTable(connectionSource, TabelaPreco.class);

            TableUtils.createTable(connectionSource, Pessoa.class);
            TableUtils.createTable(connectionSource, Usuario.class);


            TableUtils.createTable(connectionSource, Produto.class);

            TableUtils.createTable(connectionSource, TabelaPrecoProduto.class);
            TableUtils.createTable(connectionSource, CondicaoPagamento.class);
            TableUtils.createTable(connectionSource, TabelaPrecoCondicoes.class);


            TableUtils.createTable(connectionSource, Venda.class);
            TableUtils.createTable(connectionSource, VendaItem.class);

            TableUtils.createTable(connectionSource, VendaTemp.class);
            TableUtils.createTable(connectionSource, VendaItemTemp.class);


            TableUtils.createTable(connectionSource, DashboardAnual.class);
            TableUtils.createTable(connectionSource, DashboardMensal.class);

        } catch (SQLException e) {
            // Rethrowing aborts the open, so the helper's transaction around onCreate is rolled
            // back and onCreate runs again on the next open.
            Log.e(DataBaseHelper.class.getName(),
                    "Nao foi possivel criar a base de dados", e);
            e.printStackTrace();
            throw new RuntimeException(e);

        } catch (Exception e) {
            // Other exceptions are only logged, so the open completes with whichever tables were
            // created before the failure.
            Log.e(DataBaseHelper.class.getName(),
                    "Nao foi possivel criar a base de dados", e);
            e.printStackTrace();
        }
    }


    /**
     * ControleSistema is left out of the drop (false) and skipped by createTableIfNotExists, so it
     * keeps its rows while every other table comes back empty.
     */
    public void resetarDados() {
        this.dropTables(false);
        this.createTables();
    }

    /**
     * Cria as tabelas do banco
     */
    public void createTables() {
        // createTableIfNotExists makes this repeatable on a partial schema. A single SQLException
        // is only printed, and it stops the creation of every table after it.
        try {

            TableUtils.createTableIfNotExists(getConnectionSource(), ControleSistema.class);

            TableUtils.createTableIfNotExists(getConnectionSource(), UF.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), Cidade.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), Cor.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), Medida.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), Marca.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), TipoVenda.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), SituacaoProducao.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), TabelaPreco.class);

            TableUtils.createTableIfNotExists(getConnectionSource(), Pessoa.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), Usuario.class);

            TableUtils.createTableIfNotExists(getConnectionSource(), Produto.class);

            TableUtils.createTableIfNotExists(getConnectionSource(), TabelaPrecoProduto.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), CondicaoPagamento.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), TabelaPrecoCondicoes.class);


            TableUtils.createTableIfNotExists(getConnectionSource(), Venda.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), VendaItem.class);

            TableUtils.createTableIfNotExists(getConnectionSource(), VendaTemp.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), VendaItemTemp.class);

            TableUtils.createTableIfNotExists(getConnectionSource(), DashboardAnual.class);
            TableUtils.createTableIfNotExists(getConnectionSource(), DashboardMensal.class);


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /***
     * Remove as tabelas do banco de dados
     *
     * @param withManagerTable flag para remover a tabela de controle
     */
    public void dropTables(boolean withManagerTable) {

        try {

            // The flag governs only ControleSistema; resetarDados passes false.
            if (withManagerTable) {
                TableUtils.dropTable(getConnectionSource(),
                        ControleSistema.class, false);
            }

            // ignoreErrors is false, so dropping a missing table throws; since all drops share one
            // try, the tables after it stay in place.
            TableUtils.dropTable(getConnectionSource(), UF.class, false);
            TableUtils.dropTable(getConnectionSource(), Cidade.class, false);
            TableUtils.dropTable(getConnectionSource(), Cor.class, false);
            TableUtils.dropTable(getConnectionSource(), Medida.class, false);
            TableUtils.dropTable(getConnectionSource(), Marca.class, false);
            TableUtils.dropTable(getConnectionSource(), TipoVenda.class, false);
            TableUtils.dropTable(getConnectionSource(), SituacaoProducao.class, false);
            TableUtils.dropTable(getConnectionSource(), TabelaPreco.class, false);

            TableUtils.dropTable(getConnectionSource(), Pessoa.class, false);
            TableUtils.dropTable(getConnectionSource(), Usuario.class, false);

            TableUtils.dropTable(getConnectionSource(), Produto.class, false);


            TableUtils.dropTable(getConnectionSource(), TabelaPrecoProduto.class, false);
            TableUtils.dropTable(getConnectionSource(), CondicaoPagamento.class, false);
            TableUtils.dropTable(getConnectionSource(), TabelaPrecoCondicoes.class, false);

            TableUtils.dropTable(getConnectionSource(), Venda.class, false);
            TableUtils.dropTable(getConnectionSource(), VendaItem.class, false);

            TableUtils.dropTable(getConnectionSource(), VendaTemp.class, false);
            TableUtils.dropTable(getConnectionSource(), VendaItemTemp.class, false);

            TableUtils.dropTable(getConnectionSource(), DashboardAnual.class, false);
            TableUtils.dropTable(getConnectionSource(), DashboardMensal.class, false);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The blocks are cumulative: each tests oldVersion against the version that brought its
     * change, so an install at 1 runs all of them in order and one at 9 runs only the last. No
     * block tests below 6, so an upgrade from 5 or 6 begins with the "< 7" block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // aplica as alteracoes de cada versao posterior a versao instalada
        if (oldVersion < 2) {
            // Only this block rethrows, which aborts the upgrade. The later blocks print the error
            // and carry on, so the stored version still moves to DATABASE_VERSION without that
            // change.
            try {
                TableUtils.createTable(connectionSource, VendaTemp.class);
                TableUtils.createTable(connectionSource, VendaItemTemp.class);

            } catch (SQLException e) {
                Log.e(DataBaseHelper.class.getName(),
                        "Nao foi possivel dropar o banco", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 3) {
            try {
                // The DAO comes from the helper's own connectionSource field, not the parameter,
                // and executeRaw sends the SQL text unchanged.
                Dao<VendaTemp, Integer> connectDao = DaoManager.createDao(this.connectionSource, VendaTemp.class);
                // Rows that already exist get NULL in the new column.
                connectDao.executeRaw("ALTER TABLE `VENDA_TEMP` ADD COLUMN NUMERO_TEMP INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 4) {
            try {
                Dao<Venda, Integer> connectDao = DaoManager.createDao(this.connectionSource, Venda.class);
                // SQLite gives a column declared STRING numeric affinity, so values that look like
                // numbers are stored as numbers. The same holds for every STRING column added
                // below.
                connectDao.executeRaw("ALTER TABLE `VENDA` ADD COLUMN ORCAMENTO STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 5) {
            try {
                Dao<Pessoa, Integer> connectDao = DaoManager.createDao(this.connectionSource, Pessoa.class);
                connectDao.executeRaw("ALTER TABLE `PESSOA` ADD COLUMN BLOQUEADO STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 7) {
            try {
                Dao<Pessoa, Integer> connectDao = DaoManager.createDao(this.connectionSource, Pessoa.class);
                connectDao.executeRaw("ALTER TABLE `PESSOA` ADD COLUMN NOME_VENDEDOR STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        if (oldVersion < 8) {
            try {
                // If DashboardMensal already exists, createTable throws, and DashboardAnual is not
                // created either because both share one try.
                TableUtils.createTable(connectionSource, DashboardMensal.class);
                TableUtils.createTable(connectionSource, DashboardAnual.class);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        if (oldVersion < 9) {
            try {
                // Both columns share one try, so if the first ALTER fails the second is skipped.
                Dao<ControleSistema, Integer> connectDao = DaoManager.createDao(this.connectionSource, ControleSistema.class);
                connectDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN RAZAO_SOCIAL STRING;");
                connectDao.executeRaw("ALTER TABLE `CONTROLE_SISTEMA` ADD COLUMN NOME_FANTASIA STRING;");

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        // This is the last block, matching DATABASE_VERSION 10. A later schema change pairs a
        // higher version with a new block that tests that number.
        if (oldVersion < 10) {
            try {
                Dao<Pessoa, Integer> connectDao = DaoManager.createDao(this.connectionSource, Pessoa.class);
                connectDao.executeRaw("ALTER TABLE `PESSOA` ADD COLUMN FILTRAR_PRODUTOS_TAB_PRECO STRING;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }


}
