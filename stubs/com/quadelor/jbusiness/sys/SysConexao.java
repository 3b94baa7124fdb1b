/*
 * Stand-in for the framework class com.quadelor.jbusiness.sys.SysConexao, which no registry
 * serves: a JDBC connection handed on to H2 (MODE=MSSQLServer) in place of the ERP's SQL Server.
 * Only the members that IntegracaoEBS calls, written from those callers. Before H2 runs a batch,
 * it changes only what H2 would read otherwise (see traduz).
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.Conexao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysConexao {

    private static final Pattern SET_VARIAVEL = Pattern.compile("^\\s*SET\\s+@", Pattern.CASE_INSENSITIVE);
    private static final Pattern DESCARTADA = Pattern.compile("^\\s*(SET\\s+NOCOUNT\\s+ON|DECLARE\\s+@)", Pattern.CASE_INSENSITIVE);
    private static final Pattern ALIAS = Pattern.compile("^(\\s*)(\\w+)\\s*=(?!=)\\s*", Pattern.MULTILINE);
    private static final Pattern FROM = Pattern.compile("(?<!\\w)FROM(?!\\w)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONVERT_112 = Pattern.compile("CONVERT\\s*\\(\\s*VARCHAR\\s*,\\s*([^,()]+?)\\s*,\\s*112\\s*\\)", Pattern.CASE_INSENSITIVE);

    private static SysConexao sysConexao;

    private final String nome;
    private final String url;
    private final String usuario;
    private final String senha;
    private Connection connection;

    private SysConexao(String nome, String url, String usuario, String senha) {
        this.nome = nome;
        this.url = url;
        this.usuario = usuario;
        this.senha = senha;
    }

    /** The connection of that name in the settings, not yet open; null when the settings lack it. */
    public static SysConexao getSysConexao(String nome) {
        Properties configuracao = SysRuntime.leConfiguracao();
        String url = configuracao.getProperty(nome + ".url");
        if (url == null) {
            System.out.println("Conexão '" + nome + "' não configurada.");
            return null;
        }
        return new SysConexao(nome, url, configuracao.getProperty(nome + ".usuario", ""), configuracao.getProperty(nome + ".senha", ""));
    }

    /** The connection in use, as set by setSysConexao. */
    public static SysConexao getSysConexao() { return sysConexao; }

    public static void setSysConexao(SysConexao conexao) { sysConexao = conexao; }

    public String getNome() { return nome; }

    public boolean ativaConexao() {
        try {
            connection = DriverManager.getConnection(url, usuario, senha);
            return true;
        } catch (SQLException e) {
            System.out.println(e.toString());
            return false;
        }
    }

    public boolean isClosed() {
        try {
            return connection == null || connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    /** The rows as Object[] in column order; null, with the error printed, when the SQL fails. */
    public ArrayList<Object[]> readRegistrosToArrayListOfArray(String sql, Object[] parametros) {
        return readRegistrosToArrayListOfArray(sql, parametros, null);
    }

    /** As above, and fills colunas, when given, with the column names (for the grid). */
    public ArrayList<Object[]> readRegistrosToArrayListOfArray(String sql, Object[] parametros, List<String> colunas) {
        try {
            return consulta(sql, parametros, colunas);
        } catch (SQLException e) {
            System.out.println(e.toString());
            return null;
        }
    }

    /** That column of the first row; null with no row; Conexao.ERRO when the SQL fails. */
    public Object readValorUnico(String sql, Object[] parametros, int coluna) {
        try {
            ArrayList<Object[]> registros = consulta(sql, parametros, null);
            return registros.isEmpty() ? null : registros.get(0)[coluna];
        } catch (SQLException e) {
            System.out.println(e.toString());
            return Conexao.ERRO;
        }
    }

    /** Creates the temporary table nome, of this connection only, dropping an older one. */
    public boolean criaTabelaAuxiliar(String nome, String[] campos) {
        return executaSQL("DROP TABLE IF EXISTS " + nome, null)
                && executaSQL("CREATE LOCAL TEMPORARY TABLE " + nome + " (" + String.join(", ", campos) + ")", null);
    }

    public boolean executaSQL(String sql, Object[] parametros) {
        Deque<Object> valores = parametros == null ? new LinkedList<>() : new LinkedList<>(Arrays.asList(parametros));
        try (PreparedStatement ps = prepara(traduz(sql, valores), valores)) {
            ps.execute();
            return true;
        } catch (SQLException e) {
            System.out.println(e.toString());
            return false;
        }
    }

    private ArrayList<Object[]> consulta(String sql, Object[] parametros, List<String> colunas) throws SQLException {
        Deque<Object> valores = parametros == null ? new LinkedList<>() : new LinkedList<>(Arrays.asList(parametros));
        ArrayList<Object[]> registros = new ArrayList<>();
        try (PreparedStatement ps = prepara(traduz(sql, valores), valores); ResultSet rs = ps.executeQuery()) {
            int total = rs.getMetaData().getColumnCount();
            for (int i = 1; colunas != null && i <= total; i++) colunas.add(rs.getMetaData().getColumnLabel(i));
            while (rs.next()) {
                Object[] registro = new Object[total];
                for (int i = 0; i < total; i++) registro[i] = rs.getObject(i + 1);
                registros.add(registro);
            }
        }
        return registros;
    }

    /**
     * Rewrites a T-SQL batch for H2 and returns the statement left to run: the SET NOCOUNT ON and
     * DECLARE @x lines are dropped; each SET @x = ... line runs here as its own statement, taking
     * its own ? values from the front of valores; a select-list item that starts its line as
     * "alias = expression" becomes "expression AS alias" (H2 would read a comparison); and
     * CONVERT(VARCHAR, x, 112) becomes FORMATDATETIME(x, 'yyyyMMdd').
     */
    private String traduz(String sql, Deque<Object> valores) throws SQLException {
        StringBuilder resto = new StringBuilder();
        for (String linha : sql.split("\n")) {
            if (DESCARTADA.matcher(linha).find()) continue;
            if (SET_VARIAVEL.matcher(linha).find()) {
                try (PreparedStatement ps = prepara(linha, valores)) {
                    ps.execute();
                }
                continue;
            }
            resto.append(linha).append('\n');
        }
        return CONVERT_112.matcher(nomeiaColunas(resto.toString())).replaceAll("FORMATDATETIME($1, 'yyyyMMdd')");
    }

    /** Turns each "alias = expression" select-list item that starts a line into "expression AS alias". */
    private static String nomeiaColunas(String sql) {
        Matcher m = ALIAS.matcher(sql);
        if (!m.find()) return sql;
        int fim = fimDoItem(sql, m.end());
        int fimExpressao = fim;
        while (fimExpressao > m.end() && Character.isWhitespace(sql.charAt(fimExpressao - 1))) fimExpressao--;
        return sql.substring(0, m.start(2)) + nomeiaColunas(sql.substring(m.end(), fimExpressao)) + " AS " + m.group(2)
                + nomeiaColunas(sql.substring(fimExpressao));
    }

    /** Where the select-list item starting at inicio ends: a comma, a closing parenthesis or FROM at its own depth. */
    private static int fimDoItem(String sql, int inicio) {
        int profundidade = 0;
        boolean texto = false;
        Matcher from = FROM.matcher(sql).useTransparentBounds(true);
        for (int i = inicio; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') texto = !texto;
            if (texto) continue;
            if (c == '(') profundidade++;
            else if (c == ')' && profundidade-- == 0) return i;
            else if (profundidade == 0 && (c == ',' || from.region(i, sql.length()).lookingAt())) return i;
        }
        return sql.length();
    }

    /** Prepares sql and binds its ? values, in order, from the front of valores. */
    private PreparedStatement prepara(String sql, Deque<Object> valores) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        int marcas = (int) sql.chars().filter(c -> c == '?').count();
        for (int i = 1; i <= marcas; i++) {
            Object valor = valores.poll();
            ps.setObject(i, valor instanceof Date && !(valor instanceof java.sql.Date) ? new Timestamp(((Date) valor).getTime()) : valor);
        }
        return ps;
    }
}
