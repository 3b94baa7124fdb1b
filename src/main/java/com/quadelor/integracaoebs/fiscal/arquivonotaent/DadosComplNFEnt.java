/*
 * Holds the supplementary values of one incoming invoice and renders them as a single fixed-width
 * text line in toString, starting with record type 5. Setters store the values, and some normalise
 * them: the carrier document gets a CPF or CNPJ mask, and several String setters ignore null.
 * toString then joins every field in a fixed order through UtilString.formataString. Money and
 * weight amounts are written as whole hundredths, and the linked RegistroNF supplies the single
 * S/N flag. The two static filler strings are built once in the static block and appended to every
 * line.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaent;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;

public class DadosComplNFEnt {

	/**
	 * Only reachable through its getter and setter; toString does not write it into the line.
	 */
	private int NF_ID;
	/**
	 * Supplies the S/N flag in toString; when it is null, that position receives an empty string
	 * instead of S or N.
	 */
	private RegistroNF nf;
	
	/**
	 * Written as the first character of every line; static, so it is shared by all instances.
	 */
	private static int tipoRegistro = 5;
	
	/**
	 * Every BigDecimal field starts at zero because toString calls multiply on each one, and a
	 * null there would throw NullPointerException.
	 */
	private BigDecimal valorMercadorias = new BigDecimal("0");
	private BigDecimal desconto = new BigDecimal("0");
	private BigDecimal frete = new BigDecimal("0");
	private BigDecimal despesas = new BigDecimal("0");
	private BigDecimal seguro = new BigDecimal("0");
	private BigDecimal pesoBruto = new BigDecimal("0");
	private BigDecimal pesoLiquido = new BigDecimal("0");
	private String cnpjcpfTransportador = "";
	/**
	 * Appended in toString without width formatting, so a value outside 0 to 9 lengthens the line
	 * and shifts every later field.
	 */
	private int meioTransporte;
	private String placa = "";
	private int volumes;
	private String especie = "";
	private String chaveNFe = "";
	/**
	 * Filled by two setter pairs, but toString takes the S/N position from
	 * nf.isIcmsSTRetidoAntecip(), not from this field.
	 */
	private String icmsSTRetidoAntecip = "";
	private String inscricaoEstadualRemetente = "";
	private BigDecimal icmsAntecipParcial = new BigDecimal("0");
	private BigDecimal diferencialAliq = new BigDecimal("0");
	private BigDecimal diferencialAliqCred = new BigDecimal("0");
	private BigDecimal diferencialAliqDeb = new BigDecimal("0");
	private BigDecimal baseIcmsAntecipacaoParcial = new BigDecimal("0");
	private BigDecimal baseIcmsDiferencialAliq = new BigDecimal("0");
	private BigDecimal antecipacaoParcialDebito = new BigDecimal("0");
	private BigDecimal antecipacaoParcialCredito = new BigDecimal("0");
	private BigDecimal baseAntecipacaoIcmsST = new BigDecimal("0");
	private BigDecimal icmsOrigemAntecipacaoIcmsST = new BigDecimal("0");
	private BigDecimal icmsInternoAntecipacaoIcmsST = new BigDecimal("0");
	private BigDecimal valorSTAntecipacaoIcmsST = new BigDecimal("0");
	private String chaveCteReferencia = "";
	private int tipoImportacao;
	private int tipoDocumentoImport;
	private int numDISiscomex;
	private String numAtoDrawback = "";
	private BigDecimal basePisImport = new BigDecimal("0");
	private BigDecimal valorPisImport = new BigDecimal("0");
	/**
	 * Emitted as the int's decimal digits with width 8 and '0' fill, so the caller decides how the
	 * date is packed into the number.
	 */
	private int dataPagamentoPisPasep;
	private BigDecimal baseCofinsImport = new BigDecimal("0");
	private BigDecimal valorCofinsImport = new BigDecimal("0");
	private int dataPagamentoCofinsImport;
	/**
	 * With usoDaEBS, this closes every line; both are assigned in the static block, not here.
	 */
	private static String brancos = "";
	private static String usoDaEBS = "";

	static {
		// Width 16 with ' ' fill produces the blank block written just before usoDaEBS.
		brancos = UtilString.formataString(" ", 'L', 16, ' ');
		usoDaEBS = "     ";
	}

	/**
	 * Re-zeroes the amounts already zeroed by their initializers; the import-related BigDecimals
	 * (PIS and COFINS) rely on their initializers alone.
	 */
	public DadosComplNFEnt() {
		valorMercadorias = new BigDecimal("0");
		desconto = new BigDecimal("0");
		frete = new BigDecimal("0");
		despesas = new BigDecimal("0");
		seguro = new BigDecimal("0");
		pesoBruto = new BigDecimal("0");
		pesoLiquido = new BigDecimal("0");
		
		icmsAntecipParcial = new BigDecimal("0");
		diferencialAliq = new BigDecimal("0");
		diferencialAliqCred = new BigDecimal("0");
		diferencialAliqDeb = new BigDecimal("0");
		baseIcmsAntecipacaoParcial = new BigDecimal("0");
		baseIcmsDiferencialAliq = new BigDecimal("0");
		antecipacaoParcialDebito = new BigDecimal("0");
		antecipacaoParcialCredito = new BigDecimal("0");
		baseAntecipacaoIcmsST = new BigDecimal("0");
		icmsOrigemAntecipacaoIcmsST = new BigDecimal("0");
		icmsInternoAntecipacaoIcmsST = new BigDecimal("0");
		valorSTAntecipacaoIcmsST = new BigDecimal("0");
	}

	public int getNF_ID() {
		return NF_ID;
	}
	public void setNF_ID(int nF_ID) {
		NF_ID = nF_ID;
	}
	public RegistroNF getNf() {
		return nf;
	}
	public void setNf(RegistroNF nf) {
		this.nf = nf;
	}
	public static int getTipoRegistro() {
		return tipoRegistro;
	}

	public BigDecimal getValorMercadorias() {
		return valorMercadorias;
	}

	public void setValorMercadorias(BigDecimal valorMercadorias) {
		this.valorMercadorias = valorMercadorias;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getFrete() {
		return frete;
	}

	public void setFrete(BigDecimal frete) {
		this.frete = frete;
	}

	public BigDecimal getDespesas() {
		return despesas;
	}

	public void setDespesas(BigDecimal despesas) {
		this.despesas = despesas;
	}

	public BigDecimal getSeguro() {
		return seguro;
	}

	public void setSeguro(BigDecimal seguro) {
		this.seguro = seguro;
	}

	public BigDecimal getPesoBruto() {
		return pesoBruto;
	}

	public void setPesoBruto(BigDecimal pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	public BigDecimal getPesoLiquido() {
		return pesoLiquido;
	}

	public void setPesoLiquido(BigDecimal pesoLiquido) {
		this.pesoLiquido = pesoLiquido;
	}

	public String getCnpjcpfTransportador() {
		return cnpjcpfTransportador;
	}

	/**
	 * A null argument keeps the previous value, which is "" by default, so toString never sees
	 * null here.
	 */
	public void setCnpjcpfTransportador(String cnpjcpfTransportador) {
		if (cnpjcpfTransportador != null) {
			// Non-digits are stripped first, and only the digit count picks the mask. For example,
			// an 11-digit input gets the CPF mask ###.###.###-##, and a 14-digit input gets the
			// CNPJ mask ##.###.###/####-##.
			if (Util.somenteNumero(cnpjcpfTransportador).length() <= 11)
				this.cnpjcpfTransportador = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfTransportador), "###.###.###-##");
			else
				this.cnpjcpfTransportador = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfTransportador), "##.###.###/####-##");
		}
	}

	public int getMeioTransporte() {
		return meioTransporte;
	}

	public void setMeioTransporte(int meioTransporte) {
		this.meioTransporte = meioTransporte;
	}

	public String getPlaca() {
		return placa;
	}

	/**
	 * Ignoring null keeps the "" default; especie, chaveNFe and inscricaoEstadualRemetente follow
	 * the same rule.
	 */
	public void setPlaca(String placa) {
		if (placa != null)
			this.placa = placa;
	}

	public int getVolumes() {
		return volumes;
	}

	public void setVolumes(int volumes) {
		this.volumes = volumes;
	}

	public String getEspecie() {
		return especie;
	}

	public void setEspecie(String especie) {
		if (especie != null)
			this.especie = especie;
	}

	public String getChaveNFe() {
		return chaveNFe;
	}

	public void setChaveNFe(String chaveNFe) {
		if (chaveNFe != null)
			this.chaveNFe = chaveNFe;
	}

	/**
	 * Reads the same field as getIcmsSTRetidoAntecip; this setter skips null, while
	 * setIcmsSTRetidoAntecip stores null as given.
	 */
	public String getIcmsSTRetdoAntecip() {
		return icmsSTRetidoAntecip;
	}

	public void setIcmsSTRetdoAntecip(String icmsSTRetdoAntecip) {
		if (icmsSTRetdoAntecip != null)
			this.icmsSTRetidoAntecip = icmsSTRetdoAntecip;
	}

	public String getInscricaoEstadualRemetente() {
		return inscricaoEstadualRemetente;
	}

	public void setInscricaoEstadualRemetente(String inscricaoEstadualRemetente) {
		if (inscricaoEstadualRemetente != null)
			this.inscricaoEstadualRemetente = inscricaoEstadualRemetente;
	}

	public BigDecimal getIcmsAntecipParcial() {
		return icmsAntecipParcial;
	}

	public void setIcmsAntecipParcial(BigDecimal icmsAntecipParcial) {
		this.icmsAntecipParcial = icmsAntecipParcial;
	}

	public BigDecimal getDiferencialAliq() {
		return diferencialAliq;
	}

	public void setDiferencialAliq(BigDecimal diferencialAliq) {
		this.diferencialAliq = diferencialAliq;
	}

	public BigDecimal getDiferencialAliqCred() {
		return diferencialAliqCred;
	}

	public void setDiferencialAliqCred(BigDecimal diferencialAliqCred) {
		this.diferencialAliqCred = diferencialAliqCred;
	}

	public BigDecimal getDiferencialAliqDeb() {
		return diferencialAliqDeb;
	}

	public void setDiferencialAliqDeb(BigDecimal diferencialAliqDeb) {
		this.diferencialAliqDeb = diferencialAliqDeb;
	}

	public String getIcmsSTRetidoAntecip() {
		return icmsSTRetidoAntecip;
	}

	/**
	 * Has no null guard, unlike setIcmsSTRetdoAntecip, which writes the same field.
	 */
	public void setIcmsSTRetidoAntecip(String icmsSTRetidoAntecip) {
		this.icmsSTRetidoAntecip = icmsSTRetidoAntecip;
	}

	public BigDecimal getBaseIcmsAntecipacaoParcial() {
		return baseIcmsAntecipacaoParcial;
	}

	public void setBaseIcmsAntecipacaoParcial(BigDecimal baseIcmsAntecipacaoParcial) {
		this.baseIcmsAntecipacaoParcial = baseIcmsAntecipacaoParcial;
	}

	public BigDecimal getBaseIcmsDiferencialAliq() {
		return baseIcmsDiferencialAliq;
	}

	public void setBaseIcmsDiferencialAliq(BigDecimal baseIcmsDiferencialAliq) {
		this.baseIcmsDiferencialAliq = baseIcmsDiferencialAliq;
	}

	public BigDecimal getAntecipacaoParcialDebito() {
		return antecipacaoParcialDebito;
	}

	public void setAntecipacaoParcialDebito(BigDecimal antecipacaoParcialDebito) {
		this.antecipacaoParcialDebito = antecipacaoParcialDebito;
	}

	public BigDecimal getAntecipacaoParcialCredito() {
		return antecipacaoParcialCredito;
	}

	public void setAntecipacaoParcialCredito(BigDecimal antecipacaoParcialCredito) {
		this.antecipacaoParcialCredito = antecipacaoParcialCredito;
	}

	public BigDecimal getBaseAntecipacaoIcmsST() {
		return baseAntecipacaoIcmsST;
	}

	public void setBaseAntecipacaoIcmsST(BigDecimal baseAntecipacaoIcmsST) {
		this.baseAntecipacaoIcmsST = baseAntecipacaoIcmsST;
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

	public BigDecimal getValorSTAntecipacaoIcmsST() {
		return valorSTAntecipacaoIcmsST;
	}

	public void setValorSTAntecipacaoIcmsST(BigDecimal valorSTAntecipacaoIcmsST) {
		this.valorSTAntecipacaoIcmsST = valorSTAntecipacaoIcmsST;
	}

	public String getChaveCteReferencia() {
		return chaveCteReferencia;
	}

	/**
	 * Has no null guard, unlike setChaveNFe, so null reaches formataString in toString;
	 * numAtoDrawback behaves the same way.
	 */
	public void setChaveCteReferencia(String chaveCteReferencia) {
		this.chaveCteReferencia = chaveCteReferencia;
	}

	public int getTipoImportacao() {
		return tipoImportacao;
	}

	public void setTipoImportacao(int tipoImportacao) {
		this.tipoImportacao = tipoImportacao;
	}

	public int getTipoDocumentoImport() {
		return tipoDocumentoImport;
	}

	public void setTipoDocumentoImport(int tipoDocumentoImport) {
		this.tipoDocumentoImport = tipoDocumentoImport;
	}

	public int getNumDISiscomex() {
		return numDISiscomex;
	}

	public void setNumDISiscomex(int numDISiscomex) {
		this.numDISiscomex = numDISiscomex;
	}

	public String getNumAtoDrawback() {
		return numAtoDrawback;
	}

	public void setNumAtoDrawback(String numAtoDrawback) {
		this.numAtoDrawback = numAtoDrawback;
	}

	public BigDecimal getBasePisImport() {
		return basePisImport;
	}

	public void setBasePisImport(BigDecimal basePisImport) {
		this.basePisImport = basePisImport;
	}

	public BigDecimal getValorPisImport() {
		return valorPisImport;
	}

	public void setValorPisImport(BigDecimal valorPisImport) {
		this.valorPisImport = valorPisImport;
	}

	public int getDataPagamentoPisPasep() {
		return dataPagamentoPisPasep;
	}

	public void setDataPagamentoPisPasep(int dataPagamentoPisPasep) {
		this.dataPagamentoPisPasep = dataPagamentoPisPasep;
	}

	public BigDecimal getBaseCofinsImport() {
		return baseCofinsImport;
	}

	public void setBaseCofinsImport(BigDecimal baseCofinsImport) {
		this.baseCofinsImport = baseCofinsImport;
	}

	public BigDecimal getValorCofinsImport() {
		return valorCofinsImport;
	}

	public void setValorCofinsImport(BigDecimal valorCofinsImport) {
		this.valorCofinsImport = valorCofinsImport;
	}

	public int getDataPagamentoCofinsImport() {
		return dataPagamentoCofinsImport;
	}

	public void setDataPagamentoCofinsImport(int dataPagamentoCofinsImport) {
		this.dataPagamentoCofinsImport = dataPagamentoCofinsImport;
	}
	/**
	 * Exposes the same static filler strings that toString appends to each line.
	 */
	public static String getBrancos() {
		return brancos;
	}
	public static String getUsoDaEBS() {
		return usoDaEBS;
	}
	
	/**
	 * Builds the output line. The field order and widths in this expression define the layout, so
	 * changing one width or moving a field shifts the position of every field after it.
	 */
	@Override
	public String toString() {
		
		// Each amount is multiplied by 100, and longValue drops any remaining fraction. For
		// example, valorMercadorias 1234.567 becomes 123456.700 and then 123456, which is passed
		// with width 12 and '0' fill. A negative amount keeps its minus sign in the digit string,
		// except desconto: it goes through abs first, so -15.50 is written from 1550. Weights use
		// width 8, and valorPisImport and valorCofinsImport use width 10. numAtoDrawback is the
		// only text field here aligned 'R' with ' ' fill.
		return tipoRegistro
		+UtilString.formataString(String.valueOf(valorMercadorias.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(desconto.abs().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')//desconto deve ser informado com números positivos
		+UtilString.formataString(String.valueOf(frete.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(despesas.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(seguro.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(pesoBruto.multiply(new BigDecimal("100")).longValue()), 'R', 8, '0')
		+UtilString.formataString(String.valueOf(pesoLiquido.multiply(new BigDecimal("100")).longValue()), 'R', 8, '0')
		+UtilString.formataString(cnpjcpfTransportador, 'L', 18, ' ')
		+meioTransporte
		+UtilString.formataString(placa, 'L', 15, ' ')
		+UtilString.formataString(String.valueOf(volumes), 'R', 6, '0')
		+UtilString.formataString(especie, 'L', 10, ' ')
		+UtilString.formataString(chaveNFe, 'L', 44, ' ')
		+UtilString.formataString(nf == null ? "" : nf.isIcmsSTRetidoAntecip() ? "S" : "N", 'L', 1, ' ')
		+UtilString.formataString(inscricaoEstadualRemetente, 'L', 20, ' ')
		+UtilString.formataString(String.valueOf(icmsAntecipParcial.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(diferencialAliq.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(diferencialAliqCred.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(diferencialAliqDeb.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(baseIcmsAntecipacaoParcial.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(baseIcmsDiferencialAliq.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(antecipacaoParcialDebito.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(antecipacaoParcialCredito.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(baseAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(icmsOrigemAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(icmsInternoAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(valorSTAntecipacaoIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(chaveCteReferencia, 'L', 44, ' ')
		+UtilString.formataString(String.valueOf(tipoImportacao), 'R', 2, '0')
		+UtilString.formataString(String.valueOf(tipoDocumentoImport), 'R', 1, '0')
		+UtilString.formataString(String.valueOf(numDISiscomex), 'R', 10, '0')
		+UtilString.formataString(numAtoDrawback, 'R', 20, ' ')
		+UtilString.formataString(String.valueOf(basePisImport.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(valorPisImport.multiply(new BigDecimal("100")).longValue()), 'R', 10, '0')
		+UtilString.formataString(String.valueOf(dataPagamentoPisPasep), 'R', 8, '0')
		+UtilString.formataString(String.valueOf(baseCofinsImport.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+UtilString.formataString(String.valueOf(valorCofinsImport.multiply(new BigDecimal("100")).longValue()), 'R', 10, '0')
		+UtilString.formataString(String.valueOf(dataPagamentoCofinsImport), 'R', 8, '0')
		+brancos
		+usoDaEBS;
	}
	
}
