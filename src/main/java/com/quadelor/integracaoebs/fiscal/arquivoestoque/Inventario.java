package com.quadelor.integracaoebs.fiscal.arquivoestoque;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;

/**
 * Registro Tipo 10 - Inventario
 */
//<editor-fold defaultstate="collapsed" desc="Arquivo Inventario (Registro tipo 10)">
/**
 * Tamanho do registro 94 <br> <br>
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
 * <td> Substrituir pelo id</td>
 * </tr>
 * <tr>
 * <td>Data</td>
 * <td>N</td>
 * <td> 8 </td>
 * <td> vide registro</td>
 * </tr>
 * <tr>
 * <td> Quantidade</td>
 * <td>N</td>
 * <td> 14</td>
 * <td> Vide registro</td>
 * </tr>
 * <tr>
 * <td> Valor</td>
 * <td>N</td>
 * <td> 12 </td>
 * <td> QDE*VALOR</td>
 * </tr>
 * <tr>
 * <td>Posse</td>
 * <td> N</td>
 * <td> 1</td>
 * <td> Em Poder de Terceiros ? sim = 1, nao = 2</td>
 * </tr>
 * <tr>
 * <td>Cnpj / Cpf de Detentor </td>
 * <td> N</td>
 * <td> 18</td>
 * <td> Somente números </td>
 * </tr>
 * <tr>
 * <td>Identificação</td>
 * <td> A</td>
 * <td> 15</td>
 * <td> Numero de Identifica&ccedil;&atilde;o, nota fiscal</td>
 * </tr>
 * <tr>
 * <td>Valor </td>
 * <td> N</td>
 * <td> 14</td>
 * <td> Desconsiderar</td>
 * </tr>
 * <tr>
 * <td>Reservado uso da Ebs </td>
 * <td> A</td>
 * <td> 2</td>
 * <td> Desconsiderar</td>
 * </tr>
 * </table>
 *
 */
//</editor-fold>
public class Inventario {

	/**
	 * Codigo do produto no sistema, pode ser o rowid do mesmo
	 */
	public int codigo;
	/**
	 * Data em que foi gerado o documento (Nota fiscal) - (aaaammdd)
	 */
	public String data;
	/**
	 * Quantidade*10000
	 */
	public BigDecimal quantidade;
	/**
	 * Valor*100
	 */
	public BigDecimal valor;
	/**
	 * 1 = sim
	 * 2 = não
	 */
	public int posse;
	/**
	 * Cnpj/cpf de detentor, apenas se o campo posse estiver preenchido
	 */
	public String cnpjCpfDetentor;
	/**
	 * Número do documento de saida Usar o numero da nota fiscal.
	 */
	public String identificacao;
	/**
	 * Valor*10000
	 */
	public BigDecimal valor2;
	/**
	 * Usar espaço
	 */
	public String usoDaEbs;

	/**
	 * Defaults keep toString from calling multiply on a null BigDecimal. data and posse are left
	 * unset here. usoDaEbs holds the two reserved characters that end the line.
	 */
	public Inventario() {
		cnpjCpfDetentor = "";
		identificacao = "";
		quantidade = new BigDecimal("0");
		valor = new BigDecimal("0");
		valor2 = new BigDecimal("0");
		usoDaEbs = "  ";
	}

	/**
	 * Formato linha de tamanho fixo
	 */
	@Override
	public String toString() {
		// Concatenation order is the column layout. Widths 10+8+14+12+1+18+15+14 plus the 2-char
		// usoDaEbs give the 94-char line. longValue drops the fraction, so quantidade 1.23456
		// becomes 12345 and valor 12.349 becomes 1234. usoDaEbs is appended as is, so any other
		// length changes the line size.
		return UtilString.formataString(String.valueOf(codigo), 'R', 10, '0')//codigo item
				+ UtilString.formataString(data, 'R', 8, '0')//data aaaammdd sem pontos
				+ UtilString.formataString(String.valueOf(quantidade.multiply(new BigDecimal("10000")).longValue()), 'R', 14, '0')//quant*10000, qde com 4 decimais
				+ UtilString.formataString(String.valueOf(valor.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//valor s/ editacao precisa ser multiplicado            
				+ UtilString.formataString(String.valueOf(posse), 'R', 1, '?')//1 sim 2 nao
				+ UtilString.formataString(Util.somenteNumero(cnpjCpfDetentor), 'L', 18, ' ')//cpf/cnpj informar mesmo que seja branco
				+ UtilString.formataString(identificacao, 'L', 15, ' ')//nr da nota fiscal
				+ UtilString.formataString(String.valueOf(valor2.multiply(new BigDecimal("10000")).longValue()), 'R', 14, '0')//informar valor*10000                  
				+ usoDaEbs;
	}
}
