/*
 * Base class for the entity data-access classes. It builds one ORMLite Dao keyed by Integer for
 * the entity class given to its constructor and offers generic create, read, update and delete
 * calls over it. Subclasses run their own queries on the protected dao field. They use codigos and
 * siglas to turn joined lists into bound parameters for IN and NOT IN. Every method catches and
 * prints its exception, then returns null or does nothing.
 */
package br.com.evvania.dao;

import android.content.Context;

import br.com.evvania.connection.DataBaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericDao<E> extends DataBaseHelper
{
    /**
     * The entity class handed to DaoManager; the constructor assigns it before calling setDao,
     * which reads it.
     */
    private Class<E> type;

    private GenericRawResults <String[]> result;

    /**
     * Stays null if createDao failed. Every later call then throws inside its own try and is only
     * printed.
     */
    protected Dao<E, Integer> dao;

    public GenericDao (Context context, Class<E> type)
    {
        super (context);

        this.type = type;

        this.setDao ();
    }

    protected void setDao ()
    {
        try
        {
            this.dao = DaoManager.createDao ( getConnectionSource (), this.type );
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * The codes of a list built as "3,7,12", each as its own parameter for IN / NOT IN; an empty
     * list gives none.
     */
    protected static List<SelectArg> codigos (String lista)
    {
        List<SelectArg> codigos = new ArrayList<> ();
        for (String codigo : lista.split (","))
        {
            // Entries are trimmed and blanks skipped, so " 3, ,7" gives 3 and 7. A non-numeric
            // entry makes Integer.valueOf throw NumberFormatException out of this method.
            if (!codigo.trim ().isEmpty ()) codigos.add (new SelectArg (Integer.valueOf (codigo.trim ())));
        }
        return codigos;
    }

    /**
     * The siglas of a list built as "SP','RJ" (quotes inside a sigla doubled), each as its own
     * parameter for NOT IN; an empty list gives none.
     */
    protected static List<SelectArg> siglas (String lista)
    {
        List<SelectArg> siglas = new ArrayList<> ();
        for (String sigla : lista.split ("','"))
        {
            // Pieces are not trimmed, so spaces around a separator stay part of a sigla; only
            // empty pieces are dropped.
            if (!sigla.isEmpty ()) siglas.add (new SelectArg (sigla.replace ("''", "'")));
        }
        return siglas;
    }

    /**
     * Deletes the rows whose column holds the value, then inserts the given ones.
     */
    public void replaceWhere (String column, Object value, List<E> rows)
    {
        try
        {
            DeleteBuilder<E, Integer> builder = this.dao.deleteBuilder ();
            builder.where ().eq (column, new SelectArg (value));
            builder.delete ();
            for (E row : rows)
            {
                this.dao.create (row);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<E> getAll ()
    {
        try
        {
            return this.dao.queryForAll ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return null;
    }

    /**
     * queryForId gives null when no row has this key; null also comes back on failure.
     */
    public E getById (int id)
    {
        try
        {
            return this.dao.queryForId (id);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return null;
    }

    public void insert (E log)
    {
        try
        {
            this.dao.create (log);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    public void delete (E log)
    {
        try
        {
            this.dao.delete (log);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    public void deleteById (int id)
    {
        try
        {
            this.dao.deleteById (id);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    public void update (E log)
    {
        try
        {
            this.dao.update (log);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * No where or order is set, so the database decides which row is first. Returns null on an
     * empty table or on failure.
     */
    public E getFirst ()
    {

        try
        {
            QueryBuilder<E, Integer> queryBuilder = this.dao.queryBuilder ();
            return this.dao.queryForFirst (queryBuilder.prepare ());
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return null;
    }

}
