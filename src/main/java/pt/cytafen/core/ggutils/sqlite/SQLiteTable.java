package pt.cytafen.core.ggutils.sqlite;

/**
 * Tabela SQLITE descrita pelo nome e pelas suas colunas.
 */
public class SQLiteTable {

    private final String name;
    private final SQLiteColumn[] columns;

    public SQLiteTable(String name, SQLiteColumn[] columns) {
        this.name = name;
        this.columns = columns;
    }

    /**
     * Script SQL que cria a tabela, ex: "CREATE TABLE t (a INTEGER NOT NULL, b TEXT);".
     */
    public String getSQLiteScript() {
        StringBuilder script = new StringBuilder("CREATE TABLE " + name + " (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) script.append(", ");
            script.append(columns[i].getName()).append(' ').append(columns[i].getType());
        }
        return script.append(");").toString();
    }
}
