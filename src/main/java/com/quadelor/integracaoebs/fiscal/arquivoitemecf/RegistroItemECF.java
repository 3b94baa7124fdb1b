package com.quadelor.integracaoebs.fiscal.arquivoitemecf;

import com.quadelor.UtilString;

import java.math.BigDecimal;

/**
 * Registro tipo 20
 */
//<editor-fold defaultstate="collapsed" desc="Registro tipo 20">
/**
 *
 * Tamanho do registro 94
 *
 * <table width="80%" border="1">
 * <tr>
 * <th>Campo </th>
 * <th>Tipo</th>
 * <th> Tamanho</th>
 * <th> Descrição</th>
 * </tr>
 * <tr>
 * <td>Mes e Ano</td>
 * <td>N</td>
 * <td> 6 </td>
 * <td> Mes e ano</td>
 * </tr>
 * <tr>
 * <td>Código</td>
 * <td>N</td>
 * <td> 10 </td>
 * <td> item_id</td>
 * </tr>
 * <tr>
 * <td> Quantidade</td>
 * <td>N</td>
 * <td> 13</td>
 * <td> qde do item * 1000</td>
 * </tr>
 * <tr>
 * <td> Valor Total</td>
 * <td>N</td>
 * <td> 12 </td>
 * <td> Valor sem Desconto * 100</td>
 * </tr>
 * <tr>
 * <td>Base do ICMS</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Base do Icms * 100 </td>
 * </tr>
 * <tr>
 * <td>Percentual do ICMS </td>
 * <td> N</td>
 * <td> 5</td>
 * <td> Icms *100 (Ex 12,00% = 1200) </td>
 * </tr>
 * <tr>
 * <td>Situação Tributária</td>
 * <td> N</td>
 * <td> 1</td>
 * <td> Vide tabela abaixo </td>
 * </tr>
 * <tr>
 * <td>Identificação</td>
 * <td> A</td>
 * <td> 15</td>
 * <td> Identificação do produto (não é obrigatorio)</td>
 * </tr>
 * <tr>
 * <td> Brancos</td>
 * <td> A</td>
 * <td> 19 </td>
 * <td>  </td>
 * </tr>
 * </table>
 *
 *
 * <pre> Situação Tributária
 *
 * 0 = Substituição Tributaria sem ICMS Informar em Base de ICMS e Aliquota ICMS zerados
 * 0 = Isento sem ICMS Informar em Base de ICMS e Aliquota ICMS zerados
 * 1 = Não incidem
 * 2 = ISSQN
 * 3 = ICMS situação normal
 * </pre>
 *
 */
//</editor-fold>
public class RegistroItemECF {

	/**
	 * mesAno is an int, so any leading zero is dropped before its 6-wide field is zero-filled.
	 */
	public int mesAno;
	public int codigo;
	public BigDecimal quantidade = null;
	public BigDecimal valorTotal = null;
	public BigDecimal baseIcms = null;
	public BigDecimal aliquotaIcms = null;
	/**
	 * This has no default and must be set before toString. It is written as one character, 0 to 3
	 * per the table above.
	 */
	public String situacaoTributaria;
	public String identificacao = "";
	/**
	 * Shared by all instances. Its 19 characters complete the 94-char line: 1 type digit +
	 * 6+10+13+12+12+5+1+15 + 19.
	 */
	public static String brancos = UtilString.formataString("", 'L', 19, ' ');
	public static int tipoRegistro = 1;

	public RegistroItemECF() {
		quantidade = new BigDecimal("0");
		valorTotal = new BigDecimal("0");
		baseIcms = new BigDecimal("0");
		aliquotaIcms = new BigDecimal("0");
	}

	@Override
	public String toString() {
		// Values are scaled and the fraction is dropped by longValue. quantidade 2.5 becomes 2500,
		// valorTotal 10.999 becomes 1099, and aliquotaIcms 7 becomes 700.
		return "" + tipoRegistro //1           
				+ UtilString.formataString(String.valueOf(mesAno), 'R', 6, '0')//2            
				+ UtilString.formataString(String.valueOf(codigo), 'R', 10, '0')//3            
				+ UtilString.formataString(String.valueOf(quantidade.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0')//4            
				+ UtilString.formataString(String.valueOf(valorTotal.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//5            
				+ UtilString.formataString(String.valueOf(baseIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//6            
				+ UtilString.formataString(String.valueOf(aliquotaIcms.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0')//7            
				+ UtilString.formataString(situacaoTributaria, 'R', 1, '0')//8            
				+ UtilString.formataString(identificacao, 'L', 15, ' ')//9            
				+ brancos;//10            

	}

}
