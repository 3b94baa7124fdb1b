package com.quadelor.integracaoebs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadelor.integracaoebs.model.bd.Local;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The stock job, the filial data and the factory that takes a connection. */
class IntegracaoEBSTest extends BaseDados {

    final Date corte = data("2024-03-15");

    @Override
    protected IntegracaoEBS instancia() {
        return IntegracaoEBS.getIntegracaoEBS(Local.getLocal());
    }

    @Test
    void estoque() {
        assertTrue(iebs.geraArquivoDigitalInventario(corte, null, new BigDecimal(100)));
        // model 1: 10 (2023 close) + 5 - 3 (February close) + 2 (March 10th); March 20th and the
        // unreal status are left out; model 3 sums to zero. SC filial: SC cost.
        assertEquals(List.of(
                "0000000001" + "15032024" + "00000000140000" + "000000000000" + "1" + " ".repeat(18) + "1" + " ".repeat(14) + "00000000027500" + "  " + "000001",
                "0000000002" + "15032024" + "00000000040000" + "000000000000" + "1" + " ".repeat(18) + "2" + " ".repeat(14) + "00000000012000" + "  " + "000002"),
                linhas("ESTOQUE.TXT"));

        // the fator is a percentage of the cost; another stock reads other rows
        assertTrue(iebs.geraArquivoDigitalInventario(corte, "ESModeloID = 1", new BigDecimal(50)));
        assertEquals("00000000013750", linhas("ESTOQUE.TXT").get(0).substring(78, 92));
        iebs.setInventatioEstoqueID(5);
        assertTrue(iebs.geraArquivoDigitalInventario(corte, null, null));
        assertEquals(List.of(), linhas("ESTOQUE.TXT"));
    }

    @Test
    void estoqueRecusado() {
        assertFalse(iebs.geraArquivoDigitalInventario(null, null, new BigDecimal(100)));
        assertFalse(iebs.geraArquivoDigitalInventario(corte, null, BigDecimal.ZERO));
        assertFalse(Files.exists(pasta.resolve("ESTOQUE.TXT")));
        assertFalse(iebs.geraArquivoDigitalInventario(corte, "ColunaQueNaoExiste = 1", new BigDecimal(100)));
    }

    @Test
    void dadosDaFilial() {
        assertEquals("12.345.678/0001-90", iebs.getCNPJFilial());
        assertEquals("Venda de mercadoria", iebs.getDescricaoTipoProcesso(1));
        assertEquals("(?)", iebs.getDescricaoTipoProcesso(99));
    }
}
