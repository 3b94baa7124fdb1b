/*
 * Models one incoming fiscal note as a mutable record: header fields, note-level tax totals, and
 * two sorted groupings of its items. Callers set the header, NFCFOPID and aliquotaIss, then call
 * insereAnaliticos once per RegistroProduto. Each item lands in an NFAnaliticoCfop group keyed by
 * its nature code and an NFAnaliticoAliq group keyed by ICMS rate plus nature. ICMS, ST,
 * PIS/COFINS and IPI base/value sums go to the CFOP group, while exempt/other IPI, deferred
 * amounts and ISS go to fields of this note. NFCFOPID and aliquotaIss are read as each item is
 * inserted, so they must be set before the first insertion.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaent;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;
import java.util.TreeSet;

/**
 * Instances start with every monetary total at zero and empty item groupings; the is* predicates
 * derive the note's kind from the items already inserted.
 */
public class RegistroNF {

    private int NF_ID;
    /**
     * Static and without a setter, so every record reports the same value 1 through
     * getTipoRegistro.
     */
    private static int tipoRegistro = 1;
    private int dataLcto;
    private int numeroNota=0;
    private int dataDcto;
    private String modelo="1";
    private String serie="";
    private String subSerie="";
    private int natureza;
    private int variacao=1;
    private int classificacao1=0;
    private int classificacao2=0;
    private String cnpjcpfEmitente="";
    private BigDecimal valorContabil;
    private BigDecimal basePis;
    private BigDecimal baseCofins;
    private BigDecimal baseCsll;
    private BigDecimal baseIrpj;
    private BigDecimal isentasIcms;
    private BigDecimal outrasIcms;
    private BigDecimal baseIpi;
    private BigDecimal valorIpi;
    private BigDecimal isentasIpi;
    private BigDecimal outrasIpi;
    private BigDecimal mercadoriasST;
    private BigDecimal baseST;
    private BigDecimal icmsST;
    private BigDecimal diferidas;
    private String observacoes="";
    private String especie="";
    private String vendaVista="";
    private int natOperacaoST;
    private BigDecimal basePisCofinsST;
    private BigDecimal baseIss;
    private BigDecimal aliquotaIss;
    private BigDecimal valorIss;
    private BigDecimal isentasIss;
    private BigDecimal irrfRetido;
    private BigDecimal pisRetido;
    private BigDecimal cofinsRetido;
    private BigDecimal csllRetido;
    private int dataPagamento;
    private int operacaoContabil;
    /**
     * Static run of blanks shared by all instances and exposed only through getClifor; it is
     * separate from the per-note cliforNF and cliforTransp objects.
     */
    private static String clifor = "      ";
    private String identExterior = "";
    private BigDecimal inssRetido;
    private BigDecimal funruralRetido;
    private Integer codigoServico;
    private String issRetidoSN="";
    private String issDevidoPrestacao="";
    private String ufPrestacao="";
    private int municipioPrestacao;
    private String tipoEmissao="";
    private int modalidadeFrete;
    /**
     * Static blank padding values with no setters, read through getBrancos and getUsoDaEBS.
     */
    private static String brancos = "     ";
    private static String usoDaEBS = "     ";

    /**
     * Both sets depend on the element types' ordering, since insereAnaliticos finds an existing
     * group through add and ceiling, not through equals.
     */
    private TreeSet <NFAnaliticoAliq> nfAnaliticosAliq = new TreeSet <NFAnaliticoAliq> ();
    private TreeSet <NFAnaliticoCfop> nfAnaliticosCfop = new TreeSet <NFAnaliticoCfop> ();

    private BigDecimal desconto;
    private BigDecimal outrasDespesas;

    private String situacaoDocumento="";

    /**
     * Three-level grid of totals, 2 by 4 by 3, that the constructor fills with zeros; it is only
     * stored and exposed here, with no arithmetic on it inside this class.
     */
    private BigDecimal[][][] ABCD = null;

    private long processoID;

    /**
     * Three slots that start at zero; the setter replaces the array reference instead of copying
     * values into it.
     */
    private int[] natureza_array = new int[3];
    private int condPag;
    private BigDecimal prazo = new BigDecimal("0");

    /**
     * Read by insereAnaliticosAux on every insertion: the value 169 switches to a single
     * other-ICMS rule, and the shown code compares it with 203 only inside insereAnaliticosAux1.
     */
    private int NFCFOPID;
    private BigDecimal aliqPIS_fromNFs;
    private BigDecimal PIS_fromNFs;
    private BigDecimal aliqCOFINS_fromNFs;
    private BigDecimal COFINS_fromNFs;

    private int numeroNota2 = 0;
    private String obs2="";
    private int centroCusto;
    
    private BigDecimal basePisCofinsIcmsST;
    
    private DadosComplNFEnt dadosComplementares;
    
    private Clifor cliforNF;
    private Clifor cliforTransp;
    
    public int getNF_ID() {
        return NF_ID;
    }

    public int getModalidadeFrete() {
        return modalidadeFrete;
    }
    
    public void setModalidadeFrete(int modalidadeFrete) {
        this.modalidadeFrete = modalidadeFrete;
    }
    
    public void setNF_ID(int nF_ID) {
        NF_ID = nF_ID;
    }

    /**
     * Sets every monetary field to zero so the soma* methods and insereAnaliticos can call add
     * without null checks. A setter that later stores null in one of these fields makes the next
     * add on it throw NullPointerException.
     */
    public RegistroNF() {
        valorContabil = new BigDecimal("0");
        basePis = new BigDecimal("0");
        baseCofins = new BigDecimal("0");
        baseCsll = new BigDecimal("0");
        baseIrpj = new BigDecimal("0");
        isentasIcms = new BigDecimal("0");
        outrasIcms = new BigDecimal("0");
        baseIpi = new BigDecimal("0");
        valorIpi = new BigDecimal("0");
        isentasIpi = new BigDecimal("0");
        outrasIpi = new BigDecimal("0");
        mercadoriasST = new BigDecimal("0");
        baseST = new BigDecimal("0");
        icmsST = new BigDecimal("0");
        diferidas = new BigDecimal("0");
        basePisCofinsST = new BigDecimal("0");
        baseIss = new BigDecimal("0");
        aliquotaIss = new BigDecimal("0");
        valorIss = new BigDecimal("0");
        isentasIss = new BigDecimal("0");
        irrfRetido = new BigDecimal("0");
        pisRetido = new BigDecimal("0");
        cofinsRetido = new BigDecimal("0");
        csllRetido = new BigDecimal("0");
        inssRetido = new BigDecimal("0");
        funruralRetido = new BigDecimal("0");
        nfAnaliticosAliq = new TreeSet <NFAnaliticoAliq> ();
        nfAnaliticosCfop = new TreeSet <NFAnaliticoCfop> ();
        desconto = new BigDecimal("0");
        outrasDespesas = new BigDecimal("0");
        
        processoID = 0;
        
        natureza_array = new int[3];
        condPag = 0;
        prazo = new BigDecimal("0");
        modalidadeFrete = 0;
        
        // Every leaf of the 2×4×3 grid gets its own zero BigDecimal, so a caller may read any cell
        // or add to it without meeting null.
        ABCD = new BigDecimal[2][4][3];

        for(int i=0;i<ABCD.length;i++){
            ABCD[i] = new BigDecimal[4][3];
            for(int j=0;j<ABCD[i].length;j++){
                ABCD[i][j] = new BigDecimal[3];
                for(int k=0;k<ABCD[i][j].length;k++){
                    ABCD[i][j][k] = new BigDecimal("0");
                }
            }
        }
        aliqPIS_fromNFs  = new BigDecimal("0");
        PIS_fromNFs  = new BigDecimal("0");
        aliqCOFINS_fromNFs  = new BigDecimal("0");
        COFINS_fromNFs  = new BigDecimal("0");

        numeroNota2 = 0;
        obs2 = "";
        centroCusto = 0;
        
        basePisCofinsIcmsST = new BigDecimal("0");
    }

    /**
     * Static accessor for the fixed record type shared by all instances.
     */
    public static int getTipoRegistro() {
        return tipoRegistro;
    }

    public int getDataLcto() {
        return dataLcto;
    }
    public void setDataLcto(int dataLcto) {
        this.dataLcto = dataLcto;
    }

    public int getNumeroNota() {
        return numeroNota;
    }
    public void setNumeroNota(int numeroNota) {
        this.numeroNota = numeroNota;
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

    public String getCnpjcpfEmitente() {
        return cnpjcpfEmitente;
    }
    /**
     * A null argument is ignored, keeping the previous value (the empty string by default).
     * Otherwise the digits returned by Util.somenteNumero choose the mask: 11 or fewer characters
     * use the CPF pattern ###.###.###-##, so 12345678901 becomes 123.456.789-01, and longer
     * strings use the CNPJ pattern ##.###.###/####-##.
     */
    public void setCnpjcpfEmitente(String cnpjcpfEmitente) {
        if (cnpjcpfEmitente!=null) {
            if (Util.somenteNumero(cnpjcpfEmitente).length()<=11) this.cnpjcpfEmitente = UtilString.formatLiteral( Util.somenteNumero(cnpjcpfEmitente), "###.###.###-##");
            else this.cnpjcpfEmitente = UtilString.formatLiteral( Util.somenteNumero(cnpjcpfEmitente), "##.###.###/####-##");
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
    public void setIsentasIcms (BigDecimal isentasIcms) {
        this.isentasIcms  = isentasIcms ;
    }

    public BigDecimal getOutrasIcms() {
        return outrasIcms;
    }
    public void setOutrasIcms (BigDecimal outrasIcms) {
        this.outrasIcms  = outrasIcms ;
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

    public int getDataPagamento() {
        return dataPagamento;
    }
    public void setDataPagamento(int dataPagamento) {
       this.dataPagamento = dataPagamento;
    }

    public int getOperacaoContabil() {
        return operacaoContabil;
    }
    public void setOperacaoContabil(int operacaoContabil) {
        this.operacaoContabil = operacaoContabil;
    }

    public static String getClifor() {
        return clifor;
    }

    public String getIdentExterior() {
        return identExterior;
    }
    /**
     * Null is ignored, so the field never becomes null and keeps its previous value, the empty
     * string by default.
     */
    public void setIdentExterior(String identExterior) {
        if (identExterior!=null) this.identExterior = identExterior;
    }
    
    public BigDecimal getInssRetido() {
        return inssRetido;
    }
    public void setInssRetido(BigDecimal inssRetido) {
        this.inssRetido = inssRetido;
    }

    public BigDecimal getFunruralRetido() {
        return funruralRetido;
    }
    public void setFunruralRetido(BigDecimal funruralRetido) {
        this.funruralRetido = funruralRetido;
    }

    /**
     * Does not return the stored codigoServico. It scans the items and gives 1 when at least one
     * is a service, otherwise null, so a note with no inserted items yields null.
     */
    public Integer getCodigoServico() {
        if (this.isNotaTemServicos())
            return 1;
        else
            return null;
    }
    public void setCodigoServico(Integer codigoServico) {
        this.codigoServico = codigoServico;
    }
    
    public String getIssRetidoSN() {
        return issRetidoSN;
    }
    public void setIssRetidoSN(String issRetidoSN) {
        this.issRetidoSN = issRetidoSN;
    }

    public String getIssDevidoPrestacao() {
        return issDevidoPrestacao;
    }
    public void setIssDevidoPrestacao(String issDevidoPrestacao) {
       this.issDevidoPrestacao = issDevidoPrestacao;
    }

    public String getUfPrestacao() {
        return ufPrestacao;
    }
    public void setUfPrestacao(String ufPrestacao) {
        this.ufPrestacao = ufPrestacao;
    }

    public int getMunicipioPrestacao() {
        return municipioPrestacao;
    }
    public void setMunicipioPrestacao(int municipioPrestacao) {
        this.municipioPrestacao = municipioPrestacao;
    }

    public String getTipoEmissao() {
        return tipoEmissao;
    }
    public void setTipoEmissao(String tipoEmissao) {
        this.tipoEmissao = tipoEmissao;
    }

    public static String getBrancos() {
        return brancos;
    }

    public static String getUsoDaEBS() {
        return usoDaEBS;
    }

    /**
     * Returns the live set that insereAnaliticos fills. Changing it from outside changes what the
     * predicates and later insertions see.
     */
    public TreeSet<NFAnaliticoAliq> getNfAnaliticosAliq() {
        return nfAnaliticosAliq;
    }

    public void setNfAnaliticosAliq(TreeSet<NFAnaliticoAliq> nfAnaliticosAliq) {
        this.nfAnaliticosAliq = nfAnaliticosAliq;
    }
    
    public TreeSet<NFAnaliticoCfop> getNfAnaliticosCfop() {
        return nfAnaliticosCfop;
    }

    /**
     * Replacing the set drops all groups built so far. Passing null makes the predicates and
     * insereAnaliticos throw NullPointerException when they iterate or add.
     */
    public void setNfAnaliticosCfop(TreeSet<NFAnaliticoCfop> nfAnaliticosCfop) {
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

    public String getSituacaoDocumento() {
        return situacaoDocumento;
    }
    public void setSituacaoDocumento(String situacaoDocumento) {
        this.situacaoDocumento = situacaoDocumento;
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
    /**
     * Returns the live grid, not a copy, so callers accumulate into the instance's cells directly.
     */
    public BigDecimal[][][] getABCD() {
        return ABCD;
    }
    public void setABCD(BigDecimal[][][] aBCD) {
        ABCD = aBCD;
    }
    public int getNFCFOPID() {
        return NFCFOPID;
    }
    public void setNFCFOPID(int nFCFOPID) {
        NFCFOPID = nFCFOPID;
    }
    public BigDecimal getAliqPIS_fromNFs() {
        return aliqPIS_fromNFs;
    }
    public void setAliqPIS_fromNFs(BigDecimal aliqPIS_fromNFs) {
        this.aliqPIS_fromNFs = aliqPIS_fromNFs;
    }
    public BigDecimal getPIS_fromNFs() {
        return PIS_fromNFs;
    }
    public void setPIS_fromNFs(BigDecimal pIS_fromNFs) {
        PIS_fromNFs = pIS_fromNFs;
    }
    public BigDecimal getAliqCOFINS_fromNFs() {
        return aliqCOFINS_fromNFs;
    }
    public void setAliqCOFINS_fromNFs(BigDecimal aliqCOFINS_fromNFs) {
        this.aliqCOFINS_fromNFs = aliqCOFINS_fromNFs;
    }
    public BigDecimal getCOFINS_fromNFs() {
        return COFINS_fromNFs;
    }
    public void setCOFINS_fromNFs(BigDecimal cOFINS_fromNFs) {
        COFINS_fromNFs = cOFINS_fromNFs;
    }
    public int getNumeroNota2() {
        return numeroNota2;
    }
    public void setNumeroNota2(int numeroNota2) {
        this.numeroNota2 = numeroNota2;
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
    
    public DadosComplNFEnt getDadosComplementares() {
        return dadosComplementares;
    }
    public void setDadosComplementares(DadosComplNFEnt dadosComplementares) {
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
     * The four soma* methods add into note-level totals, not into a CFOP group;
     * insereAnaliticosAux uses somaOutrasIPI, somaIsentasIPI and somaDiferidas for that reason. A
     * null argument throws from BigDecimal.add.
     */
    public void somaOutrasIPI(BigDecimal x){
        this.outrasIpi = this.outrasIpi.add(x);
    }

    public void somaIsentasIPI(BigDecimal x){
        this.isentasIpi = this.isentasIpi.add(x);
    }

    public void somaBaseIPI(BigDecimal x){
        this.baseIpi = this.baseIpi.add(x);
    }

    public void somaDiferidas(BigDecimal x){
        this.diferidas = this.diferidas.add(x);
    }

    /**
     * Returns true at the first item, in any CFOP group, whose nature code passes Util.isCFOPST
     * and whose ST base or ST ICMS is strictly positive. Zero or negative ST amounts do not count,
     * and a note with no items gives false.
     */
    public boolean isIcmsSTRetidoAntecip() {
        for(NFAnaliticoCfop x : this.nfAnaliticosCfop) {
            for(RegistroProduto p : x.getProdutos()) {
                if(Util.isCFOPST(p.getNaturezaItem())
                        && (p.getBaseIcmsST().compareTo(new BigDecimal(0)) > 0 || p.getValorIcmsST().compareTo(new BigDecimal(0)) > 0)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * True as soon as any grouped item is not a service. With no items inserted it is false, like
     * isNotaTemServicos.
     */
    public boolean isNotaTemProdutos() {
        for(NFAnaliticoCfop x : this.nfAnaliticosCfop) {
            for(RegistroProduto p : x.getProdutos()) {
                if(!p.isServico()) {
                    return true;
                }
            }

        }
        return false;
    }

    public boolean isNotaTemServicos() {
        for(NFAnaliticoCfop x : this.nfAnaliticosCfop) {
            for(RegistroProduto p : x.getProdutos()) {
                if(p.isServico()) {
                    return true;
                }
            }

        }
        return false;
    }
    
    /**
     * Both helpers return false for a note with no items, so this method and isNotaComposta are
     * then false too.
     */
    public boolean isNotaSomenteServico() {
        if (isNotaTemServicos() && !isNotaTemProdutos()) return true;
        return false;
    }

    public boolean isNotaComposta() {
        if (isNotaTemProdutos() && isNotaTemServicos()) return true;
        return false;
    }
    
    /**
     * Adds one item to both groupings and updates the note's ISS totals. Items with the same
     * nature code share one NFAnaliticoCfop, and items with the same rate and nature share one
     * NFAnaliticoAliq. ICMS base and value therefore accumulate per rate and nature, while the
     * other sums accumulate per nature.
     */
    public void insereAnaliticos(RegistroProduto produto) {
        NFAnaliticoCfop nfAnaliticoCfop = new NFAnaliticoCfop(produto.getNaturezaItem());
        
        // TreeSet.add returns false when an element that compares equal is already present.
        // ceiling then returns that existing element, so the item joins the existing group and the
        // freshly built one is discarded.
        if(!this.nfAnaliticosCfop.add(nfAnaliticoCfop)) {
            nfAnaliticoCfop = this.nfAnaliticosCfop.ceiling(nfAnaliticoCfop);
        }
        
        nfAnaliticoCfop.getProdutos().add(produto);
        
        // For a service item, the item value goes into the ISS base, and that value at the note's
        // ISS rate (a percentage) into the ISS value.
        if(produto.isServico()) {
            // With item value 200 and aliquotaIss 5, valorIss grows by 200 × 5 / 100 = 10 and
            // baseIss by 200. Dividing by 100 always gives an exact decimal, so divide needs no
            // rounding mode. aliquotaIss has to be set before the item is inserted, because the
            // rate is not re-applied later.
            this.valorIss = this.valorIss.add(produto.getValor().multiply(this.aliquotaIss).divide(new BigDecimal(100)));
            this.baseIss = this.baseIss.add(produto.getValor());
        }

        // soma o valor contabil do item
        nfAnaliticoCfop.somaValorContabil(produto.getValorContabilItem());

        // Runs the classification rules before the rate grouping. An exception raised inside them
        // is caught there, so the rate group below is still updated for this item.
        insereAnaliticosAux(produto, nfAnaliticoCfop);

        // Grouping here uses the ICMS percentage together with the nature code, so two items with
        // the same rate but different natures land in separate NFAnaliticoAliq entries.
        NFAnaliticoAliq nfAnaliticoAliq = new NFAnaliticoAliq(produto.getAliquotaIcmsPercent(), produto.getNaturezaItem());

        if(!this.nfAnaliticosAliq.add(nfAnaliticoAliq)) {
            nfAnaliticoAliq = this.nfAnaliticosAliq.ceiling(nfAnaliticoAliq);
        }

        nfAnaliticoAliq.somaBase(produto.getBaseIcms());
        nfAnaliticoAliq.somaValor(produto.getValorIcms());

        // The CFOP group also keeps a reference to the rate group, so later sums into that
        // NFAnaliticoAliq are visible from both collections.
        nfAnaliticoCfop.getAliquotas().add(nfAnaliticoAliq);
    }
    
    /**
     * Distributes one item's values among the CFOP group's ICMS, ST, IPI and PIS/COFINS totals and
     * the note-level IPI and deferred totals. The ICMS tax situation must be three characters
     * long; substring(1) drops the first character and the last two select the rule. With NFCFOPID
     * 169 every rule except the one at the else-if is skipped.
     */
    private void insereAnaliticosAux(RegistroProduto produto, NFAnaliticoCfop nfAnaliticoCfop) {
        try
        {
            // soma outras icms de acordo com s.t do produto
            if((produto.getSituacaoTributaria().length() == 3) && (this.NFCFOPID != 169)) {
                // Situations ending 50, 60 or 90 put the whole item accounting value into other
                // ICMS.
                if((produto.getSituacaoTributaria().substring(1).equals("50")) ||
                        (produto.getSituacaoTributaria().substring(1).equals("60")) ||
                        (produto.getSituacaoTributaria().substring(1).equals("90"))) {
                    nfAnaliticoCfop.somaOutrasIcms(produto.getValorContabilItem());
                }
                else {
                    // Situations ending 10 or 51 put into other ICMS only the part outside the
                    // ICMS base. For example, value 1000 and base 600 with "010" add 1000 and then
                    // −600, a net 400.
                    if((produto.getSituacaoTributaria().substring(1).equals("10")) || (produto.getSituacaoTributaria().substring(1).equals("51"))) {
                        nfAnaliticoCfop.somaOutrasIcms(produto.getValorContabilItem());
                        nfAnaliticoCfop.somaOutrasIcms(produto.getBaseIcms().negate());
                    }
                }
            }
            else if(this.NFCFOPID == 169) {
                nfAnaliticoCfop.somaOutrasIcms(produto.getValorContabilItem());
            }
            
            if((produto.getSituacaoTributaria().length() == 3) && (this.NFCFOPID != 169) && (produto.getSituacaoTributaria().substring(1).equals("00"))) {
                // A situation ending 00 normally adds nothing to other ICMS. When the item's ICMS
                // percentage differs from its support percentage, the value minus the base goes
                // there, as for 10 and 51, and compareTo ignores scale, so 18 and 18.00 count as
                // equal.
                if(produto.getAliquotaIcmsPercent().compareTo(produto.getAliquotaIcmsPercentApoio()) != 0) {
                    nfAnaliticoCfop.somaOutrasIcms(produto.getValorContabilItem()); 
                    nfAnaliticoCfop.somaOutrasIcms(produto.getBaseIcms().negate());
                }
            }
            
            if((produto.getSituacaoTributaria().length() == 3) && (this.NFCFOPID != 169)) {
                // Situation 51 also adds the full item value to the note-level deferred total, on
                // top of the other-ICMS share added above.
                if(produto.getSituacaoTributaria().substring(1).equals("51")) {
                    somaDiferidas(produto.getValorContabilItem());
                }
            }

            // soma isentas icms de acordo com s.t do produto
            if((produto.getSituacaoTributaria().length() == 3) && (this.NFCFOPID != 169)) {
                // Exempt ICMS takes the full value for 40 and 41, and the value minus the ICMS
                // base for 30, 20 and 70. The checks on length and NFCFOPID repeat so that a
                // two-character or longer situation skips every ICMS rule, while the ST, IPI and
                // PIS steps still run.
                if(produto.getSituacaoTributaria().substring(1).equals("40") || (produto.getSituacaoTributaria().substring(1).equals("41")))
                    nfAnaliticoCfop.somaIsentasIcms(produto.getValorContabilItem());
                else if((produto.getSituacaoTributaria().substring(1).equals("30")) || (produto.getSituacaoTributaria().substring(1).equals("20")) || (produto.getSituacaoTributaria().substring(1).equals("70"))) {
                    nfAnaliticoCfop.somaIsentasIcms(produto.getValorContabilItem());
                    nfAnaliticoCfop.somaIsentasIcms(produto.getBaseIcms().negate());
                }
            }

            // soma mercadorias, base e icms ST de acordo com codigo da natureza do produto
            if((Util.isCFOPST(produto.getNaturezaItem())) && (this.NFCFOPID != 169)) {
                nfAnaliticoCfop.somaMercadoriasST(produto.getValorContabilItem());
                nfAnaliticoCfop.somaBaseST(produto.getBaseIcmsST());
                nfAnaliticoCfop.somaIcmsST(produto.getValorIcmsST());
            }
            
            // soma base e valor do ipi do produto
            if(this.NFCFOPID != 169) {
                nfAnaliticoCfop.somaBaseIPI(produto.getBaseIpi());
                nfAnaliticoCfop.somaValorIpi(produto.getValorIpi());
            }
            
            // soma isentas e outras ipi de acordo com s.t do ipi do produto
            if((produto.getSituacaoTributariaIpi().length() == 2) && (this.NFCFOPID != 169)) {
                if((produto.getSituacaoTributariaIpi().equals("02")) ||
                        (produto.getSituacaoTributariaIpi().equals("03")) ||
                        (produto.getSituacaoTributariaIpi().equals("04"))) {
                    somaIsentasIPI(produto.getValorContabilItem());
                }
                else if((produto.getSituacaoTributariaIpi().equals("01")) ||
                        (produto.getSituacaoTributariaIpi().equals("05")) ||
                        (produto.getSituacaoTributariaIpi().equals("49"))) {
                    somaOutrasIPI(produto.getValorContabilItem());
                    somaOutrasIPI(produto.getBaseIpi().negate());
                }
            }
    
            // PIS situations 50 to 67 inclusive add both the PIS and COFINS bases; the COFINS
            // situation is not consulted.
            if((produto.getSituacaoTributariaPis() >= 50) && (produto.getSituacaoTributariaPis() <= 67) && (this.NFCFOPID != 169)) {
                nfAnaliticoCfop.somaBasePis(produto.getBasePis());
                nfAnaliticoCfop.somaBaseCofins(produto.getBaseCofins());
            }                
        }
        catch(Exception e)
        {
            // Any exception, for example a null tax-situation string, only produces this console
            // output. Sums applied earlier in the same call stay in place, the remaining steps for
            // this item are skipped, and insereAnaliticos goes on normally.
            System.out.println("(insereAnaliticosAux)" + ", NFsItem_ID " + produto.getITEM_ID() + " exception:");
            System.out.println(e.toString());
        }
    }
    
    /**
     * Builds other ICMS and IPI from the item's value parts rather than its accounting value.
     * Unlike insereAnaliticosAux, it assumes a non-null tax situation of at least one character
     * and has no exception handling, so such input throws to the caller.
     */
    private void insereAnaliticosAux1(RegistroProduto produto, NFAnaliticoCfop nfAnaliticoCfop) {
        // soma somatoria em outras icms verificando s.t do produto
        if((produto.getSituacaoTributaria().substring(1).equals("20")) || (produto.getSituacaoTributaria().substring(1).equals("70")))
            nfAnaliticoCfop.somaOutrasIcms(produto.getValor().subtract(produto.getBaseIcms()));
        else
            nfAnaliticoCfop.somaOutrasIcms(produto.getValor());

        nfAnaliticoCfop.somaOutrasIcms(produto.getFrete());
        nfAnaliticoCfop.somaOutrasIcms(produto.getSeguro());
        // Only a negative acresDesc is added, which lowers the total; a positive amount is left
        // out.
        if(produto.getAcresDesc().compareTo(new BigDecimal(0)) < 0)
            nfAnaliticoCfop.somaOutrasIcms(produto.getAcresDesc());
        nfAnaliticoCfop.somaOutrasIcms(produto.getOutrasDespesas());
        nfAnaliticoCfop.somaOutrasIcms(produto.getValorIcmsST());

        // subtrai base de outras icms de acordo com a natureza do produto
        if(!(produto.getSituacaoTributaria().substring(1).equals("20")) && !(produto.getSituacaoTributaria().substring(1).equals("70")) &&
                (!(produto.getSituacaoTributaria().substring(1).equals("40")) && !(produto.getSituacaoTributaria().substring(1).equals("41")) &&
                !(produto.getSituacaoTributaria().substring(1).equals("10")) && !(produto.getSituacaoTributaria().substring(1).equals("60")) &&
                !(Util.isCFOPST(produto.getSituacaoTributaria())) && !(String.valueOf(produto.getNaturezaItem()).substring(1).equals("923")) ||
                (Util.isCFOPST(produto.getSituacaoTributaria())) && NFCFOPID == 203)) {
            nfAnaliticoCfop.subtraiOutrasIcms(produto.getBaseIcms());
        }

        if((produto.getSituacaoTributaria().substring(1).equals("40")) || (produto.getSituacaoTributaria().substring(1).equals("41"))) {
            nfAnaliticoCfop.subtraiOutrasIcms(produto.getValor());
        }

        // The floor at zero acts on the group's running total, which may include earlier items,
        // not on this item's share alone. It is skipped for 20 and 70.
        if((!(produto.getSituacaoTributaria().substring(1).equals("20")) && !(produto.getSituacaoTributaria().substring(1).equals("70"))) &&
                (nfAnaliticoCfop.getOutrasIcms().compareTo(new BigDecimal("0")) < 0)) {
            nfAnaliticoCfop.setOutrasIcms(new BigDecimal("0"));
        }

        // With aliquotaIpin positive, a positive IPI percentage adds the IPI base to the group. A
        // zero percentage sends the item's value parts to note-level other IPI and its IPI value
        // to the group's other ICMS, while a negative percentage adds nothing.
        if(produto.getAliquotaIpin().compareTo(new BigDecimal("0")) > 0) {
            if(produto.getAliquotaIpiPercent().compareTo(new BigDecimal("0")) > 0) {
                nfAnaliticoCfop.somaBaseIPI(produto.getBaseIpi());
            }
            else if(produto.getAliquotaIpiPercent().compareTo(new BigDecimal("0")) == 0) {
                somaOutrasIPI(produto.getValor());
                somaOutrasIPI(produto.getOutrasDespesas());
                somaOutrasIPI(produto.getFrete());
                somaOutrasIPI(produto.getSeguro());
                somaOutrasIPI(produto.getValorIpi());
                somaOutrasIPI(produto.getValorIcmsST());

                nfAnaliticoCfop.somaOutrasIcms(produto.getValorIpi());
            }
        }
        else {
            // When aliquotaIpin is zero or negative, the same value parts go to note-level other
            // IPI, but nothing is added to other ICMS.
            somaOutrasIPI(produto.getValor());
            somaOutrasIPI(produto.getOutrasDespesas());
            somaOutrasIPI(produto.getFrete());
            somaOutrasIPI(produto.getSeguro());
            somaOutrasIPI(produto.getValorIpi());
            somaOutrasIPI(produto.getValorIcmsST());
        }
    }
}
