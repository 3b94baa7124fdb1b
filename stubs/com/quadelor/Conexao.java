/*
 * Stand-in for the framework class com.quadelor.Conexao, which no registry serves.
 * Only the member that IntegracaoEBS reads: the marker that a query failed.
 */
package com.quadelor;

public class Conexao {

    /** Returned by SysConexao.readValorUnico when the query fails; compared by reference. */
    public static final Object ERRO = new Object();
}
