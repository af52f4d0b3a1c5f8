/*
 * Runs SQL against a SqlDatabase in one of two modes, chosen by the kind code. Kind 0 executes a
 * SQL string with an argument array and returns null. Any other kind compiles the query's SQL and
 * binds each argument by its runtime type. It then hands the compiled statement to a second
 * SqlFunction and returns that function's result.
 */
package app.database.work;

import function.SqlFunction;
import sqlite.SqlDatabase;
import sqlite.SqlStatement;

public final class StatementRunner implements SqlFunction {
    public final int kind;
    public final Object first;
    public final Object second;

    public StatementRunner(Object first, Object second, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                String str = (String) this.first;
                Object[] objArr = (Object[]) this.second;
                ((SqlDatabase) obj).execSQL(str, objArr);
                return null;
            default:
                AutoClosingOpenHelper.SqlQuery sqlQuery = (AutoClosingOpenHelper.SqlQuery) this.first;
                SqlFunction sqlFunction = (SqlFunction) this.second;
                SqlStatement compileStatement = ((SqlDatabase) obj).compileStatement(sqlQuery.sql);
                for (int i = 0; i < sqlQuery.args.size(); i++) {
                    // SQL parameter positions start at 1, so list argument 0 is bound at position
                    // 1.
                    int i2 = i + 1;
                    Object obj2 = sqlQuery.args.get(i);
                    // Only null, Long, Double, String and byte[] are bound. An argument of any
                    // other type, such as Integer, is skipped and its position stays unbound.
                    if (obj2 == null) {
                        compileStatement.bindNull(i2);
                    } else if (obj2 instanceof Long) {
                        compileStatement.bindLong(i2, ((Long) obj2).longValue());
                    } else if (obj2 instanceof Double) {
                        compileStatement.bindDouble(i2, ((Double) obj2).doubleValue());
                    } else if (obj2 instanceof String) {
                        compileStatement.bindString(i2, (String) obj2);
                    } else if (obj2 instanceof byte[]) {
                        compileStatement.bindBlob(i2, (byte[]) obj2);
                    }
                }
                // The caller's function receives the statement with its arguments already bound
                // and decides how to execute it.
                return sqlFunction.apply(compileStatement);
        }
    }
}
