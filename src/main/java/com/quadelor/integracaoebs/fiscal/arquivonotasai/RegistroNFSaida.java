/*
 * Holds one outgoing invoice record: header fields, record-level tax totals and two sorted sets of
 * analytic groups, one keyed by CFOP and one by ICMS rate with CFOP. Callers set the header
 * values, then call insereAnaliticos once per item. Each call files the item under its CFOP group,
 * adds ISS and accounting value, and routes the item's values by CST into outras/isentas ICMS, ST,
 * IPI and PIS/COFINS sums. It then adds the item's ICMS to a rate group. The is* query methods
 * scan the items kept in the CFOP groups, so they only reflect items already inserted. aliquotaIss
 * must be set before items are inserted, because ISS is computed at insertion time.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoAliq;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Mutable holder with no validation in most setters; the totals only grow through the soma*
 * methods and insereAnaliticos, and nothing recomputes them when an item changes afterwards.
 */
public class RegistroNFSaida {

	private int NF_ID;

	private static int tipoRegistro = 1; // Independente do tipo de registro é sempre 01

	private int dataLcto;

	private int numeroInicial = 0;

	private int numeroFinal = 0;

	private int dataDcto;

	/**
	 * Static filler of three spaces shared by every instance and exposed only through getBrancos1.
	 */
	private static String brancos1 = "   ";

	private String modelo = "1";

	private String serie = "";

	private String subSerie = "";

	private int natureza;

	private int variacao = 1;

	private int classificacao1;

	private int classificacao2;

	private String cnpjcpfDestinat = "";

	/**
	 * All BigDecimal totals start at zero so the add calls in the soma* methods and
	 * insereAnaliticos work without null checks; a setter given null would make the next add
	 * throw.
	 */
	private BigDecimal valorContabil = new BigDecimal("0");

	private BigDecimal basePis = new BigDecimal("0");

	private BigDecimal baseCofins = new BigDecimal("0");

	private BigDecimal baseCsll = new BigDecimal("0");

	private BigDecimal baseIrpj = new BigDecimal("0");

	/**
	 * Static filler of eight spaces, shared by every instance and read through getBrancos2.
	 */
	private static String brancos2 = "        ";

	private BigDecimal isentasIcms = new BigDecimal("0");

	private BigDecimal outrasIcms = new BigDecimal("0");

	private BigDecimal baseIpi = new BigDecimal("0");

	private BigDecimal valorIpi = new BigDecimal("0");

	private BigDecimal isentasIpi = new BigDecimal("0");

	private BigDecimal outrasIpi = new BigDecimal("0");

	private BigDecimal mercadoriasST = new BigDecimal("0");

	private BigDecimal baseST = new BigDecimal("0");

	private BigDecimal icmsST = new BigDecimal("0");

	private BigDecimal diferidas = new BigDecimal("0");

	private BigDecimal baseIss = new BigDecimal("0");

	private BigDecimal aliquotaIss = new BigDecimal("0");

	private BigDecimal valorIss = new BigDecimal("0");

	private BigDecimal isentasIss = new BigDecimal("0");

	private BigDecimal irrfRetido = new BigDecimal("0");

	private String observacoes = "";

	private String especie = "";

	private String vendaVista = "";

	private int natOperacaoST;

	private BigDecimal basePisCofinsST = new BigDecimal("0");

	private int modalidadeFrete = 0;

	private BigDecimal pisRetido = new BigDecimal("0");

	private BigDecimal cofinsRetido = new BigDecimal("0");

	private BigDecimal csllRetido = new BigDecimal("0");

	private int dataRecebimento;

	private int operacaoContabil;

	private BigDecimal materiais = new BigDecimal("0");

	private BigDecimal subEmpreitada = new BigDecimal("0");

	private int codigoServico;

	private String identExterior = "";

	/**
	 * Static five-space filler returned by getUsoDaEBS.
	 */
	private static String usoDaEBS = "     ";

	/**
	 * Ordered by NFAnaliticoAliq's own comparison; insereAnaliticos relies on add returning false
	 * for an equal key and on ceiling then returning that existing group.
	 */
	private TreeSet<NFAnaliticoAliq> nfAnaliticosAliq = new TreeSet<NFAnaliticoAliq>();

	/**
	 * One group per CFOP, found with the same add-then-ceiling lookup; each group keeps the items
	 * filed under it, and the is* queries read those items.
	 */
	private TreeSet<NFAnaliticoCfop_saidas> nfAnaliticosCfop = new TreeSet<NFAnaliticoCfop_saidas>();

	private BigDecimal desconto = new BigDecimal("0");

	private BigDecimal outrasDespesas = new BigDecimal("0");

	private String situacaoDocumento = "";

	private BigDecimal[][][] ABCD = null;

	private long processoID;
	
	private int natureza_array[] = null;
	
	private int condPag = 0;
	
	private BigDecimal prazo = new BigDecimal("0");
	
	private int numeroInicial2 = 0;
	
	private int numeroFinal2 = 0;
	
	private String obs2 = "";
	
	private int centroCusto = 0;
	 
	private BigDecimal basePisCofinsIcmsST = new BigDecimal("0");
	
	private int NFCFOPID;
	
	private DadosComplNFSai dadosComplementares;
	
	private Clifor cliforNF;
	
	private Clifor cliforTransp;

	
	/**
	 * Fills ABCD as a 2 by 4 by 3 array of zero BigDecimals so callers of getABCD can add to any
	 * cell without null checks. The inner loops allocate rows again over the ones the first new
	 * already made; the result is still all zeros. natureza_array gets three ints that default to
	 * 0.
	 */
	public RegistroNFSaida() {
		ABCD = new BigDecimal[2][4][3];
		for (int i = 0; i < ABCD.length; i++) {
			ABCD[i] = new BigDecimal[4][3];
			for (int j = 0; j < ABCD[i].length; j++) {
				ABCD[i][j] = new BigDecimal[3];
				for (int k = 0; k < ABCD[i][j].length; k++) {
					ABCD[i][j][k] = new BigDecimal("0");
				}
			}
		}
		// isNotaConhecFrete walks all three entries, so entries never set stay 0 and are checked
		// as CFOP 0.
		natureza_array = new int[3];
	}

	public int getNF_ID() {
		return NF_ID;
	}

	public void setNF_ID(int nF_ID) {
		NF_ID = nF_ID;
	}

	public int getDataLcto() {
		return dataLcto;
	}

	public void setDataLcto(int dataLcto) {
		this.dataLcto = dataLcto;
	}

	public int getNumeroInicial() {
		return numeroInicial;
	}

	public void setNumeroInicial(int numeroInicial) {
		this.numeroInicial = numeroInicial;
	}

	public int getNumeroFinal() {
		return numeroFinal;
	}

	public void setNumeroFinal(int numeroFinal) {
		this.numeroFinal = numeroFinal;
	}

	public int getDataDcto() {
		return dataDcto;
	}

	public void setDataDcto(int dataDcto) {
		this.dataDcto = dataDcto;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getSubSerie() {
		return subSerie;
	}

	public void setSubSerie(String subSerie) {
		this.subSerie = subSerie;
	}

	public int getNatureza() {
		return natureza;
	}

	public void setNatureza(int natureza) {
		this.natureza = natureza;
	}

	public int getVariacao() {
		return variacao;
	}

	public void setVariacao(int variacao) {
		this.variacao = variacao;
	}

	public int getClassificacao1() {
		return classificacao1;
	}

	public void setClassificacao1(int classificacao1) {
		this.classificacao1 = classificacao1;
	}

	public int getClassificacao2() {
		return classificacao2;
	}

	public void setClassificacao2(int classificacao2) {
		this.classificacao2 = classificacao2;
	}

	public String getCnpjcpfDestinat() {
		return cnpjcpfDestinat;
	}

	/**
	 * Keeps only the digits, then applies a CPF mask when there are at most 11 digits and a CNPJ
	 * mask otherwise. For example, "12.345.678/0001-90" reduces to 14 digits and takes the CNPJ
	 * mask. A null argument leaves the previous value untouched.
	 */
	public void setCnpjcpfDestinat(String cnpjcpfDestinat) {
		if (cnpjcpfDestinat != null) {
			if (Util.somenteNumero(cnpjcpfDestinat).length() <= 11) { // É CPF

				cnpjcpfDestinat = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfDestinat), "###.###.###-##");

			} else { // É CNPJ

				cnpjcpfDestinat = UtilString.formatLiteral(Util.somenteNumero(cnpjcpfDestinat), "##.###.###/####-##");

			}
			this.cnpjcpfDestinat = cnpjcpfDestinat;
		}
	}

	public BigDecimal getValorContabil() {
		return valorContabil;
	}

	public void setValorContabil(BigDecimal valorContabil) {
		this.valorContabil = valorContabil;
	}

	public BigDecimal getBasePis() {
		return basePis;
	}

	public void setBasePis(BigDecimal basePis) {
		this.basePis = basePis;
	}

	public BigDecimal getBaseCofins() {
		return baseCofins;
	}

	public void setBaseCofins(BigDecimal baseCofins) {
		this.baseCofins = baseCofins;
	}

	public BigDecimal getBaseCsll() {
		return baseCsll;
	}

	public void setBaseCsll(BigDecimal baseCsll) {
		this.baseCsll = baseCsll;
	}

	public BigDecimal getBaseIrpj() {
		return baseIrpj;
	}

	public void setBaseIrpj(BigDecimal baseIrpj) {
		this.baseIrpj = baseIrpj;
	}

	public BigDecimal getIsentasIcms() {
		return isentasIcms;
	}

	public void setIsentasIcms(BigDecimal isentasIcms) {
		this.isentasIcms = isentasIcms;
	}

	public BigDecimal getOutrasIcms() {
		return outrasIcms;
	}

	public void setOutrasIcms(BigDecimal outrasIcms) {
		this.outrasIcms = outrasIcms;
	}

	public BigDecimal getBaseIpi() {
		return baseIpi;
	}

	public void setBaseIpi(BigDecimal baseIpi) {
		this.baseIpi = baseIpi;
	}

	public BigDecimal getValorIpi() {
		return valorIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	public BigDecimal getIsentasIpi() {
		return isentasIpi;
	}

	public void setIsentasIpi(BigDecimal isentasIpi) {
		this.isentasIpi = isentasIpi;
	}

	public BigDecimal getOutrasIpi() {
		return outrasIpi;
	}

	public void setOutrasIpi(BigDecimal outrasIpi) {
		this.outrasIpi = outrasIpi;
	}

	public BigDecimal getMercadoriasST() {
		return mercadoriasST;
	}

	public void setMercadoriasST(BigDecimal mercadoriasST) {
		this.mercadoriasST = mercadoriasST;
	}

	public BigDecimal getBaseST() {
		return baseST;
	}

	public void setBaseST(BigDecimal baseST) {
		this.baseST = baseST;
	}

	public BigDecimal getIcmsST() {
		return icmsST;
	}

	public void setIcmsST(BigDecimal icmsST) {
		this.icmsST = icmsST;
	}

	public BigDecimal getDiferidas() {
		return diferidas;
	}

	public void setDiferidas(BigDecimal diferidas) {
		this.diferidas = diferidas;
	}

	public BigDecimal getBaseIss() {
		return baseIss;
	}

	public void setBaseIss(BigDecimal baseIss) {
		this.baseIss = baseIss;
	}

	public BigDecimal getAliquotaIss() {
		return aliquotaIss;
	}

	public void setAliquotaIss(BigDecimal aliquotaIss) {
		this.aliquotaIss = aliquotaIss;
	}

	public BigDecimal getValorIss() {
		return valorIss;
	}

	public void setValorIss(BigDecimal valorIss) {
		this.valorIss = valorIss;
	}

	public BigDecimal getIsentasIss() {
		return isentasIss;
	}

	public void setIsentasIss(BigDecimal isentasIss) {
		this.isentasIss = isentasIss;
	}

	public BigDecimal getIrrfRetido() {
		return irrfRetido;
	}

	public void setIrrfRetido(BigDecimal irrfRetido) {
		this.irrfRetido = irrfRetido;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public String getEspecie() {
		return especie;
	}

	public void setEspecie(String especie) {
		this.especie = especie;
	}

	public String getVendaVista() {
		return vendaVista;
	}

	public void setVendaVista(String vendaVista) {
		this.vendaVista = vendaVista;
	}

	public int getNatOperacaoST() {
		return natOperacaoST;
	}

	public void setNatOperacaoST(int natOperacaoST) {
		this.natOperacaoST = natOperacaoST;
	}

	public BigDecimal getBasePisCofinsST() {
		return basePisCofinsST;
	}

	public void setBasePisCofinsST(BigDecimal basePisCofinsST) {
		this.basePisCofinsST = basePisCofinsST;
	}

	public int getModalidadeFrete() {
		return modalidadeFrete;
	}

	public void setModalidadeFrete(int modalidadeFrete) {
		this.modalidadeFrete = modalidadeFrete;
	}

	public BigDecimal getPisRetido() {
		return pisRetido;
	}

	public void setPisRetido(BigDecimal pisRetido) {
		this.pisRetido = pisRetido;
	}

	public BigDecimal getCofinsRetido() {
		return cofinsRetido;
	}

	public void setCofinsRetido(BigDecimal cofinsRetido) {
		this.cofinsRetido = cofinsRetido;
	}

	public BigDecimal getCsllRetido() {
		return csllRetido;
	}

	public void setCsllRetido(BigDecimal csllRetido) {
		this.csllRetido = csllRetido;
	}

	public int getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(int dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public int getOperacaoContabil() {
		return operacaoContabil;
	}

	public void setOperacaoContabil(int operacaoContabil) {
		this.operacaoContabil = operacaoContabil;
	}

	public BigDecimal getMateriais() {
		return materiais;
	}

	public void setMateriais(BigDecimal materiais) {
		this.materiais = materiais;
	}

	public BigDecimal getSubEmpreitada() {
		return subEmpreitada;
	}

	public void setSubEmpreitada(BigDecimal subEmpreitada) {
		this.subEmpreitada = subEmpreitada;
	}

	public int getCodigoServico() {
		return codigoServico;
	}

	public void setCodigoServico(int codigoServico) {
		this.codigoServico = codigoServico;
	}

	public String getIdentExterior() {
		return identExterior;
	}

	public void setIdentExterior(String identExterior) {
		this.identExterior = identExterior;
	}

	public TreeSet<NFAnaliticoAliq> getNfAnaliticosAliq() {
		return nfAnaliticosAliq;
	}

	/**
	 * Replaces the set by reference, so later insereAnaliticos calls add to the caller's set and
	 * any groups already accumulated here are dropped.
	 */
	public void setNfAnaliticosAliq(TreeSet<NFAnaliticoAliq> nfAnaliticosAliq) {
		this.nfAnaliticosAliq = nfAnaliticosAliq;
	}

	public TreeSet<NFAnaliticoCfop_saidas> getNfAnaliticosCfop() {
		return nfAnaliticosCfop;
	}

	/**
	 * Same by-reference replacement as the rate set; the is* queries and insereAnaliticos then
	 * work on the given set.
	 */
	public void setNfAnaliticosCfop(TreeSet<NFAnaliticoCfop_saidas> nfAnaliticosCfop) {
		this.nfAnaliticosCfop = nfAnaliticosCfop;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public BigDecimal getOutrasDespesas() {
		return outrasDespesas;
	}

	public void setOutrasDespesas(BigDecimal outrasDespesas) {
		this.outrasDespesas = outrasDespesas;
	}

	/**
	 * Static, so every record reports the same type code.
	 */
	public static int getTipoRegistro() {
		return tipoRegistro;
	}

	public static String getBrancos1() {
		return brancos1;
	}

	public static String getBrancos2() {
		return brancos2;
	}

	public static String getUsoDaEBS() {
		return usoDaEBS;
	}

	public String getSituacaoDocumento() {
		return situacaoDocumento;
	}

	public void setSituacaoDocumento(String situacaoDocumento) {
		this.situacaoDocumento = situacaoDocumento;
	}

	/**
	 * Returns the live array; changes made by the caller change this record.
	 */
	public BigDecimal[][][] getABCD() {
		return ABCD;
	}

	public void setABCD(BigDecimal[][][] aBCD) {
		ABCD = aBCD;
	}

	public long getProcessoID() {
		return processoID;
	}

	public void setProcessoID(long processoID) {
		this.processoID = processoID;
	}

	public int[] getNatureza_array() {
		return natureza_array;
	}

	public void setNatureza_array(int[] natureza_array) {
		this.natureza_array = natureza_array;
	}

	public int getCondPag() {
		return condPag;
	}

	public void setCondPag(int condPag) {
		this.condPag = condPag;
	}

	public BigDecimal getPrazo() {
		return prazo;
	}

	public void setPrazo(BigDecimal prazo) {
		this.prazo = prazo;
	}

	public int getNumeroInicial2() {
		return numeroInicial2;
	}

	public void setNumeroInicial2(int numeroInicial2) {
		this.numeroInicial2 = numeroInicial2;
	}

	public int getNumeroFinal2() {
		return numeroFinal2;
	}

	public void setNumeroFinal2(int numeroFinal2) {
		this.numeroFinal2 = numeroFinal2;
	}

	public String getObs2() {
		return obs2;
	}

	public void setObs2(String obs2) {
		this.obs2 = obs2;
	}

	public int getCentroCusto() {
		return centroCusto;
	}

	public void setCentroCusto(int centroCusto) {
		this.centroCusto = centroCusto;
	}

	public BigDecimal getBasePisCofinsIcmsST() {
		return basePisCofinsIcmsST;
	}

	public void setBasePisCofinsIcmsST(BigDecimal basePisCofinsIcmsST) {
		this.basePisCofinsIcmsST = basePisCofinsIcmsST;
	}
	
	public int getNFCFOPID() {
		return NFCFOPID;
	}

	public void setNFCFOPID(int nFCFOPID) {
		NFCFOPID = nFCFOPID;
	}

	public DadosComplNFSai getDadosComplementares() {
		return dadosComplementares;
	}

	public void setDadosComplementares(DadosComplNFSai dadosComplementares) {
		this.dadosComplementares = dadosComplementares;
	}

	public Clifor getCliforNF() {
		return cliforNF;
	}

	public void setCliforNF(Clifor cliforNF) {
		this.cliforNF = cliforNF;
	}

	public Clifor getCliforTransp() {
		return cliforTransp;
	}

	public void setCliforTransp(Clifor cliforTransp) {
		this.cliforTransp = cliforTransp;
	}

	/**
	 * Adds to the record-level IPI total, not to a CFOP group; a negative argument subtracts,
	 * which insereAnaliticosAux uses to take out the IPI base.
	 */
	public void somaOutrasIPI(BigDecimal x){
		outrasIpi = outrasIpi.add(x);
	}
	
	/**
	 * Record-level accumulator that insereAnaliticosAux feeds for CST x51 items.
	 */
	public void somaDiferidas(BigDecimal x){
		diferidas = diferidas.add(x);
	}
	
	/**
	 * Record-level counterpart of somaOutrasIPI for items whose IPI CST is 2, 3 or 4.
	 */
	public void somaIsentasIPI(BigDecimal x){
		isentasIpi = isentasIpi.add(x);
	}
	
	
	//Verifica se a nota tem algum item que nao eh servico
	public boolean isNotaTemProdutos(){
		// Returns at the first item that is not a service; with no groups or no items the result
		// is false.
		for (NFAnaliticoCfop_saidas x : nfAnaliticosCfop) 
			for (RegistroProdutoSaida p : x.getProdutos()) 
				if (p.isServico() == false)   //Não é servico
					return true;				
		return false;
	}	
	
	
	//Verifica se a nota tem algum item de servico
	public boolean isNotaTemServicos(){
		// Returns at the first service item; with no groups or no items the result is false.
		for (NFAnaliticoCfop_saidas x : nfAnaliticosCfop) 
			for (RegistroProdutoSaida p : x.getProdutos())
				if (p.isServico())   //Tem servico
					return true;
		return false;
	}		
	
	
	//Verifica se a nota possui produtos e servicos
	public boolean isNotaComposta(){
		// Scans the items twice, once per helper; a note with no items is never composite because
		// both helpers return false.
		if (isNotaTemProdutos() && isNotaTemServicos()) return true;
		return false;
	}
	
	
	
	//Determina se a nota é conhecimento de frete, pelo CFOP ou pelo modelo
	public boolean isNotaConhecFrete(){
		// Any CFOP in natureza_array that Util.isCFOPConhecFrete accepts decides the answer before
		// the model is consulted.
		for (int i : natureza_array) 
			if (Util.isCFOPConhecFrete(i))
				return true;
		// Fallback on the model; a modelo that does not parse as an integer (for example a null,
		// or text with letters) is caught and the method returns false.
		try {
			return Util.isModeloNotaCTRC(Integer.parseInt(modelo));
		} catch (Exception e) {		}
		return false;
	}
	
	
	
	//Verifica se pelo menos 1 item da nota possui ICMS ST Recolhido Antecipadamente
	public boolean isIcmsSTRetidoAntecip(){
		// An item counts only if its CFOP passes Util.isCFOPST and either its ICMS ST base or its
		// ICMS ST value is strictly positive; zero or negative amounts in both do not count.
		for (NFAnaliticoCfop_saidas x : nfAnaliticosCfop) 
			for (RegistroProdutoSaida p : x.getProdutos())
				if (	Util.isCFOPST(p.getNaturezaItem())   		            //Eh ST
						&&  (p.getBaseIcmsST().compareTo(new BigDecimal(0)) > 0 ||  p.getValorIcmsST().compareTo(new BigDecimal(0)) > 0)
					)
					return true;
		return false;
	}
	
	
	
	/**
	 * Files one item into the analytic totals, in a fixed order: the CFOP group and the item list
	 * first, then ISS and accounting value, then the CST routing, then the rate group. Inserting
	 * the same item twice counts it twice, because nothing checks for repeats.
	 */
	public void insereAnaliticos(RegistroProdutoSaida produto) {
		// insercao dos CFOps
		NFAnaliticoCfop_saidas nfAnaliticoCfop = new NFAnaliticoCfop_saidas(produto.getNaturezaItem());
		// add returns false when a group with an equal CFOP already exists; ceiling of an equal
		// key returns that existing group. So two items with CFOP 5102 end up in one group, and
		// the new object built here is discarded.
		if (!nfAnaliticosCfop.add(nfAnaliticoCfop)) {
			nfAnaliticoCfop = nfAnaliticosCfop.ceiling(nfAnaliticoCfop);
		}
		nfAnaliticoCfop.getProdutos().add(produto);
		
		
		// ISS is valor times the record's aliquotaIss divided by 100. For example, valor 200 at
		// rate 5 adds 10 to valorIss and 200 to baseIss. Dividing by 100 always terminates, so the
		// unscaled divide cannot throw. Changing aliquotaIss later does not touch items already
		// inserted.
		if (produto.isServico()) {
				valorIss = valorIss.add(produto.getValor().multiply(aliquotaIss).divide(new BigDecimal(100)));
				baseIss = baseIss.add(produto.getValor());
		}
		
		// The group's accounting value uses getValorContabilItem. The ISS totals above use
		// getValor instead, the value at the note's ISS rate.
		nfAnaliticoCfop.somaValorContabil(produto.getValorContabilItem());   
		
		// Runs after the group's accounting value has been added; if it fails partway, the item
		// stays in the group and the rate grouping below still runs.
		insereAnaliticosAux(produto, nfAnaliticoCfop);
		
		
		// insercao dos ALIQUOTAs
		NFAnaliticoAliq nfAnaliticoAliq = new NFAnaliticoAliq(produto.getAliquotaIcmsPercent(), produto.getNaturezaItem());
		// Rate groups are keyed by ICMS percent together with CFOP; the same add-then-ceiling
		// lookup reuses an existing group, whose base and value then accumulate.
		if (!nfAnaliticosAliq.add(nfAnaliticoAliq)) {
			nfAnaliticoAliq = nfAnaliticosAliq.ceiling(nfAnaliticoAliq);
		}
		nfAnaliticoAliq.somaBase(produto.getBaseIcms());
		nfAnaliticoAliq.somaValor(produto.getValorIcms());
		// The rate group is added to the CFOP group's aliquotas on every insertion, even when it
		// was found rather than created.
		nfAnaliticoCfop.getAliquotas().add(nfAnaliticoAliq);
	
	}

	
	
	//Auxiliar de insereAnaliticos
	private void insereAnaliticosAux(RegistroProdutoSaida produto, NFAnaliticoCfop_saidas nfAnaliticoCfop) {
		try{
			// Verifica tributacao
			if (produto.getSituacaoTributaria().length() == 3) {
				// CST x50, x60 and x90 put the whole accounting value into outras ICMS. CST x10
				// and x51 put only the part above the ICMS base there: value 100 with base 60 adds
				// 40.
				if (produto.getSituacaoTributaria().substring(1).equals("50") || produto.getSituacaoTributaria().substring(1).equals("60") || produto.getSituacaoTributaria().substring(1).equals("90")) {
					nfAnaliticoCfop.somaOutrasIcms(produto.getValorContabilItem());
				} else if (produto.getSituacaoTributaria().substring(1).equals("10") || produto.getSituacaoTributaria().substring(1).equals("51")) {
					// fica para outras icms a diferenca
					nfAnaliticoCfop.somaOutrasIcms(produto.getValorContabilItem());
					nfAnaliticoCfop.somaOutrasIcms(produto.getBaseIcms().negate());
				}
			}
			
			//CST 00 com aliquota diferente da aliquota de apoio: a diferenca fica para outras icms
			if (produto.getSituacaoTributaria().length() == 3 && produto.getSituacaoTributaria().substring(1).equals("00")) {
				// A CST x00 item whose rate differs from its reference (apoio) rate moves value
				// minus base into outras ICMS; when the two rates are equal, nothing is added.
				if (produto.getAliquotaIcmsPercent().compareTo(produto.getAliquotaIcmsPercentApoio()) != 0){
						nfAnaliticoCfop.somaOutrasIcms(produto.getValorContabilItem());
						nfAnaliticoCfop.somaOutrasIcms(produto.getBaseIcms().negate());
				}
			}
			
			// An x51 item is also counted here at its full accounting value, in addition to the
			// value-minus-base amount it already added to outras ICMS above.
			if (produto.getSituacaoTributaria().length() == 3 && produto.getSituacaoTributaria().substring(1).equals("51")) {
					somaDiferidas(produto.getValorContabilItem());
			}
			
			// Verifica tributacao de produtos isentos ou nao tributados
			if (produto.getSituacaoTributaria().length() == 3) {
				// CST x40 and x41 are wholly isentas. CST x30, x20 and x70 add value minus base:
				// value 100 with base 70 adds 30.
				if (produto.getSituacaoTributaria().substring(1).equals("40") || produto.getSituacaoTributaria().substring(1).equals("41")) {
					nfAnaliticoCfop.somaIsentasIcms(produto.getValorContabilItem());
				} else if (produto.getSituacaoTributaria().substring(1).equals("30") || produto.getSituacaoTributaria().substring(1).equals("20") || produto.getSituacaoTributaria().substring(1).equals("70")) {
					nfAnaliticoCfop.somaIsentasIcms(produto.getValorContabilItem());
					nfAnaliticoCfop.somaIsentasIcms(produto.getBaseIcms().negate()); 
				}
			}
		
			// Depends only on the CFOP, not on the ICMS CST, so an ST item can also have been
			// counted in outras or isentas above.
			if(Util.isCFOPST(produto.getNaturezaItem())){
				nfAnaliticoCfop.somaMercadoriasST(produto.getValorContabilItem()); 
				nfAnaliticoCfop.somaBaseST(produto.getBaseIcmsST());
				nfAnaliticoCfop.somaIcmsST(produto.getValorIcmsST());
			}
			
			//se o cst do ipi for 2, 3 ou 4 soma em isentas; se for 1, 5 ou 49 soma em outras
			if(produto.getSituacaoTributariaIpi() == 2 || produto.getSituacaoTributariaIpi() == 3 || produto.getSituacaoTributariaIpi() == 4){
				somaIsentasIPI(produto.getValorContabilItem());
			} 
			else if(produto.getSituacaoTributariaIpi() == 1 || produto.getSituacaoTributariaIpi() == 5 || produto.getSituacaoTributariaIpi() == 49){
				// Outras IPI receives value minus IPI base, for example 100 - 80 = 20.
				somaOutrasIPI(produto.getValorContabilItem());
				somaOutrasIPI(produto.getBaseIpi().negate());
			}
		
			
			// The range 50 to 67 is inclusive, and the PIS CST alone decides whether both the PIS
			// and the COFINS bases are added.
			if (produto.getSituacaoTributariaPis() >= 50 && produto.getSituacaoTributariaPis() <= 67 ){
				nfAnaliticoCfop.somaBasePis(produto.getBasePis());
				nfAnaliticoCfop.somaBaseCofins(produto.getBaseCofins());
			}
			
		}catch(Exception e){
			System.out.println("(insereAnaliticosAux), NFsItem_ID "+produto.getITEM_ID()+" exception:");
			System.out.println(e.toString());
		}
		
		
	}
	
	
	//Auxiliar de insereAnaliticos
	private void insereAnaliticosAux1(RegistroProdutoSaida produto, NFAnaliticoCfop_saidas nfAnaliticoCfop) {
		
		if (produto.getSituacaoTributaria().substring(1).equals("40") || produto.getSituacaoTributaria().substring(1).equals("41")) {
			nfAnaliticoCfop.somaIsentasIcms(produto.getValor());

		} 
		
		if (produto.getAliquotaIpin().compareTo(new BigDecimal(0)) > 0) {  
			
			//BASE DE IPI
			nfAnaliticoCfop.somaBaseIPI(produto.getAcresDesc());
			nfAnaliticoCfop.somaBaseIPI(produto.getBaseIpi());
			nfAnaliticoCfop.somaBaseIPI(produto.getFrete());
			nfAnaliticoCfop.somaBaseIPI(produto.getOutrasDespesas());
			nfAnaliticoCfop.somaBaseIPI(produto.getSeguro());
			
		}

		nfAnaliticoCfop.somaOutrasIcms(produto.getAcresDesc());
		nfAnaliticoCfop.somaOutrasIcms(produto.getFrete());
		nfAnaliticoCfop.somaOutrasIcms(produto.getSeguro());
		nfAnaliticoCfop.somaOutrasIcms(produto.getOutrasDespesas());
		nfAnaliticoCfop.somaOutrasIcms(produto.getValorIcmsST());

		// retira a base de icms das outras icms, exceto para os CSTs e CFOPs abaixo
		if (!produto.getSituacaoTributaria().substring(1).equals("20") 
				&& !produto.getSituacaoTributaria().substring(1).equals("70")  
				&& !produto.getSituacaoTributaria().substring(1).equals("40")
				&& !produto.getSituacaoTributaria().substring(1).equals("41")
				&& !produto.getSituacaoTributaria().substring(1).equals("60")
				&& !produto.getSituacaoTributaria().substring(1).equals("10")
				&& !Util.isCFOPST(produto.getSituacaoTributaria())
				&& !String.valueOf(produto.getNaturezaItem()).substring(1).equals("923")	
				&& !String.valueOf(produto.getNaturezaItem()).substring(1).equals("929")
				) { 
			nfAnaliticoCfop.subtraiOutrasIcms(produto.getBaseIcms());
		}

		if (produto.getSituacaoTributaria().substring(1).equals("40") 
				|| produto.getSituacaoTributaria().substring(1).equals("41")
				) {
			nfAnaliticoCfop.subtraiOutrasIcms(produto.getValor());
		}

		// outras icms nao fica negativa, exceto para CST 20 e 70
		if (!produto.getSituacaoTributaria().substring(1).equals("20")
				&& !produto.getSituacaoTributaria().substring(1).equals("70")
				) { 

			if (nfAnaliticoCfop.getOutrasIcms().compareTo(new BigDecimal("0")) < 0) {
				nfAnaliticoCfop.setOutrasIcms(new BigDecimal("0"));
			}
		}

		nfAnaliticoCfop.somaValorIpi(produto.getValorIpi());

		nfAnaliticoCfop.somaBasePis(produto.getBasePis());
		nfAnaliticoCfop.somaBaseCofins(produto.getBaseCofins());

	}

	
}
