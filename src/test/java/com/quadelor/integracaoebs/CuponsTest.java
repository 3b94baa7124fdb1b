/*
 * Drives the coupon jobs on the March example data and reads back the fixed-width files they write
 * into the test folder. geraArquivoDigitalCupom writes CUPOM.TXT and also the four item files, and
 * each item job is also run alone. comeca compares only the leading part of a line. The last six
 * characters of every line checked here carry its sequence number, so the final line's suffix
 * equals the line count.
 */
package com.quadelor.integracaoebs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadelor.integracaoebs.model.bd.Local;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The coupon jobs: CUPOM.TXT from the Z reductions, and the four files of coupon items. */
class CuponsTest extends BaseDados {

    /**
     * The 20-character ECF field as it appears in the ECFA and ECFD lines: the identifier
     * left-aligned and padded with two spaces.
     */
    static final String ECF = "BE0910101000112345  ";

    @Test
    void cupons() {
        // Filial 1 is mapped to EBS company 7 before the job runs, so every map record carries 007
        // right after its record type.
        IntegracaoEBS.mapearFilial(1, 7);
        assertEquals(7, iebs.getFilialID_EBS(1));
        assertTrue(iebs.geraArquivoDigitalCupom(inicio, fim, null, null, null));

        List<String> cupom = linhas("CUPOM.TXT");
        // There are two coupon days, each giving one map record and one reduction record, so 2 × 2
        // = 4 lines.
        assertEquals(4, cupom.size());
        // one map a day, numbered by the EBS company of the filial, each followed by its reductions
        comeca("0" + "007" + "000000" + "10032024", cupom.get(0));
        comeca("1" + "000001" + "000041" + "005001" + "005001", cupom.get(1));
        comeca("0" + "007" + "000000" + "11032024", cupom.get(2));
        comeca("1" + "000001" + "000042", cupom.get(3));
        assertTrue(cupom.get(3).endsWith("000004"));
        for (String arquivo : new String[] { "ITEMECF.TXT", "ITEMECFA.TXT", "ITEMECFD.TXT", "ITEMECFM.TXT" })
            assertTrue(linhas(arquivo).size() > 0, arquivo);
    }

    @Test
    void itensPorMes() {
        assertTrue(iebs.geraArquivoDigitalItemECF(inicio, fim, null));
        List<String> itens = linhas("ITEMECF.TXT");
        assertEquals(2, itens.size());
        // model 1 of both coupons in one line: quantity 3, total 30.00, base 30.00, 17%
        comeca("1" + "032024" + "0000000000" + "0000000003000" + "000000003000" + "000000003000" + "01700" + "0" + "1    ", itens.get(0));
        // Model 2 takes the second line, with one unit and a total of 5.00. Quantities carry three
        // decimals in 13 digits, and amounts carry two decimals in 12.
        comeca("1" + "032024" + "0000000000" + "0000000001000" + "000000000500", itens.get(1));
        assertTrue(itens.get(1).endsWith("000002"));

        // without dates every month is read, the tax situation still taken from the CST's origin
        assertTrue(Local.getLocal().executaSQL("UPDATE NFsItems SET NFsItemCST = '200' WHERE NFsItem_ID IN (120, 122)", null));
        assertTrue(iebs.geraArquivoDigitalItemECF(null, null, null));
        // Offset 59 is 1 + 6 + 10 + 13 + 12 + 12 + 5, the field right after the rate. It held 0
        // from CST 000 and now holds 2, the first digit of CST 200.
        assertEquals("2" + "1", linhas("ITEMECF.TXT").get(0).substring(59, 61));
    }

    @Test
    void cuponsEItens() {
        assertTrue(iebs.geraArquivoDigitalItemECFA(inicio, fim, null, null, null));
        List<String> linhas = linhas("ITEMECFA.TXT");
        assertEquals(5, linhas.size());
        // each coupon, then its items
        comeca("0" + "10032024" + ECF + "2D" + "00" + "000005001" + "000000002500" + "000000000041" + "000000000190"
                + "0".repeat(14), linhas.get(0));
        comeca("1" + "0000000000" + "1              " + "5102" + "0000000002000", linhas.get(1));
        comeca("1" + "0000000000" + "2              " + "5405" + "0000000001000", linhas.get(2));
        comeca("0" + "11032024" + ECF + "2D" + "00" + "000005002" + "000000001000" + "000000000017" + "000000000076"
                + "00011122233396" + "Cliente Cupom", linhas.get(3));
        assertTrue(linhas.get(4).endsWith("000005"));

        // a condition on the models leaves the other items out
        assertTrue(iebs.geraArquivoDigitalItemECFA(inicio, fim, null, "NFsItemModeloID <> 2", null));
        // Four lines remain because the first coupon drops its model 2 item and nothing else
        // changes.
        assertEquals(4, linhas("ITEMECFA.TXT").size());
    }

    @Test
    void itensPorDia() {
        assertTrue(iebs.geraArquivoDigitalItemECFD(inicio, fim, null, null));
        List<String> itens = linhas("ITEMECFD.TXT");
        // There is one line per day, ECF and model: the 10th sold models 1 and 2, and the 11th
        // sold only model 1.
        assertEquals(3, itens.size());
        comeca("10032024" + ECF + "0000000000" + "1              " + "5102" + "000" + "0000000002000", itens.get(0));
        comeca("10032024" + ECF + "0000000000" + "2              " + "5405" + "060" + "0000000001000", itens.get(1));
        comeca("11032024" + ECF + "0000000000" + "1              " + "5102" + "000" + "0000000001000", itens.get(2));
    }

    @Test
    void itensPisCofinsPorMes() {
        assertTrue(iebs.geraArquivoDigitalItemECFM(inicio, fim, null));
        List<String> itens = linhas("ITEMECFM.TXT");
        // There is one line per month and model, with the same 30.00 and 5.00 totals as
        // ITEMECF.TXT.
        assertEquals(2, itens.size());
        comeca("032024" + "0000000000" + "1              " + "5102" + "01" + "01" + "000000003000", itens.get(0));
        comeca("032024" + "0000000000" + "2              " + "5405" + "04" + "04" + "000000000500", itens.get(1));
    }
}
