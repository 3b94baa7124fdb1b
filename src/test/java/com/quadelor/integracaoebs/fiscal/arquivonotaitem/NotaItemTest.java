/*
 * Fills a NotaItem header and one Detalhes line through setters and checks the fixed-width text,
 * including amounts too large for an int.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NotaItemTest {

    @Test
    void linhasDaNota() {
        NotaItem nota = new NotaItem();
        NotaItem.Header header = nota.getHeader();
        header.setDataGeracao(5032024);
        header.setCnpjEmpresa("12345678000195");
        // The date is padded to eight digits after a leading 0, and the raw CNPJ digits come out
        // punctuated.
        assertEquals("005032024" + "12.345.678/0001-95" + " ".repeat(467), header.toString());

        NotaItem.Detalhes item = nota.new Detalhes();
        item.setTipoNota("E");
        item.setNumeroNota(4321);
        item.setModelo(55);
        item.setSerie("1");
        item.setCfop(1102);
        item.setCnpjcpf("123.456.789-01");
        item.setItem(2);
        item.setValor(new BigDecimal("12.345"));
        item.setQuantidade(new BigDecimal("2.5"));
        item.setBaseICMS(new BigDecimal("10"));
        item.setAliquotaICMS(new BigDecimal("18"));
        item.setSituacaoTributaria(20);
        item.setIdentificacao(987);
        item.setSituacaoTributariaPis(1);
        item.setValorPis(new BigDecimal("0.20"));
        String zeros12 = "0".repeat(12);
        // 12.345 becomes 1234 in twelve digits (×100, with the third decimal cut), and quantity
        // 2.5 becomes 2500 in thirteen digits (×1000). The rate of 18 becomes 01800.
        assertEquals("E004321551  1102123.456.789-01    0000000002" + "000000001234" + "0000000002500" + zeros12
                + "000000001000" + "01800" + zeros12 + zeros12 + "00000" + "00000" + "020" + "987            "
                + "000" + zeros12 + "001" + zeros12 + "00000" + zeros12 + zeros12 + "000000000020"
                + "000" + zeros12 + "00000" + zeros12 + zeros12 + zeros12 + zeros12 + " ".repeat(205), item.toString());

        // amounts past the int range keep their digits
        item.setValor(new BigDecimal("30000000"));
        item.setQuantidade(new BigDecimal("3000000"));
        // 30000000 × 100 and 3000000 × 1000 both give 3000000000, past the int maximum of
        // 2147483647, and still print in full.
        assertEquals("003000000000" + "0003000000000", item.toString().substring(44, 69));
    }
}
