/*
 * Stand-in for the framework class com.quadelor.jbusiness.sys.SysRuntime, which no registry
 * serves. Only the members that IntegracaoEBS calls, written from those callers. The settings live
 * in one properties file, stubs/conexoes.properties, or the file that the system property
 * integracaoebs.conexoes names: "conexao.padrao" holds the default connection's name, and
 * "<name>.url", "<name>.usuario" and "<name>.senha" describe each connection.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.Execucao;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class SysRuntime {

    private static final String CONEXAO_PADRAO = "conexao.padrao";
    private static SysRuntime sysRuntime;
    private static String nomeDicionario;

    public static SysRuntime getSysRuntime() {
        if (sysRuntime == null) sysRuntime = new SysRuntime();
        return sysRuntime;
    }

    public static void setNomeDicionario(String nome) { nomeDicionario = nome; }

    public static String getNomeConexaoPadrao() {
        return leConfiguracao().getProperty(CONEXAO_PADRAO);
    }

    /** Keeps the name as the default connection; the file is rewritten only when it changes. */
    public static void saveNomeConexaoPadrao(String nome) {
        Properties configuracao = leConfiguracao();
        if (nome == null || nome.equals(configuracao.getProperty(CONEXAO_PADRAO))) return;
        configuracao.setProperty(CONEXAO_PADRAO, nome);
        try (Writer w = Files.newBufferedWriter(arquivoConfiguracao(), StandardCharsets.ISO_8859_1)) {
            configuracao.store(w, null);
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    static Properties leConfiguracao() {
        Properties configuracao = new Properties();
        try (Reader r = Files.newBufferedReader(arquivoConfiguracao(), StandardCharsets.ISO_8859_1)) {
            configuracao.load(r);
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        return configuracao;
    }

    private static Path arquivoConfiguracao() {
        return Paths.get(System.getProperty("integracaoebs.conexoes", "stubs/conexoes.properties"));
    }

    public static boolean salvaTexto2Arquivo(String pasta, String nomeArquivo, String texto) {
        return Execucao.salvaTexto2Arquivo(pasta, nomeArquivo, texto);
    }

    public static boolean salvaTexto2Arquivo(String pasta, String nomeArquivo, String texto, boolean anexar) {
        return Execucao.salvaTexto2Arquivo(pasta, nomeArquivo, texto, anexar);
    }
}
