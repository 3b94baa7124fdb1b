package com.quadelor.integracaoebs;

import com.quadelor.integracaoebs.model.bd.Local;
import com.quadelor.jbusiness.sys.SysConexao;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Points the program's settings at an in-memory H2 database built from the shipped schema script,
 * so that Local.getLocal() and the jobs run as the program joins them, on rows the tests insert.
 */
public final class BaseDados {

    private BaseDados() { }

    /** Opens the default connection on an empty database and returns it. */
    public static SysConexao vazia() {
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
        SysConexao conexao = Local.getLocal();
        executa("DROP ALL OBJECTS", "RUNSCRIPT FROM 'stubs/integracaoebs.sql'");
        return conexao;
    }

    public static void executa(String... comandos) {
        for (String sql : comandos)
            if (!Local.getLocal().executaSQL(sql, null)) throw new IllegalStateException(sql);
    }

    /** Fails unless linha starts with esperado, showing the part that differs. */
    public static void comeca(String esperado, String linha) {
        org.junit.jupiter.api.Assertions.assertEquals(esperado, linha.substring(0, Math.min(esperado.length(), linha.length())));
    }

    /** The lines of a file the jobs wrote, read as they were written (one byte a character). */
    public static List<String> linhas(Path pasta, String arquivo) {
        try {
            return Files.readAllLines(pasta.resolve(arquivo), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
