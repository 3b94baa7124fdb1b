package com.quadelor.integracaoebs.util;

import com.quadelor.UtilString;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

      private static SimpleDateFormat sdf = null;

      public static String formataCNPJCPF( String value ) {

            if (value == null) {
                  return null;
            }

            String novoValor = "";

            // The mask is chosen by digit count after non-digits are stripped. Up to 11 digits,
            // including none, uses the CPF mask; more uses the CNPJ mask.
            novoValor = value.replaceAll("[\\D]", "");

            if (novoValor.length() <= 11) {

                  novoValor = UtilString.formatLiteral(novoValor.trim(), "###.###.###-##");

                  return novoValor;

            } else if (novoValor.length() > 11) {

                  novoValor = UtilString.formatLiteral(novoValor.trim(), "##.###.###/####-##");

                  return novoValor;
            }

            return value;
      }

      /**
       * Only \r and \t are removed; \n is kept. Null input throws NullPointerException.
       */
      public static String removeEscapeSequences( String texto ) {

            texto = texto.replace("\r", "");

            texto = texto.replace("\t", "");

            return texto;
      }

      public static String preencheStringLeading( String adicionar, String texto, int tamanhoFinal ) {

            texto = texto.replace("\r", "");

            texto = texto.replace("\t", "");

            // Too long keeps the rightmost characters: ("0", "12345", 3) gives "345". Too short
            // pads on the left: ("0", "7", 3) gives "007". A negative tamanhoFinal throws
            // StringIndexOutOfBoundsException.
            if (texto.length() >= tamanhoFinal)
                  return texto.substring(texto.length() - tamanhoFinal, texto.length());

            String saida = "";

            // adicionar is repeated once per missing character, so a fill longer than one
            // character makes the result longer than tamanhoFinal.
            for (int i = tamanhoFinal - texto.length(); i > 0; i--)
                  saida += adicionar;

            return saida + texto;

      }

      public static String preencheStringTrailing( String adicionar, String texto, int tamanhoFinal ) {

            texto = texto.replace("\r", "");

            texto = texto.replace("\t", "");

            // Too long keeps the leftmost characters: ("0", "12345", 3) gives "123".
            if (texto.length() >= tamanhoFinal)
                  return texto.substring(0, tamanhoFinal);

            String saida = "";

            for (int i = tamanhoFinal - texto.length(); i > 0; i--)
                  saida += adicionar;

            return texto + saida;

      }

      public static String somenteNumero( String valor ) {

            // Null input throws NullPointerException.
            return valor.replaceAll("[\\D]", "");
      }

      public static String getSimpleDate() {

            return getSimpleDateFormat().format(new Date());
      }

      public static String getSimpleDate( Object o ) {

            // DateFormat.format accepts a Date or a Number of epoch milliseconds. Any other type
            // throws IllegalArgumentException.
            return getSimpleDateFormat().format(o);
      }

      private static SimpleDateFormat getSimpleDateFormat() {

            // One shared instance is created on first use. The output is eight digits, day then
            // month then four-digit year, with no separators.
            if (sdf == null) {
                  sdf = new SimpleDateFormat("ddMMyyyy");
            }

            return sdf;
      }

      // CFOP - Métodos
      /**
       * [isCFOPST] Esta função identifica se o CFOP é de operação com ICMS-ST.<br />
       * 
       * @param x
       *            <CFOP><br/>
       *            O segundo caractere igual a 4 indica ICMS-ST.<br/>
       * @return <b>true</b> - CFOP COM ICMS-ST.<br>
       *         <b>false</b> - DEMAIS CASOS.
       */
      public static boolean isCFOPST( int x ) {
            try {
                  // Reads the second character of the decimal text: 5405 gives true. A negative
                  // number shifts the digits behind the '-' sign. A single-digit value is logged
                  // and returns false.
                  return String.valueOf(x).substring(1, 2).equals("4");
            }
            catch (Exception e) {
                  System.out.println("[isCFOPST(int), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      /**
       * [isCFOPST] Esta função identifica se o CFOP é de operação com ICMS-ST.<br />
       * 
       * @param x
       *            <CFOP><br/>
       *            O campo CFOP deve possuir 4 caracteres.<br/>
       *            O segundo caractere igual a 4 indica ICMS-ST.<br/>
       * @return <b>true</b> - CFOP COM ICMS-ST.<br>
       *         <b>false</b> - DEMAIS CASOS.
       */
      public static boolean isCFOPST( String x ) {
            // Any text of exactly four characters passes this check; digits are not validated.
            if (x == null || x.length() != 4) {
                  return false;

            }
            try {
                  return x.substring(1, 2).equals("4");
            }
            catch (Exception e) {
                  System.out.println("[isCFOPST(String), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      // CST - Métodos
      /**
       * [isICMS_CST_ST] Esta função identifica se o CST se refere a uma operação com ICMS-ST<br />
       *                 Abaixo, os CST-ICMS que devem ser encarados como de substituição tributária:<br/>
       * - CST-B = 010<br/>
       * - CST-D = 030<br/>
       * - CST-F = 060<br/>
       * - CST-G = 070<br/>
       * 
       * @param x
       *            <CST><br/>
       *            Somente os 2 últimos dígitos são comparados.<br/>
       * @return <b>true</b> - NOTA ICMS COM SUBSTITUIÇÃO TRIBUTÁRIA.<br>
       *         <b>false</b> - NOTA SEM SUBSTITUIÇÃO TRIBUTÁRIA.
       */
      public static boolean isICMS_CST_ST( int x ) {
            try {
                  String y = "  " + String.valueOf(x); // adiciona brancos no inicio
                  // Any leading digit is ignored, so 110 and 210 also return true.
                  y = y.substring(y.length() - 2, y.length()); // só compara os ultimos 2 digitos
                  if (y.equals("10") || y.equals("30") || y.equals("60") || y.equals("70")) {
                        return true;
                  }

            }
            catch (Exception e) {
                  System.out.println("[isICMS_CST_ST(int), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      /**
       * [isICMS_CST_ST] Esta função identifica se o CST se refere a uma operação com ICMS-ST<br />
       *                 Abaixo, os CST-ICMS que devem ser encarados como de substituição tributária:<br/>
       * - CST-B = 010<br/>
       * - CST-D = 030<br/>
       * - CST-F = 060<br/>
       * - CST-G = 070<br/>
       * 
       * @param x
       *            <CST><br/>
       *            O campo CST deve possuir 3 caracteres; somente os 2 últimos são comparados.<br/>
       * @return <b>true</b> - NOTA ICMS COM SUBSTITUIÇÃO TRIBUTÁRIA.<br>
       *         <b>false</b> - NOTA SEM SUBSTITUIÇÃO TRIBUTÁRIA.
       */
      public static boolean isICMS_CST_ST( String x ) {
            try {
                  // With exactly three characters, only the last two count: "010" and " 10" both
                  // return true.
                  if (x == null || x.length() != 3) {
                        return false;
                  }
                  String y = "  " + x; // adiciona brancos no inicio
                  y = y.substring(y.length() - 2, y.length()); // só compara os ultimos 2 digitos
                  if (y.equals("10") || y.equals("30") || y.equals("60") || y.equals("70")) {
                        return true;
                  }

            }
            catch (Exception e) {
                  System.out.println("[isICMS_CST_ST(String), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      /**
       * [isCFOPEnergiaEletrica] Esta função identifica se o CFOP é usado em nota de energia elétrica.<br /> 
       * ---<br />
       * - CFOP-B = 2255
       * 
       * @param x
       *            <CFOP><br/>
       *            O segundo e terceiro caractere juntos (25) indicam operação de energia elétrica.<br/>
       * @return <b>true</b> - NOTA DE ENERGIA ELÉTRICA<br>
       *         <b>false</b> - NOTA DE OPERAÇÃO COMUM
       */
      public static boolean isCFOPEnergiaEletrica( int x ) {
            try {
                  // Characters two and three: 2255 gives "25". Values under three digits are
                  // logged and return false.
                  return String.valueOf(x).substring(1, 3).equals("25");
            }
            catch (Exception e) {
                  System.out.println("[isCFOPEnergiaEletrica(int), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      /**
       * [isCFOPComunicacao] Esta função identifica se o CFOP é usado em operação de comunicação. <br />
       * ---<br />
       * - CFOP-B = 2303
       * 
       * @param x
       *            <CFOP><br/>
       *            O segundo e terceiro caractere juntos (30) indicam operação de comunicação.<br/>
       * @return <b>true</b> - NOTA DE COMUNICAÇÃO<br>
       *         <b>false</b> - NOTA DE OPERAÇÃO COMUM
       */
      public static boolean isCFOPComunicacao( int x ) {
            try {
                  // Characters two and three: 2303 gives "30".
                  return String.valueOf(x).substring(1, 3).equals("30");
            }
            catch (Exception e) {
                  System.out.println("[isCFOPComunicacao(int), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      /**
       * [isCFOPConhecFrete] Esta função identifica se o CFOP é usado por notas de conhecimento de transporte <br />
       * ---<br />
       * - CFOP-B = 2352 <br />
       * - CFOP-B = 2353 <br />
       * - CFOP-B = 2355 <br />
       * - CFOP-B = 2356 <br />
       * - CFOP-B = 2357 <br />
       * 
       * @param x
       *            <CFOP><br/>
       *            O segundo e terceiro caractere juntos (35 ou 36) indicam conhecimento de transporte.<br/>
       * @return <b>true</b> - NOTA DE CONHECIMENTO DE TRANSPORTE<br>
       *         <b>false</b> - NOTA DE OPERAÇÃO COMUM
       */
      public static boolean isCFOPConhecFrete( int x ) {
            try {
                  // Matches any CFOP whose middle pair is 35 or 36, for example 2352 or 2360.
                  if (String.valueOf(x).substring(1, 3).equals("35") || String.valueOf(x).substring(1, 3).equals("36")) {
                        return true;
                  }
            }
            catch (Exception e) {
                  System.out.println("[isCFOPConhecFrete(int), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      /**
       * Verifica se o CFOP é de serviço 
       * CFOP - Código Fiscal de Operações e de Prestação
       * @param x
       * @return
       */
      public static boolean isCFOPServico( int x ) {
            try {
                  // Everything after the first digit must be "933", so only four-digit values such
                  // as 1933 match. A single digit leaves "" and returns false without an
                  // exception.
                  return String.valueOf(x).substring(1).equals("933");
            }
            catch (Exception e) {
                  System.out.println("[isCFOPServico(int), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      public static boolean isCFOPConsumoProprio( int x ) {
            try {
                  // Same rule as isCFOPServico, but with "556", for example 1556.
                  return String.valueOf(x).substring(1).equals("556");
            }
            catch (Exception e) {
                  System.out.println("[isCFOPConsumoProprio(int), value: (" + x + ")] " + e.toString());
            }
            return false;
      }

      // Modelo de nota - Métodos

      /**
       * [isModeloNotaCTRC] Esta função identifica se o modelo é usado por CTRC<br />
       * ---<br />
       * - 08 = CTRC <br />
       * - 57 = CT-e<br />
       * 
       * @param x <br />
       * ---<br />
       * <br>
       * 57 = CT-E; <br>
       * 08 = CTR;
       * @return
       */
      public static boolean isModeloNotaCTRC( int x ) {
            // Taking an int means "08" arrives as 8; leading zeros play no part.
            if (x == 8 || x == 57) {
                  return true;
            }
            return false;
      }

}
