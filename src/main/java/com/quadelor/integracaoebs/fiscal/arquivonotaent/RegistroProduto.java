/*
 * Holds the figures of one item of an incoming invoice and turns them into one fixed-width text
 * line of record type 2. Callers fill the instance through its setters. Every BigDecimal field
 * starts at zero and most String fields start empty, so an item left partly unset still formats.
 * toString writes the fields in a fixed order, scaling each decimal by 100, 1000 or 10000 and
 * truncating it to a whole number before padding it to its width. getValorContabilItem sums the
 * item's value with its charges and taxes. The record type, the filler built with width 20 and the
 * five-space trailer are static and shared by all instances.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaent;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;

/**
 * A mutable bean with no validation: setters store whatever they receive, including null. toString
 * or getValorContabilItem then throws NullPointerException when it reads a null BigDecimal field.
 */
public class RegistroProduto {
	private int NF_ID;	
	private int ITEM_ID;
	/**
	 * Written as the first character of every line produced by toString; it is static and has no
	 * setter, so every instance reports 2.
	 */
	private static int tipoRegistro = 2;
	/**
	 * Written as its decimal digits in the first slot after the record type, requested with flag
	 * 'R', width 10 and fill '0'.
	 */
	private int codigo;
	/**
	 * Decimal fields default to zero rather than null, so unset amounts format as zero slots
	 * instead of failing inside multiply.
	 */
	private BigDecimal quantidade1 = new BigDecimal("0");
	private BigDecimal valor = new BigDecimal("0");
	private BigDecimal quantidade2 = new BigDecimal("0");
	private BigDecimal desconto = new BigDecimal("0");
	private BigDecimal baseIcms = new BigDecimal("0");
	/**
	 * Percent rates such as this one are multiplied by 100 and truncated before output, so 18
	 * becomes 1800 and 12.5 becomes 1250, in a width-5 slot.
	 */
	private BigDecimal aliquotaIcmsPercent = new BigDecimal("0");
	private BigDecimal valorIpi = new BigDecimal("0");
	private BigDecimal baseIcmsST = new BigDecimal("0");
	private BigDecimal aliquotaIpiPercent = new BigDecimal("0");
	/**
	 * This rate, not aliquotaIpiPercent, fills the IPI rate slot of the line, scaled by 100 into
	 * width 5.
	 */
	private BigDecimal aliquotaIpin = new BigDecimal("0");
	private BigDecimal percRedIcms = new BigDecimal("0");
	/**
	 * Passed unscaled to formataString with flag 'R', width 3 and fill '0'.
	 */
	private String situacaoTributaria = ""; // usado
	private String identificacao = "";
	/**
	 * toString pads an empty value with spaces and any other value with '0', so an absent IPI
	 * situation leaves a blank slot rather than zeros.
	 */
	private String situacaoTributariaIpi = "";
	private BigDecimal baseIpi = new BigDecimal("0"); 	
	
	/**
	 * Written as its decimal digits with width 2 and fill '0'; the default 0 still produces a
	 * filled slot.
	 */
	private int situacaoTributariaPis;		
	private BigDecimal basePis = new BigDecimal("0");
	/**
	 * The PIS and COFINS rates, both the percent and the per-unit ones, are scaled by 10000
	 * instead of 100, which keeps four decimals. A rate of 1.65 becomes 16500 in width 7, and
	 * 0.1234 per unit becomes 1234 in width 14.
	 */
	private BigDecimal aliquotaPisPercent = new BigDecimal("0");
	/**
	 * Base quantities for PIS and COFINS are scaled by 1000, like the item quantities, into width
	 * 13.
	 */
	private BigDecimal quantidadeBasePis = new BigDecimal("0");
	private BigDecimal aliquotaPisReais = new BigDecimal("0");
	private BigDecimal valorPis = new BigDecimal("0");
	/**
	 * Formatted the same way as the PIS situation: digits in width 2 with fill '0'.
	 */
	private int situacaoTributariaCofins;
	private BigDecimal baseCofins = new BigDecimal("0");
	private BigDecimal aliquotaCofinsPercent = new BigDecimal("0");
	private BigDecimal quantidadeBaseCofins = new BigDecimal("0");
	private BigDecimal aliquotaCofinsReais = new BigDecimal("0");
	private BigDecimal valorCofins = new BigDecimal("0");
	private BigDecimal valorIcmsST = new BigDecimal("0");
	private BigDecimal aliquotaIcmsST = new BigDecimal("0");
	private BigDecimal valorIcms = new BigDecimal("0");
	/**
	 * toString writes this code in a width-4 slot, but writes 0 instead whenever
	 * Util.isCFOPServico returns true for it.
	 */
	private int naturezaItem;	
	/**
	 * Passed with flag 'L', width 6 and space fill, unlike the numeric slots, which use 'R' and
	 * '0'.
	 */
	private String unidade = "";	
	private BigDecimal baseIcmsDiferencialAliq = new BigDecimal("0");
	private BigDecimal icmsOrigemDiferencialAliq = new BigDecimal("0");
	private BigDecimal icmsInternoDiferencialAliq = new BigDecimal("0");
	private BigDecimal icmsRecolherDiferencialAliq = new BigDecimal("0");
	private BigDecimal baseIcmsAntecipacaoParcial = new BigDecimal("0");
	private BigDecimal icmsOrigemAntecipacaoParcial = new BigDecimal("0");
	private BigDecimal icmsInternoAntecipacaoParcial = new BigDecimal("0");
	private BigDecimal icmsRecolherAntecipacaoParcial = new BigDecimal("0");
	private BigDecimal baseAntecipacaoIcmsST = new BigDecimal("0");
	/**
	 * The only ICMS ST advance field scaled by 10000 instead of 100; a margin of 40.5 is written
	 * as 405000 in a width-12 slot.
	 */
	private BigDecimal mvaAntecipacaoIcmsST = new BigDecimal("0");
	private BigDecimal baseAjustadaAntecipacaoIcmsST = new BigDecimal("0");
	private BigDecimal icmsOrigemAntecipacaoIcmsST = new BigDecimal("0");
	private BigDecimal icmsInternoAntecipacaoIcmsST = new BigDecimal("0");
	private BigDecimal icmsRecolherAntecipacaoIcmsST = new BigDecimal("0");
	/**
	 * Defaults to "N" and fills a one-character slot near the end of the line, just before the
	 * filler.
	 */
	private String cstSimplesNacional = "N";
	private BigDecimal frete = new BigDecimal("0");
	private BigDecimal seguro = new BigDecimal("0");
	/**
	 * Static text shared by every instance; the static block sets it once, and toString appends it
	 * after the Simples Nacional code.
	 */
	private static String brancos = "";
	private static String usoDaEBS = "";
	/**
	 * Signed adjustment. getValorContabilItem adds it as it stands, while toString writes it in
	 * the discount slot only when it is negative, and then as its absolute amount.
	 */
	private BigDecimal acresDesc = new BigDecimal("0");
	private BigDecimal outrasDespesas = new BigDecimal("0");
	private boolean isServico = false;
	private BigDecimal aliquotaIcmsPercentApoio = new BigDecimal("0");
	private String descricaoModelo = "";
	
	static {
		// Runs once when the class loads, before any instance can call toString, so both trailer
		// strings are ready. The filler is requested with flag 'L', width 20 and space fill.
		brancos = UtilString.formataString(" ", 'L', 20, ' ');
		usoDaEBS = "     ";
	}
		
	/**
	 * Leaves every field at its declared default; the object is populated afterwards through the
	 * setters.
	 */
	public RegistroProduto() {		
	}
	
	public int getNF_ID() {
		return NF_ID;
	}

	public void setNF_ID(int nF_ID) {
		NF_ID = nF_ID;
	}
	
	public int getITEM_ID() {
		return ITEM_ID;
	}

	
	/**
	 * Freight and insurance have no slot in the line from toString; they only enter
	 * getValorContabilItem.
	 */
	public BigDecimal getFrete() {
		return frete;
	}

	public void setFrete(BigDecimal frete) {
		this.frete = frete;
	}

	public BigDecimal getSeguro() {
		return seguro;
	}

	public void setSeguro(BigDecimal seguro) {
		this.seguro = seguro;
	}

	public void setITEM_ID(int iTEM_ID) {
		ITEM_ID = iTEM_ID;
	}

	/**
	 * Returns the shared static value, not per-instance state.
	 */
	public int getTipoRegistro() {
		return tipoRegistro;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public BigDecimal getQuantidade1() {
		return quantidade1;
	}

	public void setQuantidade1(BigDecimal quantidade1) {
		this.quantidade1 = quantidade1;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getQuantidade2() {
		return quantidade2;
	}

	public void setQuantidade2(BigDecimal quantidade2) {
		this.quantidade2 = quantidade2;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getBaseIcms() {
		return baseIcms;
	}

	public void setBaseIcms(BigDecimal baseIcms) {
		this.baseIcms = baseIcms;
	}

	public BigDecimal getAliquotaIcmsPercent() {
		return aliquotaIcmsPercent;
	}

	public void setAliquotaIcmsPercent(BigDecimal aliquotaIcmsPercent) {
		this.aliquotaIcmsPercent = aliquotaIcmsPercent;
	}
	
	public BigDecimal getAliquotaIcmsPercentApoio() {
		return aliquotaIcmsPercentApoio;
	}

	public void setAliquotaIcmsPercentApoio(BigDecimal aliquotaIcmsPercentApoio) {
		this.aliquotaIcmsPercentApoio = aliquotaIcmsPercentApoio;
	}

	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	public BigDecimal getBaseIcmsST() {
		return baseIcmsST;
	}

	public void setBaseIcmsST(BigDecimal baseIcmsST) {
		this.baseIcmsST = baseIcmsST;
	}

	public BigDecimal getAliquotaIpiPercent() {
		return aliquotaIpiPercent;
	}

	public void setAliquotaIpiPercent(BigDecimal aliquotaIpiPercent) {
		this.aliquotaIpiPercent = aliquotaIpiPercent;
	}

	public BigDecimal getAliquotaIpin() {
		return aliquotaIpin;
	}

	public void setAliquotaIpin(BigDecimal aliquotaIpin) {
		this.aliquotaIpin = aliquotaIpin;
	}

	public BigDecimal getPercRedIcms() {
		return percRedIcms;
	}

	public void setPercRedIcms(BigDecimal percRedIcms) {
		this.percRedIcms = percRedIcms;
	}

	public String getIdentificacao() {
		return identificacao;
	}

	public String getSituacaoTributaria() {
		return situacaoTributaria;
	}

	public void setSituacaoTributaria(String situacaoTributaria) {
		this.situacaoTributaria = situacaoTributaria;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	public String getSituacaoTributariaIpi() {
		return situacaoTributariaIpi;
	}

	public void setSituacaoTributariaIpi(String situacaoTributariaIpi) {
		this.situacaoTributariaIpi = situacaoTributariaIpi;
	}

	public BigDecimal getBaseIpi() {
		return baseIpi;
	}

	public void setBaseIpi(BigDecimal baseIpi) {
		this.baseIpi = baseIpi;
	}

	public int getSituacaoTributariaPis() {
		return situacaoTributariaPis;
	}

	public void setSituacaoTributariaPis(int situacaoTributariaPis) {
		this.situacaoTributariaPis = situacaoTributariaPis;
	}

	public BigDecimal getBasePis() {
		return basePis;
	}

	public void setBasePis(BigDecimal basePis) {
		this.basePis = basePis;
	}
	
	public BigDecimal getAliquotaPisPercent() {
		return aliquotaPisPercent;
	}

	public void setAliquotaPisPercent(BigDecimal aliquotaPisPercent) {
		this.aliquotaPisPercent = aliquotaPisPercent;
	}

	public BigDecimal getQuantidadeBasePis() {
		return quantidadeBasePis;
	}

	public void setQuantidadeBasePis(BigDecimal quantidadeBasePis) {
		this.quantidadeBasePis = quantidadeBasePis;
	}

	public BigDecimal getAliquotaPisReais() {
		return aliquotaPisReais;
	}

	public void setAliquotaPisReais(BigDecimal aliquotaPisReais) {
		this.aliquotaPisReais = aliquotaPisReais;
	}

	public BigDecimal getValorPis() {
		return valorPis;
	}

	public void setValorPis(BigDecimal valorPis) {
		this.valorPis = valorPis;
	}

	public int getSituacaoTributariaCofins() {
		return situacaoTributariaCofins;
	}

	public void setSituacaoTributariaCofins(int situacaoTributariaCofins) {
		this.situacaoTributariaCofins = situacaoTributariaCofins;
	}

	public BigDecimal getBaseCofins() {
		return baseCofins;
	}

	public void setBaseCofins(BigDecimal baseCofins) {
		this.baseCofins = baseCofins;
	}
	
	public BigDecimal getAliquotaCofinsPercent() {
		return aliquotaCofinsPercent;
	}

	public void setAliquotaCofinsPercent(BigDecimal aliquotaCofinsPercent) {
		this.aliquotaCofinsPercent = aliquotaCofinsPercent;
	}

	public BigDecimal getQuantidadeBaseCofins() {
		return quantidadeBaseCofins;
	}

	public void setQuantidadeBaseCofins(BigDecimal quantidadeBaseCofins) {
		this.quantidadeBaseCofins = quantidadeBaseCofins;
	}

	public BigDecimal getAliquotaCofinsReais() {
		return aliquotaCofinsReais;
	}

	public void setAliquotaCofinsReais(BigDecimal aliquotaCofinsReais) {
		this.aliquotaCofinsReais = aliquotaCofinsReais;
	}

	public BigDecimal getValorCofins() {
		return valorCofins;
	}

	public void setValorCofins(BigDecimal valorCofins) {
		this.valorCofins = valorCofins;
	}

	public BigDecimal getValorIcmsST() {
		return valorIcmsST;
	}

	public void setValorIcmsST(BigDecimal valorIcmsST) {
		this.valorIcmsST = valorIcmsST;
	}

	public BigDecimal getAliquotaIcmsST() {
		return aliquotaIcmsST;
	}

	public void setAliquotaIcmsST(BigDecimal aliquotaIcmsST) {
		this.aliquotaIcmsST = aliquotaIcmsST;
	}

	public BigDecimal getValorIcms() {
		return valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public int getNaturezaItem() {
		return naturezaItem;
	}

	public void setNaturezaItem(int naturezaItem) {
		this.naturezaItem = naturezaItem;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public BigDecimal getBaseIcmsDiferencialAliq() {
		return baseIcmsDiferencialAliq;
	}

	public void setBaseIcmsDiferencialAliq(BigDecimal baseIcmsDiferencialAliq) {
		this.baseIcmsDiferencialAliq = baseIcmsDiferencialAliq;
	}

	public BigDecimal getIcmsOrigemDiferencialAliq() {
		return icmsOrigemDiferencialAliq;
	}

	public void setIcmsOrigemDiferencialAliq(BigDecimal icmsOrigemDiferencialAliq) {
		this.icmsOrigemDiferencialAliq = icmsOrigemDiferencialAliq;
	}

	public BigDecimal getIcmsInternoDiferencialAliq() {
		return icmsInternoDiferencialAliq;
	}

	public void setIcmsInternoDiferencialAliq(BigDecimal icmsInternoDiferencialAliq) {
		this.icmsInternoDiferencialAliq = icmsInternoDiferencialAliq;
	}

	public BigDecimal getIcmsRecolherDiferencialAliq() {
		return icmsRecolherDiferencialAliq;
	}

	public void setIcmsRecolherDiferencialAliq(BigDecimal icmsRecolherDiferencialAliq) {
		this.icmsRecolherDiferencialAliq = icmsRecolherDiferencialAliq;
	}

	public BigDecimal getBaseIcmsAntecipacaoParcial() {
		return baseIcmsAntecipacaoParcial;
	}

	public void setBaseIcmsAntecipacaoParcial(BigDecimal baseIcmsAntecipacaoParcial) {
		this.baseIcmsAntecipacaoParcial = baseIcmsAntecipacaoParcial;
	}

	public BigDecimal getIcmsOrigemAntecipacaoParcial() {
		return icmsOrigemAntecipacaoParcial;
	}

	public void setIcmsOrigemAntecipacaoParcial(BigDecimal icmsOrigemAntecipacaoParcial) {
		this.icmsOrigemAntecipacaoParcial = icmsOrigemAntecipacaoParcial;
	}

	public BigDecimal getIcmsInternoAntecipacaoParcial() {
		return icmsInternoAntecipacaoParcial;
	}

	public void setIcmsInternoAntecipacaoParcial(BigDecimal icmsInternoAntecipacaoParcial) {
		this.icmsInternoAntecipacaoParcial = icmsInternoAntecipacaoParcial;
	}

	public BigDecimal getIcmsRecolherAntecipacaoParcial() {
		return icmsRecolherAntecipacaoParcial;
	}

	public void setIcmsRecolherAntecipacaoParcial(BigDecimal icmsRecolherAntecipacaoParcial) {
		this.icmsRecolherAntecipacaoParcial = icmsRecolherAntecipacaoParcial;
	}

	public BigDecimal getBaseAntecipacaoIcmsST() {
		return baseAntecipacaoIcmsST;
	}

	public void setBaseAntecipacaoIcmsST(BigDecimal baseAntecipacaoIcmsST) {
		this.baseAntecipacaoIcmsST = baseAntecipacaoIcmsST;
	}

	public BigDecimal getMvaAntecipacaoIcmsST() {
		return mvaAntecipacaoIcmsST;
	}

	public void setMvaAntecipacaoIcmsST(BigDecimal mvaAntecipacaoIcmsST) {
		this.mvaAntecipacaoIcmsST = mvaAntecipacaoIcmsST;
	}

	public BigDecimal getBaseAjustadaAntecipacaoIcmsST() {
		return baseAjustadaAntecipacaoIcmsST;
	}

	public void setBaseAjustadaAntecipacaoIcmsST(BigDecimal baseAjustadaAntecipacaoIcmsST) {
		this.baseAjustadaAntecipacaoIcmsST = baseAjustadaAntecipacaoIcmsST;
	}

	public BigDecimal getIcmsOrigemAntecipacaoIcmsST() {
		return icmsOrigemAntecipacaoIcmsST;
	}

	public void setIcmsOrigemAntecipacaoIcmsST(BigDecimal icmsOrigemAntecipacaoIcmsST) {
		this.icmsOrigemAntecipacaoIcmsST = icmsOrigemAntecipacaoIcmsST;
	}

	public BigDecimal getIcmsInternoAntecipacaoIcmsST() {
		return icmsInternoAntecipacaoIcmsST;
	}

	public void setIcmsInternoAntecipacaoIcmsST(BigDecimal icmsInternoAntecipacaoIcmsST) {
		this.icmsInternoAntecipacaoIcmsST = icmsInternoAntecipacaoIcmsST;
	}

	public BigDecimal getIcmsRecolherAntecipacaoIcmsST() {
		return icmsRecolherAntecipacaoIcmsST;
	}

	public void setIcmsRecolherAntecipacaoIcmsST(BigDecimal icmsRecolherAntecipacaoIcmsST) {
		this.icmsRecolherAntecipacaoIcmsST = icmsRecolherAntecipacaoIcmsST;
	}

	public String getCstSimplesNacional() {
		return cstSimplesNacional;
	}

	public void setCstSimplesNacional(String cstSimplesNacional) {
		this.cstSimplesNacional = cstSimplesNacional;
	}

	/**
	 * Instance getter over the static filler; every record returns the same string.
	 */
	public String getBrancos() {
		return brancos;
	}

	public String getUsoDaEBS() {
		return usoDaEBS;
	}

	public BigDecimal getAcresDesc() {
		return acresDesc;
	}

	public void setAcresDesc(BigDecimal acresDesc) {
		this.acresDesc = acresDesc;
	}

	public BigDecimal getOutrasDespesas() {
		return outrasDespesas;
	}

	public void setOutrasDespesas(BigDecimal outrasDespesas) {
		this.outrasDespesas = outrasDespesas;
	}	
	
	public boolean isServico() {
		return isServico;
	}

	public void setServico(boolean isServico) {
		this.isServico = isServico;
	}
	
	/**
	 * Computes the item's accounting value as valor plus frete, valorIpi, seguro, outrasDespesas,
	 * valorIcmsST and acresDesc. Example: 100 + 10 + 5 + 0 + 2 + 3 + (-4) = 116. Each add returns
	 * a new BigDecimal, so no field changes, and the result keeps the largest scale among the
	 * operands.
	 */
	public BigDecimal getValorContabilItem() {
		BigDecimal total = this.getValor();
		total = total.add(this.getFrete());
		total = total.add(this.getValorIpi());
		total = total.add(this.getSeguro());
		total = total.add(this.getOutrasDespesas());	
		total = total.add(this.getValorIcmsST());
		// Added last and signed, so a negative adjustment lowers the total and a positive one
		// raises it.
		total = total.add(this.getAcresDesc());		
		return total;
	}
	

	public String getDescricaoModelo() {
		return descricaoModelo;
	}

	public void setDescricaoModelo(String descricaoModelo) {
		this.descricaoModelo = descricaoModelo;
	}

	/**
	 * Builds the record by concatenating slots in a fixed order, so adding, dropping or resizing
	 * one slot moves every later slot in the line. Each decimal is multiplied by a power of ten
	 * and converted with longValue, which drops the fraction toward zero: valor 12.345 times 100
	 * is 1234.5, written as 1234. Money amounts and most rates use 100, quantities use 1000, and
	 * the PIS and COFINS rates and the MVA use 10000. Each slot is then passed to formataString
	 * with an alignment flag, a width and a fill character.
	 */
	public String toString() {		
		// The discount slot takes acresDesc only when it is below zero: -3.50 becomes 350 once the
		// sign is dropped, while zero or a positive adjustment writes "0". The ternary mixes a
		// long and a String, so String.valueOf receives an Object and the long is boxed first.
		// Negative values in other slots keep their minus sign after longValue. A null
		// situacaoTributariaIpi throws NullPointerException because equals is called on it
		// directly.
		return String.valueOf(tipoRegistro) + 
		UtilString.formataString(String.valueOf(this.getCodigo()), 'R', 10, '0') + 
		UtilString.formataString(String.valueOf(this.getQuantidade1().multiply(new BigDecimal("1000")).longValue()), 'R', 9, '0') + 
		UtilString.formataString(String.valueOf(this.getValor().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') + 
		UtilString.formataString(String.valueOf(this.getQuantidade2().multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0') + 
		UtilString.formataString(String.valueOf(this.acresDesc.compareTo(new BigDecimal("0"))<0?this.acresDesc.multiply(new BigDecimal("100")).abs().longValue():"0"), 'R', 12, '0') + 
		UtilString.formataString(String.valueOf(this.getBaseIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') + 
		UtilString.formataString(String.valueOf(this.getAliquotaIcmsPercent().multiply(new BigDecimal("100")).longValue()), 'R', 5, '0') + 
		UtilString.formataString(String.valueOf(this.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') + 
		UtilString.formataString(String.valueOf(this.getBaseIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') + 
		UtilString.formataString(String.valueOf(this.getAliquotaIpin().multiply(new BigDecimal("100")).longValue()), 'R', 5, '0') + 
		UtilString.formataString(String.valueOf(this.getPercRedIcms().multiply(new BigDecimal("100")).longValue()), 'R', 5, '0') + 
		UtilString.formataString(this.situacaoTributaria, 'R', 3, '0') + 
		UtilString.formataString(this.getIdentificacao(), 'L', 15, ' ') + 
		(this.situacaoTributariaIpi.equals("")?UtilString.formataString(this.situacaoTributariaIpi, 'R', 3, ' '):			
		UtilString.formataString(this.situacaoTributariaIpi, 'R', 3, '0')) + 
		UtilString.formataString(String.valueOf(this.getBaseIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.situacaoTributariaPis), 'R', 2, '0') +
		UtilString.formataString(String.valueOf(this.getBasePis().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.aliquotaPisPercent.multiply(new BigDecimal("10000")).longValue()), 'R', 7, '0') +
		UtilString.formataString(String.valueOf(this.quantidadeBasePis.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0') +
		UtilString.formataString(String.valueOf(this.aliquotaPisReais.multiply(new BigDecimal("10000")).longValue()), 'R', 14, '0') +
		UtilString.formataString(String.valueOf(this.getValorPis().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.situacaoTributariaCofins), 'R', 2, '0') +
		UtilString.formataString(String.valueOf(this.getBaseCofins().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.aliquotaCofinsPercent.multiply(new BigDecimal("10000")).longValue()), 'R', 7, '0') +
		UtilString.formataString(String.valueOf(this.quantidadeBaseCofins.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0') +
		UtilString.formataString(String.valueOf(this.aliquotaCofinsReais.multiply(new BigDecimal("10000")).longValue()), 'R', 14, '0') +
		UtilString.formataString(String.valueOf(this.getValorCofins().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')	+	
		UtilString.formataString(String.valueOf(this.getValorIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.getAliquotaIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 5, '0') +
		UtilString.formataString(String.valueOf(this.getValorIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(Util.isCFOPServico(this.naturezaItem)?0:naturezaItem), 'R', 4, '0') +
		UtilString.formataString(this.unidade, 'L', 6, ' ') +
		UtilString.formataString(String.valueOf(this.baseIcmsDiferencialAliq.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsOrigemDiferencialAliq.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsInternoDiferencialAliq.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsRecolherDiferencialAliq.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.baseIcmsAntecipacaoParcial.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +		
		UtilString.formataString(String.valueOf(this.icmsOrigemAntecipacaoParcial.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsInternoAntecipacaoParcial.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsRecolherAntecipacaoParcial.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.baseAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.mvaAntecipacaoIcmsST.multiply(new BigDecimal("10000")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.baseAjustadaAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsOrigemAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsInternoAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(this.icmsRecolherAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(this.cstSimplesNacional, 'L', 1, ' ') +
		this.brancos +	
		this.usoDaEBS;		
	}
}
