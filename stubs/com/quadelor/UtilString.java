/*
 * Stand-in for the framework class com.quadelor.UtilString, which no registry serves.
 * Only the members that IntegracaoEBS calls, written from those callers.
 */
package com.quadelor;

public class UtilString {

    /**
     * Returns exactly tamanho characters. 'L' keeps the text on the left and fills on the right;
     * 'R' keeps it on the right and fills on the left. A longer text keeps its leftmost ('L') or
     * rightmost ('R') characters. Null counts as empty text.
     */
    public static String formataString(String texto, char alinhamento, int tamanho, char preenchimento) {
        if (texto == null) texto = "";
        boolean direita = alinhamento == 'R';
        if (texto.length() >= tamanho)
            return direita ? texto.substring(texto.length() - tamanho) : texto.substring(0, tamanho);
        String fill = String.valueOf(preenchimento).repeat(tamanho - texto.length());
        return direita ? fill + texto : texto + fill;
    }

    public static String formataString(String texto, char alinhamento, int tamanho) {
        return formataString(texto, alinhamento, tamanho, ' ');
    }

    /**
     * Puts the characters of texto, in order, into the '#' places of mascara, keeping the mask's
     * other characters; it stops where the text runs out.
     */
    public static String formatLiteral(String texto, String mascara) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (char c : mascara.toCharArray()) {
            if (i >= texto.length()) break;
            sb.append(c == '#' ? texto.charAt(i++) : c);
        }
        return sb.toString();
    }
}
