/*
 * Checks the header and detail lines of EventoMensal, whose first seven characters are the record
 * type and a six-digit sequence.
 */
package com.quadelor.integracaoebs.recursoshumanos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class EventoMensalTest {

    @Test
    void linhasDoEvento() {
        EventoMensal evento = new EventoMensal();

        EventoMensal.Header header = evento.new Header();
        header.sequencia = 1;
        assertEquals("0000001" + " ".repeat(10), header.toString());

        EventoMensal.Detalhe detalhe = evento.new Detalhe();
        detalhe.sequencia = 2;
        detalhe.funcionario = 345;
        detalhe.mes = 3;
        detalhe.ano = 2024;
        detalhe.processamento = 1;
        detalhe.evento = 15;
        detalhe.referencia = new BigDecimal("30.5");
        detalhe.valor = new BigDecimal("1234.567");
        // Referência 30.5 becomes 0003050 (×100, seven digits), and valor 1234.567 becomes 123456
        // in fourteen digits, with the third decimal cut.
        assertEquals("1000002" + "00345" + "03" + "2024" + "1" + "015" + "0003050" + "00000000123456", detalhe.toString());
    }
}
