/*
 * Runs the note jobs on the example data and checks the fixed-width NOTAENT, NOTASAI, ITEM and
 * CLIFOR files and the error log they leave in the test folder. Note files are checked by their
 * sequence of record types, read through tipos, and by fixed offsets into single lines. ITEM.TXT
 * and CLIFOR.TXT come from the salva calls made after the jobs that fill them, and the log from
 * posProcessamento after logging is switched on, so each test keeps that order.
 */
package com.quadelor.integracaoebs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadelor.integracaoebs.model.bd.Local;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The note jobs (NOTAENT, NOTASAI), with the ITEM and CLIFOR files and the error logs they feed. */
class NotasTest extends BaseDados {

    static final String CNPJ_FILIAL = "12.345.678/0001-90";

    /**
     * Joins the first character of each line, its record type, so a whole file's layout compares
     * as one string such as 04153.
     */
    static String tipos(List<String> linhas) {
        return linhas.stream().map(l -> l.substring(0, 1)).collect(Collectors.joining());
    }

    @Test
    void notasDeEntrada() {
        assertTrue(iebs.geraArquivoDigitalNFEnt(inicio, fim));

        List<String> notaent = linhas("NOTAENT.TXT");
        // header, then per note: clifor, note, complementary record and its items; then the trailer
        assertEquals("04152241523", tipos(notaent));
        assertTrue(notaent.get(0).startsWith("0"), notaent.get(0));
        // The filial's CNPJ fills the 18 characters from offset 9, in its punctuated form.
        assertEquals(CNPJ_FILIAL, notaent.get(0).substring(9, 27));
        String nota = notaent.get(2);
        assertEquals("10503202400000004032024551     1102", nota.substring(0, 35));
        // The supplier's formatted CNPJ is followed at once by the note value, 150.00 in twelve
        // digits with two decimals.
        assertEquals("98.765.432/0001-10" + "000000015000", nota.substring(41, 71));
        assertEquals("000003" + "000001001", nota.substring(nota.length() - 83, nota.length() - 68));
        // the supplier's IE goes into the complementary record
        assertTrue(notaent.get(3).contains("254.000.001"), notaent.get(3));
        // the IPI-exempt item of the second note shows on its line and in the trailer
        assertEquals("000000003000", notaent.get(7).substring(279, 291));
        String trailer = notaent.get(10);
        // The trailer total of 180.00 is the first note's 150.00 plus 30.00 from the second note,
        // the same accounting value RelatorioTest finds for CFOP 1102.
        assertEquals("3" + "000000018000", trailer.substring(0, 13));
        assertEquals("000000003000", trailer.substring(205, 217));
        assertTrue(trailer.endsWith("000011"), trailer);
    }

    @Test
    void notasDeSaida() {
        assertTrue(iebs.geraArquivoDigitalNFSai(inicio, fim));

        List<String> notasai = linhas("NOTASAI.TXT");
        // The file holds the header, then the first note with one item, then the second with two,
        // then the trailer.
        assertEquals("04152415223", tipos(notasai));
        assertEquals(CNPJ_FILIAL, notasai.get(0).substring(9, 27));
        assertTrue(notasai.get(2).contains("55.666.777/0001-88000000020000"), notasai.get(2));
        // A CPF sits left-aligned in the same 18-character field as a CNPJ, four spaces short,
        // before the 80.00 value.
        assertTrue(notasai.get(6).contains("987.654.321-00    000000008000"), notasai.get(6));
        // 200.00 + 80.00 = 280.00, the sum of the two exit notes.
        assertEquals("3" + "000000028000", notasai.get(10).substring(0, 13));
        assertTrue(notasai.get(10).endsWith("000011"));
        // a query that fails ends the job with false
        assertFalse(iebs.geraArquivoDigitalNFSai(inicio, fim, "ColunaQueNaoExiste = 1", null));
    }

    @Test
    void notasSemProcessoEServicos() {
        // April: an entry note of services at 5% ISS and an exit note, neither with a CFOP id, both
        // with goods and insurance values
        for (String sql : new String[] {
                "INSERT INTO NFs (NF_ID, NFFilialID, NFtipoNF, NFSituacaoDocumento, NFDescricao, NFCFOPID, NFNumNota, NFModeloNota,"
                        + " NFSerieNota, NFCodCFOP, NFDataEmissao, NFDataEntrega, NFCNPJCPF, NFValorNota, NFAliqISS, NFProdutos, NFSeg) VALUES"
                        + " (32, 1, 'E', '00', 'Compra', NULL, 3003, '55', '1', '1933', '2024-04-04', '2024-04-04', '98.765.432/0001-10', 100, 5, 100, 7),"
                        + " (41, 1, 'S', '00', 'Venda', NULL, 4002, '55', '1', '5102', '2024-04-06', NULL, '55.666.777/0001-88', 10, NULL, 10, 2)",
                "INSERT INTO NFsItems (NFsItem_ID, NFsItemNFID, NFsItemModeloID, NFsItemCodCFOP, NFsItemServico, NFsItemQuant, NFsItemTotalUnit,"
                        + " NFsItemCST) VALUES (320, 32, 3, '1933', 1, 1, 100, '090'), (410, 41, 1, '5102', 0, 1, 10, '000')" })
            assertTrue(Local.getLocal().executaSQL(sql, null), sql);
        Date abril = data("2024-04-01");
        Date fimAbril = data("2024-04-30");

        assertTrue(iebs.geraArquivoDigitalNFEnt(abril, fimAbril));
        List<String> notaent = linhas("NOTAENT.TXT");
        // There is no type 2 record, because the entry note's only item is a service and yields no
        // item line.
        assertEquals("04153", tipos(notaent));
        // ISS base 100.00, rate field, ISS value 5.00
        assertEquals("000000010000" + "0000" + "000000000500", notaent.get(2).substring(419, 447));
        // The type 5 record carries NFProdutos 100.00 and, after 36 zeros, NFSeg 7.00.
        comeca("5" + "000000010000" + "0".repeat(36) + "000000000700", notaent.get(3));

        assertTrue(iebs.geraArquivoDigitalNFSai(abril, fimAbril));
        List<String> notasai = linhas("NOTASAI.TXT");
        assertEquals("041523", tipos(notasai));
        // The exit note gives goods 10.00 and insurance 2.00 the same way, and its non-service
        // item does produce a type 2 record.
        comeca("5" + "000000001000" + "0".repeat(36) + "000000000200", notasai.get(3));
    }

    @Test
    void itensDasNotasEDoCadastro() {
        assertTrue(iebs.geraArquivoDigitalItemTXT(inicio, fim, null, null));
        assertTrue(iebs.salvaArquivoDigitalItemTXT());
        List<String> item = linhas("ITEM.TXT");
        // Two items come from the March notes, each line starting with a ten-digit code and a
        // 40-character description.
        assertEquals(2, item.size());
        assertEquals("0000000001Parafuso" + " ".repeat(32) + "73181500UN  0000005001", item.get(0).substring(0, 72));
        assertEquals("0000000002Arruela" + " ".repeat(33) + "73181600KG  0000001002", item.get(1).substring(0, 72));
        assertTrue(item.get(1).endsWith("000002"));

        // without dates every model is read; the list saved before is not written again
        assertTrue(iebs.geraArquivoDigitalItemTXT(null, null));
        assertTrue(iebs.salvaArquivoDigitalItemTXT());
        item = linhas("ITEM.TXT");
        // Without dates a third model, Porca, is added to the two.
        assertEquals(3, item.size());
        assertTrue(item.get(2).startsWith("0000000003Porca"), item.get(2));
    }

    @Test
    void clientesEFornecedores() {
        // Collecting parties must be switched on before the note jobs, which feed the list that
        // salvaCliforTXT writes.
        iebs.setGerarClifor(true);
        assertTrue(iebs.geraArquivoDigitalNFEnt(inicio, fim));
        assertTrue(iebs.geraArquivoDigitalNFSai(inicio, fim));
        assertTrue(iebs.salvaArquivoDigitalCliforTXT());

        List<String> clifor = linhas("CLIFOR.TXT");
        // Five parties come from both jobs, the carrier included. Each line starts with the
        // document padded to 18 characters and the name cut or padded to 14.
        assertEquals(List.of("123.456.789-09    Produtor Rural", "987.654.321-00    Consumidor    ",
                "11.222.333/0001-44Transportes SA", "55.666.777/0001-88Cliente SA    ", "98.765.432/0001-10Fornecedor Ltd"),
                clifor.stream().map(l -> l.substring(0, 32)).collect(Collectors.toList()));
        // the carrier keeps its own IE, the supplier its own
        assertEquals("SC255111222 ", clifor.get(2).substring(78, 90));
        assertEquals("SC254000001 ", clifor.get(4).substring(78, 90));
        assertTrue(clifor.get(4).endsWith("000005"));
    }

    @Test
    void logDeErros() {
        // Logging must be on before the job so that it records results; posProcessamento then
        // writes LOG_NOTASAI.TXT.
        iebs.setLogErrosOnOff(true);
        assertTrue(iebs.geraArquivoDigitalNFSai(inicio, fim));
        iebs.posProcessamento();
        List<String> log = linhas("LOG_NOTASAI.TXT");
        // The first line is not compared. The period shows as dd-MM-yyyy, and the two March exit
        // notes count as OK.
        assertEquals(List.of("Periodo: 01-03-2024 a 31-03-2024", "Filial: 1", "------------", "Notas do tipo 1: 2 OK, 0 ERROS"),
                log.subList(1, log.size()));
    }
}
