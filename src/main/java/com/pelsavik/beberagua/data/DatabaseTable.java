package com.pelsavik.beberagua.data;

/**
 * A table's name and its columns, in order; getCreateSql builds the CREATE TABLE statement with
 * the columns marked primaryKey as the primary key and each paired column as a foreign key.
 */
public class DatabaseTable {
    private final String name;
    private final ReminderConfig[] columns;

    public DatabaseTable(String name, ReminderConfig[] columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
        StringBuilder keys = new StringBuilder();
        StringBuilder foreign = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            ReminderConfig column = columns[i];
            // Columns are written in array order, and only the first has no leading comma.
            sql.append(i == 0 ? "" : ", ").append(column.getName()).append(' ').append(column.getType());
            if (column.isPrimaryKey()) {
                // Several primary-key columns make one composite key, in column order.
                keys.append(keys.length() == 0 ? "" : ", ").append(column.getName());
            }
            if (column.hasPair()) {
                // Each foreign-key clause carries its own leading comma, since it always follows
                // the column list.
                foreign.append(", FOREIGN KEY (").append(column.getName()).append(") REFERENCES ")
                        .append(column.getPair().first).append('(').append(column.getPair().second).append(')');
            }
        }
        if (keys.length() > 0) {
            sql.append(", PRIMARY KEY (").append(keys).append(')');
        }
        // For example, a INTEGER as key and b TEXT paired with (t, id) give CREATE TABLE x (a
        // INTEGER, b TEXT, PRIMARY KEY (a), FOREIGN KEY (b) REFERENCES t(id));
        return sql.append(foreign).append(");").toString();
    }
}
