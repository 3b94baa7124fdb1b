/*
 * Stand-in for the ERP database's table function dbo.GetFilials(filial), which the stock query
 * reads: here it returns only that filial, as column FilialID. stubs/integracaoebs.sql makes it
 * the H2 alias dbo.GetFilials.
 */
package dbo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

public class GetFilials {

    public static ResultSet getFilials(Connection conexao, Integer filial) {
        SimpleResultSet filiais = new SimpleResultSet();
        filiais.addColumn("FILIALID", Types.INTEGER, 10, 0);
        filiais.addRow(filial);
        return filiais;
    }
}
