package com.quadelor.integracaoebs.fiscal.arquivoitemecfa;

import com.quadelor.UtilString;

import java.math.BigDecimal;

/**
 * Item ECFA (Registro Tipo 20) deve estar ao lado dos registros Tipo 30 (ECFA)
 */
//<editor-fold defaultstate="collapsed" desc="Item ECFA (Registro Tipo 20) ">
/**
 * Tamanho do registro 494 <br> <br>
 *
 * <table width="80%" border="1">
 * <tr>
 * <th>Campo </th>
 * <th>Tipo</th>
 * <th> Tamanho</th>
 * <th> Descrição</th>
 * </tr>
 * <tr>
 * <td>Código</td>
 * <td>N</td>
 * <td> 10 </td>
 * <td> item_id</td>
 * </tr>
 * <tr>
 * <td>Número de Identificação do produto</td>
 * <td>A</td>
 * <td> 15 </td>
 * <td> Identificação do produto</td>
 * </tr>
 * <tr>
 * <td> CFOP</td>
 * <td>N</td>
 * <td> 4</td>
 * <td> CFOP</td>
 * </tr>
 * <tr>
 * <td> Quantidade Vendida </td>
 * <td>N</td>
 * <td> 13 </td>
 * <td> Quantidade * 1000</td>
 * </tr>
 * <tr>
 * <td>Quantidade Cancelada</td>
 * <td> N</td>
 * <td> 13</td>
 * <td> Quantidade * 1000 </td>
 * </tr>
 * <tr>
 * <td>reservado para uso da EBS</td>
 * <td> N</td>
 * <td> 6</td>
 * <td> Deixar em branco </td>
 * </tr>
 * <tr>
 * <td>Valor da Operação</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor Total dos itens, não atentar para descontos * 100</td>
 * </tr>
 * <tr>
 * <td>Valor do Desconto</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> se acresDesc &lt; 0 igual |acresDesc| * 100, senão zero</td>
 * </tr>
 * <tr>
 * <td>Valor do Cancelamento</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Acrecimo</td>
 * <td> N</td>
 * <td> <br>12</td>
 * <td> se menor igual 0 zero<br> se maior igual acresDesc * 100</td>
 * </tr>
 * <tr>
 * <td>CST icms</td>
 * <td> N</td>
 * <td> 3</td>
 * <td> CST do ICMS</td>
 * </tr>
 * <tr>
 * <td>Base Icms</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100</td>
 * </tr>
 * <tr>
 * <td> Aliquota Icms</td>
 * <td> N</td>
 * <td> 5</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Valor do icms</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Isentas do Icms</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Outras Icms</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Valor saídas ST</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>CST Pis</td>
 * <td> N</td>
 * <td> 2</td>
 * <td> CST do Pis </td>
 * </tr>
 * <tr>
 * <td>Base do Pis</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Alíquota do Pis em Percentual </td>
 * <td> N</td>
 * <td> 5</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Quantidade Base de Pis</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Alíquota do Pis em Reais</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Valor do Pis</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>CST Cofins</td>
 * <td> N</td>
 * <td> 2</td>
 * <td> CST do Cofins </td>
 * </tr>
 * <tr>
 * <td>Base Cofins</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Alíquota Cofins em Percentual </td>
 * <td> N</td>
 * <td> 5</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Quantidade Base Cofins </td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Alíquota Cofins em Reais</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Valor Cofins</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Valor do Serviço </td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>Alíquota do Serviço</td>
 * <td> N</td>
 * <td> 5</td>
 * <td> Valor * 100 , caso nao tenha deixar zerado </td>
 * </tr>
 * <tr>
 * <td>CST Simples Nacional</td>
 * <td> A</td>
 * <td> 1</td>
 * <td> N,C,I,F,T, vide documento</td>
 * </tr>
 * <tr>
 * <td>Brancos</td>
 * <td> A</td>
 * <td> 188</td>
 * <td>  </td>
 * </tr>
 * </table>
 *
 */
//</editor-fold>
public class RegistroItemECFA {

	/**
	 * Written as the first character of every item line.
	 */
	private static int tipoRegistro = 1;
	/**
	 * Codigo do produto
	 */
	public int codigo;
	/**
	 * Identificação do produto
	 */
	public String identificacao = "";
	/**
	 *
	 * Código fiscal de operação com base na NF.
	 */
	public int cfop;
	public BigDecimal quantVendida = null;
	public BigDecimal quantCancelada = null;
	/**
	 * A static 6-blank filler for the reserved field between quantCancelada and valorOperacao.
	 */
	public static String reservadoEbs = UtilString.formataString("", 'L', 6, ' ');
	public BigDecimal valorOperacao = null;
	public BigDecimal valorDescontos = null;
	public BigDecimal valorCancelamentos = null;
	public BigDecimal valorAcrescimos = null;

	/**
	 * cstIcms, cstPis and cstCofins have no default. They must be set before toString, which
	 * writes them in fields 3, 2 and 2 wide.
	 */
	public String cstIcms;
	public BigDecimal baseIcms = null;
	public BigDecimal aliqIcms = null;
	public BigDecimal valorIcms = null;
	public BigDecimal isentasIcms = null;
	public BigDecimal outrasIcms = null;
	public BigDecimal valorSaidasST = null;

	public String cstPis;
	public BigDecimal basePis = null;
	public BigDecimal aliqPisPercent = null;
	public BigDecimal quantidadeBasePis = null;
	public BigDecimal aliqPisReais = null;
	public BigDecimal valorPis = null;

	public String cstCofins;
	public BigDecimal baseCofins = null;
	public BigDecimal aliqCofinsPercent = null;
	public BigDecimal quantBaseCofins = null;
	public BigDecimal aliqCofinsReais = null;
	public BigDecimal valorCofins = null;

	public BigDecimal valorServico = null;
	public BigDecimal aliqServico = null;
	/**
	 * Empty by default, which leaves the 1-char Simples Nacional field as a space.
	 */
	public String cstSimplesNacional = "";
	/**
	 * The type digit plus fields 1 to 32 take 306 characters. These 188 blanks bring the line to
	 * 494.
	 */
	public static String brancos = UtilString.formataString("", 'L', 188, ' ');

	//acresDesc gera os campos de desconto (negativo) e acrescimo (positivo); nf_id é usado apenas no sistema
	public BigDecimal acresDesc = null;
	/**
	 * Not written to the line.
	 */
	public Integer nf_id;

	/**
	 * Every BigDecimal starts at zero so toString can multiply each one. The String CST fields
	 * stay null.
	 */
	public RegistroItemECFA() {
		quantVendida = new BigDecimal("0");
		quantCancelada = new BigDecimal("0");
		valorOperacao = new BigDecimal("0");
		valorDescontos = new BigDecimal("0");
		valorCancelamentos = new BigDecimal("0");
		valorAcrescimos = new BigDecimal("0");

		baseIcms = new BigDecimal("0");
		aliqIcms = new BigDecimal("0");
		valorIcms = new BigDecimal("0");
		isentasIcms = new BigDecimal("0");
		outrasIcms = new BigDecimal("0");
		valorSaidasST = new BigDecimal("0");

		basePis = new BigDecimal("0");
		aliqPisPercent = new BigDecimal("0");
		quantidadeBasePis = new BigDecimal("0");
		aliqPisReais = new BigDecimal("0");
		valorPis = new BigDecimal("0");

		baseCofins = new BigDecimal("0");
		aliqCofinsPercent = new BigDecimal("0");
		quantBaseCofins = new BigDecimal("0");
		aliqCofinsReais = new BigDecimal("0");
		valorCofins = new BigDecimal("0");

		valorServico = new BigDecimal("0");
		aliqServico = new BigDecimal("0");
		// With acresDesc at zero, both the desconto and acrescimo fields are written as 0.
		acresDesc = new BigDecimal("0");
	}

	@Override
	public String toString() {
		// Concatenation order is the fixed column layout, and the trailing "n - w" comments give
		// each width. Moving a field shifts everything after it. Quantities are scaled *1000.
		// Money, rates and base quantities are scaled *100. longValue then drops the fraction, so
		// quantVendida 1.2345 becomes 1234 and aliqIcms 17.5 becomes 1750. acresDesc fills exactly
		// one of fields 8 and 10 and writes "0" in the other. -1.50 gives desconto 150 and
		// acrescimo 0. 2.25 gives desconto 0 and acrescimo 225. The desconto takes abs after
		// scaling, so -1.555 becomes 155.
		return tipoRegistro
				+ UtilString.formataString(String.valueOf(codigo), 'R', 10, '0')//1 - 10
				+ UtilString.formataString(identificacao, 'L', 15, ' ')//2 - 15
				+ UtilString.formataString(String.valueOf(cfop), 'R', 4, '0')//3 - 4
				+ UtilString.formataString(String.valueOf(quantVendida.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0')// 4 - 13
				+ UtilString.formataString(String.valueOf(quantCancelada.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0')//5 -13
				+ reservadoEbs//6 - 6
				+ UtilString.formataString(String.valueOf(valorOperacao.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//7 - 12
				+ UtilString.formataString((acresDesc.compareTo(new BigDecimal("0")) < 0 ? String.valueOf(acresDesc.multiply(new BigDecimal("100")).abs().longValue()) : "0"), 'R', 12, '0')//8 - 12
				+ UtilString.formataString(String.valueOf(valorCancelamentos.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//9 - 12
				+ UtilString.formataString((acresDesc.compareTo(new BigDecimal("0")) > 0 ? String.valueOf(acresDesc.multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0')//10 - 12
				+ UtilString.formataString(cstIcms, 'R', 3, '0')//11 -3
				+ UtilString.formataString(String.valueOf(baseIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//12 - 12
				+ UtilString.formataString(String.valueOf(aliqIcms.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0')//13 - 5
				+ UtilString.formataString(String.valueOf(valorIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//14 -12
				+ UtilString.formataString(String.valueOf(isentasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//15 - 12
				+ UtilString.formataString(String.valueOf(outrasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//16 - 12
				+ UtilString.formataString(String.valueOf(valorSaidasST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//17 - 12
				+ UtilString.formataString(cstPis, 'R', 2, '0')//18 - 2
				+ UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//19 - 12
				+ UtilString.formataString(String.valueOf(aliqPisPercent.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0')//20 - 5
				+ UtilString.formataString(String.valueOf(quantidadeBasePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//21 - 12
				+ UtilString.formataString(String.valueOf(aliqPisReais.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//22 - 12
				+ UtilString.formataString(String.valueOf(valorPis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//23 - 12
				+ UtilString.formataString(cstCofins, 'R', 2, '0')//24 - 2
				+ UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//25 - 12
				+ UtilString.formataString(String.valueOf(aliqCofinsPercent.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0')//26 - 5
				+ UtilString.formataString(String.valueOf(quantBaseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//27 - 12
				+ UtilString.formataString(String.valueOf(aliqCofinsReais.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//28 - 12
				+ UtilString.formataString(String.valueOf(valorCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//29 - 12
				+ UtilString.formataString(String.valueOf(valorServico.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//30 - 12
				+ UtilString.formataString(String.valueOf(aliqServico.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0')//31 - 5
				+ UtilString.formataString(cstSimplesNacional, 'R', 1, ' ')//32 - 1
				+ brancos;//33 - 188//tamanho da linha 494

	}

}
