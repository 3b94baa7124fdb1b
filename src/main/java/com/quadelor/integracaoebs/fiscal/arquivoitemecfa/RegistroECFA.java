package com.quadelor.integracaoebs.fiscal.arquivoitemecfa;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Registro tipo 30
 */
//<editor-fold defaultstate="collapsed" desc="Registro tipo 30">
/**
 * Registro ECFA Registro tipo 30 <br>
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
 * <td>Data do cabeçalho </td>
 * <td>N</td>
 * <td> 8 </td>
 * <td> aaaammdd </td>
 * </tr>
 * <tr>
 * <td>Número do ECF</td>
 * <td>A</td>
 * <td> 20 </td>
 * <td>  </td>
 * </tr>
 * <tr>
 * <td>Modelo</td>
 * <td>N</td>
 * <td> 2</td>
 * <td> Modelo do ECF </td>
 * </tr>
 * <tr>
 * <td>Situação</td>
 * <td> N</td>
 * <td> 2</td>
 * <td>0=Normal;1=Cancelado;2=Sem Nota;3=Interno;4=Expedição</td>
 * </tr>
 * <tr>
 * <td>Número Inicial </td>
 * <td> N</td>
 * <td> 9</td>
 * <td> Número inicial de Cupom fiscal </td>
 * </tr>
 * <tr>
 * <td>Valor </td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Valor do Pis </td>
 * <td> N</td>
 * <td> 12 </td>
 * <td> Valor * 100  </td>
 * </tr>
 * <tr>
 * <td>Valor do Cofins</td>
 * <td> N</td>
 * <td> 12</td>
 * <td> Valor * 100 </td>
 * </tr>
 * <tr>
 * <td>Cpf/Cnpj do cliente</td>
 * <td> N</td>
 * <td> 14</td>
 * <td> Pode deixar zero</td>
 * </tr>
 * <tr>
 * <td>Nome do Cliente </td>
 * <td> A</td>
 * <td> 60</td>
 * <td> Cabe 60 caracteres </td>
 * </tr>
 * <tr>
 * <td>reservado para uso do EBS</td>
 * <td> N</td>
 * <td> 342</td>
 * <td> fazer a linha com 494 caracteres total</td>
 * </tr>
 * </table>
 *
 */
//</editor-fold>
public class RegistroECFA {

	/**
	 * A filler of 342 blanks. With the type digit and 8+20+2+2+9+12+12+12+14+60 field characters,
	 * it makes the 494-char line.
	 */
	public static String brancos = UtilString.formataString("", 'L', 342, ' ');
	/**
	 * Written as the first character of every line.
	 */
	private static int tipoRegistro = 0;
	/**
	 * Data em que foi emitida a nota fiscal, no formato AAAAMMDD (Ano, mes e
	 * dia).
	 */
	public int data;
	/**
	 * O campo será fixo, preencher o campo com o número do ECF
	 */
	public String numeroECF = "";
	/**
	 * O campo será fixo, preencher o campo com o modelo do ECF
	 */
	public String modelo = "";
	/**
	 * 0=Normal;1=Cancelado;2=Sem Nota;3=Interno;4=Expedição
	 */
	public int situacao;
	public int numeroCupomFiscal;
	public BigDecimal valorOperacao = null;
	public BigDecimal valorPis = null;
	public BigDecimal valorCofins = null;
	/**
	 * This may stay null. toString treats null as empty, so the 14-wide field then comes out as
	 * zeros.
	 */
	public String cpfCnpj;
	public String nome = "";

	/**
	 * nf_id and processo_id are not written by toString.
	 */
	public Integer nf_id;
	public Integer processo_id;

	//lista de itens ecfa (registro 20)
	public ArrayList<RegistroItemECFA> items;

	public RegistroECFA() {
		this.valorOperacao = new BigDecimal("0");
		this.valorPis = new BigDecimal("0");
		this.valorCofins = new BigDecimal("0");
		items = new ArrayList<>();
	}

	/**
	 * Adiciona um item ao arquivo ECFA
	 *
	 * @param x item a adicionar
	 */
	public void addItem(RegistroItemECFA x) {
		// Keeps insertion order and accepts duplicates and null. toString does not write the
		// items, so their lines come from each RegistroItemECFA separately.
		items.add(x);
	}

	/**
	 * Formato linha de tamanho fixo
	 */
	@Override
	public String toString() {
		// Concatenation order is the column layout. data is an int, so it must already be an
		// 8-digit aaaammdd number. Money fields are *100 with the fraction dropped, so 45.678
		// becomes 4567.
		return tipoRegistro + UtilString.formataString(String.valueOf(data), 'R', 8, '0')
				+ UtilString.formataString(numeroECF, 'L', 20, ' ')
				+ UtilString.formataString(modelo, 'L', 2, '0')
				+ UtilString.formataString(String.valueOf(situacao), 'R', 2, '0')
				+ UtilString.formataString(String.valueOf(numeroCupomFiscal), 'R', 9, '0')
				+ UtilString.formataString(String.valueOf(valorOperacao.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
				+ UtilString.formataString(String.valueOf(valorPis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
				+ UtilString.formataString(String.valueOf(valorCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
				+ UtilString.formataString(Util.somenteNumero((cpfCnpj == null ? "" : cpfCnpj)), 'R', 14, '0')
				+ UtilString.formataString(nome, 'L', 60, ' ')
				+ brancos;
	}
}
