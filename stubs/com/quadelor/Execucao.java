/*
 * Stand-in for the framework class com.quadelor.Execucao, which no registry serves.
 * Only the members that IntegracaoEBS calls, written from those callers.
 */
package com.quadelor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class Execucao {

    private static String nomePrograma;

    public static void setNomePrograma(String nome) { nomePrograma = nome; }

    public static boolean salvaTexto2Arquivo(String pasta, String nomeArquivo, String texto) {
        return salvaTexto2Arquivo(pasta, nomeArquivo, texto, false);
    }

    /**
     * Writes (or, with anexar, appends) the text to pasta/nomeArquivo, one byte a character
     * (ISO-8859-1), creating the folder when missing.
     */
    public static boolean salvaTexto2Arquivo(String pasta, String nomeArquivo, String texto, boolean anexar) {
        try {
            Path arquivo = Paths.get(pasta == null ? "" : pasta, nomeArquivo).toAbsolutePath();
            Files.createDirectories(arquivo.getParent());
            Files.write(arquivo, texto.getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE, anexar ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            System.out.println("[" + nomePrograma + "] " + e);
            return false;
        }
    }
}
