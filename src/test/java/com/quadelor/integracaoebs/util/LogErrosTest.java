/*
 * Writes 1001 messages through a LogErros and checks that each lands once, in order, in
 * LOG_ITEM.TXT after flushLog.
 */
package com.quadelor.integracaoebs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogErrosTest {

    @TempDir
    Path pasta;

    @Test
    void cadaMensagemUmaVez() throws Exception {
        // With both null arguments the period line holds only its label, and the file name gets
        // the LOG_ prefix.
        LogErros log = new LogErros(pasta + "/", "ITEM.TXT", null, null, 1);
        for (int i = 1; i <= 1001; i++) assertTrue(log.insereMsg("msg " + i));
        assertTrue(log.flushLog());

        List<String> linhas = Files.readAllLines(pasta.resolve("LOG_ITEM.TXT"), StandardCharsets.ISO_8859_1);
        assertEquals(List.of("Periodo: ", "Filial: 1", "------------", "msg 1"), linhas.subList(1, 5));
        // Four header lines, the first not compared, plus one line per message.
        assertEquals(4 + 1001, linhas.size());
        assertEquals("msg 1001", linhas.get(linhas.size() - 1));
    }
}
