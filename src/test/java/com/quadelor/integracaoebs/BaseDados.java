package com.quadelor.integracaoebs;

import com.quadelor.integracaoebs.model.bd.Local;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Points the program's settings at an in-memory H2 database built from the shipped schema script,
 * so that Local.getLocal() and the jobs run as the program joins them. Each test starts on the
 * example data (filial 1, March 2024) with an instance for filial 1 writing into a folder of its
 * own.
 */
public abstract class BaseDados {

    @TempDir
    protected Path pasta;
    protected IntegracaoEBS iebs;
    protected final Date inicio = data("2024-03-01");
    protected final Date fim = data("2024-03-31");

    @BeforeEach
    void exemplo() {
        if (System.getProperty("integracaoebs.conexoes") == null) {
            try {
                Path conexoes = Files.createTempFile("conexoes", ".properties");
                Files.writeString(conexoes, "conexao.padrao=teste\n"
                        + "teste.url=jdbc:h2:mem:teste;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/integracaoebs.sql'\n"
                        + "teste.usuario=sa\n");
                System.setProperty("integracaoebs.conexoes", conexoes.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (String sql : new String[] { "DROP ALL OBJECTS", "RUNSCRIPT FROM 'stubs/integracaoebs.sql'", "RUNSCRIPT FROM 'src/test/resources/dados.sql'" })
            Assertions.assertTrue(Local.getLocal().executaSQL(sql, null), sql);
        iebs = instancia();
        iebs.setFilialID(1);
        iebs.setPathSaveTo(pasta + "/");
    }

    /** The instance the tests run on: from Local, as the ERP gets it. */
    protected IntegracaoEBS instancia() {
        return IntegracaoEBS.getIntegracaoEBS();
    }

    public static Date data(String aaaammdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(aaaammdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Fails unless linha starts with esperado, showing the part that differs. */
    public static void comeca(String esperado, String linha) {
        Assertions.assertEquals(esperado, linha.substring(0, Math.min(esperado.length(), linha.length())));
    }

    /** The lines of a file the jobs wrote, read as they were written (one byte a character). */
    protected List<String> linhas(String arquivo) {
        try {
            return Files.readAllLines(pasta.resolve(arquivo), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
