/*
 * Holds one item line of a fixed-width fiscal item file and renders it as text. Callers fill the
 * public fields after construction, and toString then writes them in a fixed order. It writes the
 * identifying fields first, then each amount scaled to an integer with implied decimals. It ends
 * with a shared blank filler built once when the class loads. The sign of acresDesc decides which
 * of two columns receives it.
 */
package com.quadelor.integracaoebs.fiscal.arquivoitemecfd;

import com.quadelor.UtilString;

import java.math.BigDecimal;

public class RegistroItemECFD {
	
	public int data;
	public String numeroECF = "";
	public int codigo;
	public String identificacao = "";
	public int cfop;
	public String cstIcms;
	
	public BigDecimal quantidadeVendida = null;
	public BigDecimal quantidadeCancelada = null;
	public BigDecimal valorOperacao = null;
	public BigDecimal valorCancelamentos = null;
	
	public BigDecimal baseIcms = null;
	public BigDecimal aliquotaIcms = null;
	public BigDecimal valorIcms = null;
	public BigDecimal isentasIcms = null;
	public BigDecimal outrasIcms = null;
	public BigDecimal valorSaidasST = null;
	public BigDecimal valorPis = null;
	public BigDecimal valorCofins = null;
	
	/**
	 * Filler appended to every line; the static block below builds it from the empty string with
	 * width 271 and a space fill, so it is computed once per class load and, being public and
	 * static, is shared by every instance.
	 */
	public static String brancos = "";
	
	static {
		brancos = UtilString.formataString(brancos, 'L', 271, ' ');
	}
	
	/**
	 * Every amount is set to zero because toString calls multiply on each one and would throw
	 * NullPointerException on a null field; the int fields stay 0, numeroECF and identificacao
	 * stay empty, and cstIcms stays null.
	 */
	public RegistroItemECFD() {
		quantidadeVendida = new BigDecimal("0");
		quantidadeCancelada = new BigDecimal("0");
		valorOperacao = new BigDecimal("0");
		valorCancelamentos = new BigDecimal("0");
		
		baseIcms = new BigDecimal("0");
		aliquotaIcms = new BigDecimal("0");
		valorIcms = new BigDecimal("0");
		isentasIcms = new BigDecimal("0");
		outrasIcms = new BigDecimal("0");
		valorSaidasST = new BigDecimal("0");
		valorPis = new BigDecimal("0");
		valorCofins = new BigDecimal("0");
		acresDesc = new BigDecimal("0");
	}
	
	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so the constructor's zero replaces this null.
	 */
	public BigDecimal acresDesc = null;
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		String s = "";
		/* Data 8, Numero ECF 20, codigo 10, Identificacao 15, cfop 4, cstICMS 3 */
		s += UtilString.formataString(String.valueOf(data), 'R', 8, '0');
		s += UtilString.formataString(numeroECF, 'L', 20, ' ');
		s += UtilString.formataString(String.valueOf(codigo), 'R', 10, '0');
		s += UtilString.formataString(identificacao, 'L', 15, ' ');
		s += UtilString.formataString(String.valueOf(cfop), 'R', 4, '0');
		s += UtilString.formataString(cstIcms, 'R', 3, '0');			
		
		// Quantities carry three implied decimals: 2.5 times 1000 gives 2500, and longValue drops
		// any further fraction, so 1.2345 becomes 1234 rather than being rounded.
		s += UtilString.formataString(String.valueOf((quantidadeVendida.multiply(new BigDecimal("1000"))).longValue()), 'R', 13, '0');
		/*QUANTIDADECANCELADA 13*/
		s += UtilString.formataString(String.valueOf((quantidadeCancelada.multiply(new BigDecimal("1000"))).longValue()), 'R', 13, '0');
		// Money fields carry two implied decimals: 12.345 becomes 1234 after truncation, and a
		// negative value keeps its minus sign in the text.
		s += UtilString.formataString(String.valueOf((valorOperacao.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		// negative acresDesc is written as discount, positive as surcharge
		s += UtilString.formataString( (acresDesc.compareTo(new BigDecimal("0"))<0)?String.valueOf((acresDesc.multiply(new BigDecimal("100"))).abs().longValue()):"0", 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((valorCancelamentos.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		// With acresDesc at -3.50 the earlier column gets 350 and this one 0; at 2.00 the earlier
		// one gets 0 and this one 200; at zero both get the literal "0".
		s += UtilString.formataString( (acresDesc.compareTo(new BigDecimal("0"))>0)?String.valueOf((acresDesc.multiply(new BigDecimal("100"))).longValue()):"0", 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((baseIcms.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		// The rate gets only width 5: 18 percent becomes 1800.
		s += UtilString.formataString(String.valueOf((aliquotaIcms.multiply(new BigDecimal("100"))).longValue()), 'R', 5, '0');
		s += UtilString.formataString(String.valueOf((valorIcms.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((isentasIcms.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((outrasIcms.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((valorSaidasST.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((valorPis.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((valorCofins.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		// The widths passed before this filler sum to 223 characters.
		s += brancos;

		return s;
	}	
	
		
}
