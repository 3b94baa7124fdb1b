/*
 * Holds the complementary data of an outgoing invoice and turns it, in toString, into one
 * fixed-width text line that starts with record type 5. Callers fill the fields through the
 * setters, may link the invoice record through setNf, and then call toString. The ICMS-ST flag in
 * the line is read from that linked record, not from the field of the same name. Money and weight
 * values are scaled to hundredths and truncated, numbers use '0' as fill and text uses ' ', each
 * at a fixed width, so the order and widths in toString define the layout.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;

/**
 * The setters for CNPJ/CPF, text and number fields differ in how they treat input, so check the
 * setter before assuming a value reaches the line unchanged.
 */
public class DadosComplNFSai {
    private int NF_ID;
    private RegistroNFSaida nf;
    /**
     * Written as the first character of every line; it is static, so all instances emit the same
     * type.
     */
    private static int tipoRegistro = 5;    
    /**
     * Each BigDecimal field is multiplied by 100 in toString, so it must not be null when the line
     * is built.
     */
    private BigDecimal valorMercadorias;
    private BigDecimal desconto;
	private BigDecimal frete;
	private BigDecimal despesas;
	private BigDecimal seguro;
	private BigDecimal pesoBruto;
	private BigDecimal pesoLiquido;
	/**
	 * Text fields start as empty strings, and their setters ignore null, so toString always has a
	 * string to format for them.
	 */
	private String cnpjcpfTransportador = "";
	private int meioTransporte;
	private String placa = "";
	private int volumes;
	private String especie = "";
	private int numeroRe;
	private int numeroDespacho;
	private int paisDestino;
	private int moeda;
	private int dataDespacho;
	private BigDecimal valorDespacho;
	private String cnpjcpfRemetente = "";
	private String ufDestino = "";
	private String identExterior = "";
	private String redespacho = "";
	private BigDecimal inssRetido;
	private BigDecimal funruralRetido;
	private String chaveNFe = "";
	private String issRetidoSN = "";
	private String issDevidoPrestacao = "";
	private String ufPrestacao = "";
	private int municipioPrestacao;
	private String ufOrigem = "";
	private int municipioIbgeOrigem;
	/**
	 * Two setter pairs write this field, yet toString does not read it; the line takes the flag
	 * from the linked invoice record instead.
	 */
	private String icmsSTRetidoAntecip = "";
	private String inscricaoEstadualDestinat = "";
	private int tipoAssTelecom;
	private int tipoUtilizTelecom;
	private String numeroTerminalTelecom = "";
	private int numeroFaturaTelecom;
	private String consignatario = "";
	private String chaveCteReferencia = "";
	/**
	 * Built once in the static block and shared by every instance as the trailing filler of the
	 * line.
	 */
	private static String brancos = "";
	private static String usoDaEBS = "";

	/**
	 * Zero defaults let toString scale and print every amount even when the caller never sets it;
	 * an unset amount prints as a run of '0' fill.
	 */
	public DadosComplNFSai(){
		this.valorMercadorias = new BigDecimal("0");
		this.desconto = new BigDecimal("0");
		this.frete = new BigDecimal("0");
		this.despesas = new BigDecimal("0");
		this.seguro = new BigDecimal("0");
		this.pesoBruto = new BigDecimal("0");
		this.pesoLiquido = new BigDecimal("0");
		this.valorDespacho = new BigDecimal("0");
		this.inssRetido = new BigDecimal("0");
		this.funruralRetido = new BigDecimal("0");		
	}
	
	static{
		// The filler is formatted to a width of 76 with ' ' as fill, and it is appended after all
		// data fields.
		brancos = UtilString.formataString(" ", 'L', 76, ' ');
		// Five spaces close every line after the filler.
		usoDaEBS = "     ";
	}
	
	public int getNF_ID() {
		return this.NF_ID;
	}

	public void setNF_ID(int nF_ID) {
		this.NF_ID = nF_ID;
	}
	
	public RegistroNFSaida getNf() {
		return this.nf;
	}

	public void setNf(RegistroNFSaida nf) {
		this.nf = nf;
	}
	
	public static int getTipoRegistro() {
		return tipoRegistro;
	}
	
	public BigDecimal getValorMercadorias() {
		return this.valorMercadorias;
	}

	public void setValorMercadorias(BigDecimal valorMercadorias) {
		this.valorMercadorias = valorMercadorias;
	}
	
	public BigDecimal getDesconto() {
		return this.desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getFrete() {
		return this.frete;
	}

	public void setFrete(BigDecimal frete) {
		this.frete = frete;
	}

	public BigDecimal getDespesas() {
		return this.despesas;
	}

	public void setDespesas(BigDecimal despesas) {
		this.despesas = despesas;
	}

	public BigDecimal getSeguro() {
		return this.seguro;
	}

	public void setSeguro(BigDecimal seguro) {
		this.seguro = seguro;
	}

	public BigDecimal getPesoBruto() {
		return this.pesoBruto;
	}

	public void setPesoBruto(BigDecimal pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	public BigDecimal getPesoLiquido() {
		return this.pesoLiquido;
	}

	public void setPesoLiquido(BigDecimal pesoLiquido) {
		this.pesoLiquido = pesoLiquido;
	}

	public String getCnpjcpfTransportador() {
		return this.cnpjcpfTransportador;
	}

	/**
	 * The length of the Util.somenteNumero result picks the mask: 11 characters or fewer get the
	 * 14-character mask ###.###.###-##, anything longer gets the 18-character mask
	 * ##.###.###/####-##, which matches the width of 18 that toString uses for this field.
	 */
	public void setCnpjcpfTransportador(String cnpjcpfTransportador) {
		// A null argument leaves the earlier value in place, so the field stays an empty string
		// until a real value arrives.
		if(cnpjcpfTransportador != null){
			if(Util.somenteNumero(cnpjcpfTransportador).length() <= 11)
				this.cnpjcpfTransportador = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfTransportador),"###.###.###-##");
			else
				this.cnpjcpfTransportador = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfTransportador),"##.###.###/####-##");
		}
	}

	public int getMeioTransporte() {
		return this.meioTransporte;
	}

	public void setMeioTransporte(int meioTransporte) {
		this.meioTransporte = meioTransporte;
	}

	public String getPlaca() {
		return this.placa;
	}

	/**
	 * Null is ignored here as in the other text setters, so a null from the caller never clears a
	 * value set before.
	 */
	public void setPlaca(String placa) {
		if(placa != null)
		this.placa = placa;
	}

	public int getVolumes() {
		return this.volumes;
	}

	public void setVolumes(int volumes) {
		this.volumes = volumes;
	}

	public String getEspecie() {
		return this.especie;
	}

	public void setEspecie(String especie) {
		if(especie != null)
		this.especie = especie;
	}

	public int getNumeroRe() {
		return this.numeroRe;
	}

	public void setNumeroRe(int numeroRe) {
		this.numeroRe = numeroRe;
	}

	public int getNumeroDespacho() {
		return this.numeroDespacho;
	}

	public void setNumeroDespacho(int numeroDespacho) {
		this.numeroDespacho = numeroDespacho;
	}

	public int getPaisDestino() {
		return this.paisDestino;
	}

	public void setPaisDestino(int paisDestino) {
		this.paisDestino = paisDestino;
	}

	public int getMoeda() {
		return this.moeda;
	}

	public void setMoeda(int moeda) {
		this.moeda = moeda;
	}

	public int getDataDespacho() {
		return this.dataDespacho;
	}

	public void setDataDespacho(int dataDespacho) {
		this.dataDespacho = dataDespacho;
	}

	public BigDecimal getValorDespacho() {
		return this.valorDespacho;
	}

	public void setValorDespacho(BigDecimal valorDespacho) {
		this.valorDespacho = valorDespacho;
	}

	public String getCnpjcpfRemetente() {
		return this.cnpjcpfRemetente;
	}

	/**
	 * Same masking rule as the carrier field: 11 or fewer characters take the CPF-style mask, more
	 * take the CNPJ-style mask, and null keeps the current value.
	 */
	public void setCnpjcpfRemetente(String cnpjcpfRemetente) {
		if(cnpjcpfRemetente != null){
			if(Util.somenteNumero(cnpjcpfRemetente).length() <= 11)
				this.cnpjcpfRemetente = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfRemetente),"###.###.###-##");
			else
				this.cnpjcpfRemetente = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfRemetente),"##.###.###/####-##");
		}	
	}

	public String getUfDestino() {
		return this.ufDestino;
	}

	public void setUfDestino(String ufDestino) {
		if(ufDestino != null)
		this.ufDestino = ufDestino;
	}

	public String getIdentExterior() {
		return this.identExterior;
	}

	public void setIdentExterior(String identExterior) {
		if(identExterior != null)
		this.identExterior = identExterior;
	}

	public String getRedespacho() {
		return this.redespacho;
	}

	public void setRedespacho(String redespacho) {
		if(redespacho != null)
		this.redespacho = redespacho;
	}

	public BigDecimal getInssRetido() {
		return this.inssRetido;
	}

	public void setInssRetido(BigDecimal inssRetido) {
		this.inssRetido = inssRetido;
	}

	public BigDecimal getFunruralRetido() {
		return this.funruralRetido;
	}

	public void setFunruralRetido(BigDecimal funruralRetido) {
		this.funruralRetido = funruralRetido;
	}

	public String getChaveNFe() {
		return this.chaveNFe;
	}

	public void setChaveNFe(String chaveNFe) {
		if(chaveNFe != null)
		this.chaveNFe = chaveNFe;
	}

	public String getIssRetidoSN() {
		return this.issRetidoSN;
	}

	public void setIssRetidoSN(String issRetidoSN) {
		if(issRetidoSN != null)
		this.issRetidoSN = issRetidoSN;
	}

	public String getIssDevidoPrestacao() {
		return this.issDevidoPrestacao;
	}

	public void setIssDevidoPrestacao(String issDevidoPrestacao) {
		if(issDevidoPrestacao != null)
		this.issDevidoPrestacao = issDevidoPrestacao;
	}

	public String getUfPrestacao() {
		return this.ufPrestacao;
	}

	public void setUfPrestacao(String ufPrestacao) {
		if(ufPrestacao != null)
		this.ufPrestacao = ufPrestacao;
	}

	public int getMunicipioPrestacao() {
		return this.municipioPrestacao;
	}

	public void setMunicipioPrestacao(int municipioPrestacao) {
		this.municipioPrestacao = municipioPrestacao;
	}

	public String getUfOrigem() {
		return this.ufOrigem;
	}

	public void setUfOrigem(String ufOrigem) {
		if(ufOrigem != null)
		this.ufOrigem = ufOrigem;
	}

	public int getMunicipioIbgeOrigem() {
		return this.municipioIbgeOrigem;
	}

	public void setMunicipioIbgeOrigem(int municipioIbgeOrigem) {
		this.municipioIbgeOrigem = municipioIbgeOrigem;
	}

	public String getIcmsSTRetidoAntecip() {
		return this.icmsSTRetidoAntecip;
	}

	/**
	 * Writes the same field as setIcmsSTRetdoAntecip below, so the later of the two calls wins.
	 */
	public void setIcmsSTRetidoAntecip(String icmsSTRetidoAntecip) {
		if(icmsSTRetidoAntecip != null)
		this.icmsSTRetidoAntecip = icmsSTRetidoAntecip;
	}

	public String getInscricaoEstadualDestinat() {
		return this.inscricaoEstadualDestinat;
	}

	public void setInscricaoEstadualDestinat(String inscricaoEstadualDestinat) {
		if(inscricaoEstadualDestinat != null)
		this.inscricaoEstadualDestinat = inscricaoEstadualDestinat;
	}
	
	/**
	 * Reads the same field as getIcmsSTRetidoAntecip.
	 */
	public String getIcmsSTRetdoAntecip() {
		return this.icmsSTRetidoAntecip;
	}

	public void setIcmsSTRetdoAntecip(String icmsSTRetdoAntecip) {
		if(icmsSTRetdoAntecip != null)
		this.icmsSTRetidoAntecip = icmsSTRetdoAntecip;
	}

	public int getTipoAssTelecom() {
		return this.tipoAssTelecom;
	}

	public void setTipoAssTelecom(int tipoAssTelecom) {
		this.tipoAssTelecom = tipoAssTelecom;
	}

	public int getTipoUtilizTelecom() {
		return this.tipoUtilizTelecom;
	}

	public void setTipoUtilizTelecom(int tipoUtilizTelecom) {
		this.tipoUtilizTelecom = tipoUtilizTelecom;
	}

	public String getNumeroTerminalTelecom() {
		return this.numeroTerminalTelecom;
	}

	public void setNumeroTerminalTelecom(String numeroTerminalTelecom) {
		if(numeroTerminalTelecom != null)
		this.numeroTerminalTelecom = numeroTerminalTelecom;
	}

	public int getNumeroFaturaTelecom() {
		return this.numeroFaturaTelecom;
	}

	public void setNumeroFaturaTelecom(int numeroFaturaTelecom) {
		this.numeroFaturaTelecom = numeroFaturaTelecom;
	}

	public String getConsignatario() {
		return this.consignatario;
	}

	public void setConsignatario(String consignatario) {
		if(consignatario != null)
		this.consignatario = consignatario;
	}

	public String getChaveCteReferencia() {
		return this.chaveCteReferencia;
	}

	public void setChaveCteReferencia(String chaveCteReferencia) {
		if(chaveCteReferencia != null)
		this.chaveCteReferencia = chaveCteReferencia;
	}

	public static String getBrancos() {
		return brancos;
	}

	public static String getUsoDaEBS() {
		return usoDaEBS;
	}

	/**
	 * Concatenates the fields in a fixed order; moving or resizing any one of them shifts every
	 * field after it in the line.
	 */
	@Override
	public String toString() {
		// Amounts are scaled by 100 and cut by longValue, which drops the fraction: 1234.567
		// becomes 123456.700 and prints as 123456. Only desconto applies abs, so -10.50 prints as
		// 1050. meioTransporte is appended with no width or fill, so a value outside 0 to 9
		// changes the line length. With nf null an empty string goes to the one-character ICMS-ST
		// slot; otherwise it gets S or N.
		return String.valueOf(tipoRegistro)
		+ UtilString.formataString(String.valueOf(this.valorMercadorias.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') 				
		+ UtilString.formataString(String.valueOf(this.desconto.multiply(new BigDecimal("100")).abs().longValue()), 'R', 12, '0')
		+ UtilString.formataString(String.valueOf(this.frete.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+ UtilString.formataString(String.valueOf(this.despesas.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+ UtilString.formataString(String.valueOf(this.seguro.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+ UtilString.formataString(String.valueOf(this.pesoBruto.multiply(new BigDecimal("100")).longValue()), 'R', 8, '0')	
		+ UtilString.formataString(String.valueOf(this.pesoLiquido.multiply(new BigDecimal("100")).longValue()), 'R', 8, '0')
		+ UtilString.formataString(this.cnpjcpfTransportador, 'L', 18, ' ')
		+ this.meioTransporte
		+ UtilString.formataString(this.placa, 'L', 15, ' ')
		+ UtilString.formataString(String.valueOf(this.volumes), 'R', 6, '0')
		+ UtilString.formataString(this.especie, 'L', 10, ' ')
		+ UtilString.formataString(String.valueOf(this.numeroRe), 'R', 12, '0')
		+ UtilString.formataString(String.valueOf(this.numeroDespacho), 'R', 11, '0')
		+ UtilString.formataString(String.valueOf(this.paisDestino), 'R', 6, '0')
		+ UtilString.formataString(String.valueOf(this.moeda), 'R', 6, '0')
		+ UtilString.formataString(String.valueOf(this.dataDespacho), 'R', 8, '0')
		+ UtilString.formataString(String.valueOf(this.valorDespacho.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+ UtilString.formataString(this.cnpjcpfRemetente, 'L', 18, ' ')
		+ UtilString.formataString(this.ufDestino, 'L', 2, ' ')
		+ UtilString.formataString(this.identExterior, 'L', 18, ' ')
		+ UtilString.formataString(this.redespacho, 'L', 1, ' ')
		+ UtilString.formataString(String.valueOf(this.inssRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+ UtilString.formataString(String.valueOf(this.funruralRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')
		+ UtilString.formataString(this.chaveNFe, 'L', 44, ' ')
		+ UtilString.formataString(this.issRetidoSN, 'L', 1, ' ')
		+ UtilString.formataString(this.issDevidoPrestacao, 'L', 1, ' ')
		+ UtilString.formataString(this.ufPrestacao, 'L', 2, ' ')
		+ UtilString.formataString(String.valueOf(this.municipioPrestacao), 'R', 7, '0')
		+ UtilString.formataString(this.ufOrigem, 'L', 2, ' ')
		+ UtilString.formataString(String.valueOf(this.municipioIbgeOrigem), 'R', 7, '0')
		+ UtilString.formataString((this.nf == null ? "" : (this.nf.isIcmsSTRetidoAntecip() ? "S" : "N")), 'L', 1, ' ')
		+ UtilString.formataString(this.inscricaoEstadualDestinat, 'L', 20, ' ')
		+ UtilString.formataString(String.valueOf(this.tipoAssTelecom), 'R', 1, '0')
		+ UtilString.formataString(String.valueOf(this.tipoUtilizTelecom), 'R', 1, '0')
		+ UtilString.formataString(this.numeroTerminalTelecom, 'L', 10, ' ')
		+ UtilString.formataString(String.valueOf(this.numeroFaturaTelecom), 'R', 9, '0')
		+ UtilString.formataString(this.consignatario, 'L', 18, ' ')
		+ UtilString.formataString(this.chaveCteReferencia, 'L', 44, ' ')
		+ DadosComplNFSai.getBrancos()
		+ DadosComplNFSai.getUsoDaEBS();
	}

	
}
