package com.quadelor.integracaoebs.fiscal.arquivoitem;

import com.quadelor.UtilString;

import java.math.BigDecimal;

//<editor-fold defaultstate="collapsed" desc="Arquivo Item (Registro tipo 02)">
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
 * <td>Código (item_id) </td>
 * <td>N</td>
 * <td> 10 </td>
 * <td> Recomendado que o código seja o campo item_id da tabela itens </td>
 * </tr>
 * <tr>
 * <td>Descrição</td>
 * <td>A</td>
 * <td> 40 </td>
 * <td> Descrição Longa do item</td>
 * </tr>
 * <tr>
 * <td> NCM </td>
 * <td>N</td>
 * <td> 8</td>
 * <td> NCM sem mascara </td>
 * </tr>
 * <tr>
 * <td> Unidade 1 </td>
 * <td>A</td>
 * <td> 4 </td>
 * <td> Unidade 1 do item</td>
 * </tr>
 * <tr>
 * <td> Peso </td>
 * <td>N</td>
 * <td> 9 Inteiro </td>
 * <td> (Peso * 1000) do item</td>
 * </tr>
 * <tr>
 * <td>Identificação</td>
 * <td> A</td>
 * <td> Tam máximo 15</td>
 * <td> Qualquer identificação</td>
 * </tr>
 *
 * </table>
 *
 */ //</editor-fold>
public class Item implements Comparable<Item> {

	//variaveis que vao direto para o sistema
	private int NFSITEMS_ID;

	private int codigo;
	private String descricao = "";//tam maximo 40
	private String ncm = "";
	private String unidade1 = "";
	/**
	 * Zero by default. It is written as peso*1000 with the fraction dropped, so 1.2345 becomes
	 * 1234 in a 9-digit field.
	 */
	private BigDecimal peso ; //gravado como peso * 1000
	/**
	 * This has no default and stays null until set. Both compareTo and toString dereference it, so
	 * set it before sorting or writing.
	 */
	private Integer identificacao;//tamm maximo 15

	//aqui adiciona os campos do registro tipo 02 (Se for necessario) 
	private int tipoProduto; // 0 materia prima, 1 componente, 2 produto intermediario, 3 material de uso e consumo
	private String brancos1 = "";
	private int entradaSitTribIcms;
	private int entradaSitTribIpi;
	private int saidaSitTribIcms;
	private int saidaSitTribIpi;
	private String unidade2 = "";
	private BigDecimal aliquotaIcms = null;
	private BigDecimal aliquotaIpi = null;
	private String cstSimplesNacional;
	private String brancos2 = "";
	/**
	 * This is static and appended by string concatenation as the single last character of every
	 * line. A two-digit value would make the line 495 characters long.
	 */
	private static int tipoRegistro = 2;

	/**
	 * Builds blank fillers of 12 and 364 characters and sets the Simples Nacional code to "N".
	 * Aliquotas and peso start at zero so toString can multiply them.
	 */
	public Item() {
		peso = new BigDecimal("0");
		aliquotaIcms = new BigDecimal("0");
		aliquotaIpi = new BigDecimal("0");
		brancos1 = UtilString.formataString(" ", 'L', 12, ' ');
		brancos2 = UtilString.formataString(" ", 'L', 364, ' ');
		cstSimplesNacional = "N";
	}

	/////////////////////metodos acessores
	public int getNFSITEMS_ID() {
		return NFSITEMS_ID;
	}

	public void setNFSITEMS_ID(int NFSITEMS_ID) {
		this.NFSITEMS_ID = NFSITEMS_ID;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getUnidade1() {
		return unidade1;
	}

	public void setUnidade1(String unidade1) {
		this.unidade1 = unidade1;
	}

	public BigDecimal getPeso() {
		return peso;
	}

	public void setPeso(BigDecimal peso) {
		this.peso = peso;
	}

	public Integer getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(Integer identificacao) {
		this.identificacao = identificacao;
	}

	//acessores do registro 02
	public int getTipoProduto() {
		return tipoProduto;
	}

	public void setTipoProduto(int tipoProduto) {
		this.tipoProduto = tipoProduto;
	}

	public int getEntradaSitTribIcms() {
		return entradaSitTribIcms;
	}

	public void setEntradaSitTribIcms(int entradaSitTribIcms) {
		this.entradaSitTribIcms = entradaSitTribIcms;
	}

	public int getEntradaSitTribIpi() {
		return entradaSitTribIpi;
	}

	public void setEntradaSitTribIpi(int entradaSitTribIpi) {
		this.entradaSitTribIpi = entradaSitTribIpi;
	}

	public int getSaidaSitTribIcms() {
		return saidaSitTribIcms;
	}

	public void setSaidaSitTribIcms(int saidaSitTribIcms) {
		this.saidaSitTribIcms = saidaSitTribIcms;
	}

	public int getSaidaSitTribIpi() {
		return saidaSitTribIpi;
	}

	public void setSaidaSitTribIpi(int saidaSitTribIpi) {
		this.saidaSitTribIpi = saidaSitTribIpi;
	}

	public String getUnidade2() {
		return unidade2;
	}

	public void setUnidade2(String unidade2) {
		this.unidade2 = unidade2;
	}

	public BigDecimal getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(BigDecimal aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public BigDecimal getAliquotaIpi() {
		return aliquotaIpi;
	}

	public void setAliquotaIpi(BigDecimal aliquotaIpi) {
		this.aliquotaIpi = aliquotaIpi;
	}

	public String getCstSimplesNacional() {
		return cstSimplesNacional;
	}

	public void setCstSimplesNacional(String cstSimplesNacional) {
		this.cstSimplesNacional = cstSimplesNacional;
	}

	public String getBrancos1() {
		return brancos1;
	}

	public String getBrancos2() {
		return brancos2;
	}

	public static int getTipoRegistro() {
		return tipoRegistro;
	}

	///////////////////////////////metodos fora dos acessores
	@Override
	public int compareTo(Item outro) {

		// Orders items by the numeric value of identificacao, so 9 comes before 10. It does not
		// use codigo or the written text. A null identificacao on either side throws.
		return this.identificacao.compareTo(outro.identificacao);

	}

	/**
	 * Formato linha de tamanho fixo
	 */
	@Override
	public String toString() {
		// Concatenation order is the column layout. The item fields take 10+40+8+4+9+15 = 86. The
		// registro 02 fields take 2+12+3+3+3+3+6+5+5+1 = 43. With 364 blanks and 1 type digit, the
		// total is 494. Aliquotas are written *100 with the fraction dropped, so 12.5 becomes 1250
		// in 5 digits. NFSITEMS_ID is not part of the line.
		return UtilString.formataString(String.valueOf(codigo), 'R', 10, '0')//1
				+ UtilString.formataString(descricao, 'L', 40, ' ')    //2
				+ UtilString.formataString(ncm, 'R', 8, '0')    //3
				+ UtilString.formataString(unidade1, 'L', 4, ' ')    //4
				+ UtilString.formataString(String.valueOf(peso.multiply(new BigDecimal("1000")).longValue()), 'R', 9, '0')      //5, val * 1000
				+ UtilString.formataString(identificacao.toString(), 'L', 15, ' ')    //6
				//registro 02
				+ UtilString.formataString(String.valueOf(tipoProduto), 'R', 2, '0')     //7
				+ brancos1 //branco 1                     //8
				+ UtilString.formataString(String.valueOf(entradaSitTribIcms), 'R', 3, '0')    //9
				+ UtilString.formataString(String.valueOf(entradaSitTribIpi), 'R', 3, '0')   //10
				+ UtilString.formataString(String.valueOf(saidaSitTribIcms), 'R', 3, '0')    //11
				+ UtilString.formataString(String.valueOf(saidaSitTribIpi), 'R', 3, '0')    //12
				+ UtilString.formataString(unidade2, 'L', 6, ' ')    //13
				+ UtilString.formataString(String.valueOf(aliquotaIcms.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0')     //14, 4,2, val * 100
				+ UtilString.formataString(String.valueOf(aliquotaIpi.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0')    //15
				+ UtilString.formataString(cstSimplesNacional, 'L', 1, ' ')    //16
				+ brancos2//branco 2                     //17
				+ tipoRegistro; //18    

	}

}
