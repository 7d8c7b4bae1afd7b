// Replacement for xUtils 2's Selector (not served by any registry): the entity class to read
// with DbUtils, and optional "column op value" conditions joined by AND. Values become SQL
// parameters; column names and operators are checked. The getters are for DbUtils.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {

    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column: " + column);
        }
        String o = op == null ? "" : op.trim().toUpperCase();
        if (!OPS.contains(o)) {
            throw new IllegalArgumentException("bad operator: " + op);
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(column).append('"');
        if (value == null) {
            where.append(o.equals("=") ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(o).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        return this;
    }

    public Selector and(String column, String op, Object value) {
        return where(column, op, value);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause without the keyword, or null when there is no condition. */
    public String getWhereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return args.toArray(new String[args.size()]);
    }
}
