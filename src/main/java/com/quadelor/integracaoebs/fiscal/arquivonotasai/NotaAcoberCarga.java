/*
 * Builds one fixed-width text line for a record of type 6 from public fields that the caller sets
 * directly. toString appends the type digit, then notaCarga, modeloCarga, valorCarga in cents,
 * serieCarga and emissaoCarga, each passed to UtilString.formataString with a width and pad
 * character. It ends with two shared static strings: a 457-wide blank filler and a five-space
 * trailer.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import com.quadelor.UtilString;

import java.math.BigDecimal;

public class NotaAcoberCarga {
    
    public int NF_ID;
	public static int tipoRegistro = 6;
	{
        // Gives serieCarga an empty string, so toString never hands formataString a null series.
        this.serieCarga = "";
    }
	public int notaCarga;
	public int modeloCarga;
	public BigDecimal valorCarga;
	public String serieCarga;
	public int emissaoCarga;
	public static String brancos = "";
	static {
        NotaAcoberCarga.brancos = UtilString.formataString(" ", 'L', 457, ' ');
    }
	public static String usoDaEbs;
    
    static {
        NotaAcoberCarga.usoDaEbs = "     ";
    }
	
	public NotaAcoberCarga() {
	    super();
        // Starts at zero, so the multiply in toString does not throw NullPointerException when no
        // value was set.
        valorCarga = new BigDecimal("0");
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(tipoRegistro);
		sb.append(UtilString.formataString(String.valueOf(notaCarga), 'R', 6, '0'));
		sb.append(UtilString.formataString(String.valueOf(modeloCarga), 'R', 2, '0'));
		// The value is written as integer cents, and longValue drops any fraction left after
		// scaling: 123.456 becomes 12345.
		sb.append(UtilString.formataString(String.valueOf(valorCarga.multiply(new BigDecimal("100")).longValue()),'R',12,'0'));
		sb.append(UtilString.formataString(serieCarga, 'L', 3, ' '));
		sb.append(UtilString.formataString(String.valueOf(emissaoCarga), 'R', 8, '0'));
		sb.append(brancos);
		sb.append(usoDaEbs);
		return sb.toString();
	}

}
