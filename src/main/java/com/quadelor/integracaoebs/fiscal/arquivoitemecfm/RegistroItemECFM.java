/*
 * Holds one item line of a fixed-width item file with PIS and COFINS columns, keyed by mesAno, and
 * renders it as text. Callers assign the public fields after construction. toString writes mesAno,
 * code, description, CFOP and the two CST codes. It then writes every value, rate and quantity
 * multiplied by 100 and truncated to a long. It ends with a private blank filler built once when
 * the class loads.
 */
package com.quadelor.integracaoebs.fiscal.arquivoitemecfm;

import com.quadelor.UtilString;

import java.math.BigDecimal;

/**
 * Classe que armazena as informacoes dos itens para a criacao do arquivo de itens
 *
 */
public class RegistroItemECFM {
	public int mesAno; 
	public int codigo;
	public String identificacao = "";
	public int cfop;
	public int cstPis;
	public int cstCofins;
	public BigDecimal valorOperacao = null;
	public BigDecimal basePis = null;
	public BigDecimal aliquotaPisPercent = null;
	public BigDecimal quantidadeBasePis = null;
	public BigDecimal aliquotaPisReais = null;
	public BigDecimal valorPis = null;
	public BigDecimal baseCofins = null;
	public BigDecimal aliquotaCofinsPercent = null;
	public BigDecimal quantidadeBaseCofins = null;
	public BigDecimal aliquotaCofinsReais = null;
	public BigDecimal valorCofins = null;
	/**
	 * Private filler of width 337 with space fill, built by the static block below; it ends every
	 * line returned by toString.
	 */
	private static String brancos = "";

	static {
		brancos = UtilString.formataString(brancos, 'L', 337, ' ');
	}
	
	/**
	 * Construtor da classe, inicia os BigDecimal com 0
	 */
	public RegistroItemECFM() {
		// Zero rather than null is needed because toString multiplies every one of these fields;
		// the int fields stay 0 and identificacao stays the empty string.
		valorOperacao = new BigDecimal("0");
		basePis = new BigDecimal("0");
		aliquotaPisPercent = new BigDecimal("0");
		quantidadeBasePis = new BigDecimal("0");
		aliquotaPisReais = new BigDecimal("0");
		valorPis = new BigDecimal("0");
		baseCofins = new BigDecimal("0");
		aliquotaCofinsPercent = new BigDecimal("0");
		quantidadeBaseCofins = new BigDecimal("0");
		aliquotaCofinsReais = new BigDecimal("0");
		valorCofins = new BigDecimal("0");
	}

	/**
	 * Retorna todos os atributos dessa classe juntos e coerentes com o layout do arquivo de itens
	 */
	@Override
	public String toString() {
		String s = "";
		/* MesAno 6, Codigo 10, Identificacao 15, cfop 4, cstPIS e COFINS 2 cada */
		s += UtilString.formataString(String.valueOf(mesAno), 'R', 6, '0');
		s += UtilString.formataString(String.valueOf(codigo), 'R', 10, '0');
		s += UtilString.formataString(identificacao, 'L', 15, ' ');
		s += UtilString.formataString(String.valueOf(cfop), 'R', 4, '0');
		// A CST of 1 is passed as "1" with '0' fill and width 2.
		s += UtilString.formataString(String.valueOf(cstPis), 'R', 2, '0');
		s += UtilString.formataString(String.valueOf(cstCofins), 'R', 2, '0');
		s += UtilString.formataString(String.valueOf((valorOperacao.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((basePis.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		// Percent rates get width 5: 1.65 becomes 165.
		s += UtilString.formataString(String.valueOf((aliquotaPisPercent.multiply(new BigDecimal("100"))).longValue()), 'R', 5, '0');			
		// Unlike the quantities in RegistroItemECFD, base quantities here are scaled by 100, not
		// 1000: 3.456 becomes 345 once longValue truncates.
		s += UtilString.formataString(String.valueOf((quantidadeBasePis.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		// Rates in reais use the full width 12, so 0.8 becomes 80.
		s += UtilString.formataString(String.valueOf((aliquotaPisReais.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((valorPis.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((baseCofins.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((aliquotaCofinsPercent.multiply(new BigDecimal("100"))).longValue()), 'R', 5, '0');			
		s += UtilString.formataString(String.valueOf((quantidadeBaseCofins.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((aliquotaCofinsReais.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		s += UtilString.formataString(String.valueOf((valorCofins.multiply(new BigDecimal("100"))).longValue()), 'R', 12, '0');
		// The widths passed before this filler add up to 157 characters.
		s += brancos;

		return s;
	}
		
}
