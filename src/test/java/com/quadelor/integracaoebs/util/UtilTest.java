/*
 * Checks that 11 digits get the CPF mask and that 14 digits, with spaces dropped, get the CNPJ
 * mask.
 */
package com.quadelor.integracaoebs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void formataCNPJCPF() {
        assertEquals("123.456.789-01", Util.formataCNPJCPF("12345678901"));
        assertEquals("12.345.678/0001-95", Util.formataCNPJCPF("12 345 678 0001 95"));
    }
}
