package pt.cytafen.core.ggutils.sqlite;

/**
 * Coluna de uma tabela SQLITE: o nome e o tipo com as suas restrições (ex: "TEXT NOT NULL").
 * A forma em String é o nome, para ser concatenada em SQL.
 */
public class SQLiteColumn {

    private final String name;
    private final String type;

    public SQLiteColumn(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
