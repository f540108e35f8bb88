/*
 * Collects WHERE conditions as text and joins them in toString, placing " or " or " and " before
 * each later condition according to that condition's own flag. The first condition's flag is never
 * used, and no parentheses are added, so SQL precedence applies: conditions a, b with or and c
 * without give "a or b and c", read as a OR (b AND c).
 */
package com.quamevio.quamevio.utils;

import java.util.ArrayList;
import java.util.List;

public class SQLiteSelectBuilder {

    List<Statement> statements = new ArrayList<Statement>();

    public SQLiteSelectBuilder where(String condition, boolean or) {
        statements.add(new Statement(or, condition));
        return this;
    }

    public SQLiteSelectBuilder whereEquals(String column, int value, boolean or) {
        String condition = column + "=" + value;
        statements.add(new Statement(or, condition));
        return this;
    }

    public SQLiteSelectBuilder whereEquals(String column, String value, boolean or) {
        // Single quotes in the value are doubled before quoting, so the value it's is written as
        // 'it''s'.
        String condition = column + "=" + "\'" + escape(value) + "\'";
        statements.add(new Statement(or, condition));
        return this;
    }

    public SQLiteSelectBuilder in(String column, String values, boolean or) {
        // values must already be a formatted SQL list and is inserted as given; "1,2,3" yields id
        // IN (1,2,3).
        String condition = column + " IN" + " (" + values + ")";
        statements.add(new Statement(or, condition));
        return this;
    }

    public SQLiteSelectBuilder notIn(String column, String values, boolean or) {
        String condition = column + " NOT IN" + " (" + values + ")";
        statements.add(new Statement(or, condition));
        return this;
    }

    public SQLiteSelectBuilder like(String column, String value, boolean or) {
        String condition = column + " LIKE " + "\'" + escape(value) + "\'";
        statements.add(new Statement(or, condition));
        return this;
    }

    /**
     * Identical to where; the column form above quotes and escapes the value instead.
     */
    public SQLiteSelectBuilder like(String condition, boolean or) {
        statements.add(new Statement(or, condition));
        return this;
    }

    // Doubles single quotes so a value cannot close its SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private class Statement {

        private boolean or;
        private String condition;

        public Statement(boolean isOr, String condition) {
            this.or = isOr;
            this.condition = condition;
        }

        public String getCondition() {
            // A null condition contributes an empty string rather than the text null.
            return condition == null ? "" : condition;
        }

        public boolean isOr() {
            return or;
        }
    }

    @Override
    public String toString() {
        StringBuilder queryString = new StringBuilder();
        // Zero conditions give an empty string, and a single condition is written alone without
        // any connector.
        switch (statements.size()){
            case 0:
                break;
            case 1:
                queryString.append(statements.get(0).getCondition());
                break;
            default:
                for (int i = 0; i < statements.size(); i++) {
                    Statement statement = statements.get(i);
                    if (i > 0) {
                        queryString.append(statement.isOr() ? " or " : " and ");
                    }
                    queryString.append(statement.getCondition());
                }
                break;
        }
        return queryString.toString();
    }
}
