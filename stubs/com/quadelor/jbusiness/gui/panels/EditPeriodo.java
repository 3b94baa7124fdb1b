/*
 * Stand-in for the framework class com.quadelor.jbusiness.gui.panels.EditPeriodo, which no
 * registry serves: a modal dialog that asks for a period. Only the member that IntegracaoEBS calls.
 */
package com.quadelor.jbusiness.gui.panels;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditPeriodo {

    /**
     * Shows a modal dialog titled titulo with two dd/MM/yyyy fields, filled with inicio and fim
     * when given. OK returns {inicio, fim}, an empty field giving null; Cancel or closing returns
     * null. A date that does not parse is refused with a message and the dialog stays open.
     * opcoes is not read by this stand-in (its one caller passes null).
     */
    public static Date[] getPeriodo(Frame parent, String titulo, Date inicio, Date fim, Object opcoes) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        formato.setLenient(false);
        JTextField campoInicio = new JTextField(inicio == null ? "" : formato.format(inicio), 10);
        JTextField campoFim = new JTextField(fim == null ? "" : formato.format(fim), 10);
        Date[][] periodo = new Date[1][];
        JDialog dialogo = new JDialog(parent, titulo, true);
        JButton ok = new JButton("OK");
        JButton cancelar = new JButton("Cancelar");
        ok.addActionListener(e -> {
            try {
                periodo[0] = new Date[] { leData(formato, campoInicio), leData(formato, campoFim) };
                dialogo.dispose();
            } catch (ParseException ex) {
                JOptionPane.showMessageDialog(dialogo, "Data inválida: use dd/mm/aaaa.", titulo, JOptionPane.ERROR_MESSAGE);
            }
        });
        cancelar.addActionListener(e -> dialogo.dispose());
        JPanel campos = new JPanel(new GridLayout(2, 2, 4, 4));
        campos.add(new JLabel("Data inicial:"));
        campos.add(campoInicio);
        campos.add(new JLabel("Data final:"));
        campos.add(campoFim);
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoes.add(ok);
        botoes.add(cancelar);
        dialogo.getContentPane().add(campos, "Center");
        dialogo.getContentPane().add(botoes, "South");
        dialogo.getRootPane().setDefaultButton(ok);
        dialogo.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialogo.pack();
        dialogo.setLocationRelativeTo(parent);
        dialogo.setVisible(true);
        return periodo[0];
    }

    private static Date leData(SimpleDateFormat formato, JTextField campo) throws ParseException {
        String texto = campo.getText().trim();
        return texto.isEmpty() ? null : formato.parse(texto);
    }
}
