/*
 * Runs the note, ECF-day and stock jobs on the example data and checks the apuração grids that
 * Relatorio builds from the records they leave. The linhas helper flattens a grid into text rows.
 * The private relatorioApuracao field is read by reflection to reach the Relatorio the jobs
 * filled. A Relatorio without data gives no grids.
 */
package com.quadelor.integracaoebs.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadelor.integracaoebs.BaseDados;
import com.quadelor.integracaoebs.IntegracaoEBS;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The apuração grids, filled from the jobs' records (headless: the window itself is not opened). */
class RelatorioTest extends BaseDados {

    /** The grid's rows as text, numbers without trailing zeros. */
    static List<String> linhas(CadastroNavegacaoGrade grade) {
        // The grid's first component is the scroll pane whose view is the table, as
        // CadastroNavegacaoGrade builds it.
        JTable tabela = (JTable) ((JScrollPane) grade.getComponent(0)).getViewport().getView();
        List<String> linhas = new ArrayList<>();
        for (int l = 0; l < tabela.getRowCount(); l++) {
            StringBuilder linha = new StringBuilder();
            for (int c = 0; c < tabela.getColumnCount(); c++) {
                Object valor = tabela.getValueAt(l, c);
                // stripTrailingZeros keeps the scale out of the text, so 2.4800 shows as 2.48 and
                // 30.00 as 30.
                linha.append(c == 0 ? "" : " ").append(valor instanceof BigDecimal ? ((BigDecimal) valor).stripTrailingZeros().toPlainString() : valor);
            }
            linhas.add(linha.toString());
        }
        return linhas;
    }

    @Test
    void totaisPorCfop() throws Exception {
        // No job has run yet, so there is nothing to report.
        assertFalse(iebs.contemDadosRelatorioApuracao());
        assertTrue(iebs.geraArquivoDigitalNFEnt(inicio, fim));
        assertTrue(iebs.geraArquivoDigitalNFSai(inicio, fim));
        assertTrue(iebs.geraArquivoDigitalItemECFD(inicio, fim, null, null));
        // With a fator of 100 the cost is taken as it stands, so the inventory grid's value is
        // 38.5 + 4.8 = 43.3.
        assertTrue(iebs.geraArquivoDigitalInventario(data("2024-03-15"), null, new BigDecimal(100)));
        assertTrue(iebs.contemDadosRelatorioApuracao());

        Field campo = IntegracaoEBS.class.getDeclaredField("relatorioApuracao");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(iebs);
        // CFOP, valor contábil, base ICMS, ICMS, isentas, outras, base PIS, PIS, base COFINS, COFINS, diferença
        assertEquals(List.of("1102 180 150 23 30 0 150 2.48 150 11.4 0"), linhas(relatorio.geraRelatorioEntradas()));
        // The exit totals match NOTASAI.TXT's 280.00: 250 under 5102, whose ICMS of 42.5 is 17% of
        // it, and 30 under 5405, all of it in outras.
        assertEquals(List.of("5102 250 250 42.5 0 0 250 4.13 250 19 0", "5405 30 0 0 0 30 0 0 0 0 0"),
                linhas(relatorio.geraRelatorioSaidas()));
        // CFOP, valor contábil, base ICMS, ICMS, isentas, outras, PIS, COFINS, diferença
        assertEquals(List.of("5102 30 30 5.1 0 0 0.5 2.28 0", "5405 5 0 0 0 5 0 0 0"), linhas(relatorio.geraRelatorioItemECFDs()));
        // filial, position date and Σ quantity × cost: 14 × 2.75 + 4 × 1.20
        assertEquals(List.of("1 1 2024-03-15 00:00:00.0 43.3"), linhas(relatorio.geraRelatorioInventarios()));
    }

    @Test
    void semDados() {
        Relatorio relatorio = new Relatorio();
        relatorio.setNFSaidas(new ArrayList<>());
        assertFalse(relatorio.contemDados());
        // With only an empty list of exit notes, every grid comes back null rather than empty.
        assertNull(relatorio.geraRelatorioEntradas());
        assertNull(relatorio.geraRelatorioSaidas());
        assertNull(relatorio.geraRelatorioItemECFDs());
        assertNull(relatorio.geraRelatorioInventarios());
    }
}
