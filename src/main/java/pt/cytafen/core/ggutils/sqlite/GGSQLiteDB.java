package pt.cytafen.core.ggutils.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pt.cytafen.core.ggutils.GGLogger;

/**
 * Super class que contém métodos de operação
 * sobre a base de dados SQLITE. Esta usa
 * as classes do android {@link SQLiteOpenHelper}
 * e {@link SQLiteDatabase}, e as suas interfaces
 * fornecidas vão ser as usadas em toda a aplicação.
 */
public abstract class GGSQLiteDB {

    public static final int MODE_READABLE = (1 << 0);
    public static final int MODE_WRITABLE = (1 << 1);
    protected static final String CURSOR_ADAPTER_ID_NEEDED = "rowid AS _id";

    private GGSQLiteHelper _sqlitehelper;
    private SQLiteDatabase _sqlitedb;

    /**
     * Class interface para fazer a gestão da
     * base de dados SQLITE.
     */
    private class GGSQLiteHelper extends SQLiteOpenHelper{

        public GGSQLiteHelper(Context ctx, String db_name, int db_version) {
            super(ctx, db_name, null, db_version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            GGLogger.log_i("GGSQLiteDB.INFO", "Initialize database " + db.getPath());
            for (String create_script : getCreateTableScripts()) {
                GGLogger.log_i("GGSQLiteDB.INFO", "CREATE TABLE: '" + create_script + "'");
                db.execSQL(create_script);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            GGLogger.log_i("GGSQLiteDB.INFO", "Upgrade user database from " + oldVersion + " to " + newVersion + "...");
            runUpgradeScripts(db, oldVersion, newVersion);
        }
    }

    public GGSQLiteDB(Context ctx, String db_name, int db_version, int access_type) {

        if (_sqlitedb == null) {
            _sqlitehelper = new GGSQLiteHelper(ctx, db_name, db_version);
        }
        switch (access_type) {
            case MODE_READABLE:
                _sqlitedb = _sqlitehelper.getReadableDatabase();
                break;

            case MODE_WRITABLE:
                _sqlitedb = _sqlitehelper.getWritableDatabase();
                break;

            default:
                GGLogger.log_e("GGSQLiteDB.ERROR", "Undifined access type to database");
        }
    }

    /**
     * Vai retornar a base de dados atual.
     *
     * @return Base de dados requirida no constructor
     */
    public SQLiteDatabase getDB() {
        return this._sqlitedb;
    }

    /**
     * Fecha a base de dados atual.
     */
    public void close() {
        _sqlitedb.close();
    }

    /**
     * Gerar todas as operações SQL para criar a base
     * de dados do software.
     *
     * @return Array de scripts SQL para criar a base de dados.
     */
    protected abstract String[] getCreateTableScripts();

    /**
     * Upgrade na base dados pode ser efetuado de uma forma
     * genérica seguindo o method default. Espera-se que nenhuma
     * alteração aconteça aos tipos de dados de uma tabela, não
     * se pretende também guardar dados, como tal o method
     * default das classes sub adaptadas a um software, apenas
     * têm que refletir as alterações feitas para criar a base
     * de dados a partir do perfil mais básico.
     */
    protected void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        GGLogger.log_w("GGSQLiteDB.INFO", "     Run default upgrade script...");

        final Cursor table_cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table'", null);
        while (table_cursor.moveToNext()) {
            final String table = table_cursor.getString(1);

            if (!table.equals("android_metadata") && !table.equals("sqlite_sequence")) { // Ignorar tabelas irrelevantes
                GGLogger.log_w("GGSQLiteDB.INFO", "     DROP TABLE: '" + table + "'");
                db.execSQL("DROP TABLE IF EXISTS " + table + ";");
            }
        }
        table_cursor.close();

        for (String create_script : getCreateTableScripts()) {
            GGLogger.log_w("GGSQLiteDB.INFO", "     CREATE TABLE: '" + create_script + "'");
            db.execSQL(create_script);
        }
    }

    /**
     * Vai eliminar todos os dados de uma determinada tabela.
     *
     * @param table_name Nome de uma tabela na base de dados.
     */
    public void deleteTableData(String... table_name) {
        for (String table : table_name) {
            GGLogger.log_i("GGSQLiteDB.INFO", "Delete data from table " + table);
            _sqlitedb.delete(table, null, new String[0]);
        }
    }

    /**
     * Insert inicial efetuado à base de dados em bloco.
     * Exemplo,
     *
     *  ---------------------------------------------------
     *  --------- QUERY <---> SCHEMA <----------- VALUES --
     *  ---------------------------------------------------
     *  - small => ("INSERT INTO table", "VALUES (v1,v2)")
     *
     *  - bloc  => ("INSERT INTO table", "values SELECT 1, 2
     *                                    UNION ALL SELECT 1, 2
     *                                    UNION ALL SELECT 1, 2")
     *
     * @param query Query SQL.
     * @param schemas Schemas dos values.
     * @return Validação da execuação do bloco insert.
     */
    @Deprecated
    public boolean executeBlocInsert(String query, String schemas) {
        GGLogger.log_i("GGSQLiteDB.INFO", "Execute bloc insert '" + query + "...'");
        if ("".equals(schemas)) return true;

        try {
            _sqlitedb.execSQL(query + schemas);
            return true;

        } catch (SQLException sqle) {
            GGLogger.log_e("GGSQLiteDB.ERROR", "SQLException: " + sqle.getMessage());
        }
        return false;
    }

    /**
     * Efetua um update a uma tabela dada uma cláusula WHERE e argumentos
     * dessa cláusula.
     *
     * @param table     String que representa o nome da tabela
     * @param values    valores que serao atualizados para a tabela
     * @param whereClause cláusula where para por ao final do SQL
     * @param whereArgs argumentos da where clause
     * @return validação da execução da operação de update
     */
    public boolean executeUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        GGLogger.log_i("GGSQLiteDB.INFO", "Execute update on table " + table);
        int rslt = _sqlitedb.update(table, values, whereClause, whereArgs);

        return (rslt > 0);
    }

    /**
     * Efetua um delete a uma tabela dada uma cláusula WHERE e argumentos
     * dessa cláusula.
     *
     * @param table     String que representa o nome da tabela
     * @param whereClause cláusula where para por ao final do SQL
     * @param whereArgs argumentos da where clause
     * @return validação da execução da operação de delete
     */
    public boolean executeDelete(String table, String whereClause, String[] whereArgs) {
        GGLogger.log_i("GGSQLiteDB.INFO", "Execute delete on table " + table + ": " + whereClause + " ---> " + whereArgs);
        int rslt = _sqlitedb.delete(table, whereClause, whereArgs);

        return (rslt > 0);
    }

    /**
     * Delete de uma tabela dado uma noção de conjunto e uma lista já formatada
     * para ser adicionada ao SQL.
     *
     * @param table String que representa o nome da tabela
     * @param columnName Nome da coluna a ser afetada
     * @param setList Lista a ser usada como conjunto (para o IN)
     */
    public void executeDeleteInList(String table, String columnName, String setList) {
        GGLogger.log_i("GGSQLiteDB.INFO", "Execute delete on table " + table + " WHERE " + columnName + " IN (" + setList + ")");
        String SQL = String.format("DELETE FROM " + table + " WHERE " + columnName + " IN (%s);", setList);
        _sqlitedb.execSQL(SQL);
    }

    /**
     * Delete de uma tabela dado uma noção de conjunto e uma lista já formatada
     * para ser adicionada ao SQL.
     *
     * @param table String que representa o nome da tabela
     * @param columnName Nome da coluna a ser afetada
     * @param setList Lista a ser usada como conjunto (para o NOT IN)
     */
    public void executeDeleteNotInList(String table, String columnName, String setList) {
        GGLogger.log_i("GGSQLiteDB.INFO", "Execute delete on table " + table + " WHERE " + columnName + " NOT IN (" + setList + ")");
        String SQL = String.format("DELETE FROM " + table + " WHERE " + columnName + " NOT IN (%s);", setList);
        _sqlitedb.execSQL(SQL);
    }
}
