/*
 * Builds the three record kinds of a LoteNormal by hand and checks their fixed-width text: header,
 * entry and special-history lines, each starting with its record letter.
 */
package com.quadelor.integracaoebs.contabil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class LoteNormalTest {

    @Test
    void linhasDoLote() {
        LoteNormal lote = new LoteNormal();

        LoteNormal.Header header = lote.new Header();
        header.tipoLote = "N";
        header.dataLote = 1032024;
        // 1234.567 × 100 = 123456.7, which goes out as 123456 in 17 digits; the extra decimal is
        // cut, not rounded.
        header.totalLote = new BigDecimal("1234.567");
        header.descricao = "VENDAS";
        header.origem = "FIS";
        header.identificador = "L1";
        assertEquals("CN01032024" + "00000000000123456" + "VENDAS              " + "FIS" + "L1        " + " ".repeat(37),
                header.toString());

        LoteNormal.RegistroLancamento lancamento = lote.new RegistroLancamento();
        lancamento.dataLcto = 1032024;
        // Account codes come out as six digits, so 101 becomes 000101, and historico comes out as
        // three digits.
        lancamento.contaDebito = 101;
        lancamento.contaCredito = 2002;
        lancamento.historico = 7;
        lancamento.complemento = "NF 123";
        lancamento.valorLcto = new BigDecimal("50.5");
        lancamento.centroCustos = 3;
        lancamento.classifDebito = "1.1.01";
        lancamento.classifCredito = "2.1.02";
        lancamento.sequencia = 12;
        lancamento.observacoes = "OBS";
        lancamento.centroCustos2 = 45;
        // Sequence 12 takes five digits and is followed by a pipe. The line ends with the
        // six-digit second cost centre, two spaces and another pipe.
        assertEquals("L01032024000101002002007" + "NF 123" + " ".repeat(19) + "00000000000005050" + "003"
                + "1.1.01        " + "2.1.02        " + "00012|" + "OBS" + " ".repeat(87) + "000045" + "  |",
                lancamento.toString());

        LoteNormal.RegistroHistoricoEspecial historico = lote.new RegistroHistoricoEspecial();
        historico.historico = "PAGAMENTO";
        assertEquals("HPAGAMENTO" + " ".repeat(41), historico.toString());
    }
}
