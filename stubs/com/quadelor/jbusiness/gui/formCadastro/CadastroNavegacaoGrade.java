/*
 * Stand-in for the framework class com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade,
 * which no registry serves: a panel holding a table of the rows that a SysEscopo selects, read
 * through the connection in use (SysConexao.setSysConexao). Only the members that
 * fiscal/Relatorio calls.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.escopo.SysEscopo;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class CadastroNavegacaoGrade extends JPanel {

    private final DefaultTableModel modelo = new DefaultTableModel();
    private final JTable tabela = new JTable(modelo);

    public CadastroNavegacaoGrade() {
        super(new BorderLayout());
        tabela.setEnabled(false);
        add(new JScrollPane(tabela), BorderLayout.CENTER);
    }

    /** Shows SELECT atributos FROM tabela WHERE join [AND where], with its column names. */
    public void setSysEscopo(SysEscopo escopo) {
        String sql = "SELECT " + escopo.getAtributos() + " FROM " + escopo.getTabela() + " WHERE " + escopo.getJoin()
                + (escopo.getWhereClause() == null ? "" : " AND " + escopo.getWhereClause());
        ArrayList<String> colunas = new ArrayList<>();
        ArrayList<Object[]> registros = SysConexao.getSysConexao().readRegistrosToArrayListOfArray(sql, null, colunas);
        modelo.setColumnIdentifiers(colunas.toArray());
        if (registros != null) registros.forEach(modelo::addRow);
        tabela.setPreferredScrollableViewportSize(tabela.getPreferredSize());
    }
}
