/*
 * Stand-in for the framework class com.quadelor.sys.escopo.SysEscopo, which no registry serves.
 * It keeps the eight values that fiscal/Relatorio gives it, for the grid that reads them.
 */
package com.quadelor.sys.escopo;

public class SysEscopo {

    private final String nome;
    private final String acoes;
    private final String atributosChaves;
    private final String atributos;
    private final String tabela;
    private final String join;
    private final String whereClause;
    private final String cache;

    public SysEscopo(String nome, String acoes, String atributosChaves, String atributos, String tabela,
            String join, String whereClause, String cache) {
        this.nome = nome;
        this.acoes = acoes;
        this.atributosChaves = atributosChaves;
        this.atributos = atributos;
        this.tabela = tabela;
        this.join = join;
        this.whereClause = whereClause;
        this.cache = cache;
    }

    public String getAtributos() { return atributos; }
    public String getTabela() { return tabela; }
    public String getJoin() { return join; }
    public String getWhereClause() { return whereClause; }
}
