/*
 * Checks the carga record's leading fields: type 6, note, model and value, where 25000000.50 × 100
 * = 2500000050 exceeds the int range.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NotaAcoberCargaTest {

    @Test
    void valorDaCarga() {
        NotaAcoberCarga carga = new NotaAcoberCarga();
        carga.notaCarga = 12;
        carga.modeloCarga = 1;
        carga.valorCarga = new BigDecimal("25000000.50");
        assertEquals("6" + "000012" + "01" + "002500000050", carga.toString().substring(0, 21));
    }
}
