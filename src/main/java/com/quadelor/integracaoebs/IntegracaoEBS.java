/*
 * Exports one branch's fiscal data from a SQL Server database into fixed-width text files. The
 * outputs are entry and exit notes, products, customers and suppliers, fiscal coupon reductions
 * with their item files, and stock inventory. Each geraArquivoDigital method empties its file and
 * runs one or two queries, filtered by filialID, an optional date range and SQL fragments from the
 * caller. It maps every row by column position into record objects and appends their text, each
 * line ending in a six-digit running record number, flushing the buffer every thousand records.
 * The note exporters also fill the shared cliforMapGlobal and, through geraArquivoDigitalItemTXT,
 * itemListGlobal; these two are written only when salvaArquivoDigitalCliforTXT and
 * salvaArquivoDigitalItemTXT run afterwards. Callers set filialID, pathSaveTo and options first,
 * run the exporters, call the save methods and posProcessamento, and may then show the reports
 * that several exporters feed into relatorioApuracao.
 */
package com.quadelor.integracaoebs;

import com.quadelor.Conexao;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.RegistroHeader;
import com.quadelor.integracaoebs.fiscal.Relatorio;
import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.fiscal.arquivocupom.RegistroCupomFiscal;
import com.quadelor.integracaoebs.fiscal.arquivocupom.RegistroECF;
import com.quadelor.integracaoebs.fiscal.arquivoestoque.Inventario;
import com.quadelor.integracaoebs.fiscal.arquivoitem.Item;
import com.quadelor.integracaoebs.fiscal.arquivoitemecf.RegistroItemECF;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroECFA;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroItemECFA;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfd.RegistroItemECFD;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfm.RegistroItemECFM;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.DadosComplNFEnt;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoAliqSimples;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoCfop;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroNF;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroProduto;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroTrailer;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.DadosComplNFSai;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.NFAnaliticoAliqSimples_saidas;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.NFAnaliticoCfop_saidas;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroNFSaida;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroProdutoSaida;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroTrailerSaida;
import com.quadelor.integracaoebs.model.bd.Local;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.integracaoebs.util.Util;
import com.quadelor.jbusiness.gui.panels.EditPeriodo;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One instance carries the connection, output directory, branch and options for a run. Its maps,
 * lists and report accumulate across exporter calls. The CNPJ cache, the branch mapping and the
 * CFOP descriptions are static, so every instance in the JVM shares them.
 */
public class IntegracaoEBS {

    /**
     * Output file names, resolved inside pathSaveTo. Each exporter first writes its file with
     * empty text and then appends to it in blocks through the four-argument salvaTexto2Arquivo
     * call with true as the last argument.
     */
    private static final String filenameNFEnt                   = "NOTAENT.TXT";
    private static final String filenameNFSai                   = "NOTASAI.TXT";
    private static final String filenameItem                    = "ITEM.TXT";
    private static final String filenameClifor                  = "CLIFOR.TXT";
    private static final String filenameCupom                   = "CUPOM.TXT";
    private static final String filenameItemECF                 = "ITEMECF.TXT";
    private static final String filenameItemECFD                = "ITEMECFD.TXT";
    private static final String filenameItemECFA                = "ITEMECFA.TXT";
    private static final String filenameItemECFM                = "ITEMECFM.TXT";
    private static final String filenameEstoque                 = "ESTOQUE.TXT";

    /**
     * Title and version are printed by both factory methods before an instance is built.
     */
    public static String getTitulo() { return "IntegracaoEBS"; }
    public static String getVersion() { return "1.1.33"; }

    /**
     * Every query in this class goes through this connection. The no-argument constructor leaves
     * it null, and main assigns it directly before any export runs.
     */
    private SysConexao sysConexao;

    /**
     * Directory handed to every salvaTexto2Arquivo call and to each LogErros. It starts empty, so
     * callers normally set it before exporting.
     */
    private String pathSaveTo = "";
    public String getPathSaveTo() { return pathSaveTo; }
    public void setPathSaveTo(String pathSaveTo) { this.pathSaveTo = pathSaveTo; }

    /**
     * Kept only through its getter and setter. geraArquivoDigitalInventario takes its scaling
     * factor as a parameter and does not read this field.
     */
    private BigDecimal inventarioFator;
    /**
     * Collects every LogErros an exporter creates while logging is on. flushLogs writes them all
     * and empties the list, so each log is flushed once.
     */
    private ArrayList<LogErros> logErros_array = null;
    /**
     * The branch ID is concatenated into every query and keys the static CNPJ cache. It must be
     * set before any export, and changing it between calls switches branch for the next export
     * only.
     */
    private Integer filialID;
    // CNPJ cache per filial
    private static TreeMap<Integer, String> filialCNPJs = new TreeMap<>();

    /**
     * When false, each note's party record is written inline into the note file just before the
     * note. In both cases the party also goes into cliforMapGlobal, and its Clifor carries this
     * flag, which decides whether salvaArquivoDigitalCliforTXT writes it.
     */
    private boolean gerarClifor = false;
    /**
     * Set to true as soon as any loaded note has a carrier document number. main uses it to write
     * CLIFOR.TXT even when gerarClifor is off, because carriers are always built with the write
     * flag on.
     */
    private boolean cliforExtrasExists = false;
    /**
     * Created on first use and keyed by the digits of the CNPJ/CPF. Entry and exit runs share it,
     * so a document number seen in both keeps only the Clifor put last.
     */
    private TreeMap<Long, Clifor> cliforMapGlobal = null;
    /**
     * Created on first use by geraArquivoDigitalItemTXT and keyed by model identification.
     * Repeated calls merge into it until salvaArquivoDigitalItemTXT writes and clears it.
     */
    private TreeMap<Integer, Item> itemListGlobal = null;
    /**
     * Null means the static header option on RegistroHeader is left as it was. A value is pushed
     * into that static setting when a note file starts, and then stays in force for later headers
     * of any instance.
     */
    private Integer opcaoBases;
    /**
     * Applied only by the entry-note exporter, through the static RegistroHeader setter. The exit
     * header never touches this option.
     */
    private Integer opcaoRetencao;
    /**
     * Third parameter of the inventory query. Null lets the SQL ISNULL fall back to the constant
     * written in the query.
     */
    private Integer inventarioEstoqueID;

    /**
     * Static map from the source branch ID to the branch number used in coupon maps. It is filled
     * through mapearFilial or, in main, by direct put, and an unmapped branch reads as null.
     */
    private static TreeMap<Integer, Integer> filialID_filialEBS = new TreeMap<>();
    /**
     * Read at the start of every exporter. Turning it on after an export has begun does not add a
     * log to that export.
     */
    private boolean logErrosOnOff = false;
    /**
     * Created lazily by the first exporter that needs it, using the static Relatorio connection
     * set just before. Later exporters of this instance add their data to the same object.
     */
    private Relatorio relatorioApuracao;
    /**
     * Fallback document number for exit notes whose NFCNPJCPF is null or empty. It is used both
     * for the party record and for the recipient field of the note.
     */
    private String cpf_padrao;
    /**
     * CFOP_ID to CFOP text. It is public and static, filled once on first lookup, and shared by
     * all instances.
     */
    public static final TreeMap<Integer, String> processosTipos = new TreeMap<>(); 


    /**
     * Prints the title and version and builds an instance on the local connection. It returns null
     * when Local.getLocal() gives none, so callers must check the result before use.
     */
    public static IntegracaoEBS getIntegracaoEBS() {
        System.out.println("[" + IntegracaoEBS.getTitulo() + " v" + IntegracaoEBS.getVersion() + "]");
        if ( Local.getLocal() == null ) return null;
        return new IntegracaoEBS(Local.getLocal());
    }

    /**
     * Always returns a new instance bound to the given connection, after printing the title and
     * version. The connection is not checked here.
     */
    public static IntegracaoEBS getIntegracaoEBS(SysConexao sysConexao) {
        System.out.println("[" + IntegracaoEBS.getTitulo() + " v" + IntegracaoEBS.getVersion() + "]");
        return new IntegracaoEBS(sysConexao);
    }

    /**
     * Leaves sysConexao null; only main uses this constructor, and it sets the field directly
     * afterwards.
     */
    private IntegracaoEBS() {
        this.runtime = Runtime.getRuntime();
        logErros_array = new ArrayList<>();
    }

    /**
     * The log list is created empty, so flushLogs on a fresh instance does nothing.
     */
    private IntegracaoEBS(SysConexao sysConexao) {
        this.sysConexao = sysConexao;
        this.runtime = Runtime.getRuntime();
        logErros_array = new ArrayList<>();
    }

    /**
     * The exporters call gc() on this between their load and write phases, once the row lists are
     * no longer needed.
     */
    public Runtime runtime = null;

    /**
     * Stored until a note export starts. At that point a non-null value is copied into the static
     * header setting, which then outlives this instance.
     */
    public void setOpcaoBases(Integer opcaoBases) {
        this.opcaoBases = opcaoBases;        
    }

    /**
     * Read only by the entry-note exporter. The exit exporter ignores it when building its header.
     */
    public void setOpcaoRetencao(Integer opcaoRetencao) {
        this.opcaoRetencao = opcaoRetencao;
    }

    /**
     * Stores the factor for callers that read it back. The inventory export itself uses only its
     * own parameter.
     */
    public void setInventarioFator(BigDecimal inventarioFator) { this.inventarioFator = inventarioFator; }
    public BigDecimal getInventarioFator() { return inventarioFator; }

    /**
     * The value is handed to the inventory query as its third parameter; null there selects the
     * query's default stock.
     */
    public void setInventatioEstoqueID(Integer inventarioEstoqueID) { this.inventarioEstoqueID = inventarioEstoqueID; }

    /**
     * Must be set before the note exporters run, because each Clifor copies the flag when it is
     * created.
     */
    public void setGerarClifor(boolean gerarClifor) { this.gerarClifor = gerarClifor; }
    public boolean isGerarClifor() { return gerarClifor; }

    /**
     * True once any processed note named a carrier. Callers use it to decide whether CLIFOR.TXT is
     * needed even with gerarClifor off.
     */
    public boolean isCliforExtrasExists() { return cliforExtrasExists; }

    /**
     * Controls whether exporters create LogErros files and dump debug records. It must be on
     * before an export starts to affect that export.
     */
    public void setLogErrosOnOff(boolean onOff) { logErrosOnOff = onOff; }

    /**
     * Null disables the fallback, so exit notes without a document keep an empty party document
     * and recipient field.
     */
    public void setCPFPadrao(String cpf) { cpf_padrao = cpf; }

    public Integer getFilialID() { return filialID; }
    /**
     * Switching branch affects only exports started afterwards. The static CNPJ cache keeps one
     * entry per branch.
     */
    public void setFilialID(Integer filialID) { this.filialID = filialID; }

    /**
     * Returns the branch's company CNPJ, trimmed, looking it up once per filialID. A lookup that
     * gives null is stored as null, so get returns null again and the next call queries the
     * database again.
     */
    public String getCNPJFilial() {
        String cnpj = filialCNPJs.get(filialID);
        if ( cnpj == null ) {
            cnpj = findCNPJFilial();
            filialCNPJs.put(filialID, cnpj);
        }
        return cnpj;
    }

    /**
     * Reads EmpCGC of the company that owns filialID. It returns null on no row, on the
     * connection's error sentinel, or on any exception, which is printed.
     */
    private String findCNPJFilial() {
        String query = 
  "SET NOCOUNT ON \n" + 
  "SELECT EmpCGC \n" + 
  "  FROM Filials WITH(NOLOCK) INNER JOIN Empresas WITH(NOLOCK) ON FIEmpresaID = Empresa_ID \n" + 
  " WHERE Filial_ID = ?"; 
        try {
            // readValorUnico receives the query, its single parameter and the column index 0.
            // Conexao.ERRO is compared by identity, so only that sentinel object counts as an
            // error.
            Object valor = sysConexao.readValorUnico(query, new Object[]{filialID}, 0);
            if ( valor == null ) return null;
            if ( valor == Conexao.ERRO ) return null;
            return valor.toString().trim();
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }

    /**
     * Returns null for a branch never mapped. The coupon exporter stores that null directly as the
     * map's empresa.
     */
    public Integer getFilialID_EBS(int filialID) {
        return filialID_filialEBS.get(filialID);
    }
    /**
     * The map is static, so a mapping made through any instance applies to all. Mapping the same
     * filialID twice replaces the earlier target.
     */
    public static void mapearFilial(Integer filialID, Integer filialEBS) {
        filialID_filialEBS.put(filialID, filialEBS);
    }

    /**
     * Loads the CFOP table on first use and answers "(?)" for an ID it does not know. If the load
     * found no rows, every call queries again, because the map stays empty.
     */
    public String getDescricaoTipoProcesso(Integer cfopid) {
        if ( processosTipos.isEmpty() ) {
            populaProcessosTipos();
        }
        String s = processosTipos.get(cfopid);
        return s == null ? "(?)" : s;
    }

    /**
     * Fills the static processosTipos map from CFOPs ordered by ID. A null result or the error
     * sentinel leaves it untouched, and exceptions are printed and swallowed.
     */
    private void populaProcessosTipos() {
        String query = 
  "SET NOCOUNT ON \n" + 
  "SELECT CFOP_ID, CFOP FROM CFOPs WITH(NOLOCK) ORDER BY 1";
        try {
            // A null parameter array is passed because the query has no placeholders.
            ArrayList<Object[]> rows = sysConexao.readRegistrosToArrayListOfArray(query, null);
            if ( rows == null ) return;
            if ( rows == Conexao.ERRO ) return;
            for ( Object[] row : rows ) {
                // Column 0 is cast to Integer and column 1 trimmed. A row that breaks either step
                // throws, and the catch ends the loop, keeping only the rows put before it.
                processosTipos.put((Integer) row[0], row[1].toString().trim());
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            return;
        }
    }


    /**
     * Exports every entry note of the branch, with no date range and no filters.
     */
    public boolean geraArquivoDigitalNFEnt(Date dataInicio, Date dataFim) {
        return geraArquivoDigitalNFEnt(dataInicio, dataFim, null, null);
    }

	/**
	 * @param dataInicio inclusive
	 * @param dataFim inclusive
	 * @param filtroNota Exemplo: NFNumNota BETWEEN 5665 AND 10432
	 * @param filtroModelo Exemplo: NFsItemModeloID BETWEEN 1 AND 16
	 * @return <b>true</b> se o processo concluiu
	 */
	public boolean geraArquivoDigitalNFEnt(Date dataInicio, Date dataFim, String filtroNota, String filtroModelo) {

		// The note query and the item query are built separately but must use the same conditions
		// and the same parameter array.
		String queryNFs = "";
		String queryNFsItems = "";
		// Set only when both dates are given. The same test adds "BETWEEN ? AND ?" to both
		// queries, so the placeholders always match this array.
		Object[] sqlParameters = null;

		// Running record number appended to every line: header, party, note, complement, product
		// and trailer alike. It starts at 1 for the header.
		int nrRegistro = 1;

		if (dataInicio != null && dataFim != null) {
			sqlParameters = new Object[] { dataInicio, dataFim };
		}
		// Both filters are SQL fragments inserted into the WHERE clause as they are. Null becomes
		// empty so the length checks below can leave the clause out.
		if (filtroNota == null) {
			filtroNota = "";
		} else {
			filtroNota = filtroNota.trim();
		}
		if (filtroModelo == null) {
			filtroModelo = "";
		} else {
			filtroModelo = filtroModelo.trim();
		}


		// Empties NOTAENT.TXT before querying. If no notes are found the file stays empty, with no
		// header or trailer.
		if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFEnt, "")) {
			return false;
		}

		// Selects the branch's entry notes ('E') that have a document situation and whose
		// description does not mention coupons, ordered by entry date. SQL rewrites model '99' as
		// '02', nulls CFOP lists shorter than four characters, turns NFFormProp 0/1 into 'T'/'P',
		// falls back to the city table for IBGE codes, and for NFCFOPID 209 fetches the key of the
		// referenced note. Carrier columns come from LEFT JOINs, so notes without a carrier still
		// appear.
		queryNFs = "SET NOCOUNT ON \n" +
				"SELECT NF_ID, \n" +
				"       NFFilialID, \n" +
				"       NFCNPJCPF, \n" +
				"       NFRazSocial, \n" +
				"       NFUF, \n" +
				"       NFIERG, \n" +
				"       NFLogradouro, \n" +
				"       NFBairro, \n" +
				"       NFCidade, \n" +
				"       NFCep, \n" +
				"       NFFone, \n" +
				"       NFNumero, \n" +
				"       NFComplemento, \n" +
				"       NFCodSuframa, \n" +
				"       NFCPais, \n" +
				"       ISNULL(NFCodIBGECidade, (SELECT cidcodigoibge FROM cidades WITH(NOLOCK) WHERE cidade = nfcidade and ciduf = nfuf)) AS codibgecidade2, \n" +
				"       NFDataEntrega, \n" +
				"       NFNumNota, \n" +
				"       NFDataEmissao, \n" +
				"       NFModeloNota = CASE WHEN ISNULL(NFModeloNota,'') IN('99') THEN '02' ELSE NFModeloNota END, \n" +
				"       NFSerieNota, \n" +
				"       NFSubserieNota, \n" +
				"       NFCodCFOP = CASE WHEN NFCodCFOP IS NULL OR LEN(NFCodCFOP)<4 THEN NULL ELSE NFCodCFOP END, \n" +
				"       NFValorNota, \n" +
				"       NFIPI, \n" +
				"       NFBaseICMSSubst, \n" +
				"       NFICMSSubst, \n" +
				"       NFAliqISS, \n" +
				"       NFIRRFRetido, \n" +
				"       NFISS, \n" +
				"       NFPisRetido, \n" +
				"       NFCofinsRetido, \n" +
				"       NFCSLLRetido, \n" +
				"       NFFormProp = \n" +
				"         CASE NFFormProp \n" +
				"           WHEN 0 THEN 'T' \n" +
				"           WHEN 1 THEN 'P' \n" +
				"           ELSE ' ' \n" +
				"         END, \n" +
				"       NFValorDesc, \n" +
				"       NFFRE, \n" +
				"       NFProdutos, \n" +
				"       NFSeg, \n" +
				"       NFPesoBrutoKg, \n" +
				"       NFPesoLiquidoKg, \n" +
				"       NFTranspCNPJCPF, \n" +
				"       NFTranspPlacaVeiculo, \n" +
				"       NFFiCNPJ, \n" +
				"       NFchNFe, \n" +
				"       NFOD, \n" +
				"       NFBaseICMS, \n" +
				"       NFICMS, \n" +
				"       NFAliqICMS, \n" +
				"       NFSituacaoDocumento, \n" +
				"       NFProcessoID, \n" +
				"       NFCondPag, \n" +
				"       NFPrazo, \n" +
				"       NFCFOPID, \n" +
				"       NFEBSVariacao, \n" +
				"       NFAliqPIS, \n" +
				"       NFPIS, \n" +
				"       NFAliqCOF, \n" +
				"       NFCOF, \n" +
				// ---------------------------- INICIO DADOS DA TRANSPORTADORA -------------------------------
				"       NFTranspRazSocial, \n" +
				"       NFTranspUF, \n" +
				"       NFTranspIERG, \n" +
				"       NFTranspEndereco, \n" +
				"       ADRBairro, \n" +
				"       NFTranspCidade, \n" +
				"       Cep, \n" +
				"       TelSetor, \n" +
				"       ADRNumero, \n" +
				"       ADRComplemento, \n" +
				"       CidCodigoIBGE = ISNULL(CidCodigoIBGE, (SELECT cidcodigoibge FROM cidades WITH(NOLOCK) WHERE cidade = NFTranspCidade AND ciduf = NFTranspUF)), \n" +
				// ---------------------------- FIM DADOS DA TRANSPORTADORA -------------------------------
				"       ChaveCTeReferencia = \n" +
				"         CASE WHEN NFCFOPID IN(209) THEN \n" +
				"           (SELECT NFchNFe FROM NFsReferenciadas WITH(NOLOCK) INNER JOIN NFs NFs2 WITH(NOLOCK) ON NFsRefNFReferenciadaID = NFs2.NF_ID WHERE NFsRefNFID = NFs1.NF_ID) \n" +
				"         ELSE NULL END \n" +
				"  FROM NFs NFs1 WITH(NOLOCK) \n" +
				"       LEFT JOIN Transportadoras WITH(NOLOCK) ON NFTranspID = Transportadora_ID \n" +
				"       LEFT JOIN Fornecedors WITH(NOLOCK) ON TraFornecedorID = Fornecedor_ID \n" +
				"       LEFT JOIN Setors WITH(NOLOCK) ON ForSetorID = Setor_ID \n" +
				"       LEFT JOIN Enderecos WITH(NOLOCK) ON EnderecoID = Endereco_ID \n" +
				"       LEFT JOIN Cidades WITH(NOLOCK) ON ADRCidadeID = Cidade_ID \n" +
				"       LEFT JOIN CEPs WITH(NOLOCK) ON ADRCepID = Cep_ID \n" +
				"       LEFT JOIN TelSetors WITH(NOLOCK) ON FoneID = TelSetor_ID \n" +
				" WHERE NFtipoNF = 'E' \n" +
				"   AND NFSituacaoDocumento IS NOT NULL \n" +
				"   AND ISNULL(NFDescricao, '') NOT LIKE '%cupom%' \n" +
				"   AND NFFilialID = " + filialID + " \n" +
				(filtroNota.length() > 0 ? "  AND " + filtroNota + " \n" : "") +
				(filtroModelo.length() > 0 ? " AND EXISTS (SELECT * FROM NFSITEMS WITH(NOLOCK) WHERE NFSITEMNFID = NF_ID AND " + filtroModelo + ") \n" : "") +
				((dataInicio != null && dataFim != null) ? "   AND NFDataEntrega BETWEEN ? AND ? \n" : "") +
				" ORDER BY NFDataEntrega ASC ";
		// The same prefix is printed again before the item query.
		System.out.print("[NOTAENT.TXT] - Obtendo dados... ");
		// A null result means the query failed and the export stops with false. An empty list is a
		// valid outcome.
		ArrayList<Object[]> registrosNFs = sysConexao.readRegistrosToArrayListOfArray(queryNFs, sqlParameters);
		if (registrosNFs == null) {
			System.out.println("-> Erro na geracao de arquivo NOTAENT.TXT");
			return false;
		}
		// Prints how many notes the query returned.
		System.out.println(String.valueOf(registrosNFs.size()) + " Notas");
		if (registrosNFs.isEmpty()) {
			System.out.println("-> Nenhum registro encontrado!");
			return true;// Nao e erro
		}
		// Holds output text until it is flushed. Only the header goes in now; note records are
		// appended in the write phase after all notes and items are loaded.
		StringBuffer sb = new StringBuffer();
		// One bar per loop; reset re-sizes it for the item loop and for the write loop.
		ProgressBar pBar = new ProgressBar(registrosNFs.size());
		RegistroHeader registroHeader = null;
		RegistroNF registroNF = null;
		DadosComplNFEnt dadosComplNFEnt = null;
		Clifor clifor = null;
		// Reused for every row: it is cleared and then filled by position, so fields can be read
		// by column name.
		HashMap<String, Object> m = new HashMap<String, Object>();
		LogErros logErrosNota = null;
		// The note log is created only with logging on, and every later use checks logErrosOnOff
		// before touching it.
		if (logErrosOnOff) {
			logErrosNota = new LogErros(getPathSaveTo(), filenameNFEnt, dataInicio, dataFim, filialID);
			logErros_array.add(logErrosNota);
		}

		// Este sera o header do arquivo de NFs de entrada
		registroHeader = new RegistroHeader();
		// Today's date as ddMMyyyy text parsed to an int, so a day below 10 loses its leading zero
		// in the number. The header's toString decides how it is printed.
		registroHeader.setDataGeracao(Integer.parseInt(new SimpleDateFormat("ddMMyyyy").format(new Date())));

		// The CNPJ comes from the static per-branch cache and may be null when the branch has no
		// company row.
		registroHeader.setCnpjEmpresa(getCNPJFilial());

		// RegistroHeader.setOpcaoBases is static, so the option also applies to the exit header
		// and to later runs until it is changed.
		if(opcaoBases != null){

			RegistroHeader.setOpcaoBases(opcaoBases);

		}

		// Only the entry exporter applies the retention option.
		if(opcaoRetencao != null){

			RegistroHeader.setOpcaoRetencao(opcaoRetencao);

		}

		// The header is record 1, and every line ends with its running number as six characters
		// followed by CRLF.
		sb.append(registroHeader.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");

		// The list keeps query order for writing. The map by NF_ID lets each item row find its
		// note.
		ArrayList<RegistroNF> registroNFList_array = new ArrayList<RegistroNF>();
		// Keys are NF_IDs; the item loop and the ST-CFOP rule both look notes up here.
		HashMap<Integer,RegistroNF> registroNFList = new HashMap<Integer, RegistroNF>();

		// Kept outside the loop so the catch can print the ID of the row that failed.
		int nf_id = 0;
		// Must list the SELECT columns in exactly the same order, because values are mapped by
		// index. Adding a query column without its name at the same position shifts every later
		// field.
		String[] fieldsNF = new String[] { "NF_ID", "NFFilialID", "NFCNPJCPF", "NFRazSocial", "NFUF", "NFIERG", "NFLogradouro",
				"NFBairro", "NFCidade", "NFCep", "NFFone", "NFNumero", "NFComplemento", "NFCodSuframa", "NFCPais", "codibgecidade2", "NFDataEntrega", "NFNumNota",
				"NFDataEmissao", "NFModeloNota", "NFSerieNota", "NFSubserieNota", "NFCodCFOP", "NFValorNota", "NFIPI", "NFBaseICMSSubst", "NFICMSSubst", "NFAliqISS",
				"NFIRRFRetido", "NFISS", "NFPisRetido", "NFCofinsRetido", "NFCSLLRetido", "NFFormProp", "NFValorDesc", "NFFRE", "NFProdutos", "NFSeg", "NFPesoBrutoKg",
				"NFPesoLiquidoKg", "NFTranspCNPJCPF", "NFTranspPlacaVeiculo", "NFFiCNPJ", "NFchNFe", "NFOD", "NFBaseICMS", "NFICMS", "NFAliqICMS",
				"NFSituacaoDocumento", "NFProcessoID", "NFCondPag", "NFPrazo",
				"NFCFOPID", "NFEBSVariacao",
				"NFAliqPIS", "NFPIS", "NFAliqCOF", "NFCOF",
				// ---------------------------- INICIO DADOS DA TRANSPORTADORA ---------------------------------------
				"NFTranspRazSocial","NFTranspUF","NFTranspIERG", "NFTranspEndereco", "ADRBairro", "NFTranspCidade",  "Cep", "TelSetor", "ADRNumero",
				"ADRComplemento", "CidCodigoIBGE",
				// ---------------------------- FIM DADOS DA TRANSPORTADORA -------------------------------------------
				"ChaveCTeReferencia"
		};

		// Each note is parsed in its own try, so a bad row is printed with its NF_ID and skipped.
		// A note that fails before being added to the list and map gets no output, and its items
		// are lost later.
		for (Object[] rows : registrosNFs) {
			try {
				m.clear();
				for (int i = 0; i < fieldsNF.length; i++) {
					m.put(fieldsNF[i], rows[i]);
				}

				registroNF = new RegistroNF();
				// The flag passed here is what salvaArquivoDigitalCliforTXT checks later to decide
				// whether this party goes into CLIFOR.TXT.
				clifor = new Clifor(isGerarClifor());
				// NF_ID is parsed with no inner try; a null ID drops the row through the outer
				// catch.
				nf_id = Integer.parseInt(m.get("NF_ID").toString());
				clifor.NF_ID = nf_id;
				// An invalid document is only reported. The Clifor keeps its default document, and
				// the later put into the global map then usually fails and is reported too.
				if (m.get("NFCNPJCPF") != null) {
					try{
						clifor.setCnpjcpf(m.get("NFCNPJCPF").toString().replace("\r\n",""));
					}catch(Exception err){
						System.out.println("NF ENTRADA ID: " + nf_id + " - Registro do Emitente/Destinatário: Valor CNPJ/CPF inválido!");
						System.out.println(err.toString());
					}
				}

				 // CRLF pairs are removed from every text field because each output record must
				 // stay on one line.
				 if (m.get("NFRazSocial") != null) {
					 clifor.razao = m.get("NFRazSocial").toString().replace("\r\n","");
				}
				 // The trade name is always the legal name, since the note carries no separate
				 // trade name.
				 clifor.fantasia = clifor.razao;
				 if(m.get("NFUF") != null){
					 clifor.estado = m.get("NFUF").toString().replace("\r\n","");
				 }
				 // The state registration is taken only when the document has more than 11 digits.
				 // That excludes an 11-digit CPF and keeps it for a 14-digit CNPJ.
				 if(m.get("NFIERG") != null && m.get("NFCNPJCPF") != null && Util.somenteNumero(m.get("NFCNPJCPF").toString()).length() > 11){
						 clifor.setInscricao(m.get("NFIERG").toString().replace("\r\n",""));
				 }
				 if(m.get("NFLogradouro") != null){
					 clifor.endereco = m.get("NFLogradouro").toString().replace("\r\n","");
				 }
				 if(m.get("NFBairro") != null){
					 clifor.bairro = m.get("NFBairro").toString().replace("\r\n","");
				 }
				 if(m.get("NFCidade") != null){
					 clifor.cidade = m.get("NFCidade").toString().replace("\r\n","");
				 }
				 // Non-digits are stripped before parsing. An empty remainder makes parseInt
				 // throw, and cep keeps its default.
				 if(m.get("NFCep") != null){
					 try{
						 clifor.cep = Integer.parseInt(Util.somenteNumero(m.get("NFCep").toString().replace("\r\n","")));
					 }catch(Exception err){
						 System.out.println(err.toString());
					 }
				 }
				 // The phone keeps digits only.
				 if(m.get("NFFone") != null){
					 try{
						 clifor.fone = Util.somenteNumero(m.get("NFFone").toString().replace("\r\n",""));
					 }catch(Exception err){
						 System.out.println(err.toString());
					 }
				 }
				 // The street number also keeps only digits, so "12A" becomes "12".
				 if(m.get("NFNumero") != null){
					 try{
						 clifor.numero = Util.somenteNumero(m.get("NFNumero").toString().replace("\r\n",""));
					 }catch(Exception err){
						 System.out.println(err.toString());
					 }
				 }
				 if(m.get("NFComplemento") != null){
					 clifor.complemento = m.get("NFComplemento").toString().replace("\r\n", "");
				 }
				 if(m.get("NFCodSuframa") != null){
					 clifor.suframa = m.get("NFCodSuframa").toString().replace("\r\n", "");
				 }
				 // The country code keeps digits only; a parse failure is printed and leaves the
				 // default.
				 if(m.get("NFCPais") != null){
					 try{
						 clifor.codPais = Integer.parseInt(Util.somenteNumero(m.get("NFCPais").toString().replace("\r\n", "")));
					 }catch(Exception err){
						 System.out.println(err.toString());
					 }
				 }
				 // This is the SQL fallback column: the note's own IBGE code or the code looked up
				 // by city and state.
				 if(m.get("codibgecidade2") != null){
					 clifor.municipioIbge = m.get("codibgecidade2").toString().replace("\r\n", "");
				 }

				 // The note keeps its own party object, used when gerarClifor is off to write the
				 // party inline before the note.
				 registroNF.setCliforNF(clifor);
				 // The debug dump sees the party before it goes into the global map.
				 if (logErrosOnOff) {
					 logErrosNota.debugCliforEntrada(clifor);
				 }

				 // The global map is created by whichever note exporter runs first.
				 if(cliforMapGlobal == null){
					 cliforMapGlobal = new TreeMap<Long, Clifor>();
				 }

				 // Keyed by the document's digits, so one party appears once however many notes
				 // name it, and the last Clifor put wins. A number that gives no valid Long makes
				 // the put fail; the party is left out with a warning and the note goes on.
				 try{
				 cliforMapGlobal.put(new Long(Util.somenteNumero(clifor.cnpjcpf)), clifor);
				 }catch(Exception err){
					 System.out.println("Atenção Clifor global, NF_ID " + nf_id + ", CNPJCPF nulo ou inválido!");
					 System.out.println(err.toString());
				 }

				 // A carrier document sets cliforExtrasExists and builds a second Clifor, always
				 // flagged for CLIFOR.TXT and filled from the joined address, phone and city
				 // columns. Its parse failures are ignored silently.
				 if (m.get("NFTranspCNPJCPF") != null) {
					cliforExtrasExists = true;

					 // The carrier gets true regardless of gerarClifor, so carriers are written to
					 // CLIFOR.TXT whenever that file is generated.
					 clifor = new Clifor(true);

					 clifor.setCnpjcpf(m.get("NFTranspCNPJCPF").toString().replace("\r\n", ""));

					 if(m.get("NFTranspRazSocial") != null){
						 clifor.razao = m.get("NFTranspRazSocial").toString().replace("\r\n", "");
					 }
					 clifor.fantasia = clifor.razao;
					 if(m.get("NFTranspUF") != null){
						 clifor.estado = m.get("NFTranspUF").toString().replace("\r\n", "");
					 }
					 // The same CNPJ-length rule decides whether the carrier gets its state
					 // registration.
					 if(m.get("NFTranspIERG") != null && m.get("NFTranspCNPJCPF") != null && Util.somenteNumero(m.get("NFTranspCNPJCPF").toString()).length() > 11){
							 clifor.setInscricao(m.get("NFTranspIERG").toString().replace("\r\n", ""));
					 }
					 if(m.get("NFTranspEndereco") != null){
						 clifor.endereco = m.get("NFTranspEndereco").toString().replace("\r\n", "");
					 }
					 if(m.get("ADRBairro") != null){
						 clifor.bairro = m.get("ADRBairro").toString().replace("\r\n", "");
					 }
					 if(m.get("NFTranspCidade") != null){
						 clifor.cidade = m.get("NFTranspCidade").toString().replace("\r\n", "");
					 }
					 if(m.get("Cep") != null){
						 try{
							 clifor.cep = Integer.parseInt(Util.somenteNumero(m.get("Cep").toString().replace("\r\n", "")));
						 }catch(Exception err){

						 }
					 }
					 if(m.get("TelSetor") != null){
						 try{
							 clifor.fone = Util.somenteNumero(m.get("TelSetor").toString().replace("\r\n", ""));
						 }catch(Exception err){

						 }
					 }
					 if(m.get("ADRNumero") != null){
						 try{
							 clifor.numero = Util.somenteNumero(m.get("ADRNumero").toString().replace("\r\n", ""));
						 }catch(Exception err){

						 }
					 }
					 if(m.get("ADRComplemento") != null){
						 clifor.complemento = m.get("ADRComplemento").toString().replace("\r\n", "");
					 }
					 if(m.get("CidCodigoIBGE") != null){
						 clifor.municipioIbge = m.get("CidCodigoIBGE").toString().replace("\r\n", "");
					 }

					 try{
						 cliforMapGlobal.put(new Long(Util.somenteNumero(clifor.cnpjcpf)), clifor);
					 }catch(Exception err){
						 System.out.println("Atenção Clifor global Transportadora, NF_ID " + nf_id + ", CNPJCPF nulo ou inválido!");
						 System.out.println(err.toString());
					 }

					 registroNF.setCliforTransp(clifor);
				}

				// A processo ID that does not parse as a long is ignored and the note keeps its
				// default.
				if (m.get("NFProcessoID") != null) {
					try {
						registroNF.setProcessoID(Long.parseLong(m.get("NFProcessoID").toString()));
					} catch (Exception e) {
					}
				}

				// Set after the parties so the note carries its ID into the item lookups.
				registroNF.setNF_ID(nf_id);

				// The query only returns notes whose situation is not null, so later equals checks
				// on the situation have a value to compare.
				if (m.get("NFSituacaoDocumento") != null) {
					try {
						registroNF.setSituacaoDocumento(m.get("NFSituacaoDocumento").toString());
					} catch (Exception err) {
						System.out.println(err.toString());
					}
				}

				// Util.getSimpleDate turns the entry date into text that is parsed as the launch
				// date. Any failure stores 0.
				if (m.get("NFDataEntrega") != null) {
					try {
						registroNF.setDataLcto(Integer.parseInt(Util.getSimpleDate(m.get("NFDataEntrega"))));
					} catch (Exception err) {
						registroNF.setDataLcto(0);
					}
				}

				// A missing or unparsable number leaves numeroNota2 at its default.
				if (m.get("NFNumNota") != null) {
					try {
						// Only the digits of the note number are kept, so a number written with
						// separators still parses.
						registroNF.setNumeroNota2(Integer.parseInt(Util.somenteNumero(m.get("NFNumNota").toString().replace("\r\n", ""))));
					} catch (Exception err) {
						System.out.println(err.toString());
					}
				}

				// The emission date becomes the document date, or 0 when it cannot be parsed.
				if (m.get("NFDataEmissao") != null) {
					try {
						registroNF.setDataDcto(Integer.parseInt(Util.getSimpleDate(m.get("NFDataEmissao"))));
					} catch (Exception err) {
						registroNF.setDataDcto(0);
					}
				}
				// Maps the trimmed model code to the species text. A model outside these lists
				// keeps RegistroNF's default species.
				if (m.get("NFModeloNota") != null) {
					try {
						registroNF.setModelo(m.get("NFModeloNota").toString().replace("\r\n", "").trim());
						if (registroNF.getModelo().equals("1") || registroNF.getModelo().equals("01") || registroNF.getModelo().equals("1A") || registroNF.getModelo().equals("2") || registroNF.getModelo().equals("02") || registroNF.getModelo().equals("2D") || registroNF.getModelo().equals("6") || registroNF.getModelo().equals("06") || registroNF.getModelo().equals("21") || registroNF.getModelo().equals("22")) {
							registroNF.setEspecie("NF");
						} else if (registroNF.getModelo().equals("7") || registroNF.getModelo().equals("07")) {
							registroNF.setEspecie("NFST");
						} else if (registroNF.getModelo().equals("8") || registroNF.getModelo().equals("08")) {
							registroNF.setEspecie("CTRC");
						} else if (registroNF.getModelo().equals("33")) {
							registroNF.setEspecie("CF");
						} else if (registroNF.getModelo().equals("55")) {
							registroNF.setEspecie("NFe");
						} else if (registroNF.getModelo().equals("57")) {
							registroNF.setEspecie("CTe");
						}
					} catch (Exception err) {
						registroNF.setModelo("0");
					}
				}

				// Series and subseries keep their text, padded later to three characters each.
				if (m.get("NFSerieNota") != null) {
					registroNF.setSerie(m.get("NFSerieNota").toString().replace("\r\n", ""));
				}

				if (m.get("NFSubserieNota") != null) {
					registroNF.setSubSerie(m.get("NFSubserieNota").toString().replace("\r\n", ""));
				}

				// The CFOP column holds a comma-separated list: the first code becomes natureza
				// and every code goes into natureza_array. "1102,1403" gives natureza 1102 and
				// {1102, 1403}; if any part fails to parse, natureza is reset to 0 and the array
				// is not set.
				if (m.get("NFCodCFOP") != null) {
					try {
						String[] cfops = m.get("NFCodCFOP").toString().split(",");
						if (cfops.length > 0) {
							registroNF.setNatureza(Integer.parseInt(cfops[0]));
						}
						int[] cfop_array = new int[cfops.length];
						for (int i = 0; i < cfop_array.length; i++) {
							cfop_array[i] = Integer.parseInt(cfops[i]);
						}
						registroNF.setNatureza_array(cfop_array);
					}catch (Exception err) {
						registroNF.setNatureza(0);
					}
				}

				// The issuer document is printed in the note record, separate from the party
				// record.
				if(m.get("NFCNPJCPF") != null) {
					registroNF.setCnpjcpfEmitente(m.get("NFCNPJCPF").toString().replace("\r\n", ""));
				}

				// Monetary columns are read through their text into BigDecimal. A null column
				// keeps the note's default.
				if(m.get("NFValorNota") != null) {
					registroNF.setValorContabil(new BigDecimal(m.get("NFValorNota").toString()));
				}

				if(m.get("NFIPI") != null) {
					registroNF.setValorIpi(new BigDecimal(m.get("NFIPI").toString()));
				}

				if (m.get("NFBaseICMSSubst") != null) {
					registroNF.setBaseST(new BigDecimal(m.get("NFBaseICMSSubst").toString()));
				}

				if(m.get("NFICMSSubst") != null) {
					registroNF.setIcmsST(new BigDecimal(m.get("NFICMSSubst").toString()));
				}

				// A positive payment term gives "N"; zero or a negative term gives "S"; a null
				// term gives "X". A term that is not a number prints its error and leaves the
				// default.
				if (m.get("NFPrazo") != null) {
					try {
						if (new BigDecimal(m.get("NFPrazo").toString()).compareTo(new BigDecimal("0")) > 0) {
							registroNF.setVendaVista("N");// Nao a vista => A prazo
						} else {
							registroNF.setVendaVista("S");// A vista
						}
					} catch (Exception err) {
						System.out.println(err.toString());
					}
				} else {
					registroNF.setVendaVista("X");
				}

				if (m.get("NFAliqISS") != null) {
					registroNF.setAliquotaIss(new BigDecimal(m.get("NFAliqISS").toString()));
				}

				if (m.get("NFIRRFRetido") != null) {
					registroNF.setIrrfRetido(new BigDecimal(m.get("NFIRRFRetido").toString()));
				}

				if(m.get("NFPisRetido") != null) {
					registroNF.setPisRetido(new BigDecimal(m.get("NFPisRetido").toString()));
				}

				if(m.get("NFCofinsRetido") != null) {
					registroNF.setCofinsRetido(new BigDecimal(m.get("NFCofinsRetido").toString()));
				}

				if (m.get("NFCSLLRetido") != null) {
					registroNF.setCsllRetido(new BigDecimal(m.get("NFCSLLRetido").toString()));
				}

				if (m.get("NFFormProp") != null) {
					registroNF.setTipoEmissao(m.get("NFFormProp").toString().replace("\r\n", "")); // T ou P
				}

				if(m.get("NFValorDesc") != null) {
					registroNF.setDesconto(new BigDecimal(m.get("NFValorDesc").toString()));
				}

				if(m.get("NFOD") != null) {
					registroNF.setOutrasDespesas(new BigDecimal(m.get("NFOD").toString()));
				}

				// The stored variação is applied first, so the situation and transfer rules below
				// can override it.
				if (m.get("NFEBSVariacao") != null) {
					registroNF.setVariacao(Integer.parseInt(m.get("NFEBSVariacao").toString()));
				}

				// variacao
				if (registroNF.getSituacaoDocumento().equals("02")) {// CANCELADA
					// Situations 02, 04 and 05 force variações 99, 98 and 97 with the matching
					// observation text, whatever NFEBSVariacao held.
					registroNF.setVariacao(99);
					registroNF.setObservacoes("CANCELADA");
				} else if (registroNF.getSituacaoDocumento().equals("04")) {// DENEGADA
					// A denied note follows the same zeroed-record path as a cancelled one in the
					// write phase.
					registroNF.setVariacao(98);
					registroNF.setObservacoes("DENEGADA");
				} else if (registroNF.getSituacaoDocumento().equals("05")) {// INUTILIZADA
					// A voided note is the last special situation. Every other situation takes the
					// transfer test below.
					registroNF.setVariacao(97);
					registroNF.setObservacoes("INUTILIZADA");
				} else {
					// For other situations, any CFOP from the listed set marks a transfer and sets
					// variação 7. Otherwise the NFEBSVariacao value, or the default, stays.
					boolean transferencia = false;

					// The CFOP array filled above drives the test; the loop stops at the first
					// match.
					for (int x : registroNF.getNatureza_array()) {
						if (x == 1152 || x == 2152 || x == 1409 || x == 2409) {
							transferencia = true;
							break;
						}
					}
					// Only a match changes variação, so a note with no listed CFOP keeps the
					// stored value.
					if (transferencia) {
						registroNF.setVariacao(7);
					}
				}

				// Parsed with no inner try, so a non-numeric NFCFOPID drops the note. The ST-CFOP
				// rule for items compares this value with 203.
				if (m.get("NFCFOPID") != null) {
					registroNF.setNFCFOPID(Integer.parseInt(m.get("NFCFOPID").toString()));
				}

				if(m.get("NFAliqPIS") != null) {
					registroNF.setAliqPIS_fromNFs(new BigDecimal(m.get("NFAliqPIS").toString()));
				}

				if(m.get("NFPIS") != null) {
					registroNF.setPIS_fromNFs(new BigDecimal(m.get("NFPIS").toString()));
				}

				if(m.get("NFAliqCOF") != null) {
					registroNF.setAliqCOFINS_fromNFs(new BigDecimal(m.get("NFAliqCOF").toString()));
				}

				if(m.get("NFCOF") != null) {
					registroNF.setCOFINS_fromNFs(new BigDecimal(m.get("NFCOF").toString()));
				}

				// The note is added to both collections only after every field above parsed. A
				// failure earlier leaves it out of the file entirely.
				registroNFList_array.add(registroNF);
				// The key is the same NF_ID that item rows carry in NFsItemNFID.
				registroNFList.put(new Integer(nf_id), registroNF);


				// #Dados complementares
				dadosComplNFEnt = new DadosComplNFEnt();
				// The complement record carries goods value, freight, expenses, insurance,
				// weights, carrier, plate, access key and, for NFCFOPID 209, the referenced key.
				// Its discount is copied from the note after parsing.
				dadosComplNFEnt.setNF_ID(nf_id);

				// Goods value comes from NFProdutos; a null column keeps the complement's default.
				if(m.get("NFProdutos") != null){
					dadosComplNFEnt.setValorMercadorias(new BigDecimal(m.get("NFProdutos").toString()));
				}

				// Copies the discount already parsed, so a null NFValorDesc gives the note's
				// default here too.
				dadosComplNFEnt.setDesconto(registroNF.getDesconto());

				if(m.get("NFFRE") != null){
					dadosComplNFEnt.setFrete(new BigDecimal(m.get("NFFRE").toString()));
				}

				if(m.get("NFOD") != null){
					dadosComplNFEnt.setDespesas(new BigDecimal(m.get("NFOD").toString()));
				}

				if(m.get("NFSeg") != null){
					dadosComplNFEnt.setSeguro(new BigDecimal(m.get("NFSeg").toString()));
				}

				if(m.get("NFPesoBrutoKg") != null){
					dadosComplNFEnt.setPesoBruto(new BigDecimal(m.get("NFPesoBrutoKg").toString()));
				}

				if(m.get("NFPesoLiquidoKg") != null){
					dadosComplNFEnt.setPesoLiquido(new BigDecimal(m.get("NFPesoLiquidoKg").toString()));
				}

				// The carrier document is repeated in the complement even when its Clifor also
				// goes to CLIFOR.TXT.
				if(m.get("NFTranspCNPJCPF") != null){
					dadosComplNFEnt.setCnpjcpfTransportador(m.get("NFTranspCNPJCPF").toString().replace("\r\n",""));
				}

				if(m.get("NFTranspPlacaVeiculo") != null) {
					dadosComplNFEnt.setPlaca(m.get("NFTranspPlacaVeiculo").toString().replace("\r\n",""));
				}

				if(m.get("NFchNFe") != null) {
					dadosComplNFEnt.setChaveNFe(m.get("NFchNFe").toString().replace("\r\n",""));
				}

				// The sender's state registration follows the same 14-digit rule used for the
				// party.
				if (m.get("NFIERG") != null && m.get("NFCNPJCPF") != null && Util.somenteNumero(m.get("NFCNPJCPF").toString()).length() > 11) {
					dadosComplNFEnt.setInscricaoEstadualRemetente(m.get("NFIERG").toString().replace("\r\n",""));
				}

				// Filled only for NFCFOPID 209, because the SQL returns NULL for every other note.
				if(m.get("ChaveCTeReferencia") != null){
					 dadosComplNFEnt.setChaveCteReferencia(m.get("ChaveCTeReferencia").toString().replace("\r\n",""));
				 }

				// Import fields are always zero or empty for entry notes from this source.
				dadosComplNFEnt.setTipoImportacao(0);
				dadosComplNFEnt.setTipoDocumentoImport(0);
				dadosComplNFEnt.setNumDISiscomex(0);
				dadosComplNFEnt.setNumAtoDrawback("");
				dadosComplNFEnt.setBasePisImport(new BigDecimal(0));
				dadosComplNFEnt.setValorPisImport(new BigDecimal(0));
				dadosComplNFEnt.setDataPagamentoPisPasep(0);
				dadosComplNFEnt.setBaseCofinsImport(new BigDecimal(0));
				dadosComplNFEnt.setValorCofinsImport(new BigDecimal(0));
				dadosComplNFEnt.setDataPagamentoCofinsImport(0);

				// Linked both ways: the note writes this record right after its own line, and the
				// complement can read its note back.
				registroNF.setDadosComplementares(dadosComplNFEnt);
				// Back-reference set last, once the complement is fully populated.
				dadosComplNFEnt.setNf(registroNF);

			} catch (Exception e) {
				System.out.println(e.toString());
				System.out.println("NF_ID: " + nf_id);
			}
			pBar.Step();
		}

		// The note rows are no longer needed once parsed.
		runtime.gc();

		// The item query below uses the same note conditions, but filtroModelo applies to item
		// rows directly. The note query only required some item to match, so a listed note may
		// lose some or all of its items. NFsItemTotalAcrDesc takes the first non-null of three
		// discount columns. NFsItemServico is forced to 0 for the listed NFCFOPID values and CFOP
		// middle digits, set to 1 for service-named models, CFOPs ending in 933 or the item flag,
		// and 0 otherwise.
		queryNFsItems = "SET NOCOUNT ON \n" +
				"SELECT NFsItem_ID, \n" +
				"       NFsItemNFID, \n" +
				"       NFsItemModeloID, \n" +
				"       NFsItemQuant, \n" +
				"       NFsItemTotalUnit, \n" +
				"       NFsItemBaseICMS, \n" +
				"       NFsItemAliqICM, \n" + // aliquota apoio
				"       NFsItemAliqICMN, \n" + // aliquota nota
				"       NFsItemIPI, \n" +
				"       NFsItemBCICMSST, \n" +
				"       NFsItemAliqIPI, \n" +
				"       NFsItemAliqIPIN, \n" +
				"       NFsItemCSTIPI, \n" +
				"       NFsItemBaseIPI, \n" +
				"       NFsItemCSTPIS, \n" +
				"       NFsItemBasePIS, \n" +
				"       NFsItemAliqPIS, \n" +
				"       NFsItemPIS, \n" +
				"       NFsItemCSTCOFINS, \n" +
				"       NFsItemBaseCOFINS, \n" +
				"       NFsItemAliqCOFINS, \n" +
				"       NFsItemCOFINS, \n" +
				"       NFsItemCST, \n" +
				"       NFsItemICMSSubTri, \n" +
				"       NFsItemAliqICMSST, \n" +
				"       NFsItemICMS, \n" +
				"       NFsItemCodCFOP = CASE WHEN NFsItemCodCFOP IS NULL OR LEN(NFsItemCodCFOP)<4 THEN NULL ELSE NFsItemCodCFOP END, \n" +
				"       NFsItemUnidade = (CASE WHEN LEN(NFsItemUnidade)=0 THEN NULL ELSE NFsItemUnidade END), \n" +
				"       NFsItemTotalAcrDesc = COALESCE(NFsItemTotalAcrDesc, NFsItemValorDesc, NFsItemAcrDesc), \n" +
				"       NFsItemOD = ISNULL(NFsItemOD, 0), \n" +
				"       NFsItemFrete = ISNULL(NFsItemFrete, 0), \n" +
				"       NFsItemSeguro  = ISNULL(NFsItemSeguro, 0), \n" +
				"       NFsItemServico = CASE WHEN NFCFOPID IN(159,149,6,148,140,35,139,203,146,201,210,211,209) OR SUBSTRING(ISNULL(NFsItemCodCFOP,'0000'), 2, 2) IN ('25','30','35','36') THEN 0 \n" +
				"                             WHEN (ISNULL(Modelo,'') LIKE '%$%servi\u00e7o%' OR ISNULL(Modelo,'') LIKE '%$%servico%' OR RIGHT(ISNULL(NFsItemCodCFOP,'0000'), 3) = '933' OR ISNULL(NFsItemServico,0) = 1) \n" +
				"                               THEN 1 \n" +
				"                             ELSE 0 END, \n" +
				"       Modelo \n" +
				"  FROM NFs WITH(NOLOCK) \n" +
				"       INNER JOIN NFsItems WITH(NOLOCK) ON NFs.NF_ID = NFsItems.NFsItemNFID \n" +
				"       LEFT JOIN Modelos WITH(NOLOCK) ON NFsItemModeloID = Modelo_ID \n" +
				" WHERE NFtipoNF = 'E' \n" +
				"   AND NFSituacaoDocumento IS NOT NULL \n" +
				"   AND ISNULL(NFDescricao, '') NOT LIKE '%cupom%' \n" +
				"   AND NFFilialID = " + filialID + " \n" +
				(
					((dataInicio != null && dataFim != null) ? "   AND NFDataEntrega BETWEEN ? AND ? \n" : "") +
					(filtroNota.length() > 0 ? "   AND " + filtroNota + " \n" : "") +
					(filtroModelo.length() > 0 ? "   AND " + filtroModelo + " \n" : ""))+
				" ORDER BY NFDataEntrega ASC";

		// The same prefix as the note query precedes the item count.
		System.out.print("[NOTAENT.TXT] - Obtendo dados... ");
		// Reuses the note query's parameters, which fit because both queries add the BETWEEN
		// clause under the same condition.
		ArrayList<Object[]> registrosNFsItems = sysConexao.readRegistrosToArrayListOfArray(queryNFsItems, sqlParameters);
		// A null item result is not an error here: the notes are still written, without items.
		if (registrosNFsItems != null) {
			System.out.println(String.valueOf(registrosNFsItems.size()) + " Items");
			// With no item rows every note falls to the no-items path in the write phase.
			if (!registrosNFsItems.isEmpty()) {
				// The bar is resized for the item loop.
				pBar.reset(registrosNFsItems.size());

				// One object is reused as the current item, replaced on each row.
				RegistroProduto registroProduto = null;
				LogErros logErrosProduto = null;
				if (logErrosOnOff) {
					// The item log is a separate file from the note log, so item and note messages
					// stay apart.
					logErrosProduto = new LogErros(getPathSaveTo(), "ITEMSNOTAENT.TXT", dataInicio, dataFim, filialID);
					logErros_array.add(logErrosProduto);
				}

				// Kept outside the loop so the catch can report the failing item ID.
				int nfsitem_id = 0;
				// Positional mapping again: this array must follow the item SELECT column by
				// column.
				String[] fieldsItem = new String[] { "NFsItem_ID", "NFsItemNFID", "NFsItemModeloID", "NFsItemQuant", "NFsItemTotalUnit", "NFsItemBaseICMS", "NFsItemAliqICM",
						// aliquota apoio
						"NFsItemAliqICMN",
						// aliquota da nota
						"NFsItemIPI", "NFsItemBCICMSST", "NFsItemAliqIPI", "NFsItemAliqIPIN", "NFsItemCSTIPI", "NFsItemBaseIPI", "NFsItemCSTPIS", "NFsItemBasePIS", "NFsItemAliqPIS", "NFsItemPIS",
						"NFsItemCSTCOFINS", "NFsItemBaseCOFINS", "NFsItemAliqCOFINS", "NFsItemCOFINS", "NFsItemCST", "NFsItemICMSSubTri", "NFsItemAliqICMSST", "NFsItemICMS", "NFsItemCodCFOP", "NFsItemUnidade",
						"NFsItemTotalAcrDesc", "NFsItemOD", "NFsItemFrete", "NFsItemSeguro", "NFsItemServico", "Modelo" };


				// Each item is parsed in its own try, so one bad row is printed with its ID and
				// skipped without stopping the rest.
				for (Object[] rows : registrosNFsItems) {
					try {
						m.clear();
						for (int i = 0; i < fieldsItem.length; i++) {
							m.put(fieldsItem[i], rows[i]);
						}

						registroProduto = new RegistroProduto();
						// Item ID and note ID are parsed with no inner try; a null in either drops
						// the item.
						nfsitem_id = Integer.parseInt(m.get("NFsItem_ID").toString());
						registroProduto.setITEM_ID(nfsitem_id);
						// This NF_ID links the item to its note through registroNFList.
						registroProduto.setNF_ID(Integer.parseInt(m.get("NFsItemNFID").toString()));

						// The model ID becomes the product code. Products with code 0 are not
						// written as product lines later.
						if (m.get("NFsItemModeloID") != null) {
							registroProduto.setCodigo(Integer.parseInt(m.get("NFsItemModeloID").toString()));
						}

						if (m.get("NFsItemQuant") != null) {
							registroProduto.setQuantidade1(new BigDecimal(m.get("NFsItemQuant").toString()));
						}

						if(m.get("NFsItemTotalUnit") != null) {
							registroProduto.setValor(new BigDecimal(m.get("NFsItemTotalUnit").toString()));
						}

						if (m.get("NFsItemBaseICMS") != null) {
							registroProduto.setBaseIcms(new BigDecimal(m.get("NFsItemBaseICMS").toString()));
						}

						// NFsItemAliqICMN is stored as the note rate and NFsItemAliqICM as the
						// supporting rate, matching the comments in the query.
						if (m.get("NFsItemAliqICMN") != null) {
							registroProduto.setAliquotaIcmsPercent(new BigDecimal(m.get("NFsItemAliqICMN").toString()));
						}

						// The supporting rate feeds the reduction percentage computed next.
						if (m.get("NFsItemAliqICM") != null) {
							registroProduto.setAliquotaIcmsPercentApoio(new BigDecimal(m.get("NFsItemAliqICM").toString()));
						}

						if (m.get("NFsItemIPI") != null) {
							registroProduto.setValorIpi(new BigDecimal(m.get("NFsItemIPI").toString()));
						}

						if(m.get("NFsItemBCICMSST") != null) {
							registroProduto.setBaseIcmsST(new BigDecimal(m.get("NFsItemBCICMSST").toString()));
						}

						if (m.get("NFsItemAliqIPI") != null) {
							registroProduto.setAliquotaIpiPercent(new BigDecimal(m.get("NFsItemAliqIPI").toString()));
						}

						if (m.get("NFsItemAliqIPIN") != null) {
							registroProduto.setAliquotaIpin(new BigDecimal(m.get("NFsItemAliqIPIN").toString()));
						}

						// Percentual de reducao do ICMS: aliquota do produto sobre a aliquota da nota
						BigDecimal icmsNota = null;
						BigDecimal icmsProduto = null;

						icmsNota = registroProduto.getAliquotaIcmsPercent();
						icmsProduto = registroProduto.getAliquotaIcmsPercentApoio();

						// Computed only when both rates are positive: reduction = 100 - supporting
						// / note * 100. With note 14 and supporting 7 the exact quotient 0.5 gives
						// 50; with note 18 and supporting 12 the quotient does not terminate and
						// the fallback below is used.
						if (icmsNota != null && icmsProduto != null && icmsNota.compareTo(new BigDecimal(0)) > 0 && icmsProduto.compareTo(new BigDecimal(0)) > 0) {
							BigDecimal cem = new BigDecimal(100);
							BigDecimal res = null;
							BigDecimal divisao = null;
							try {
								// Exact division throws ArithmeticException for a non-terminating
								// quotient such as 12/18.
								divisao = icmsProduto.divide(icmsNota);
							} catch (Exception er) {
								// The fallback truncates to ten decimals: 12/18 gives
								// 0.6666666666, so the reduction becomes 100 - 66.6666666600 =
								// 33.3333333400.
								divisao = icmsProduto.divide(icmsNota, 10, RoundingMode.DOWN);
							}
							// The scale of the result follows from the division, so an exact
							// quotient keeps a short scale and the fallback keeps ten decimals.
							res = cem.subtract(divisao.multiply(cem));
							registroProduto.setPercRedIcms(res);
						}

						// The CST is kept as text. The zeroing rule below reads it from its second
						// character on.
						if (m.get("NFsItemCST") != null) {
							try {
								registroProduto.setSituacaoTributaria(m.get("NFsItemCST").toString());
							} catch (Exception e) {
								System.out.println(e.toString());
							}
						}

						// Identificacao
						if (m.get("NFsItemModeloID") != null) {
							// Identification repeats the model ID as text, used in the log
							// messages and the debug dumps.
							registroProduto.setIdentificacao(m.get("NFsItemModeloID").toString());
						}

						if (m.get("NFsItemCSTIPI") != null) {
							registroProduto.setSituacaoTributariaIpi(m.get("NFsItemCSTIPI").toString().replace("\r\n", ""));
						}

						if (m.get("NFsItemBaseIPI") != null) {
							registroProduto.setBaseIpi(new BigDecimal(m.get("NFsItemBaseIPI").toString()));
						}

						// A PIS CST that is not numeric becomes 0.
						if (m.get("NFsItemCSTPIS") != null) {
							try{
								registroProduto.setSituacaoTributariaPis(Integer.parseInt(m.get("NFsItemCSTPIS").toString().replace("\r\n", "")));
							}catch(Exception err){
								registroProduto.setSituacaoTributariaPis(0);
							}
						}

						if (m.get("NFsItemBasePIS") != null) {
							registroProduto.setBasePis(new BigDecimal(m.get("NFsItemBasePIS").toString()));
						}

						if(m.get("NFsItemAliqPIS") != null) {
							registroProduto.setAliquotaPisPercent(new BigDecimal(m.get("NFsItemAliqPIS").toString()));
						}

						if(m.get("NFsItemPIS") != null) {
							registroProduto.setValorPis(new BigDecimal(m.get("NFsItemPIS").toString()));
						}

						if (m.get("NFsItemCSTCOFINS") != null) {
							try{
								registroProduto.setSituacaoTributariaCofins(Integer.parseInt(m.get("NFsItemCSTCOFINS").toString().replace("\r\n", "")));
							}catch(Exception err){
								registroProduto.setSituacaoTributariaCofins(0);
							}

						}

						if(m.get("NFsItemBaseCOFINS") != null) {
							registroProduto.setBaseCofins(new BigDecimal(m.get("NFsItemBaseCOFINS").toString()));
						}

						if(m.get("NFsItemAliqCOFINS") != null) {
							registroProduto.setAliquotaCofinsPercent(new BigDecimal(m.get("NFsItemAliqCOFINS").toString()));
						}

						if (m.get("NFsItemCOFINS") != null) {
							registroProduto.setValorCofins(new BigDecimal(m.get("NFsItemCOFINS").toString()));
						}

						if (m.get("NFsItemAliqICMSST") != null) {
							registroProduto.setAliquotaIcmsST(new BigDecimal(m.get("NFsItemAliqICMSST").toString()));
						}

						if(m.get("NFsItemICMS") != null) {
							registroProduto.setValorIcms(new BigDecimal(m.get("NFsItemICMS").toString()));
						}

						// The item CFOP drives the ST rules below and decides which product lines
						// are skipped. A non-numeric CFOP becomes 0.
						if (m.get("NFsItemCodCFOP") != null) {
							try {
								registroProduto.setNaturezaItem(Integer.parseInt(m.get("NFsItemCodCFOP").toString().replace("\r\n", "")));
							} catch (Exception err) {
								registroProduto.setNaturezaItem(0);
							}
						}

						if (m.get("NFsItemICMSSubTri") != null) {
							registroProduto.setValorIcmsST(new BigDecimal(m.get("NFsItemICMSSubTri").toString()));
						}

						if(m.get("NFsItemUnidade") != null) {
							registroProduto.setUnidade(m.get("NFsItemUnidade").toString().replace("\r\n", ""));
						}

						// The coalesced discount from the query; it is null only when all three
						// source columns are null.
						if (m.get("NFsItemTotalAcrDesc") != null) {
							registroProduto.setAcresDesc(new BigDecimal(m.get("NFsItemTotalAcrDesc").toString()));
						}

						if(m.get("NFsItemOD") != null){
							registroProduto.setOutrasDespesas(new BigDecimal(m.get("NFsItemOD").toString()));
						}

						if (m.get("NFsItemFrete") != null) {
							registroProduto.setFrete(new BigDecimal(m.get("NFsItemFrete").toString()));
						}

						if (m.get("NFsItemSeguro") != null) {
							registroProduto.setSeguro(new BigDecimal(m.get("NFsItemSeguro").toString()));
						}

						// CFOP de ST nao deve ter base nem valor de ICMS
						if (Util.isCFOPST(registroProduto.getNaturezaItem())) {
							// This only logs the inconsistency. The values are cleared further
							// down, after the debug dump, so the log shows them as they came from
							// the database.
							if (registroProduto.getBaseIcms().compareTo(new BigDecimal(0)) != 0 || registroProduto.getValorIcms().compareTo(new BigDecimal(0)) != 0) {
								if (logErrosOnOff) {
									logErrosProduto.insereMsg("NF_ID " + registroProduto.getNF_ID() + ", NFsItem_ID " + registroProduto.getITEM_ID() + ", Modelo_ID " + registroProduto.getIdentificacao() + ", CFOP " + registroProduto.getNaturezaItem() + ", CST " + registroProduto.getSituacaoTributaria() + ", tem Base ICMS e/ou Valor ICMS.");
								}
							}
						}

						// The dump records the item before the CST and ST adjustments below.
						if (logErrosOnOff) {
							logErrosProduto.debugProduto(registroProduto);
						}

						// Zerando base e valor para CST 40- , 41- , 50- , 60- e 90-
						if (!registroProduto.getSituacaoTributaria().isEmpty()
								&& (registroProduto.getSituacaoTributaria().substring(1).equals("50") || registroProduto.getSituacaoTributaria().substring(1).equals("60") || registroProduto.getSituacaoTributaria().substring(1).equals("90") || registroProduto.getSituacaoTributaria().substring(1).equals("40") || registroProduto.getSituacaoTributaria().substring(1).equals("41"))
								&& (registroProduto.getBaseIcms().compareTo(new BigDecimal(0)) != 0 || registroProduto.getValorIcms().compareTo(new BigDecimal(0)) != 0 || registroProduto.getAliquotaIcmsPercent().compareTo(new BigDecimal(0)) != 0 || registroProduto.getAliquotaIcmsPercentApoio().compareTo(new BigDecimal(0)) != 0)) {
							// The CST check drops the first character and compares the rest, so
							// "060" and "160" both match "60". When one of the listed codes still
							// carries a base, value or rate, all four values are zeroed.
							registroProduto.setBaseIcms(new BigDecimal(0));
							registroProduto.setValorIcms(new BigDecimal(0));
							registroProduto.setAliquotaIcmsPercent(new BigDecimal(0));
							registroProduto.setAliquotaIcmsPercentApoio(new BigDecimal(0));
						}

						// Zerando base e valor para cfops ST
						if (Util.isCFOPST(registroProduto.getNaturezaItem())) {
							// Applied after the CST rule, so an ST CFOP always leaves ICMS base
							// and value at zero, whatever its CST.
							registroProduto.setBaseIcms(new BigDecimal(0));
							registroProduto.setValorIcms(new BigDecimal(0));

							// nota com NFCFOPID 203: zera tambem base, aliquota e valor de ICMS-ST do produto
							if (registroNFList.get(registroProduto.getNF_ID()).getNFCFOPID() == 203) {
								// For a note whose NFCFOPID is 203 the item's ST base, rate and
								// value are cleared too. A parent note missing from the map throws
								// in this lookup, and the catch skips the item.
								registroProduto.setBaseIcmsST(new BigDecimal("0"));
								registroProduto.setAliquotaIcmsST(new BigDecimal("0"));
								registroProduto.setValorIcmsST(new BigDecimal("0"));
							}
						}

						// The SQL CASE yields an int, so the cast holds. Only 1 marks the item as
						// a service.
						if(m.get("NFsItemServico") != null && ((Integer) m.get("NFsItemServico")).intValue() == 1) {
							registroProduto.setServico(true);
						}
						// insereAnaliticos attaches the item to its note. The write phase reads it
						// back through getNfAnaliticosCfop. An item whose note failed to load
						// throws here and is skipped.
						registroNFList.get(registroProduto.getNF_ID()).insereAnaliticos(registroProduto);
					} catch (Exception err) {
						System.out.println(err.toString());
						System.out.println("item_id: " + nfsitem_id);
					}
					pBar.Step();
				}

				// Dumps the notes after their items are attached, so the log shows the grouped
				// totals.
				if (logErrosOnOff) {
					logErrosNota.debugNFsEntradas(registroNFList_array);
				}
			} else {
				System.out.println("-> Nenhum registro encontrado!");
			}
		}

		// Then builds the item list for these notes. The filter text carries its own "BETWEEN ?
		// AND ?", which the two date parameters fill, because a non-empty filter makes
		// geraArquivoDigitalItemTXT pass only two. Its return value is not checked.
		runtime.gc();

		// Obriga a gerar o arquivo de itens
		geraArquivoDigitalItemTXT(
				dataInicio,
				dataFim,
				"NFTipoNF = 'E' \n" +
				"AND NFDataEntrega BETWEEN ? AND ? " +
				(filtroNota.length()==0 ? "" : "\n AND " + filtroNota), filtroModelo);

		// Write phase: each note becomes an optional party line, a note record, its complement
		// record and, for normal notes, one line per product. All of them go through sb into
		// NOTAENT.TXT in query order.
		System.out.println("Salvando dados... ");
		try {
			clifor = null;

			// Up to four ICMS rate groups per note, in the order the note record prints them.
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesA = null;
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesB = null;
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesC = null;
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesD = null;

			ArrayList<NFAnaliticoCfop> ocfops = null;
			ArrayList<NFAnaliticoCfop> ocfopsST = null;

			// Groups a note's products by ICMS rate. add fails for a rate already present, and
			// ceiling then returns that existing group so the product is merged into it.
			TreeSet<NFAnaliticoAliqSimples> aliquotasProdutosList = null;
			NFAnaliticoAliqSimples nfas = null;

			// Per-note totals, reset for each note before its CFOP groups are summed.
			BigDecimal valorContabil = null;
			BigDecimal basePis = null;
			BigDecimal baseCofins = null;
			BigDecimal baseCsll = null;
			BigDecimal baseIrpj = null;
			BigDecimal isentasIcms = null;
			BigDecimal outrasIcms = null;
			BigDecimal baseIpi = null;
			BigDecimal valorIpi = null;
			BigDecimal isentasIpi = null;
			BigDecimal outrasIpi = null;
			BigDecimal mercadoriasST = null;
			BigDecimal baseST = null;
			BigDecimal icmsST = null;
			BigDecimal diferidas = null;
			BigDecimal basePisCofinsST = null;
			BigDecimal baseIss = null;
			BigDecimal aliquotaIss = null;
			BigDecimal valorIss = null;
			BigDecimal isentasIss = null;
			BigDecimal irrfRetido = null;
			BigDecimal pisRetido = null;
			BigDecimal cofinsRetido = null;
			BigDecimal csllRetido = null;
			BigDecimal inssRetido = null;
			BigDecimal funruralRetido = null;

			// The bar is resized for the write loop.
			pBar.reset(registroNFList_array.size());

			// Index loop so the catch can print the NF_ID of the note that failed. That note's
			// partly appended text stays in sb.
			for (int i = 0; i < registroNFList_array.size(); i++) {
				try {
					RegistroNF nota = registroNFList_array.get(i);

					// Gera Clifor por Nota Fiscal
					if(!gerarClifor){
						// With gerarClifor off, the party record is written inline before its note
						// and takes its own record number.
						if (nota.getCliforNF() != null) {
							sb.append(nota.getCliforNF().toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
						} else {
							System.out.println("NF_ID " + nota.getNF_ID() + ", cliforNF null!");
						}
					}

					// Cancelled (02), denied (04) and voided (05) notes: every amount is zeroed on
					// the note and in the locals. The record keeps dates, number, model, CFOPs and
					// variação with no values, and no product lines follow.
					if (nota.getSituacaoDocumento().equals("02") || nota.getSituacaoDocumento().equals("04") || nota.getSituacaoDocumento().equals("05")) {//cancelada,denegada,inutilizada
						ArrayList<Integer> cfops_array = new ArrayList<Integer>();
						ArrayList<Integer> cfopsST_array = new ArrayList<Integer>();

						// The CFOP list is split into ordinary and ST codes for the two CFOP
						// fields of the record.
						for (int cfop : nota.getNatureza_array()) {
							if (Util.isCFOPST(cfop)) {
								cfopsST_array.add(new Integer(cfop));
							} else {
								cfops_array.add(new Integer(cfop));
							}
						}

						// Zeroing the note object too keeps the report and any later reader
						// consistent with the zero record.
						nota.setValorContabil(new BigDecimal("0"));
						nota.setBasePis(new BigDecimal("0"));
						nota.setBaseCofins(new BigDecimal("0"));
						nota.setBaseCsll(new BigDecimal("0"));
						nota.setBaseIrpj(new BigDecimal("0"));
						nota.setIsentasIcms(new BigDecimal("0"));
						nota.setOutrasIcms(new BigDecimal("0"));
						nota.setBaseIpi(new BigDecimal("0"));
						nota.setValorIpi(new BigDecimal("0"));
						nota.setIsentasIpi(new BigDecimal("0"));
						nota.setOutrasIpi(new BigDecimal("0"));
						nota.setMercadoriasST(new BigDecimal("0"));
						nota.setBaseST(new BigDecimal("0"));
						nota.setIcmsST(new BigDecimal("0"));
						nota.setDiferidas(new BigDecimal("0"));
						nota.setBaseIss(new BigDecimal("0"));
						nota.setAliquotaIss(new BigDecimal("0"));
						nota.setValorIss(new BigDecimal("0"));
						nota.setIsentasIss(new BigDecimal("0"));
						nota.setIrrfRetido(new BigDecimal("0"));
						nota.setBasePisCofinsST(new BigDecimal("0"));
						nota.setPisRetido(new BigDecimal("0"));
						nota.setCofinsRetido(new BigDecimal("0"));
						nota.setCsllRetido(new BigDecimal("0"));
						nota.setDesconto(new BigDecimal("0"));
						nota.setOutrasDespesas(new BigDecimal("0"));

						// The locals are zeroed as well, because the record prints several fields
						// from them.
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
						baseIss = new BigDecimal("0");
						aliquotaIss = new BigDecimal("0");
						valorIss = new BigDecimal("0");
						isentasIss = new BigDecimal("0");
						irrfRetido = new BigDecimal("0");
						basePisCofinsST = new BigDecimal("0");
						pisRetido = new BigDecimal("0");
						cofinsRetido = new BigDecimal("0");
						csllRetido = new BigDecimal("0");
						inssRetido = new BigDecimal("0");
						funruralRetido = new BigDecimal("0");

						// Fields are appended one by one. Widths and fill characters must not
						// change, because the layout is fixed-width and the record number sits at
						// a fixed position.
						sb.append(RegistroNFSaida.getTipoRegistro());
						sb.append(UtilString.formataString(String.valueOf(nota.getDataLcto()), 'R', 8, '0'));
						sb.append(UtilString.formataString(String.valueOf(nota.getNumeroNota()), 'R', 6, '0'));
						sb.append(UtilString.formataString(String.valueOf(nota.getDataDcto()), 'R', 8, '0'));
						sb.append(UtilString.formataString(nota.getModelo(), 'R', 2, '0'));
						sb.append(UtilString.formataString(nota.getSerie(), 'L', 3, ' '));
						sb.append(UtilString.formataString(nota.getSubSerie(), 'L', 3, ' '));

						// First CFOP field: blank for a service-only note; the first ST CFOP when
						// there is no ordinary one; the first ordinary CFOP for a mixed or
						// product-only note; blank otherwise.
						if (nota.isNotaSomenteServico()) {
							sb.append(UtilString.formataString("", 'R', 4, '0'));
						} else if (cfops_array.isEmpty()) { // somente cf. ST
							sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0'));
						} else if (nota.isNotaComposta() || (nota.isNotaTemProdutos() && !nota.isNotaTemServicos())) {// MISTA || SOMENTE PRODUTO
							sb.append(UtilString.formataString(String.valueOf(cfops_array.get(0)), 'R', 4, '0'));
						} else if (!nota.isNotaComposta() && (!nota.isNotaTemProdutos() || nota.isNotaTemServicos())) {// SOMENTE SERVICO
							sb.append(UtilString.formataString("", 'R', 4, '0'));
						}

						sb.append(UtilString.formataString(String.valueOf(nota.getVariacao()), 'R', 2, '0'));
						sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao1()), 'R', 2, '0'));
						sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao2()), 'R', 2, '0'));
						sb.append(UtilString.formataString(nota.getCnpjcpfEmitente(), 'L', 18, ' '));
						// Amounts are written as whole hundredths: multiplying by 100 and calling
						// longValue drops anything past two decimals, so 1234.567 becomes 123456.
						sb.append(UtilString.formataString(String.valueOf(valorContabil.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseCsll.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseIrpj.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						// The four rate groups, each base, rate and value, are written as zeros
						// for these notes.
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString("0", 'R', 4, '0'));
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString("0", 'R', 4, '0'));
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString("0", 'R', 4, '0'));
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString("0", 'R', 4, '0'));
						sb.append(UtilString.formataString("0", 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(isentasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(outrasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(valorIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(isentasIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(outrasIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(mercadoriasST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(icmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(diferidas.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						// Observation carries "CANCELADA", "DENEGADA" or "INUTILIZADA" as set
						// while loading.
						sb.append(UtilString.formataString(nota.getObservacoes(), 'L', 50, ' '));
						sb.append(UtilString.formataString(nota.getEspecie(), 'L', 5, ' '));
						sb.append(UtilString.formataString(nota.getVendaVista(), 'L', 1, ' '));

						// Second CFOP field: the first ST CFOP when the note has both kinds; the
						// second ST CFOP when it has exactly two ST and no ordinary one; blank
						// otherwise.
						if (nota.isNotaSomenteServico()) {
							sb.append(UtilString.formataString("", 'R', 4, '0'));
						} else if (cfops_array.size() >= 1 && cfopsST_array.size() >= 1) {
							sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0'));
						} else if (cfops_array.size() == 0 && cfopsST_array.size() == 2) {
							sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(1)), 'R', 4, '0'));
						} else {
							sb.append(UtilString.formataString("", 'R', 4, '0'));
						}

						// The PIS/COFINS ST base is eight positions wide, narrower than the other
						// amount fields.
						sb.append(UtilString.formataString(String.valueOf(basePisCofinsST.multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseIss.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(aliquotaIss.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
						sb.append(UtilString.formataString(String.valueOf(valorIss.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(isentasIss.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(irrfRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(pisRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(cofinsRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(csllRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(nota.getDataPagamento()), 'R', 8, '0'));
						sb.append(UtilString.formataString(String.valueOf(nota.getOperacaoContabil()), 'R', 4, '0'));
						// The party code comes from a static RegistroNF value, so every note
						// carries the same one.
						sb.append(UtilString.formataString(RegistroNF.getClifor(), 'R', 6, ' '));
						sb.append(UtilString.formataString(nota.getIdentExterior(), 'L', 18, ' '));
						sb.append(UtilString.formataString(String.valueOf(inssRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(funruralRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						// A null service code prints four spaces instead of four zeros.
						if(nota.getCodigoServico() == null){
							sb.append(UtilString.formataString("", 'R', 4, ' '));
						}else{
							sb.append(UtilString.formataString(String.valueOf(nota.getCodigoServico()), 'R', 4, '0'));
						}

						// ISS indicators, state and city of service follow, taken from the note's
						// defaults because this method never assigns them.
						sb.append(UtilString.formataString(nota.getIssRetidoSN(), 'L', 1, ' '));
						sb.append(UtilString.formataString(nota.getIssDevidoPrestacao(), 'L', 1, ' '));
						sb.append(UtilString.formataString(nota.getUfPrestacao(), 'L', 2, ' '));
						sb.append(UtilString.formataString(String.valueOf(nota.getMunicipioPrestacao()), 'R', 7, '0'));
						sb.append(UtilString.formataString(nota.getTipoEmissao(), 'R', 1, ' '));
						sb.append(UtilString.formataString(String.valueOf(nota.getModalidadeFrete()), 'R', 1, '0'));
						sb.append(RegistroNF.getBrancos());
						sb.append(RegistroNF.getUsoDaEBS());
						// The record number sits inside the record here, before the extended
						// fields, instead of at the very end.
						sb.append(UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0'));
						// A nine-digit note number follows the record number, alongside the
						// six-digit one near the start.
						sb.append(UtilString.formataString(String.valueOf(nota.getNumeroNota2()), 'R', 9, '0'));
						sb.append(UtilString.formataString(nota.getObs2(), 'L', 50, ' '));
						sb.append(UtilString.formataString(String.valueOf(nota.getCentroCusto()), 'R', 6, '0'));
						sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append("\r\n");

						// The complement record takes the next running number right after its
						// note.
						if (nota.getDadosComplementares() != null) {
							sb.append(nota.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
						} else {
							System.out.println("NF_ID " + nota.getNF_ID() + ", dados complementares null!");
						}
					} else {// normal
						// Normal notes: the rate groups, CFOP lists and sums are rebuilt from
						// scratch for each one.
						aliquotasProdutosList = new TreeSet<NFAnaliticoAliqSimples>();

						nfAnalitocoAliqSimplesA = null;
						nfAnalitocoAliqSimplesB = null;
						nfAnalitocoAliqSimplesC = null;
						nfAnalitocoAliqSimplesD = null;

						// All note-level sums start at zero for this note.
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
						mercadoriasST = new BigDecimal("0");
						baseST = new BigDecimal("0");
						icmsST = new BigDecimal("0");
						diferidas = new BigDecimal("0");
						baseIss = new BigDecimal("0");
						aliquotaIss = new BigDecimal("0");
						valorIss = new BigDecimal("0");
						isentasIss = new BigDecimal("0");
						irrfRetido = new BigDecimal("0");
						basePisCofinsST = new BigDecimal("0");
						pisRetido = new BigDecimal("0");
						cofinsRetido = new BigDecimal("0");
						csllRetido = new BigDecimal("0");
						inssRetido = new BigDecimal("0");
						funruralRetido = new BigDecimal("0");

						// Fresh lists per note, so CFOP choices never carry over from the previous
						// one.
						ocfops = new ArrayList<NFAnaliticoCfop>();
						ocfopsST = new ArrayList<NFAnaliticoCfop>();
						ArrayList<Integer> cfops_array = new ArrayList<Integer>();
						ArrayList<Integer> cfopsST_array = new ArrayList<Integer>();

						// Each CFOP group is placed in the ordinary or ST list in the order met.
						// Its products are merged into the rate groups, and its totals are added
						// to the note sums.
						for (NFAnaliticoCfop nfAnaliticoCfop : nota.getNfAnaliticosCfop()) {
							if (Util.isCFOPST(nfAnaliticoCfop.getCfop())) {
								ocfopsST.add(nfAnaliticoCfop);
							} else {
								ocfops.add(nfAnaliticoCfop);
							}
							for (RegistroProduto oProd : nfAnaliticoCfop.getProdutos()) {
								nfas = new NFAnaliticoAliqSimples(oProd.getAliquotaIcmsPercent());

								// A new rate is kept as a new group; an existing one is fetched
								// back so its sums keep growing.
								if (!aliquotasProdutosList.add(nfas)) {
									// ceiling on an element equal to one already in the set
									// returns that stored element.
									nfas = aliquotasProdutosList.ceiling(nfas);
								}
								nfas.somaBase(oProd.getBaseIcms());
								nfas.somaValor(oProd.getValorIcms());
								nfas.getProdutos().add(oProd);
							}

							// Only these ten totals come from the groups. CSLL, IRPJ and the other
							// fields keep the zeros set above.
							valorContabil = valorContabil.add(nfAnaliticoCfop.getValorContabil());
							basePis = basePis.add(nfAnaliticoCfop.getBasePis());
							baseCofins = baseCofins.add(nfAnaliticoCfop.getBaseCofins());
							isentasIcms = isentasIcms.add(nfAnaliticoCfop.getIsentasIcms());
							outrasIcms = outrasIcms.add(nfAnaliticoCfop.getOutrasIcms());
							baseIpi = baseIpi.add(nfAnaliticoCfop.getBaseIpi());
							valorIpi = valorIpi.add(nfAnaliticoCfop.getValorIpi());
							mercadoriasST = mercadoriasST.add(nfAnaliticoCfop.getMercadoriasST());
							baseST = baseST.add(nfAnaliticoCfop.getBaseST());
							icmsST = icmsST.add(nfAnaliticoCfop.getIcmsST());
						}

						// Notes with at least one CFOP group. A note whose items never loaded goes
						// to the no-items branch instead.
						if (ocfops.size() > 0 || ocfopsST.size() > 0) {
							if (aliquotasProdutosList.size() > 0) {
								// Takes the first four groups in the set's order. If more rates
								// exist, the extra ones are not printed in the note record.
								nfAnalitocoAliqSimplesA = aliquotasProdutosList.first();
								if (nfAnalitocoAliqSimplesA != null) {
									nfAnalitocoAliqSimplesB = aliquotasProdutosList.higher(nfAnalitocoAliqSimplesA);
									if (nfAnalitocoAliqSimplesB != null) {
										nfAnalitocoAliqSimplesC = aliquotasProdutosList.higher(nfAnalitocoAliqSimplesB);
										if (nfAnalitocoAliqSimplesC != null) {
											nfAnalitocoAliqSimplesD = aliquotasProdutosList.higher(nfAnalitocoAliqSimplesC);
										}
									}

									// aliquota zero vai para o fim da lista
									if (nfAnalitocoAliqSimplesA.getAliquota().compareTo(new BigDecimal(0)) == 0 && nfAnalitocoAliqSimplesB != null) {
										// When the first group has rate zero and another group
										// exists, successive swaps move the zero group behind each
										// later one: rates 0, 12, 18 become 12, 18, 0.
										NFAnaliticoAliqSimples aux = nfAnalitocoAliqSimplesA;
										nfAnalitocoAliqSimplesA = nfAnalitocoAliqSimplesB;
										nfAnalitocoAliqSimplesB = aux;
										if (nfAnalitocoAliqSimplesC != null) {
											aux = nfAnalitocoAliqSimplesB;
											nfAnalitocoAliqSimplesB = nfAnalitocoAliqSimplesC;
											nfAnalitocoAliqSimplesC = aux;
											if (nfAnalitocoAliqSimplesD != null) {
												aux = nfAnalitocoAliqSimplesC;
												nfAnalitocoAliqSimplesC = nfAnalitocoAliqSimplesD;
												nfAnalitocoAliqSimplesD = aux;
											}
										}
									}
								}
							}

							// The groups are stored on the note so the trailer can sum the same
							// four slots. Unused slots keep the note's defaults.
							if (aliquotasProdutosList.size() > 0 && nfAnalitocoAliqSimplesA != null) {
								// Slot layout: [0][k][0] base, [0][k][1] rate, [0][k][2] ICMS
								// value.
								nota.getABCD()[0][0][0] = nfAnalitocoAliqSimplesA.getBaseIcms();
								nota.getABCD()[0][0][1] = nfAnalitocoAliqSimplesA.getAliquota();
								nota.getABCD()[0][0][2] = nfAnalitocoAliqSimplesA.getValorIcms();

								if (nfAnalitocoAliqSimplesB != null) {
									nota.getABCD()[0][1][0] = nfAnalitocoAliqSimplesB.getBaseIcms();
									nota.getABCD()[0][1][1] = nfAnalitocoAliqSimplesB.getAliquota();
									nota.getABCD()[0][1][2] = nfAnalitocoAliqSimplesB.getValorIcms();

									if (nfAnalitocoAliqSimplesC != null) {
										nota.getABCD()[0][2][0] = nfAnalitocoAliqSimplesC.getBaseIcms();
										nota.getABCD()[0][2][1] = nfAnalitocoAliqSimplesC.getAliquota();
										nota.getABCD()[0][2][2] = nfAnalitocoAliqSimplesC.getValorIcms();

										if (nfAnalitocoAliqSimplesD != null) {
											nota.getABCD()[0][3][0] = nfAnalitocoAliqSimplesD.getBaseIcms();
											nota.getABCD()[0][3][1] = nfAnalitocoAliqSimplesD.getAliquota();
											nota.getABCD()[0][3][2] = nfAnalitocoAliqSimplesD.getValorIcms();
										}
									}
								}
							}

							// From here on the record layout matches the cancelled case, filled
							// with real values.
							sb.append(RegistroNFSaida.getTipoRegistro());
							sb.append(UtilString.formataString(String.valueOf(nota.getDataLcto()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getNumeroNota()), 'R', 6, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDataDcto()), 'R', 8, '0'));
							sb.append(UtilString.formataString(nota.getModelo(), 'R', 2, '0'));
							sb.append(UtilString.formataString(nota.getSerie(), 'L', 3, ' '));
							sb.append(UtilString.formataString(nota.getSubSerie(), 'L', 3, ' '));

							// Same CFOP selection as for cancelled notes, but it reads the CFOP
							// groups instead of the parsed list.
							if (nota.isNotaSomenteServico()) {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							} else if (ocfops.isEmpty()) { // Somente CF-ST
								sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(0).getCfop()), 'R', 4, '0'));
							} else if (nota.isNotaComposta() || (nota.isNotaTemProdutos() && !nota.isNotaTemServicos())) {// MISTA || SOMENTE PRODUTO
								sb.append(UtilString.formataString(String.valueOf(ocfops.get(0).getCfop()), 'R', 4, '0'));
							} else if (!nota.isNotaComposta() && (!nota.isNotaTemProdutos() || nota.isNotaTemServicos())) {// SOMENTE SERVICO
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							}

							sb.append(UtilString.formataString(String.valueOf(nota.getVariacao()), 'R', 2, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao1()), 'R', 2, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao2()), 'R', 2, '0'));
							sb.append(UtilString.formataString(nota.getCnpjcpfEmitente(), 'L', 18, ' '));
							// The valor contábil field comes from NFValorNota on the note, not
							// from the group sums.
							sb.append(UtilString.formataString(String.valueOf(nota.getValorContabil().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// PIS and COFINS bases are the sums over the CFOP groups.
							sb.append(UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// The CSLL and IRPJ bases print the locals, which stay at the zeros
							// set for this note.
							sb.append(UtilString.formataString(String.valueOf(baseCsll.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseIrpj.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// Each missing group prints as zeros in all three of its fields.
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesA != null ? String.valueOf(nfAnalitocoAliqSimplesA.getBaseIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesA != null ? String.valueOf(nfAnalitocoAliqSimplesA.getAliquota().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 4, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesA != null ? String.valueOf(nfAnalitocoAliqSimplesA.getValorIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesB != null ? String.valueOf(nfAnalitocoAliqSimplesB.getBaseIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesB != null ? String.valueOf(nfAnalitocoAliqSimplesB.getAliquota().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 4, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesB != null ? String.valueOf(nfAnalitocoAliqSimplesB.getValorIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesC != null ? String.valueOf(nfAnalitocoAliqSimplesC.getBaseIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesC != null ? String.valueOf(nfAnalitocoAliqSimplesC.getAliquota().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 4, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesC != null ? String.valueOf(nfAnalitocoAliqSimplesC.getValorIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesD != null ? String.valueOf(nfAnalitocoAliqSimplesD.getBaseIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesD != null ? String.valueOf(nfAnalitocoAliqSimplesD.getAliquota().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 4, '0'));
							sb.append(UtilString.formataString((nfAnalitocoAliqSimplesD != null ? String.valueOf(nfAnalitocoAliqSimplesD.getValorIcms().multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(isentasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(outrasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(valorIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// IPI exempt and other amounts, and the deferred amount, come from the
							// note object instead of the local sums.
							sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(mercadoriasST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(icmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// The deferred amount is also read from the note.
							sb.append(UtilString.formataString(String.valueOf(nota.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(nota.getObservacoes(), 'L', 50, ' '));
							sb.append(UtilString.formataString(nota.getEspecie(), 'L', 5, ' '));
							sb.append(UtilString.formataString(nota.getVendaVista(), 'L', 1, ' '));

							// Same second-CFOP rule as for cancelled notes, applied to the group
							// lists.
							if (nota.isNotaSomenteServico()) {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							} else if (ocfops.size() >= 1 && ocfopsST.size() >= 1) {
								sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(0).getCfop()), 'R', 4, '0'));
							} else if (ocfops.size() == 0 && ocfopsST.size() == 2) {
								sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(1).getCfop()), 'R', 4, '0'));
							} else {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							}

							// The PIS/COFINS ST base prints the local, which stays at zero for
							// this note.
							sb.append(UtilString.formataString(String.valueOf(basePisCofinsST.multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
							// ISS base and value are read from the note. The ISS rate and the
							// retained amounts print the locals reset above.
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// The ISS rate field is four positions wide, so rates are printed as
							// whole hundredths of a percent.
							sb.append(UtilString.formataString(String.valueOf(aliquotaIss.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(isentasIss.multiply(new BigDecimal("100")).longValue()),  'R', 12, '0'));
							// The retained amounts print the locals reset above, not the note's
							// parsed fields.
							sb.append(UtilString.formataString(String.valueOf(irrfRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(pisRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(cofinsRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(csllRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDataPagamento()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getOperacaoContabil()), 'R', 4, '0'));
							// Same static party code as in the cancelled record.
							sb.append(UtilString.formataString(RegistroNF.getClifor(), 'R', 6, ' '));
							sb.append(UtilString.formataString(nota.getIdentExterior(), 'L', 18, ' '));
							sb.append(UtilString.formataString(String.valueOf(inssRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(funruralRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							if(nota.getCodigoServico() == null){
								sb.append(UtilString.formataString("", 'R', 4, ' '));
							}else{
								sb.append(UtilString.formataString(String.valueOf(nota.getCodigoServico()), 'R', 4, '0'));
							}

							sb.append(UtilString.formataString(nota.getIssRetidoSN(), 'L', 1, ' '));
							sb.append(UtilString.formataString(nota.getIssDevidoPrestacao(), 'L', 1, ' '));
							sb.append(UtilString.formataString(nota.getUfPrestacao(), 'L', 2, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getMunicipioPrestacao()), 'R', 7, '0'));
							sb.append(UtilString.formataString(nota.getTipoEmissao(), 'R', 1, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getModalidadeFrete()), 'R', 1, '0'));
							sb.append(RegistroNF.getBrancos());
							sb.append(RegistroNF.getUsoDaEBS());
							sb.append(UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getNumeroNota2()), 'R', 9, '0'));
							sb.append(UtilString.formataString(nota.getObs2(), 'L', 50, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getCentroCusto()), 'R', 6, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append("\r\n");
							// #Fim RegistroNFSaida

							if (nota.getDadosComplementares() != null) {
								sb.append(nota.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
							} else {
								System.out.println("NF_ID " + nota.getNF_ID() + ", dados complementares null!");
							}

							// Product lines follow the complement record in CFOP-group order.
							// Items with code 0 are left out, and so are items flagged or
							// classified by CFOP as service, communication, energy, freight or own
							// consumption.
							for (NFAnaliticoCfop x : nota.getNfAnaliticosCfop()) {
								for (RegistroProduto oProd : x.getProdutos()) {
									// A model ID of 0 means the item has no product to list.
									if (oProd.getCodigo() == 0) {
										continue;// Ignorar este item
									} else if (oProd.isServico() || Util.isCFOPServico(oProd.getNaturezaItem()) || Util.isCFOPComunicacao(oProd.getNaturezaItem()) || Util.isCFOPEnergiaEletrica(oProd.getNaturezaItem()) || Util.isCFOPConhecFrete(oProd.getNaturezaItem()) || (Util.isCFOPConsumoProprio(oProd.getNaturezaItem()) && !oProd.isServico())) {
										continue; // Ignora servico
									}

									// Product text comes from RegistroProduto.toString, with the
									// running number appended.
									sb.append(oProd.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
									// When the running number reaches a multiple of 1000, the
									// buffer is appended to the file and cleared. The test runs
									// only after product lines, so a multiple reached by another
									// record waits for the next one.
									if (nrRegistro % 1000 == 0) {
										if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFEnt, sb.toString(), true)) {
											return false;
										}
										sb.delete(0, sb.length());
									}
								}
							}
						} else {// sem itens
							// No items loaded: the note is written from its own fields. Its PIS
							// and COFINS bases become the valor contábil, and only the first rate
							// slot is taken from getABCD.
							if (logErrosOnOff) {
								logErrosNota.insereMsg("NF_ID " + nota.getNF_ID() + ", sem itens.");
							}

							// Without groups, the CFOP fields fall back to the list parsed from
							// the note header.
							for (int cfop : nota.getNatureza_array()) {
								if (Util.isCFOPST(cfop)) {
									cfopsST_array.add(new Integer(cfop));
								} else {
									cfops_array.add(new Integer(cfop));
								}
							}

							// Example: a note worth 500.00 with no items reports PIS and COFINS
							// bases of 500.00.
							nota.setBasePis(nota.getValorContabil());
							nota.setBaseCofins(nota.getValorContabil());

							sb.append(RegistroNFSaida.getTipoRegistro());
							sb.append(UtilString.formataString(String.valueOf(nota.getDataLcto()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getNumeroNota()), 'R', 6, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDataDcto()), 'R', 8, '0'));
							sb.append(UtilString.formataString(nota.getModelo(), 'R', 2, '0'));
							sb.append(UtilString.formataString(nota.getSerie(), 'L', 3, ' '));
							sb.append(UtilString.formataString(nota.getSubSerie(), 'L', 3, ' '));

							if (nota.isNotaSomenteServico()) {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							} else if (cfops_array.isEmpty()) { // somente cf. ST
								sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0'));
							} else if (nota.isNotaComposta() || (nota.isNotaTemProdutos() && !nota.isNotaTemServicos())) {// MISTA || SOMENTE PRODUTO
								sb.append(UtilString.formataString(String.valueOf(cfops_array.get(0)), 'R', 4, '0'));
							} else if (!nota.isNotaComposta() && (!nota.isNotaTemProdutos() || nota.isNotaTemServicos())) {// SOMENTE SERVICO
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							}

							sb.append(UtilString.formataString(String.valueOf(nota.getVariacao()), 'R', 2, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao1()), 'R', 2, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao2()), 'R', 2, '0'));
							sb.append(UtilString.formataString(nota.getCnpjcpfEmitente(), 'L', 18, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getValorContabil().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBasePis().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseCofins().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseCsll().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseIrpj().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// This note never went through rate grouping, so slot 0 holds whatever
							// getABCD starts with.
							sb.append(UtilString.formataString(String.valueOf(nota.getABCD()[0][0][0].multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getABCD()[0][0][1].multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getABCD()[0][0][2].multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							// The other three rate slots are written as zeros.
							sb.append(UtilString.formataString("0", 'R', 12, '0'));
							sb.append(UtilString.formataString("0", 'R', 4, '0'));
							sb.append(UtilString.formataString("0", 'R', 12, '0'));
							sb.append(UtilString.formataString("0", 'R', 12, '0'));
							sb.append(UtilString.formataString("0", 'R', 4, '0'));
							sb.append(UtilString.formataString("0", 'R', 12, '0'));
							sb.append(UtilString.formataString("0", 'R', 12, '0'));
							sb.append(UtilString.formataString("0", 'R', 4, '0'));
							sb.append(UtilString.formataString("0", 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getMercadoriasST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(nota.getObservacoes(), 'L', 50, ' '));
							sb.append(UtilString.formataString(nota.getEspecie(), 'L', 5, ' '));
							sb.append(UtilString.formataString(nota.getVendaVista(), 'L', 1, ' '));

							if (nota.isNotaSomenteServico()) {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							} else if (cfops_array.size() >= 1 && cfopsST_array.size() >= 1) {
								sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0'));
							} else if (cfops_array.size() == 0 && cfopsST_array.size() == 2) {
								sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(1)), 'R', 4, '0'));
							} else {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							}

							sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsST().multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getAliquotaIss().multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getIrrfRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getPisRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getCofinsRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getCsllRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDataPagamento()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getOperacaoContabil()), 'R', 4, '0'));
							sb.append(UtilString.formataString(RegistroNF.getClifor(), 'R', 6, ' '));
							sb.append(UtilString.formataString(nota.getIdentExterior(), 'L', 18, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getInssRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getFunruralRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							if(nota.getCodigoServico() == null){
								sb.append(UtilString.formataString("", 'R', 4, ' '));
							}else{
								sb.append(UtilString.formataString(String.valueOf(nota.getCodigoServico()), 'R', 4, '0'));
							}

							sb.append(UtilString.formataString(nota.getIssRetidoSN(), 'L', 1, ' '));
							sb.append(UtilString.formataString(nota.getIssDevidoPrestacao(), 'L', 1, ' '));
							sb.append(UtilString.formataString(nota.getUfPrestacao(), 'L', 2, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getMunicipioPrestacao()), 'R', 7, '0'));
							sb.append(UtilString.formataString(nota.getTipoEmissao(), 'R', 1, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getModalidadeFrete()), 'R', 1, '0'));
							sb.append(RegistroNF.getBrancos());
							sb.append(RegistroNF.getUsoDaEBS());
							sb.append(UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getNumeroNota2()), 'R', 9, '0'));
							sb.append(UtilString.formataString(nota.getObs2(), 'L', 50, ' '));
							sb.append(UtilString.formataString(String.valueOf(nota.getCentroCusto()), 'R', 6, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append("\r\n");

							if (nota.getDadosComplementares() != null) {
								sb.append(nota.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
							} else {
								System.out.println("NF_ID " + nota.getNF_ID() + ", dados complementares null!");
							}
						}
					} // #fim else normal
				} catch (Exception err) {
					System.out.println(err.toString());
					System.out.println("NF_ID: " + registroNFList_array.get(i).getNF_ID());
				}
				pBar.Step();
			}

			// Appends everything still buffered. A failed write returns false before the trailer
			// is written.
			if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFEnt, sb.toString(), true)) {
				return false;
			}

			// The note text has been written; the buffer is reused for the trailer.
			runtime.gc();

			// Gerando o trailer
			System.out.println("Gerando registro trailer...");
			// Trailer totals cover every note not cancelled, denied or voided. Rate slots are
			// summed by index through insereAnaliticos; the CFOP-group sums, or the note's own
			// values for a note with no groups, are added; then CSLL, IRPJ, IPI exempt and other,
			// and deferred amounts come from the note.
			RegistroTrailer registroTrailer = new RegistroTrailer();
			sb.delete(0, sb.length());
			// reset with no count restarts the bar for the trailer pass.
			pBar.reset();

			// The trailer runs over every loaded note, including those whose write failed in the
			// loop above.
			for (RegistroNF nf : registroNFList_array) {
				try {
					if (!nf.getSituacaoDocumento().equals("02") && !nf.getSituacaoDocumento().equals("04") && !nf.getSituacaoDocumento().equals("05")) {
						// Coloca informacoes de aliquotas detalhadas para o arquivo final
						for (BigDecimal[][] lancamentos : nf.getABCD()) {
							// index restarts for each outer entry of getABCD, so slot k of every
							// entry adds into the trailer's slot k.
							int index = 0;
							for (BigDecimal[] abcd : lancamentos) {
								// Only base and value are summed; the rate at position 1 is not
								// carried into the trailer.
								registroTrailer.insereAnaliticos(index, abcd[0], abcd[2]);
								index++;
							}
						}
						// Notes with groups add their group sums; the else branch covers notes
						// whose items never loaded.
						if (!nf.getNfAnaliticosCfop().isEmpty()) {
							for (NFAnaliticoCfop nfAnaliticoCfop : nf.getNfAnaliticosCfop()) {
								registroTrailer.setValorContabil(registroTrailer.getValorContabil().add(nfAnaliticoCfop.getValorContabil()));
								registroTrailer.setBasePis(registroTrailer.getBasePis().add(nfAnaliticoCfop.getBasePis()));
								registroTrailer.setBaseCofins(registroTrailer.getBaseCofins().add(nfAnaliticoCfop.getBaseCofins()));
								registroTrailer.setIsentasIcms(registroTrailer.getIsentasIcms().add(nfAnaliticoCfop.getIsentasIcms()));
								registroTrailer.setOutrasIcms(registroTrailer.getOutrasIcms().add(nfAnaliticoCfop.getOutrasIcms()));
								registroTrailer.setBaseIpi(registroTrailer.getBaseIpi().add(nfAnaliticoCfop.getBaseIpi()));
								registroTrailer.setValorIpi(registroTrailer.getValorIpi().add(nfAnaliticoCfop.getValorIpi()));
								registroTrailer.setMercadoriasST(registroTrailer.getMercadoriasST().add(nfAnaliticoCfop.getMercadoriasST()));
								registroTrailer.setBaseST(registroTrailer.getBaseST().add(nfAnaliticoCfop.getBaseST()));
								registroTrailer.setIcmsST(registroTrailer.getIcmsST().add(nfAnaliticoCfop.getIcmsST()));
							}
						} else {
							// For a note without items these are the header values parsed from the
							// note query.
							registroTrailer.setValorContabil(registroTrailer.getValorContabil().add(nf.getValorContabil()));
							registroTrailer.setBasePis(registroTrailer.getBasePis().add(nf.getBasePis()));
							registroTrailer.setBaseCofins(registroTrailer.getBaseCofins().add(nf.getBaseCofins()));
							registroTrailer.setIsentasIcms(registroTrailer.getIsentasIcms().add(nf.getIsentasIcms()));
							registroTrailer.setOutrasIcms(registroTrailer.getOutrasIcms().add(nf.getOutrasIcms()));
							registroTrailer.setBaseIpi(registroTrailer.getBaseIpi().add(nf.getBaseIpi()));
							registroTrailer.setValorIpi(registroTrailer.getValorIpi().add(nf.getValorIpi()));
							registroTrailer.setMercadoriasST(registroTrailer.getMercadoriasST().add(nf.getMercadoriasST()));
							registroTrailer.setBaseST(registroTrailer.getBaseST().add(nf.getBaseST()));
							registroTrailer.setIcmsST(registroTrailer.getIcmsST().add(nf.getIcmsST()));
						}
						// These five totals always come from the note, whichever branch added the
						// others.
						registroTrailer.setBaseCsll(registroTrailer.getBaseCsll().add(nf.getBaseCsll()));
						registroTrailer.setBaseIrpj(registroTrailer.getBaseIrpj().add(nf.getBaseIrpj()));
						registroTrailer.setIsentasIpi(registroTrailer.getIsentasIpi().add(nf.getIsentasIpi()));
						registroTrailer.setOutrasIpi(registroTrailer.getOutrasIpi().add(nf.getOutrasIpi()));
						registroTrailer.setDiferidas(registroTrailer.getDiferidas().add(nf.getDiferidas()));
					}
				} catch (Exception err) {
					System.out.println("[Montagem Trailer] " + err.toString());
				}
				pBar.Step();
			}

			// The trailer closes the file and takes the last running number.
			sb.append(registroTrailer.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
			if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFEnt, sb.toString(), true)) {
				return false;
			}
			// The report is created once per instance, after its static connection is set.
			if (relatorioApuracao == null) {
				Relatorio.setSysConexao(sysConexao);
				relatorioApuracao = new Relatorio();
			}
			// The report receives the same list that produced the file.
			relatorioApuracao.setNFEntradas(registroNFList_array);
			return true;
		} catch (Exception err) {
			// An exception in the write phase is printed and still reported as success, like the
			// final return.
			System.out.println("[geraArquivoDigitalNFEnt] " + err.toString());
		}
		return true; // Nao critico
	}

	/**
	 * @param dataInicio inclusive
	 * @param dataFim inclusive
	 * @return <b>true</b> se o processo concluiu
	 */
	public boolean geraArquivoDigitalNFSai(Date dataInicio, Date dataFim) {
		return geraArquivoDigitalNFSai(dataInicio, dataFim, null, null);
	}

    /**
     * Exports exit notes ('S') keyed on emission date, following the entry flow with these
     * differences. A default CPF can fill missing documents, and only notes with items and no
     * 5929/6929 CFOP are read. Note-level ICMS seeds the first rate slot, every product is
     * written, and the trailer also sums ISS and withheld IR.
     */
    public boolean geraArquivoDigitalNFSai(Date dtInicial, Date dtFinal, String filtroNota, String filtroModelo)
    {

        // Filled by the two queries below; both use the same parameter array.
        ArrayList<Object[]> registrosNFs;
        ArrayList<Object[]> registrosNFsItems;
        String queryNFs                 = "";
        String queryNFsItems            = "";
        // Two dates at most. Every query here adds a single BETWEEN pair under the same condition.
        Object[] sqlParameters          = null;
        int nrRegistro                  = 1;

        /* ************************************************************************** */
        /* ************************************************************************** */
        /* ARQUIVO NOTASAI ********************************************************** */
        /* ************************************************************************** */
        /* ************************************************************************** */

        if(dtInicial!=null && dtFinal!=null) sqlParameters = new Object[] {dtInicial, dtFinal};
        // Null filters become empty so they can be left out of the SQL.
        if(filtroNota==null) filtroNota = ""; else filtroNota = filtroNota.trim();
        if(filtroModelo==null) filtroModelo = ""; else filtroModelo = filtroModelo.trim();

        // Empties NOTASAI.TXT first; an empty result later leaves it that way.
        if(!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFSai, "")) return false;

        // Reads the branch's exit notes that have at least one item (matching filtroModelo when
        // given), a document situation, no coupon description and no CFOP list containing 5929 or
        // 6929, ordered by emission date. codibgecidade3 is the issuing branch's IBGE city code,
        // with the city table as fallback.
        queryNFs = "SET NOCOUNT ON \n" +
                "SELECT NF_ID, \n" +
                "       NFFilialID, \n" +
                "       NFCNPJCPF, \n" +
                "       NFRazSocial, \n" +
                "       NFUF, \n" +
                "       NFIERG, \n" +
                "       NFLogradouro, \n" +
                "       NFBairro, \n" +
                "       NFCidade, \n" +
                "       NFCep, \n" +
                "       NFFone, \n" +
                "       NFNumero, \n" +
                "       NFComplemento, \n" +
                "       NFCodSuframa, \n" +
                "       NFCPais, \n" +
                "       ISNULL(NFCodIBGECidade, (SELECT cidcodigoibge FROM cidades WITH(NOLOCK) WHERE cidade = nfcidade AND ciduf = nfuf)) AS codibgecidade2, \n" +
                "       NFDataEmissao, \n" +
                "       NFNumNota, \n" +
                "       NFModeloNota, \n" +
                "       NFSerieNota, \n" +
                "       NFSubserieNota, \n" +
                "       NFCodCFOP = CASE WHEN NFCodCFOP IS NULL OR LEN(NFCodCFOP)<4 THEN NULL ELSE NFCodCFOP END, \n" +
                "       NFValorNota, \n" +
                "       NFIPI, \n" +
                "       NFICMS, \n" +
                "       NFAliqICMS, \n" +
                "       NFBaseICMS, \n" +
                "       NFBaseICMSSubst, \n" +
                "       NFICMSSubst, \n" +
                "       NFEspecieNota, \n" +
                "       NFAliqISS, \n" +
                "       NFIRRFRetido, \n" +
                "       NFISS, \n" +
                "       NFPisRetido, \n" +
                "       NFCofinsRetido, \n" +
                "       NFCSLLRetido, \n" +
                "       NFValorDesc, \n" +
                "       NFFRE, \n" +
                "       NFProdutos, \n" +
                "       NFSeg, \n" +
                "       NFPesoBrutoKg, \n" +
                "       NFPesoLiquidoKg, \n" +
                "       NFTranspCNPJCPF, \n" +
                "       NFTranspPlacaVeiculo, \n" +
                "       NFFiCNPJ, \n" +
                "       NFchNFe, \n" +
                "       ISNULL(NFFiCodIBGECidade, (SELECT cidcodigoibge FROM cidades WITH(NOLOCK) WHERE cidade = NFFiCidade AND ciduf = NFFiUF)) AS codibgecidade3, \n" +
                "       NFOD, \n" +
                "       NFSituacaoDocumento, \n" +
                "       NFProcessoID, \n" +
                "       NFCondPag, \n" +
                "       NFPrazo, \n" +
                "       NFEBSVariacao, \n" +
                "       NFTranspRazSocial, \n" +
                "       NFTranspUF, \n" +
                "       NFTranspIERG, \n" +
                "       NFTranspEndereco, \n" +
                "       ADRBairro, \n" +
                "       NFTranspCidade, \n" +
                "       Cep, \n" +
                "       TelSetor, \n" +
                "       ADRNumero, \n" +
                "       ADRComplemento, \n" +
                "       CidCodigoIBGE = ISNULL(CidCodigoIBGE, (SELECT cidcodigoibge FROM cidades WITH(NOLOCK) WHERE cidade = NFTranspCidade AND ciduf = NFTranspUF)), \n" +
                "       NFCFOPID \n" +
                "  FROM NFs WITH(NOLOCK) \n" +
                "       LEFT JOIN Transportadoras WITH(NOLOCK) ON NFTranspID = Transportadora_ID \n" +
                "       LEFT JOIN Fornecedors WITH(NOLOCK) ON TraFornecedorID = Fornecedor_ID \n" +
                "       LEFT JOIN Setors WITH(NOLOCK) ON ForSetorID = Setor_ID \n" +
                "       LEFT JOIN Enderecos WITH(NOLOCK) ON EnderecoID = Endereco_ID \n" +
                "       LEFT JOIN Cidades WITH(NOLOCK) ON ADRCidadeID = Cidade_ID \n" +
                "       LEFT JOIN CEPs WITH(NOLOCK) ON ADRCepID = Cep_ID \n" +
                "       LEFT JOIN TelSetors WITH(NOLOCK) ON FoneID = TelSetor_ID \n" +
                " WHERE NFtipoNF = 'S' \n" +
                "   AND EXISTS (SELECT * FROM NFSITEMS WITH(NOLOCK) WHERE NFSITEMNFID = NF_ID" + ((filtroModelo.length()>0)? " AND " + filtroModelo : "") + ") \n" +
                "   AND NFSituacaoDocumento IS NOT NULL \n" +
                "   AND ISNULL(NFDescricao, '') NOT LIKE '%cupom%' \n" +
                "   AND ISNULL(NFCodCFOP,'') NOT LIKE '%5929%' \n" +
                "   AND ISNULL(NFCodCFOP,'') NOT LIKE '%6929%' \n" +
                ((dtInicial!=null && dtFinal!=null)? "  AND NFDataEmissao BETWEEN ? AND ? \n" : "") +
                ((filtroNota.length()>0)? "  AND " + filtroNota + " \n" : "") +
                "   AND NFFilialID = " + filialID + " \n" +
                " ORDER BY NFDataEmissao ASC";

        System.out.print("[NOTASAI.TXT] - Obtendo dados... ");
        // A null result stops the export with false.
        registrosNFs = sysConexao.readRegistrosToArrayListOfArray(queryNFs, sqlParameters);
        if(registrosNFs==null)
        {
            System.out.println("-> Erro na geracao de arquivo NOTASAI.TXT");
            return false;
        }
        System.out.println(String.valueOf(registrosNFs.size()) + " Notas");

        // An empty result skips everything, including the header, and returns true with an empty
        // file.
        if(!registrosNFs.isEmpty())
        {
            StringBuffer sb = new StringBuffer();
            // The bar is sized to the note count and resized for each later loop.
            ProgressBar pBar = new ProgressBar(registrosNFs.size());
            LogErros logErrosNota = null;
            if(logErrosOnOff)
            {
                logErrosNota = new LogErros(getPathSaveTo(), filenameNFSai, dtInicial, dtFinal, filialID);
                logErros_array.add(logErrosNota);
            }

            // Header ************************************************************************
            RegistroHeader registroHeader = new RegistroHeader();
            // Generation date as ddMMyyyy read into an int, as in the entry header.
            registroHeader.setDataGeracao(Integer.parseInt(new SimpleDateFormat("ddMMyyyy").format(new Date())));
            registroHeader.setCnpjEmpresa(getCNPJFilial());
            // Only the bases option is applied here. A retention option set by an earlier entry
            // export stays in the static header setting.
            if(opcaoBases!=null) RegistroHeader.setOpcaoBases(opcaoBases);
            sb.append(registroHeader.toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
            // END - Header ************************************************************************

            // Corpo *****************************************************************************
            ArrayList<RegistroNFSaida> registroNFSaidaList_array = new ArrayList<RegistroNFSaida>();
            // Same pair as for entries: the ordered list for writing, the map by NF_ID for item
            // lookups.
            HashMap<Integer,RegistroNFSaida> registroNFSaidaList = new HashMap<Integer,RegistroNFSaida>();
            RegistroNFSaida registroNFSaida = null;
            DadosComplNFSai dadosComplNFSai = null;
            Clifor clifor = null;
            int nf_id = 0;
            HashMap<String, Object> m = new HashMap<String, Object>();
            // Positional mapping: this array must match the SELECT list exactly, ending with
            // NFCFOPID.
            String[] fieldsNF = { "NF_ID", "NFFilialID", "NFCNPJCPF", "NFRazSocial", "NFUF", "NFIERG", "NFLogradouro", "NFBairro", "NFCidade", "NFCep", "NFFone", "NFNumero", "NFComplemento", "NFCodSuframa", "NFCPais", "codibgecidade2",
                                "NFDataEmissao", "NFNumNota", "NFModeloNota", "NFSerieNota", "NFSubserieNota", "NFCodCFOP", "NFValorNota", "NFIPI", "NFICMS", "NFAliqICMS", "NFBaseICMS", "NFBaseICMSSubst",
                                "NFICMSSubst", "NFEspecieNota", "NFAliqISS", "NFIRRFRetido", "NFISS", "NFPisRetido", "NFCofinsRetido",
                                "NFCSLLRetido", "NFValorDesc", "NFFRE", "NFProdutos", "NFSeg", "NFPesoBrutoKg", "NFPesoLiquidoKg", "NFTranspCNPJCPF", "NFTranspPlacaVeiculo", "NFFiCNPJ", "NFchNFe", "codibgecidade3",
                                "NFOD", "NFSituacaoDocumento", "NFProcessoID", "NFCondPag", "NFPrazo", "NFEBSVariacao",
                                "NFTranspRazSocial", "NFTranspUF", "NFTranspIERG", "NFTranspEndereco", "ADRBairro", "NFTranspCidade", "Cep", "TelSetor", "ADRNumero", "ADRComplemento", "CidCodigoIBGE", "NFCFOPID"
            };
            // Each note is parsed in its own try. A failure prints the NF_ID, and the note is left
            // out of the file.
            for(Object[] rows : registrosNFs)
            {
                try
                {
                    m.clear();
                    // Every column of the row is copied by index into the reusable map.
                    for(int i=0; i<fieldsNF.length; i++) m.put(fieldsNF[i], rows[i]);

                    // As for entries, the Clifor copies gerarClifor to decide whether it goes to
                    // CLIFOR.TXT.
                    clifor = new Clifor(isGerarClifor());
                    registroNFSaida = new RegistroNFSaida();
                    nf_id = Integer.parseInt(m.get("NF_ID").toString());
                    clifor.NF_ID = nf_id;

                    // The default CPF replaces a null or empty NFCNPJCPF. With NFCNPJCPF null and
                    // cpf_padrao set, the party gets cpf_padrao; the cast expects the column to be
                    // a String.
                    if(m.get("NFCNPJCPF")!=null || cpf_padrao!=null)
                    {
                       String cpf = (String)m.get("NFCNPJCPF");
                       if((cpf!=null && !cpf.isEmpty()) || (cpf_padrao!=null))
                       {
                       clifor.setCnpjcpf((((cpf!=null && !cpf.isEmpty())? cpf : cpf_padrao)).toString().replace("\r\n",""));
                       }
                    }
                    if(m.get("NFRazSocial")!=null)clifor.razao       = m.get("NFRazSocial").toString().replace("\r\n","");
                    clifor.fantasia   = clifor.razao;
                    if(m.get("NFUF")!=null)clifor.estado      = m.get("NFUF").toString().replace("\r\n","");
                    // The state registration still tests the note's own document, so a party
                    // filled from cpf_padrao never gets one.
                    if(m.get("NFIERG")!=null && (m.get("NFCNPJCPF")!=null && Util.somenteNumero(m.get("NFCNPJCPF").toString()).length() > 11))
                        clifor.setInscricao(m.get("NFIERG").toString().replace("\r\n",""));
                    if(m.get("NFLogradouro")!=null)clifor.endereco       = m.get("NFLogradouro").toString().replace("\r\n","");
                    if(m.get("NFBairro")!=null)clifor.bairro        = m.get("NFBairro").toString().replace("\r\n","");
                    if(m.get("NFCidade")!=null)clifor.cidade        = m.get("NFCidade").toString().replace("\r\n","");
                    if(m.get("NFCep")!=null)
                    {
                        try{ clifor.cep = Integer.parseInt(Util.somenteNumero(m.get("NFCep").toString().replace("\r\n",""))); }
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    if(m.get("NFFone")!=null)
                    {
                        try{ clifor.fone = Util.somenteNumero(m.get("NFFone").toString().replace("\r\n","")); }
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    if(m.get("NFNumero")!=null)
                    {
                        try{ clifor.numero = Util.somenteNumero(m.get("NFNumero").toString().replace("\r\n","")); }
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    if(m.get("NFComplemento")!=null)clifor.complemento  = m.get("NFComplemento").toString().replace("\r\n","");
                    if(m.get("NFCodSuframa")!=null)clifor.suframa      = m.get("NFCodSuframa").toString().replace("\r\n","");
                    if(m.get("NFCPais")!=null)
                    {
                        try{ clifor.codPais = Integer.parseInt(Util.somenteNumero(m.get("NFCPais").toString().replace("\r\n",""))); }
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    if(m.get("codibgecidade2")!=null)clifor.municipioIbge   = m.get("codibgecidade2").toString().replace("\r\n","");
                    // The party is kept on the note for the inline record when gerarClifor is off.
                    registroNFSaida.setCliforNF(clifor);
                    if(cliforMapGlobal==null) cliforMapGlobal = new TreeMap<Long, Clifor>();
                    // This put has no try of its own, so if building the Long key throws, the
                    // row's catch drops the whole note, not just its party. All consumer notes
                    // that fall back to the same default CPF share one map entry.
                    cliforMapGlobal.put(new Long(Util.somenteNumero(clifor.cnpjcpf)), clifor);

                    if(m.get("NFTranspCNPJCPF")!=null)
                    {
                        // A carrier document sets the flag and builds a carrier Clifor always
                        // meant for CLIFOR.TXT.
                        cliforExtrasExists = true;
                        clifor = new Clifor(true);
                        clifor.setCnpjcpf(m.get("NFTranspCNPJCPF").toString().replace("\r\n",""));
                        if(m.get("NFTranspRazSocial")!=null)clifor.razao       = m.get("NFTranspRazSocial").toString().replace("\r\n","");
                        clifor.fantasia = clifor.razao;
                        if(m.get("NFTranspUF")!=null)clifor.estado = m.get("NFTranspUF").toString().replace("\r\n","");
                        if(m.get("NFTranspIERG")!=null && (m.get("NFTranspCNPJCPF")!=null && Util.somenteNumero(m.get("NFTranspCNPJCPF").toString()).length() > 11))
                            clifor.setInscricao(m.get("NFTranspIERG").toString().replace("\r\n",""));
                        if(m.get("NFTranspEndereco")!=null)clifor.endereco = m.get("NFTranspEndereco").toString().replace("\r\n","");
                        if(m.get("ADRBairro")!=null)clifor.bairro   = m.get("ADRBairro").toString().replace("\r\n","");
                        if(m.get("NFTranspCidade")!=null)clifor.cidade   = m.get("NFTranspCidade").toString().replace("\r\n","");
                        if(m.get("Cep")!=null)
                          { try{ clifor.cep = Integer.parseInt(Util.somenteNumero(m.get("Cep").toString().replace("\r\n",""))); }
                             catch(Exception e) { }
                          }

                        if(m.get("TelSetor")!=null)
                        {
                            try{ clifor.fone = Util.somenteNumero(m.get("TelSetor").toString().replace("\r\n","")); }
                            catch(Exception e) { }
                        }

                        if(m.get("ADRNumero")!=null)
                        {
                            try{ clifor.numero = Util.somenteNumero(m.get("ADRNumero").toString().replace("\r\n","")); }
                            catch(Exception e) { }
                        }
                        if(m.get("ADRComplemento")!=null)clifor.complemento = m.get("ADRComplemento").toString().replace("\r\n","");
                        if(m.get("CidCodigoIBGE")!=null)clifor.municipioIbge = m.get("CidCodigoIBGE").toString().replace("\r\n","");
                        // The carrier is keyed by its own digits, so a carrier that is also a
                        // customer shares one map entry.
                        cliforMapGlobal.put(new Long(Util.somenteNumero(clifor.cnpjcpf)), clifor);

                        // The carrier also stays on the note for anything that reads it later.
                        registroNFSaida.setCliforTransp(clifor);
                    }

                    // The ID is set after the parties, before any field that can fail.
                    registroNFSaida.setNF_ID(nf_id);
                    if(m.get("NFProcessoID")!=null)
                    {
                        try{ registroNFSaida.setProcessoID(Long.parseLong(m.get("NFProcessoID").toString())); }
                        catch(Exception e) { }
                    }
                    // Parsed with no inner try, so a non-numeric NFCFOPID drops the note.
                    if(m.get("NFCFOPID")!=null) registroNFSaida.setNFCFOPID(Integer.parseInt(m.get("NFCFOPID").toString()));
                    // The query guarantees a non-null situation, which the checks below rely on.
                    if(m.get("NFSituacaoDocumento")!=null)
                    {
                        try{ registroNFSaida.setSituacaoDocumento(m.get("NFSituacaoDocumento").toString()); }
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    if(m.get("NFDataEmissao")!=null)
                    {
                        // The emission date serves as launch date and is copied to the document
                        // date below.
                        try{ registroNFSaida.setDataLcto(Integer.parseInt(Util.getSimpleDate(m.get("NFDataEmissao")))); }
                        catch(Exception e) { registroNFSaida.setDataLcto(0); System.out.println(e.toString()); }
                    }
                    if(m.get("NFNumNota")!=null)
                    {
                        // Unlike entries, the number is parsed whole, with no digit filtering, so
                        // text in it leaves the default.
                        try{ registroNFSaida.setNumeroInicial2(Integer.parseInt(m.get("NFNumNota").toString())); }
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    // Exit records carry a number range. A single note is a range of one, so the
                    // final number copies the initial.
                    registroNFSaida.setNumeroFinal2(registroNFSaida.getNumeroInicial2());
                    // The document date is always the launch date, here the emission date.
                    registroNFSaida.setDataDcto(registroNFSaida.getDataLcto());
                    if(m.get("NFModeloNota")!=null)
                    {
                        try
                        {
                            // Same species mapping as for entries. NFEspecieNota can still
                            // override it further down.
                            registroNFSaida.setModelo(m.get("NFModeloNota").toString().replace("\r\n","").trim());
                            //1, 01, 1A, 2, 02, 2D, 6, 06, 21, 22 - NF
                            if(registroNFSaida.getModelo().equals("1")
                                    || registroNFSaida.getModelo().equals("01")
                                    || registroNFSaida.getModelo().equals("1A")
                                    || registroNFSaida.getModelo().equals("2")
                                    || registroNFSaida.getModelo().equals("02")
                                    || registroNFSaida.getModelo().equals("2D")
                                    || registroNFSaida.getModelo().equals("6")
                                    || registroNFSaida.getModelo().equals("06")
                                    || registroNFSaida.getModelo().equals("21")
                                    || registroNFSaida.getModelo().equals("22")
                                    ) registroNFSaida.setEspecie("NF");

                            //7, 07 - NFST
                            else if(registroNFSaida.getModelo().equals("7")
                                    || registroNFSaida.getModelo().equals("07"))
                                registroNFSaida.setEspecie("NFST");

                            //8, 08 - CTRC
                            else if(registroNFSaida.getModelo().equals("8")
                                    || registroNFSaida.getModelo().equals("08"))
                                registroNFSaida.setEspecie("CTRC");

                            //33 - CF
                            else if(registroNFSaida.getModelo().equals("33")) registroNFSaida.setEspecie("CF");

                            //55 - NFe
                            else if(registroNFSaida.getModelo().equals("55")) registroNFSaida.setEspecie("NFe");
                            //57 - CTe
                            else if(registroNFSaida.getModelo().equals("57")) registroNFSaida.setEspecie("CTe");
                        }
                        catch(Exception e)
                        {
                            registroNFSaida.setModelo("0");
                            System.out.println(e.toString());
                        }
                    }
                    // Series and subseries are copied without trimming.
                    if(m.get("NFSerieNota")!=null) registroNFSaida.setSerie(m.get("NFSerieNota").toString().replace("\r\n",""));
                    if(m.get("NFSubserieNota")!=null) registroNFSaida.setSubSerie(m.get("NFSubserieNota").toString().replace("\r\n",""));
                    // Same CFOP list parsing as for entries: the first code becomes natureza, all
                    // codes go into the array, and a parse failure resets natureza to 0.
                    if(m.get("NFCodCFOP")!=null)
                    {
                        try
                        {
                            String[] cfops = m.get("NFCodCFOP").toString().split(",");
                            if(cfops.length > 0) registroNFSaida.setNatureza(Integer.parseInt(cfops[0]));
                            int[] cfop_array = new int[cfops.length];
                            for(int i=0; i<cfop_array.length; i++)
                            {
                                cfop_array[i] = Integer.parseInt(cfops[i]);
                            }
                            registroNFSaida.setNatureza_array(cfop_array);
                        }
                        catch(Exception e)
                        {
                            registroNFSaida.setNatureza(0);
                            System.out.println(e.toString());
                        }
                    } //NFNatureza

                    // The recipient document follows the same default-CPF rule as the party.
                    if(m.get("NFCNPJCPF")!=null || cpf_padrao!=null)
                    {
                       String cpf = (String)m.get("NFCNPJCPF");
                       if((cpf!=null && !cpf.isEmpty()) || (cpf_padrao!=null))
                       {
                       registroNFSaida.setCnpjcpfDestinat((((cpf!=null && !cpf.isEmpty())? cpf : cpf_padrao)).toString().replace("\r\n",""));
                       }
                    }
                     // The note value is printed only for notes written without items. Notes with
                     // items print the group sum instead.
                     if(m.get("NFValorNota")!=null) registroNFSaida.setValorContabil(new BigDecimal(m.get("NFValorNota").toString()));
                     // The note-level ICMS base, rate and value fill the first rate slot. Notes
                     // with items overwrite it from their products; notes without items print it
                     // as it is.
                     if(m.get("NFBaseICMS")!=null) registroNFSaida.getABCD()[0][0][0] = new BigDecimal(m.get("NFBaseICMS").toString());
                     if(m.get("NFAliqICMS")!=null) registroNFSaida.getABCD()[0][0][1] = new BigDecimal(m.get("NFAliqICMS").toString());
                     if(m.get("NFICMS")!=null) registroNFSaida.getABCD()[0][0][2] = new BigDecimal(m.get("NFICMS").toString());
                     // IPI value is read from the note; normal exit records print it in place of a
                     // group sum.
                     if(m.get("NFIPI")!=null) registroNFSaida.setValorIpi(new BigDecimal(m.get("NFIPI").toString()));

                     if(m.get("NFBaseICMSSubst")!=null) registroNFSaida.setBaseST(new BigDecimal(m.get("NFBaseICMSSubst").toString()));
                     if(m.get("NFICMSSubst")!=null) registroNFSaida.setIcmsST(new BigDecimal(m.get("NFICMSSubst").toString()));
                     if(m.get("NFAliqISS")!=null) registroNFSaida.setAliquotaIss(new BigDecimal(m.get("NFAliqISS").toString()));
                     if(m.get("NFISS")!=null) registroNFSaida.setValorIss(new BigDecimal(m.get("NFISS").toString()));
                     if(m.get("NFIRRFRetido")!=null) registroNFSaida.setIrrfRetido(new BigDecimal(m.get("NFIRRFRetido").toString()));
                     // NFEspecieNota, when present, overrides the species derived from the model.
                     if(m.get("NFEspecieNota")!=null) registroNFSaida.setEspecie(m.get("NFEspecieNota").toString().replace("\r\n",""));
                     // Same payment-term rule as entries: "N" for a positive term, "S" otherwise,
                     // "X" when absent.
                     if(m.get("NFPrazo")!=null)
                     {
                        try
                        {
                            if(new BigDecimal(m.get("NFPrazo").toString()).compareTo(new BigDecimal("0")) > 0) registroNFSaida.setVendaVista("N"); else registroNFSaida.setVendaVista("S");
                        }
                        catch(Exception e)
                        {
                            System.out.println(e.toString());
                        }
                     }
                     else registroNFSaida.setVendaVista("X");
                     if(m.get("NFPisRetido")!=null) registroNFSaida.setPisRetido(new BigDecimal(m.get("NFPisRetido").toString()));
                     if(m.get("NFCofinsRetido")!=null) registroNFSaida.setCofinsRetido(new BigDecimal(m.get("NFCofinsRetido").toString()));
                     if(m.get("NFCSLLRetido")!=null) registroNFSaida.setCsllRetido(new BigDecimal(m.get("NFCSLLRetido").toString()));
                     if(m.get("NFEBSVariacao")!=null) registroNFSaida.setVariacao(Integer.parseInt(m.get("NFEBSVariacao").toString()));
                     // The situation overrides variação, as for entries.
                     if(registroNFSaida.getSituacaoDocumento().equals("02"))
                     {
                         // The observation text set here is printed in the record's observation
                         // field.
                         registroNFSaida.setVariacao(99);
                         registroNFSaida.setObservacoes("CANCELADA");
                     }
                     else if(registroNFSaida.getSituacaoDocumento().equals("04"))
                     {
                         registroNFSaida.setVariacao(98);
                         registroNFSaida.setObservacoes("DENEGADA");
                     }
                     else if(registroNFSaida.getSituacaoDocumento().equals("05"))
                     {
                         registroNFSaida.setVariacao(97);
                         registroNFSaida.setObservacoes("INUTILIZADA");
                     }
                     else
                     {
                         // Exit transfers use their own CFOP list and variação 8. The loop stops
                         // at the first match.
                         for(int x:registroNFSaida.getNatureza_array())
                         {
                             // These are the outbound counterparts of the entry transfer codes.
                             if(x==5152 || x==6152 || x==5409 || x==6409)
                             {
                                 registroNFSaida.setVariacao(8);
                                 break;
                             }
                         }
                     }
                     // The discount is set on the note and repeated in the complement below.
                     if(m.get("NFValorDesc")!=null) registroNFSaida.setDesconto(new BigDecimal(m.get("NFValorDesc").toString()));

                     // The note is added only after all fields parsed without error.
                     registroNFSaidaList_array.add(registroNFSaida);
                     registroNFSaidaList.put(new Integer(nf_id), registroNFSaida);

                     // The exit complement has no import fields, but it can carry the sender and
                     // the origin city.
                     dadosComplNFSai = new DadosComplNFSai();
                     dadosComplNFSai.setNF_ID(nf_id);
                     if(m.get("NFProdutos")!=null) dadosComplNFSai.setValorMercadorias(new BigDecimal(m.get("NFProdutos").toString()));
                     if(m.get("NFValorDesc")!=null) dadosComplNFSai.setDesconto(new BigDecimal(m.get("NFValorDesc").toString()));
                     if(m.get("NFFRE")!=null) dadosComplNFSai.setFrete(new BigDecimal(m.get("NFFRE").toString()));
                     if(m.get("NFOD")!=null) dadosComplNFSai.setDespesas(new BigDecimal(m.get("NFOD").toString()));
                     if(m.get("NFSeg")!=null) dadosComplNFSai.setSeguro(new BigDecimal(m.get("NFSeg").toString()));
                     if(m.get("NFPesoBrutoKg")!=null) dadosComplNFSai.setPesoBruto(new BigDecimal(m.get("NFPesoBrutoKg").toString()));
                     if(m.get("NFPesoLiquidoKg")!=null) dadosComplNFSai.setPesoLiquido(new BigDecimal(m.get("NFPesoLiquidoKg").toString()));
                     if(m.get("NFTranspCNPJCPF")!=null) dadosComplNFSai.setCnpjcpfTransportador(m.get("NFTranspCNPJCPF").toString().replace("\r\n",""));
                     if(m.get("NFTranspPlacaVeiculo")!=null) dadosComplNFSai.setPlaca(m.get("NFTranspPlacaVeiculo").toString().replace("\r\n",""));
                     // For a note where isNotaConhecFrete() is true, the sender CNPJ is this
                     // branch's, taken from the cached lookup.
                     if(registroNFSaida.isNotaConhecFrete()) dadosComplNFSai.setCnpjcpfRemetente(getCNPJFilial().replace("\r\n",""));
                     if(m.get("NFchNFe")!=null) dadosComplNFSai.setChaveNFe(m.get("NFchNFe").toString().replace("\r\n",""));
                     // Parsed with no inner try, so a non-numeric IBGE code drops the note.
                     if(m.get("codibgecidade3")!=null) dadosComplNFSai.setMunicipioIbgeOrigem(Integer.parseInt(m.get("codibgecidade3").toString()));
                     // Linked both ways, as for entries.
                     registroNFSaida.setDadosComplementares(dadosComplNFSai);
                     dadosComplNFSai.setNf(registroNFSaida);
                }
                catch(Exception e)
                {
                    System.out.println(e.toString());
                    System.out.println("NF_ID: " + nf_id);
                }
                pBar.Step();
            }
            // The note rows are released before the item query runs.
            runtime.gc();

            /* ************************************************************************** */
            /* ************************************************************************** */
            /* ARQUIVO ITEMSNOTASAI ***************************************************** */
            /* ************************************************************************** */
            /* ************************************************************************** */

            queryNFsItems = "SET NOCOUNT ON \n" +
                    "SELECT NFsItem_ID, \n" +
                    "       NFsItemNFID, \n" +
                    "       NFsItemModeloID, \n" +
                    "       NFsItemQuant, \n" +
                    "       NFsItemTotalUnit, \n" +
                    "       NFsItemBaseICMS, \n" +
                    "       NFsItemAliqICM, \n" +
                    "       NFsItemAliqICMN, \n" +
                    "       NFsItemIPI, \n" +
                    "       NFsItemBCICMSST, \n" +
                    "       NFsItemAliqIPI, \n" +
                    "       NFsItemAliqIPIN, \n" +
                    "       NFsItemCSTIPI, \n" +
                    "       NFsItemBaseIPI, \n" +
                    "       NFsItemCSTPIS, \n" +
                    "       NFsItemBasePIS, \n" +
                    "       NFsItemAliqPIS, \n" +
                    "       NFsItemPIS, \n" +
                    "       NFsItemCSTCOFINS, \n" +
                    "       NFsItemBaseCOFINS, \n" +
                    "       NFsItemAliqCOFINS, \n" +
                    "       NFsItemCOFINS, \n" +
                    "       NFsItemCST, \n" +
                    "       NFsItemICMSSubTri, \n" +
                    "       NFsItemAliqICMSST, \n" +
                    "       NFsItemICMS, \n" +
                    "       NFsItemCodCFOP = CASE WHEN NFsItemCodCFOP IS NULL OR LEN(NFsItemCodCFOP)<4 THEN NULL ELSE NFsItemCodCFOP END, \n" +
                    "       NFsItemUnidade = (CASE WHEN LEN(NFsItemUnidade)=0 THEN NULL ELSE NFsItemUnidade END), \n" +
                    "       NFsItemTotalAcrDesc = COALESCE(NFsItemTotalAcrDesc, NFsItemAcrDesc), \n" +
                    "       NFsItemOD, \n" +
                    "       NFsItemFrete, \n" +
                    "       NFsItemSeguro \n" +
                    "  FROM NFs WITH(NOLOCK) \n" +
                    "       INNER JOIN NFsItems WITH(NOLOCK) ON NFs.NF_ID = NFsItems.NFsItemNFID \n" +
                    " WHERE NFtipoNF = 'S' \n" +
                    "   AND NFSituacaoDocumento IS NOT NULL \n" +
                    "   AND ISNULL(NFDescricao, '') NOT LIKE '%cupom%' \n" +
                    ((dtInicial!=null && dtFinal!=null)? "  AND NFDataEmissao BETWEEN ? AND ? " : "") + " \n" +
                    ((filtroNota.length()>0)? "  AND " + filtroNota + " \n" : "") +
                    ((filtroModelo.length()>0)? "  AND " + filtroModelo + " \n" : "") +
                    "   AND ISNULL(NFsItemCodCFOP,'') NOT IN ('5929', '6929') \n" +
                    "   AND NFFilialID = " + filialID + " \n" +
                    " ORDER BY NFDataEmissao ASC";

            // The item query above repeats the note conditions, applies filtroModelo to item rows,
            // and removes items whose own CFOP is 5929 or 6929. Its extra discount column list is
            // shorter than the entry one.
            System.out.print("[NOTASAI.TXT] - Obtendo dados... ");
            // Same parameter array as the note query, which fits the single BETWEEN pair.
            registrosNFsItems = sysConexao.readRegistrosToArrayListOfArray(queryNFsItems, sqlParameters);
            // A null result still lets the notes be written, without items.
            if(registrosNFsItems!=null)
            {
                System.out.println(String.valueOf(registrosNFsItems.size()) + " Items");

                if(!registrosNFsItems.isEmpty())
                {
                    // The bar is resized for the item loop.
                    pBar.reset(registrosNFsItems.size());
                    LogErros logErrosProduto = null;
                    if(logErrosOnOff)
                    {
                        logErrosProduto = new LogErros(getPathSaveTo(), "ITEMSNOTASAI.TXT", dtInicial, dtFinal, filialID);
                        logErros_array.add(logErrosProduto);
                    }

                    RegistroProdutoSaida registroProduto = null;
                    int nfsitem_id = 0;
                    // Positional mapping for items; the array ends at NFsItemSeguro, with no
                    // service column.
                    String[] fieldsItem = { "NFsItem_ID", "NFsItemNFID", "NFsItemModeloID", "NFsItemQuant", "NFsItemTotalUnit",
                                            "NFsItemBaseICMS", "NFsItemAliqICM", "NFsItemAliqICMN", "NFsItemIPI", "NFsItemBCICMSST",
                                            "NFsItemAliqIPI", "NFsItemAliqIPIN", "NFsItemCSTIPI", "NFsItemBaseIPI",
                                            "NFsItemCSTPIS", "NFsItemBasePIS", "NFsItemAliqPIS", "NFsItemPIS", "NFsItemCSTCOFINS", "NFsItemBaseCOFINS",
                                            "NFsItemAliqCOFINS", "NFsItemCOFINS", "NFsItemCST", "NFsItemICMSSubTri", "NFsItemAliqICMSST", "NFsItemICMS",
                                            "NFsItemCodCFOP", "NFsItemUnidade", "NFsItemTotalAcrDesc", "NFsItemOD", "NFsItemFrete", "NFsItemSeguro"
                    };
                    // One try per item, with the item ID printed on failure.
                    for(Object[] rows : registrosNFsItems)
                    {
                        try
                        {
                            m.clear();
                            for(int i=0; i<fieldsItem.length; i++) m.put(fieldsItem[i], rows[i]);

                            registroProduto = new RegistroProdutoSaida();
                            nfsitem_id = Integer.parseInt(m.get("NFsItem_ID").toString());
                            registroProduto.setITEM_ID(nfsitem_id);
                            registroProduto.setNF_ID(Integer.parseInt(m.get("NFsItemNFID").toString()));
                            if(m.get("NFsItemModeloID")!=null) registroProduto.setCodigo(Integer.parseInt(m.get("NFsItemModeloID").toString()));
                            if(m.get("NFsItemQuant")!=null) registroProduto.setQuantidade1(new BigDecimal(m.get("NFsItemQuant").toString()));
                            if(m.get("NFsItemTotalUnit")!=null) registroProduto.setValor(new BigDecimal(m.get("NFsItemTotalUnit").toString()));
                            if(m.get("NFsItemBaseICMS")!=null) registroProduto.setBaseIcms(new BigDecimal(m.get("NFsItemBaseICMS").toString()));
                            if(m.get("NFsItemAliqICMN")!=null) registroProduto.setAliquotaIcmsPercent(new BigDecimal(m.get("NFsItemAliqICMN").toString()));
                            if(m.get("NFsItemAliqICM")!=null) registroProduto.setAliquotaIcmsPercentApoio(new BigDecimal(m.get("NFsItemAliqICM").toString()));
                            if(m.get("NFsItemIPI")!=null) registroProduto.setValorIpi(new BigDecimal(m.get("NFsItemIPI").toString()));
                            if(m.get("NFsItemBCICMSST")!=null) registroProduto.setBaseIcmsST(new BigDecimal(m.get("NFsItemBCICMSST").toString()));
                            if(m.get("NFsItemAliqIPIN")!=null) registroProduto.setAliquotaIpin(new BigDecimal(m.get("NFsItemAliqIPIN").toString()));
                            // The IPI percent always copies the note rate NFsItemAliqIPIN;
                            // NFsItemAliqIPI is mapped but not read.
                            registroProduto.setAliquotaIpiPercent(registroProduto.getAliquotaIpin());
                            BigDecimal icmsNota = null, icmsProduto=null;
                            icmsNota = registroProduto.getAliquotaIcmsPercent();
                            icmsProduto = registroProduto.getAliquotaIcmsPercentApoio();
                            // Same reduction formula as for entries: with note 18 and supporting
                            // 12, 100 - 0.6666666666 * 100 = 33.3333333400.
                            if(icmsNota!=null && icmsProduto!=null && icmsNota.compareTo(new BigDecimal(0)) > 0 && icmsProduto.compareTo(new BigDecimal(0)) > 0)
                            {
                                BigDecimal cem = new BigDecimal(100);
                                BigDecimal res=null, divisao=null;
                                // divisao exata; se a dizima nao terminar, trunca em 10 casas
                                try
                                {
                                    divisao = icmsProduto.divide(icmsNota);
                                }
                                catch(Exception e)
                                {
                                    divisao = icmsProduto.divide(icmsNota, 10, RoundingMode.DOWN);
                                }

                                res = cem.subtract(divisao.multiply(cem));
                                registroProduto.setPercRedIcms(res);
                            }
                            if(m.get("NFsItemCST")!=null)
                            {
                                try{ registroProduto.setSituacaoTributaria(m.get("NFsItemCST").toString()); }
                                catch(Exception e) { System.out.println(e.toString()); }
                            }
                            if(m.get("NFsItemModeloID")!=null) registroProduto.setIdentificacao(m.get("NFsItemModeloID").toString());
                            if(m.get("NFsItemCSTIPI")!=null)
                            {
                                // The IPI CST is numeric for exits, unlike the text CST used for
                                // entries; a bad value becomes 0.
                                try{ registroProduto.setSituacaoTributariaIpi(Integer.parseInt(m.get("NFsItemCSTIPI").toString().replace("\r\n",""))); }
                                catch(Exception e) { registroProduto.setSituacaoTributariaIpi(0); System.out.println(e.toString()); }
                            }
                            if(m.get("NFsItemBaseIPI")!=null) registroProduto.setBaseIpi(new BigDecimal(m.get("NFsItemBaseIPI").toString()));
                            if(m.get("NFsItemCSTPIS")!=null)
                            {
                                try{ registroProduto.setSituacaoTributariaPis(Integer.parseInt(m.get("NFsItemCSTPIS").toString().replace("\r\n",""))); }
                                catch(Exception e) { registroProduto.setSituacaoTributariaPis(0); System.out.println(e.toString()); }
                            }
                            if(m.get("NFsItemBasePIS")!=null) registroProduto.setBasePis(new BigDecimal(m.get("NFsItemBasePIS").toString()));
                            if(m.get("NFsItemAliqPIS")!=null) registroProduto.setAliquotaPisPercent(new BigDecimal(m.get("NFsItemAliqPIS").toString()));
                            if(m.get("NFsItemPIS")!=null) registroProduto.setValorPis(new BigDecimal(m.get("NFsItemPIS").toString()));
                            if(m.get("NFsItemCSTCOFINS")!=null)
                            {
                                try{registroProduto.setSituacaoTributariaCofins(Integer.parseInt(m.get("NFsItemCSTCOFINS").toString().replace("\r\n","")));}
                                catch(Exception e) { registroProduto.setSituacaoTributariaCofins(0); System.out.println(e.toString()); }
                            }
                            if(m.get("NFsItemBaseCOFINS")!=null) registroProduto.setBaseCofins(new BigDecimal(m.get("NFsItemBaseCOFINS").toString()));
                            if(m.get("NFsItemAliqCOFINS")!=null) registroProduto.setAliquotaCofinsPercent(new BigDecimal(m.get("NFsItemAliqCOFINS").toString()));
                            if(m.get("NFsItemCOFINS")!=null) registroProduto.setValorCofins(new BigDecimal(m.get("NFsItemCOFINS").toString()));
                            if(m.get("NFsItemAliqICMSST")!=null) registroProduto.setAliquotaIcmsST(new BigDecimal(m.get("NFsItemAliqICMSST").toString()));
                            if(m.get("NFsItemICMS")!=null) registroProduto.setValorIcms(new BigDecimal(m.get("NFsItemICMS").toString()));
                            if(m.get("NFsItemCodCFOP")!=null)
                            {
                                try{ registroProduto.setNaturezaItem(Integer.parseInt(m.get("NFsItemCodCFOP").toString().replace("\r\n",""))); }
                                catch(Exception e) { registroProduto.setNaturezaItem(0); System.out.println(e.toString()); }
                            }
                            if(m.get("NFsItemICMSSubTri")!=null)registroProduto.setValorIcmsST(new BigDecimal(m.get("NFsItemICMSSubTri").toString()));
                            if(m.get("NFsItemUnidade")!=null)registroProduto.setUnidade(m.get("NFsItemUnidade").toString().replace("\r\n",""));
                            if(m.get("NFsItemTotalAcrDesc")!=null)registroProduto.setAcresDesc(new BigDecimal(m.get("NFsItemTotalAcrDesc").toString()));
                            if(m.get("NFsItemOD")!=null)registroProduto.setOutrasDespesas(new BigDecimal(m.get("NFsItemOD").toString()));
                            if(m.get("NFsItemFrete")!=null)registroProduto.setFrete(new BigDecimal(m.get("NFsItemFrete").toString()));
                            if(m.get("NFsItemSeguro")!=null)registroProduto.setSeguro(new BigDecimal(m.get("NFsItemSeguro").toString()));

                            // The debug dump happens before the CST zeroing.
                            if(logErrosOnOff) logErrosProduto.debugProduto(registroProduto);

                            // CST sem destaque de ICMS: zera base, valor e aliquotas
                            if(!registroProduto.getSituacaoTributaria().isEmpty() && (registroProduto.getSituacaoTributaria().substring(1).equals("50") || registroProduto.getSituacaoTributaria().substring(1).equals("60") || registroProduto.getSituacaoTributaria().substring(1).equals("90") || registroProduto.getSituacaoTributaria().substring(1).equals("40") || registroProduto.getSituacaoTributaria().substring(1).equals("41")) && (registroProduto.getBaseIcms().compareTo(new BigDecimal(0))!=0 || registroProduto.getValorIcms().compareTo(new BigDecimal(0))!=0 || registroProduto.getAliquotaIcmsPercent().compareTo(new BigDecimal(0))!=0 || registroProduto.getAliquotaIcmsPercentApoio().compareTo(new BigDecimal(0))!=0))
                            {
                                // Same CST rule as for entries. Exits have no ST-CFOP zeroing and
                                // no service flag.
                                registroProduto.setBaseIcms(new BigDecimal(0));
                                registroProduto.setValorIcms(new BigDecimal(0));
                                registroProduto.setAliquotaIcmsPercent(new BigDecimal(0));
                                registroProduto.setAliquotaIcmsPercentApoio(new BigDecimal(0));
                            }
                            // Attaches the item to its note. A missing note throws and the catch
                            // skips the item.
                            registroNFSaidaList.get(registroProduto.getNF_ID()).insereAnaliticos(registroProduto);
                        }
                        catch(Exception e)
                        {
                            System.out.println(e.toString());
                            System.out.println("NFITEM_ID: " + nfsitem_id);
                        }
                        pBar.Step();
                    }
                    // Notes are dumped after their items are attached, so the log shows the
                    // grouped totals.
                    if(logErrosOnOff) logErrosNota.debugNFsSaidas(registroNFSaidaList_array);
                }
                else System.out.println("-> Nenhum registro encontrado!");
            }

            // The item rows are no longer needed.
            runtime.gc();

            // Exit item list: the filter repeats the note conditions with its own "BETWEEN ? AND
            // ?", filled by the two date parameters. Its return value is not checked.
            geraArquivoDigitalItemTXT(dtInicial, dtFinal, " NFTipoNF = 'S' \n AND NFDataEmissao BETWEEN ? AND ? \n AND ISNULL(NFCodCFOP,'') NOT LIKE '%5929%' \n AND ISNULL(NFCodCFOP,'') NOT LIKE '%6929%' \n AND EXISTS (SELECT * FROM NFSITEMS WITH(NOLOCK) WHERE NFSITEMNFID = NF_ID) " + ((filtroNota.length()==0)? "" : "\n AND " + filtroNota), filtroModelo);

            /*******************************************************************************************/
            /*******************************************************************************************/
            /* Passando os registros para o arquivo ****************************************************/
            /*******************************************************************************************/
            /*******************************************************************************************/
            System.out.println("Salvando dados... ");
            // Any exception escaping the per-note try ends the write phase, which still reports
            // success.
            try
            {
                clifor = null;

                // Rate groups of exit products, built with the same scheme as entries through the
                // _saidas types.
                NFAnaliticoAliqSimples_saidas nfAnalitocoAliqSimplesA=null, nfAnalitocoAliqSimplesB=null, nfAnalitocoAliqSimplesC=null, nfAnalitocoAliqSimplesD=null;
                ArrayList<NFAnaliticoCfop_saidas> ocfops=null, ocfopsST=null;

                // One set per note, replaced for each normal note.
                TreeSet<NFAnaliticoAliqSimples_saidas> aliquotasProdutosList=null;
                NFAnaliticoAliqSimples_saidas nfas=null;
                // Several of these locals stay unused; the records print materials and subcontract
                // amounts through the note's getters.
                BigDecimal valorContabil=null, basePis=null, baseCofins=null, baseCsll=null, baseIrpj=null, isentasIcms=null, outrasIcms=null, baseIpi=null, valorIpi=null, isentasIpi=null, outrasIpi=null, mercadoriasST=null, baseST=null, icmsST=null, diferidas=null, baseIss=null, aliquotaIss=null, valorIss=null, isentasIss=null, irrfRetido=null, basePisCofinsST=null, pisRetido=null, cofinsRetido=null, csllRetido=null, materiais=null, subEmpreitada=null;

                // The bar is resized for the write loop.
                pBar.reset(registroNFSaidaList_array.size());
                for(int i=0; i<registroNFSaidaList_array.size(); i++)
                {
                    try
                    {
                        RegistroNFSaida nota = registroNFSaidaList_array.get(i);
                        // With gerarClifor off, the party record goes inline before its note.
                        if(!gerarClifor)
                        {
                            if(nota.getCliforNF()!=null) sb.append(nota.getCliforNF().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                            else System.out.println("NF_ID " + nota.getNF_ID()+ ", cliforNF null!");
                        }
                        // cancelada, denegada ou inutilizada: valores zerados
                        if(nota.getSituacaoDocumento().equals("02") || nota.getSituacaoDocumento().equals("04") || nota.getSituacaoDocumento().equals("05"))
                        {
                            // Cancelled, denied or voided: the CFOPs are split and every amount is
                            // zeroed.
                            ArrayList<Integer> cfops_array   = new ArrayList<Integer>();
                            ArrayList<Integer> cfopsST_array = new ArrayList<Integer>();
                            for(int cfop:nota.getNatureza_array()) if(Util.isCFOPST(cfop)) cfopsST_array.add(new Integer(cfop)); else cfops_array.add(new Integer(cfop));

                            // Materials and subcontract amounts are zeroed as well, since the exit
                            // record prints them.
                            nota.setValorContabil(new BigDecimal("0"));
                            nota.setBasePis(new BigDecimal("0"));
                            nota.setBaseCofins(new BigDecimal("0"));
                            nota.setBaseCsll(new BigDecimal("0"));
                            nota.setBaseIrpj(new BigDecimal("0"));
                            nota.setIsentasIcms(new BigDecimal("0"));
                            nota.setOutrasIcms(new BigDecimal("0"));
                            nota.setBaseIpi(new BigDecimal("0"));
                            nota.setValorIpi(new BigDecimal("0"));
                            nota.setIsentasIpi(new BigDecimal("0"));
                            nota.setOutrasIpi(new BigDecimal("0"));
                            nota.setMercadoriasST(new BigDecimal("0"));
                            nota.setBaseST(new BigDecimal("0"));
                            nota.setIcmsST(new BigDecimal("0"));
                            nota.setDiferidas(new BigDecimal("0"));
                            nota.setBaseIss(new BigDecimal("0"));
                            nota.setAliquotaIss(new BigDecimal("0"));
                            nota.setValorIss(new BigDecimal("0"));
                            nota.setIsentasIss(new BigDecimal("0"));
                            nota.setIrrfRetido(new BigDecimal("0"));
                            nota.setBasePisCofinsST(new BigDecimal("0"));
                            nota.setPisRetido(new BigDecimal("0"));
                            nota.setCofinsRetido(new BigDecimal("0"));
                            nota.setCsllRetido(new BigDecimal("0"));
                            nota.setMateriais(new BigDecimal("0"));
                            nota.setSubEmpreitada(new BigDecimal("0"));
                            nota.setDesconto(new BigDecimal("0"));
                            nota.setOutrasDespesas(new BigDecimal("0"));

                            // Registro da nota *************************************************************************************************/
                            sb.append(RegistroNFSaida.getTipoRegistro());
                            // Exit layout differs from entries. It has initial and final numbers,
                            // fillers from getBrancos1 and getBrancos2, and the recipient
                            // document. ISS fields come before the observations, and receipt date,
                            // materials and subcontract amounts sit near the end.
                            sb.append(UtilString.formataString(String.valueOf(nota.getDataLcto()), 'R', 8, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getNumeroInicial()), 'R', 6, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getNumeroFinal()), 'R', 6, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getDataDcto()), 'R', 8, '0'));
                            // Filler text supplied by RegistroNFSaida, placed between the dates
                            // and the model.
                            sb.append(RegistroNFSaida.getBrancos1());
                            sb.append(UtilString.formataString(nota.getModelo(), 'R', 2, '0'));
                            sb.append(UtilString.formataString(nota.getSerie(), 'L', 3, ' '));
                            sb.append(UtilString.formataString(nota.getSubSerie(), 'L', 3, ' '));
                            // Cancelled exit notes take the first ordinary CFOP, or the first ST
                            // CFOP when there is none; there is no service-only case.
                            if(cfops_array.size()==0) sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0')); else sb.append(UtilString.formataString(String.valueOf(cfops_array.get(0)), 'R', 4, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getVariacao()), 'R', 2, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao1()), 'R', 2, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao2()), 'R', 2, '0'));
                            // The recipient document, which may be the default CPF.
                            sb.append(UtilString.formataString(nota.getCnpjcpfDestinat(), 'L', 18, ' '));
                            sb.append(UtilString.formataString(String.valueOf(nota.getValorContabil().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBasePis().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBaseCofins().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBaseCsll().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBaseIrpj().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            // The second filler comes right before the four rate groups.
                            sb.append(RegistroNFSaida.getBrancos2());
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString("0", 'R', 4, '0'));
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString("0", 'R', 4, '0'));
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString("0", 'R', 4, '0'));
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString("0", 'R', 4, '0'));
                            sb.append(UtilString.formataString("0", 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBaseIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getMercadoriasST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBaseST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getAliquotaIss().multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getIrrfRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(nota.getObservacoes(), 'L', 50, ' '));
                            sb.append(UtilString.formataString(nota.getEspecie(), 'L', 5, ' '));
                            sb.append(UtilString.formataString(nota.getVendaVista(), 'L', 1, ' '));
                            // Same second-CFOP rule as for entries.
                            if(cfops_array.size() >= 1 && cfopsST_array.size() >= 1) sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0'));
                            else if(cfops_array.size()==0 && cfopsST_array.size()==2) sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(1)), 'R', 4, '0'));
                            else sb.append(UtilString.formataString("", 'R', 4, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsST().multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getModalidadeFrete()), 'R', 1, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getPisRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getCofinsRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getCsllRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            // The receipt date takes the place of the entry payment date.
                            sb.append(UtilString.formataString(String.valueOf(nota.getDataRecebimento()), 'R', 8, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getOperacaoContabil()), 'R', 4, '0'));
                            // Materials and subcontract amounts are written in whole hundredths.
                            sb.append(UtilString.formataString(String.valueOf(nota.getMateriais().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getSubEmpreitada().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            // The service code is printed through String.valueOf, so a null code
                            // prints as "null" text.
                            sb.append(UtilString.formataString(String.valueOf(nota.getCodigoServico()), 'R', 4, '0'));
                            // A fixed zero field of six positions.
                            sb.append(UtilString.formataString("0", 'R', 6, '0'));
                            sb.append(UtilString.formataString(nota.getIdentExterior(), 'L', 18, ' '));
                            sb.append(RegistroNFSaida.getUsoDaEBS());
                            // The record number sits inside the record, followed by the nine-digit
                            // initial and final numbers.
                            sb.append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getNumeroInicial2()), 'R', 9, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getNumeroFinal2()), 'R', 9, '0'));
                            sb.append(UtilString.formataString(nota.getObs2(), 'L', 50, ' '));
                            sb.append(UtilString.formataString(String.valueOf(nota.getCentroCusto()), 'R', 6, '0'));
                            sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append("\r\n");

                            // Dados complementares *********************************************************************************************/
                            if(nota.getDadosComplementares()!=null) sb.append(nota.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                            else System.out.println("NF_ID " + nota.getNF_ID() + ", dados complementares null!");
                        }
                        else
                        {
                            // Normal notes: the rate groups are rebuilt for each note.
                            aliquotasProdutosList = new TreeSet<NFAnaliticoAliqSimples_saidas>();
                            nfAnalitocoAliqSimplesA=null;
                            nfAnalitocoAliqSimplesB=null;
                            nfAnalitocoAliqSimplesC=null;
                            nfAnalitocoAliqSimplesD=null;
                            // Notes with at least one loaded item are written from their CFOP
                            // groups. The others fall to the branch that prints the note-level
                            // values.
                            if(!nota.getNfAnaliticosCfop().isEmpty())
                            {
                                // These sums are reset only here, so the no-items branch never
                                // reads them.
                                valorContabil = new BigDecimal("0"); basePis = new BigDecimal("0"); baseCofins=new BigDecimal("0"); isentasIcms=new BigDecimal("0"); outrasIcms=new BigDecimal("0"); baseIpi=new BigDecimal("0"); valorIpi=new BigDecimal("0"); mercadoriasST=new BigDecimal("0"); baseST=new BigDecimal("0"); icmsST=new BigDecimal("0");
                                ocfops=new ArrayList<NFAnaliticoCfop_saidas>(); ocfopsST=new ArrayList<NFAnaliticoCfop_saidas>();
                                for(NFAnaliticoCfop_saidas nfAnaliticoCfop:nota.getNfAnaliticosCfop())
                                {
                                    // The CFOP is unboxed from the group before the ST test.
                                    if(Util.isCFOPST(nfAnaliticoCfop.getCfop().intValue())) ocfopsST.add(nfAnaliticoCfop); else ocfops.add(nfAnaliticoCfop);

                                    // agrupa os produtos por aliquota de ICMS
                                    for(RegistroProdutoSaida oProd:nfAnaliticoCfop.getProdutos())
                                    {
                                        // A group is created per distinct rate of the note's
                                        // products.
                                        nfas = new NFAnaliticoAliqSimples_saidas(oProd.getAliquotaIcmsPercent());
                                        // add fails for a known rate, and ceiling returns the
                                        // stored group to merge into.
                                        if(!aliquotasProdutosList.add(nfas)) nfas = aliquotasProdutosList.ceiling(nfas);
                                        nfas.somaBase(oProd.getBaseIcms());
                                        nfas.somaValor(oProd.getValorIcms());
                                        nfas.getProdutos().add(oProd);
                                    }

                                    valorContabil = valorContabil.add(nfAnaliticoCfop.getValorContabil());
                                    basePis=basePis.add(nfAnaliticoCfop.getBasePis());
                                    baseCofins=baseCofins.add(nfAnaliticoCfop.getBaseCofins());
                                    isentasIcms=isentasIcms.add(nfAnaliticoCfop.getIsentasIcms());
                                    outrasIcms=outrasIcms.add(nfAnaliticoCfop.getOutrasIcms());
                                    baseIpi=baseIpi.add(nfAnaliticoCfop.getBaseIpi());
                                    valorIpi=valorIpi.add(nfAnaliticoCfop.getValorIpi());
                                    mercadoriasST=mercadoriasST.add(nfAnaliticoCfop.getMercadoriasST());
                                    baseST=baseST.add(nfAnaliticoCfop.getBaseST());
                                    icmsST=icmsST.add(nfAnaliticoCfop.getIcmsST());
                                }

                                // ate quatro aliquotas (A-D); aliquota zero nao fica na primeira posicao se houver outra
                                if(aliquotasProdutosList.size() > 0) { nfAnalitocoAliqSimplesA = aliquotasProdutosList.first(); if(nfAnalitocoAliqSimplesA!=null) { nfAnalitocoAliqSimplesB = aliquotasProdutosList.higher(nfAnalitocoAliqSimplesA); if(nfAnalitocoAliqSimplesB!=null) { nfAnalitocoAliqSimplesC = aliquotasProdutosList.higher(nfAnalitocoAliqSimplesB); if(nfAnalitocoAliqSimplesC!=null) nfAnalitocoAliqSimplesD = aliquotasProdutosList.higher(nfAnalitocoAliqSimplesC); } if(nfAnalitocoAliqSimplesA.getAliquota().compareTo(new BigDecimal(0))==0 && nfAnalitocoAliqSimplesB!=null) { NFAnaliticoAliqSimples_saidas aux = nfAnalitocoAliqSimplesA;  nfAnalitocoAliqSimplesA = nfAnalitocoAliqSimplesB; nfAnalitocoAliqSimplesB = aux; if(nfAnalitocoAliqSimplesC!=null) { aux = nfAnalitocoAliqSimplesB;  nfAnalitocoAliqSimplesB = nfAnalitocoAliqSimplesC; nfAnalitocoAliqSimplesC = aux; if(nfAnalitocoAliqSimplesD!=null) { aux = nfAnalitocoAliqSimplesC;  nfAnalitocoAliqSimplesC = nfAnalitocoAliqSimplesD; nfAnalitocoAliqSimplesD = aux; } } } } }

                                // The one-line block above picks A to D and moves a zero rate
                                // behind the others, exactly as the entry exporter does. These
                                // slots overwrite the note-level values copied into
                                // getABCD()[0][0] during loading.
                                if(aliquotasProdutosList.size() > 0 && nfAnalitocoAliqSimplesA!=null)
                                {
                                    // Slot 0 now holds the first product group instead of the note
                                    // header's ICMS.
                                    nota.getABCD()[0][0][0] = nfAnalitocoAliqSimplesA.getBaseIcms();
                                    nota.getABCD()[0][0][1] = nfAnalitocoAliqSimplesA.getAliquota();
                                    nota.getABCD()[0][0][2] = nfAnalitocoAliqSimplesA.getValorIcms();

                                    if(nfAnalitocoAliqSimplesB!=null)
                                    {
                                        nota.getABCD()[0][1][0] = nfAnalitocoAliqSimplesB.getBaseIcms();
                                        nota.getABCD()[0][1][1] = nfAnalitocoAliqSimplesB.getAliquota();
                                        nota.getABCD()[0][1][2] = nfAnalitocoAliqSimplesB.getValorIcms();
                                        if(nfAnalitocoAliqSimplesC!=null)
                                        {
                                            nota.getABCD()[0][2][0] = nfAnalitocoAliqSimplesC.getBaseIcms();
                                            nota.getABCD()[0][2][1] = nfAnalitocoAliqSimplesC.getAliquota();
                                            nota.getABCD()[0][2][2] = nfAnalitocoAliqSimplesC.getValorIcms();
                                            if(nfAnalitocoAliqSimplesD!=null)
                                            {
                                                nota.getABCD()[0][3][0] = nfAnalitocoAliqSimplesD.getBaseIcms();
                                                nota.getABCD()[0][3][1] = nfAnalitocoAliqSimplesD.getAliquota();
                                                nota.getABCD()[0][3][2] = nfAnalitocoAliqSimplesD.getValorIcms();
                                            }
                                        }
                                    }
                                }
                                // Registro da nota *************************************************************************************************/
                                sb.append(RegistroNFSaida.getTipoRegistro());
                                // Record fields follow the exit layout.
                                sb.append(UtilString.formataString(String.valueOf(nota.getDataLcto()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroInicial()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroFinal()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getDataDcto()), 'R', 8, '0'));

                                // Filler from RegistroNFSaida, as in the cancelled record.
                                sb.append(RegistroNFSaida.getBrancos1());
                                sb.append(UtilString.formataString(nota.getModelo(), 'R', 2, '0'));
                                sb.append(UtilString.formataString(nota.getSerie(), 'L', 3, ' '));
                                sb.append(UtilString.formataString(nota.getSubSerie(), 'L', 3, ' '));
                                // The first ordinary CFOP, or the first ST CFOP when the note has
                                // no ordinary group.
                                if(ocfops.size()==0) sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(0).getCfop()), 'R', 4, '0')); else sb.append(UtilString.formataString(String.valueOf(ocfops.get(0).getCfop()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getVariacao()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao1()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao2()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(nota.getCnpjcpfDestinat(), 'L', 18, ' '));
                                // Unlike entries, the exit record prints the sum of the groups'
                                // valor contábil, not NFValorNota.
                                sb.append(UtilString.formataString(String.valueOf(valorContabil.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                // CSLL and IRPJ bases come from the note.
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseCsll().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseIrpj().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));

                                // The second filler comes before the four rate groups.
                                sb.append(RegistroNFSaida.getBrancos2());
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesA!=null?String.valueOf(nfAnalitocoAliqSimplesA.getBaseIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesA!=null?String.valueOf(nfAnalitocoAliqSimplesA.getAliquota().multiply(new BigDecimal("100")).longValue()):"0", 'R', 4, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesA!=null?String.valueOf(nfAnalitocoAliqSimplesA.getValorIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesB!=null?String.valueOf(nfAnalitocoAliqSimplesB.getBaseIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesB!=null?String.valueOf(nfAnalitocoAliqSimplesB.getAliquota().multiply(new BigDecimal("100")).longValue()):"0", 'R', 4, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesB!=null?String.valueOf(nfAnalitocoAliqSimplesB.getValorIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesC!=null?String.valueOf(nfAnalitocoAliqSimplesC.getBaseIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesC!=null?String.valueOf(nfAnalitocoAliqSimplesC.getAliquota().multiply(new BigDecimal("100")).longValue()):"0", 'R', 4, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesC!=null?String.valueOf(nfAnalitocoAliqSimplesC.getValorIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesD!=null?String.valueOf(nfAnalitocoAliqSimplesD.getBaseIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesD!=null?String.valueOf(nfAnalitocoAliqSimplesD.getAliquota().multiply(new BigDecimal("100")).longValue()):"0", 'R', 4, '0'));
                                sb.append(UtilString.formataString(nfAnalitocoAliqSimplesD!=null?String.valueOf(nfAnalitocoAliqSimplesD.getValorIcms().multiply(new BigDecimal("100")).longValue()):"0", 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(isentasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outrasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(baseIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                // The IPI value comes from the note's NFIPI, while the IPI base
                                // above is the group sum.
                                sb.append(UtilString.formataString(String.valueOf(nota.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(mercadoriasST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(baseST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(icmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getAliquotaIss().multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getIrrfRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));

                                sb.append(UtilString.formataString(nota.getObservacoes(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(nota.getEspecie(), 'L', 5, ' '));
                                sb.append(UtilString.formataString(nota.getVendaVista(), 'L', 1, ' '));
                                // Same second-CFOP rule as the entry records.
                                if(ocfops.size() >= 1 && ocfopsST.size() >= 1) sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(0).getCfop()), 'R', 4, '0'));
                                else if(ocfops.size()==0 && ocfopsST.size()==2) sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(1).getCfop()), 'R', 4, '0'));
                                else sb.append(UtilString.formataString("", 'R', 4, '0'));
                                // The PIS/COFINS ST base is eight positions wide.
                                sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsST().multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getModalidadeFrete()), 'R', 1, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getPisRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCofinsRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCsllRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getDataRecebimento()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getOperacaoContabil()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getMateriais().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getSubEmpreitada().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCodigoServico()), 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 6, '0'));
                                sb.append(UtilString.formataString(nota.getIdentExterior(), 'L', 18, ' '));
                                sb.append(RegistroNFSaida.getUsoDaEBS());
                                sb.append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroInicial2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroFinal2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(nota.getObs2(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCentroCusto()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append("\r\n");

                                // Dados complementares *********************************************************************************************/
                                if(nota.getDadosComplementares()!=null) sb.append(nota.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                                else System.out.println("NF_ID " + nota.getNF_ID() + ", dados complementares null!");

                                // Produtos da nota; grava em blocos a cada 1000 registros ***********************************************************/
                                for(NFAnaliticoCfop_saidas x:nota.getNfAnaliticosCfop())
                                    for(RegistroProdutoSaida oProd:x.getProdutos())
                                    {
                                        // Unlike entries, every product of the note is written,
                                        // with no skipping of code 0 or service CFOPs.
                                        sb.append(oProd.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
                                        // Flushes when the running number reaches a multiple of
                                        // 1000 after a product line.
                                        if(nrRegistro%1000==0)
                                        {
                                            if(!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFSai, sb.toString(), true)) return false;
                                            sb.delete(0,sb.length());
                                        }
                                    }
                            }
                            else
                            {
                                // No items loaded: the record uses getNatureza, the first CFOP of
                                // the list, and the note-level ICMS in slot 0. The second CFOP
                                // field is always blank.
                                if(logErrosOnOff) logErrosNota.insereMsg("NF_ID " + nota.getNF_ID() + ", sem items.");
                                // Registro da nota *************************************************************************************************/
                                sb.append(RegistroNFSaida.getTipoRegistro());
                                // Number range and dates as loaded from the note header.
                                sb.append(UtilString.formataString(String.valueOf(nota.getDataLcto()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroInicial()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroFinal()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getDataDcto()), 'R', 8, '0'));
                                sb.append(RegistroNFSaida.getBrancos1());
                                sb.append(UtilString.formataString(nota.getModelo(), 'R', 2, '0'));
                                sb.append(UtilString.formataString(nota.getSerie(), 'L', 3, ' '));
                                sb.append(UtilString.formataString(nota.getSubSerie(), 'L', 3, ' '));
                                // natureza is 0 when the CFOP list was null or failed to parse.
                                sb.append(UtilString.formataString(String.valueOf(nota.getNatureza()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getVariacao()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao1()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getClassificacao2()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(nota.getCnpjcpfDestinat(), 'L', 18, ' '));
                                sb.append(UtilString.formataString(String.valueOf(nota.getValorContabil().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBasePis().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseCofins().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseCsll().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseIrpj().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(RegistroNFSaida.getBrancos2());
                                // Slot 0 holds NFBaseICMS, NFAliqICMS and NFICMS from the note
                                // query.
                                sb.append(UtilString.formataString(String.valueOf(nota.getABCD()[0][0][0].multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getABCD()[0][0][1].multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getABCD()[0][0][2].multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));

                                sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getMercadoriasST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getAliquotaIss().multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getIsentasIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getIrrfRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(nota.getObservacoes(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(nota.getEspecie(), 'L', 5, ' '));
                                sb.append(UtilString.formataString(nota.getVendaVista(), 'L', 1, ' '));
                                // The second CFOP field is always blank for notes without items.
                                sb.append(UtilString.formataString("", 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsST().multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getModalidadeFrete()), 'R', 1, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getPisRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCofinsRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCsllRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getDataRecebimento()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getOperacaoContabil()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getMateriais().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getSubEmpreitada().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCodigoServico()), 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 6, '0'));
                                sb.append(UtilString.formataString(nota.getIdentExterior(), 'L', 18, ' '));
                                sb.append(RegistroNFSaida.getUsoDaEBS());
                                sb.append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroInicial2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getNumeroFinal2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(nota.getObs2(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(String.valueOf(nota.getCentroCusto()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(nota.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append("\r\n");
                                // Dados complementares *********************************************************************************************/
                                if(nota.getDadosComplementares()!=null) sb.append(nota.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                                else System.out.println("NF_ID " + nota.getNF_ID() + ", dados complementares null!");
                            }

                        }
                    }
                    catch(Exception e){ System.out.println(e.toString()); }
                    // A note that failed in the try still advances the bar; its partly appended
                    // text stays in sb.
                    pBar.Step();
                }

                // Salvando ************************************************************************************************************/
                if(!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFSai, sb.toString(), true)) return false;

                // After the final flush, the trailer is built from the in-memory notes.
                runtime.gc();
                System.out.println("Gerando registro trailer...");
                // The exit trailer also carries ISS and withheld IR totals.
                RegistroTrailerSaida registroTrailerSaida = new RegistroTrailerSaida();
                sb.delete(0,sb.length());

                runtime.gc();
                // The bar is resized for the trailer pass.
                pBar.reset(registroNFSaidaList_array.size());
                for(RegistroNFSaida nf:registroNFSaidaList_array)
                {
                    try
                    {
                        // Cancelled, denied and voided notes add nothing to the trailer.
                        if(!(nf.getSituacaoDocumento().equals("02") || nf.getSituacaoDocumento().equals("04") || nf.getSituacaoDocumento().equals("05")))
                        {
                            // Each rate slot adds base and value by index; the rate is not summed.
                            for(BigDecimal[][] lancamentos:nf.getABCD())
                            {
                                int index = 0;
                                for(BigDecimal[] abcd:lancamentos)
                                {
                                    registroTrailerSaida.insereAnaliticos(index, abcd[0], abcd[2]);
                                    index++;
                                }
                            }

                            // These totals come only from CFOP groups. A note without groups adds
                            // nothing to them, unlike the entry trailer.
                            for(NFAnaliticoCfop_saidas nfAnaliticoCfop:nf.getNfAnaliticosCfop())
                            {
                                registroTrailerSaida.setValorContabil(registroTrailerSaida.getValorContabil().add(nfAnaliticoCfop.getValorContabil()));
                                registroTrailerSaida.setBasePis(registroTrailerSaida.getBasePis().add(nfAnaliticoCfop.getBasePis()));
                                registroTrailerSaida.setBaseCofins(registroTrailerSaida.getBaseCofins().add(nfAnaliticoCfop.getBaseCofins()));
                                registroTrailerSaida.setIsentasIcms(registroTrailerSaida.getIsentasIcms().add(nfAnaliticoCfop.getIsentasIcms()));
                                registroTrailerSaida.setOutrasIcms(registroTrailerSaida.getOutrasIcms().add(nfAnaliticoCfop.getOutrasIcms()));
                                registroTrailerSaida.setBaseIpi(registroTrailerSaida.getBaseIpi().add(nfAnaliticoCfop.getBaseIpi()));
                                registroTrailerSaida.setValorIpi(registroTrailerSaida.getValorIpi().add(nfAnaliticoCfop.getValorIpi()));
                                registroTrailerSaida.setMercadoriasST(registroTrailerSaida.getMercadoriasST().add(nfAnaliticoCfop.getMercadoriasST()));
                                registroTrailerSaida.setBaseST(registroTrailerSaida.getBaseST().add(nfAnaliticoCfop.getBaseST()));
                                registroTrailerSaida.setIcmsST(registroTrailerSaida.getIcmsST().add(nfAnaliticoCfop.getIcmsST()));
                            }

                            // These come from the note whether or not it had groups.
                            registroTrailerSaida.setBaseCsll(registroTrailerSaida.getBaseCsll().add(nf.getBaseCsll()));
                            registroTrailerSaida.setBaseIrpj(registroTrailerSaida.getBaseIrpj().add(nf.getBaseIrpj()));
                            registroTrailerSaida.setIsentasIpi(registroTrailerSaida.getIsentasIpi().add(nf.getIsentasIpi()));
                            registroTrailerSaida.setOutrasIpi(registroTrailerSaida.getOutrasIpi().add(nf.getOutrasIpi()));
                            registroTrailerSaida.setDiferidas(registroTrailerSaida.getDiferidas().add(nf.getDiferidas()));
                            // ISS base, value and exempt amounts are added from the note.
                            registroTrailerSaida.setBaseIss(registroTrailerSaida.getBaseIss().add(nf.getBaseIss()));
                            registroTrailerSaida.setValorIss(registroTrailerSaida.getValorIss().add(nf.getValorIss()));
                            registroTrailerSaida.setIsentasIss(registroTrailerSaida.getIsentasIss().add(nf.getIsentasIss()));
                            // The withheld IR of each note goes into the trailer's IRRF/ISS total.
                            registroTrailerSaida.setIrrfIss(registroTrailerSaida.getIrrfIss().add(nf.getIrrfRetido()));
                        }
                    }
                    catch(Exception e)
                    {
                        System.out.println("[Montagem Trailer] " + e.toString());
                    }

                    pBar.Step();
                }
                // The trailer closes the file with the last running number.
                sb.append(registroTrailerSaida.toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                if(!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameNFSai, sb.toString(), true)) return false;

                // The report is created on first use and receives the exit notes.
                if(relatorioApuracao==null) { Relatorio.setSysConexao(sysConexao); relatorioApuracao = new Relatorio(); }
                relatorioApuracao.setNFSaidas(registroNFSaidaList_array);
                // Success after the trailer is written.
                return true;
            }
            catch(Exception e)
            {
                // An exception in the write phase is printed and still reported as success.
                System.out.println("[geraArquivoDigitalNFSai] " + e.toString());
                return true;
            }
        }
        else System.out.println("-> Nenhum registro encontrado!");
        // Reached when no notes were found, with the file left empty.
        return true;
    }

    /**
     * Without dates sqlParameters stays null, so the model query lists every model, filtered only
     * by filtroModelo.
     */
    public boolean geraArquivoDigitalItemTXT(String filtroNota, String filtroModelo) {
        return (geraArquivoDigitalItemTXT(null, null, filtroNota, filtroModelo));
    }

    /**
     * Creates an empty ITEM.TXT, queries the item models and loads each row
     * as an Item into the global item list.
     */
    public boolean geraArquivoDigitalItemTXT(Date dataInicio, Date dataFim, String filtroNota, String filtroModelo) {
        // Null when no dates are given; otherwise sized below to match the placeholders the query
        // will contain.
        Object[] sqlParameters = null;
        String queryItems = "";
        ArrayList<Object[]> registrosModelos = null;
        // Null filters become empty, so isEmpty decides which query and parameter array are used.
        if (filtroNota == null) {
            filtroNota = "";
        } else {
            filtroNota = filtroNota.trim();
        }
        if (filtroModelo == null) {
            filtroModelo = "";
        } else {
            filtroModelo = filtroModelo.trim();
        }
        // With dates and no filters, four parameters fill the two BETWEEN pairs this query adds.
        // With a filter the query adds none, and the two dates fill the placeholders the caller
        // wrote into filtroNota, as the note exporters do.
        if ((dataInicio != null) && (dataFim != null)) {
            if (filtroNota.isEmpty() && filtroModelo.isEmpty()) {
                sqlParameters = new Object[]{dataInicio, dataFim, dataInicio, dataFim};
            } else {
                sqlParameters = new Object[]{dataInicio, dataFim};
            }
        }
        // Only empties ITEM.TXT. Items are written later by salvaArquivoDigitalItemTXT from
        // itemListGlobal.
        if (Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItem, "") == false) {
            return (false);
        }
        // With no dates the query reads the model table alone, and filtroNota is not used.
        if (sqlParameters == null) {
            queryItems = new StringBuilder("SET NOCOUNT ON \n")
                    .append("SELECT Modelo_ID, \n")
                    .append("       Modelo, \n")
                    .append("       UnidSigla = COALESCE(CASE WHEN LEN(UnidSigla)=0 THEN NULL ELSE UnidSigla END, (SELECT UnSigla FROM Unidades WITH(NOLOCK) WHERE Unidade_ID = ModUnidadeID), 'UN'), \n")
                    .append("       PesoBruto, \n")
                    .append("       ModTipo, \n")
                    .append("       NCM = ISNULL(modclfiscal, (SELECT NCM FROM NCMS WITH(NOLOCK) WHERE NCM_ID = MODNCMID)) \n")
                    .append("  FROM Modelos WITH(NOLOCK) \n")
                    .append(" WHERE Modelo IS NOT NULL \n")
                    .append((filtroModelo.length() > 0 ? ("    AND " + filtroModelo) : "")).toString();
        } else {
            // Distinct models used in items of this branch's notes that have a situation,
            // excluding entry notes of model '99'. UnidSigla takes the model's own unit, then the
            // unit table, then 'UN'. NCM takes modclfiscal, then the NCM table.
            queryItems = new StringBuilder("SET NOCOUNT ON \n")
                    .append("SELECT DISTINCT \n")
                    .append("       Modelo_ID, \n")
                    .append("       Modelo, \n")
                    .append("       UnidSigla = COALESCE(CASE WHEN LEN(UnidSigla)=0 THEN NULL ELSE UnidSigla END, (SELECT UnSigla FROM Unidades WITH(NOLOCK) WHERE Unidade_ID = ModUnidadeID), 'UN'), \n")
                    .append("       PesoBruto, \n")
                    .append("       ModTipo, \n")
                    .append("       NCM = ISNULL(modclfiscal, (SELECT NCM FROM NCMS WITH(NOLOCK) WHERE NCM_ID = MODNCMID)) \n")
                    .append("  FROM Modelos WITH(NOLOCK) \n")
                    .append("       INNER JOIN NFsItems WITH(NOLOCK) ON Modelo_ID = NFsItemModeloID \n")
                    .append("       INNER JOIN NFs WITH(NOLOCK) ON NFsItemNFID = NF_ID \n")
                    .append(" WHERE Modelo IS NOT NULL \n")
                    .append("   AND NFSituacaoDocumento IS NOT NULL \n")
                    .append("   AND NOT (NFTipoNF IN('E') AND ISNULL(NFModeloNota, '') IN('99')) \n")
                    .append("   AND NFFilialID = ").append(filialID)
                    .append(((filtroNota.isEmpty() && filtroModelo.isEmpty()) ? "   AND ((NFTipoNF = 'E' AND NFDataEntrega BETWEEN ? AND ?) OR (NFTipoNF = 'S' AND NFDataEmissao BETWEEN ? AND ?)) \n" : ""))
                    .append((filtroNota.length() > 0) ? ("\n   AND " + filtroNota) : "")
                    .append((filtroModelo.length() > 0) ? ("\n   AND " + filtroModelo) : "")
                    .toString();
        }
        // Reusable column-name map for each model row.
        HashMap<String, Object> m = new HashMap<>();
        System.out.print("[ITEM.TXT] - Obtendo dados... ");
        // A null result means the query failed and returns false. An empty list returns true.
        if ((registrosModelos = sysConexao.readRegistrosToArrayListOfArray(queryItems, sqlParameters)) != null) {
            System.out.println(String.valueOf(registrosModelos.size()) + " Items");
            // An empty model list leaves itemListGlobal as it was.
            if (registrosModelos.size() > 0) {
                // One bar for the model rows.
                ProgressBar pBar = new ProgressBar(registrosModelos.size());
                LogErros logErrosItem = null;
                if (logErrosOnOff) {
                    logErrosItem = new LogErros(getPathSaveTo(), filenameItem, dataInicio, dataFim, filialID);
                    logErros_array.add(logErrosItem);
                }
                // Created once and kept across calls, so entry and exit runs add to the same map.
                // A model seen twice keeps the last Item.
                if (itemListGlobal == null) {
                    itemListGlobal = new TreeMap<>();
                }
                // Positional mapping for the six SELECT columns.
                String fieldsItem[] = {"Modelo_ID", "Modelo", "UnidSigla", "PesoBruto", "ModTipo", "NCM"};
                Item item = null;
                int i;
                for (Object[] rows : registrosModelos) {
                    try {
                        m.clear();
                        for (i = 0; i < fieldsItem.length; i++) {
                            m.put(fieldsItem[i], rows[i]);
                        }
                        // A new Item per row, filled field by field; each field has its own try so
                        // one bad value leaves only that field at its default.
                        item = new Item();
                        if (m.get("Modelo_ID") != null) {
                            try {
                                // The model ID becomes the product code.
                                item.setCodigo(Integer.parseInt(m.get("Modelo_ID").toString()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Codigo - " + ex.toString());
                            }
                        }
                        if (m.get("Modelo") != null) {
                            try {
                                item.setDescricao(m.get("Modelo").toString());
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Descricao - " + ex.toString());
                            }
                        }
                        if (m.get("NCM") != null) {
                            try {
                                // The NCM keeps digits only, after removing CRLF and trimming.
                                item.setNcm(Util.somenteNumero((m.get("NCM").toString().replace("\r\n", "")).trim()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] NCM - " + ex.toString());
                            }
                        }
                        // A unit of up to 4 characters goes to unidade1 and one of 5 or 6 to
                        // unidade2; longer units are dropped. "CX" lands in unidade1, "PCT100" in
                        // unidade2.
                        if (m.get("UnidSigla") != null) {
                            try {
                                if (m.get("UnidSigla").toString().replace("\r\n", "").length() <= 4) {
                                    item.setUnidade1(m.get("UnidSigla").toString().replace("\r\n", ""));
                                } else if (m.get("UnidSigla").toString().replace("\r\n", "").length() <= 6) {
                                    item.setUnidade2(m.get("UnidSigla").toString().replace("\r\n", ""));
                                }
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Unidade - " + ex.toString());
                            }
                        }
                        if (m.get("PesoBruto") != null) {
                            try {
                                // The gross weight is copied as it is.
                                item.setPeso(new BigDecimal(m.get("PesoBruto").toString()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Peso bruto - " + ex.toString());
                            }
                        }
                        // Identification also comes from Modelo_ID and is the key used in
                        // itemListGlobal.
                        if (m.get("Modelo_ID") != null) {
                            try {
                                item.setIdentificacao(new Integer(m.get("Modelo_ID").toString()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Identificacao - " + ex.toString());
                            }
                        }
                        // The model type must be numeric.
                        if (m.get("ModTipo") != null) {
                            try {
                                item.setTipoProduto(Integer.parseInt(m.get("ModTipo").toString().replace("\r\n", "").trim()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Tipo - " + ex.toString());
                            }
                        } else {
                            // A model without ModTipo gets type 1. A non-numeric ModTipo leaves
                            // Item's default.
                            item.setTipoProduto(1);
                        }

                        // Debug dump only when logging created the item log.
                        if (logErrosItem != null) {
                            logErrosItem.debugItem(item);
                        }

                        // Keyed by identificacao, so repeated models across calls collapse into
                        // one entry.
                        itemListGlobal.put(item.getIdentificacao(), item);
                    } catch (Exception e) {
                        // A row that fails outside the field tries is printed and skipped.
                        System.out.println(new StringBuilder("[geraArquivoDigitalItemTXT] ").append(e.toString()).toString());
                    }
                    pBar.Step();
                }
                // The model rows are released before returning.
                runtime.gc();
                // Success means the items are in memory, not yet in ITEM.TXT.
                return (true);
            } else {
                System.out.println("-> Nenhum registro encontrado!");
                return (true);
            }
        } else {
            // Query failure is reported and the file stays empty.
            System.out.println("-> Erro na geracao de arquivo ITEM.TXT");
            return (false);
        }
    }

    // Builds CUPOM.TXT from the ECF Z reductions and then generates the ECF item files.
    public boolean geraArquivoDigitalCupom(Date dataInicio, Date dataFim, String filtroNota, String filtroModelo, String filtroECF) {
        StringBuffer sb = new StringBuffer();
        String queryECF = "";
        // Both dates must be given for the BETWEEN clause and its two parameters.
        Object[] sqlParameters = null;
        int nrRegistro = 1;

        // Without dates every reduction of the branch is read.
        if ((dataInicio != null) && (dataFim != null)) {
            sqlParameters = new Object[]{dataInicio, dataFim};
        }

        // The note filter is not used in this query; it is handed on to the item files.
        if (filtroNota == null) {
            filtroNota = "";
        } else {
            filtroNota = filtroNota.trim();
        }

        // The ECF filter is a SQL fragment on the reduction query. filtroModelo is not trimmed
        // here and is passed on to ITEMECFA, which trims it.
        if (filtroECF == null) {
            filtroECF = "";
        } else {
            filtroECF = filtroECF.trim();
        }

        // Empties CUPOM.TXT before querying.
        if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameCupom, "")) {
            return false;
        }

        // One row per Z reduction of the branch's ECFs, ordered by movement date and ECF. SubTrib
        // is the constant 0, while the real ST total comes as SubTrib1. ERGrandeTotalDiaAnterior
        // is derived in SQL as ERGrandeTotal minus ERVendaBruta: 150000 - 2000 gives 148000.
        queryECF = "SET NOCOUNT ON \n"
                + "SELECT ECF_ID, \n"
                + "       ERDataMov, \n"
                + "       ERNumReducaoZ, \n"
                + "       ERCupomInicio, \n"
                + "       ERCupomFim, \n"
                + "       ERGrandeTotal, \n"
                + "       ERCancelamentos, \n"
                + "       ERDescontos, \n"
                + "       ERBaseICMS1, \n"
                + "       ERAliqICMS1, \n"
                + "       ERICMS1, \n"
                + "       ERBaseICMS2, \n"
                + "       ERAliqICMS2, \n"
                + "       ERICMS2, \n"
                + "       ERBaseICMS3, \n"
                + "       ERAliqICMS3, \n"
                + "       ERICMS3, \n"
                + "       ERBaseICMS4, \n"
                + "       ERAliqICMS4, \n"
                + "       ERICMS4, \n"
                + "       ERIsentas, \n"
                + "       EROutras, \n"
                + "       SubTrib = 0, \n"
                + "       ERSubTrib SubTrib1, \n"
                + "       ECFNumSerie, \n"
                + "       ERBaseICMS5, \n"
                + "       ERAliqICMS5, \n"
                + "       ERICMS5, \n"
                + "       ERBaseICMS6, \n"
                + "       ERAliqICMS6, \n"
                + "       ERICMS6, \n"
                + "       ERNumReinicioOperacao, \n"
                + "       ERGrandeTotalDiaAnterior = ERGrandeTotal - ERVendaBruta \n"
                + "  FROM ECFs WITH(NOLOCK) \n"
                + "       INNER JOIN ECFsReducaos WITH(NOLOCK) ON ECF_ID = ERECFID \n"
                + " WHERE ECFFilialID = " + filialID + " \n"
                + ((dataInicio != null) && (dataFim != null) ? "  AND ERDataMov BETWEEN ? AND ? \n" : "")
                + ((filtroECF.length() > 0) ? "  AND " + filtroECF + " \n" : "")
                + " ORDER BY ERDataMov, ecf_id ";

        // Progress text is printed before the query.
        System.out.print("[CUPOM.TXT] - Obtendo dados... ");

        // Only the dates are parameters; the branch and the filter are part of the SQL text.
        ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(queryECF, sqlParameters);

        // A null result returns false at the end.
        if (registros != null) {
            System.out.println(String.valueOf(registros.size()) + " Registro" + (registros.size() == 1 ? "" : "s"));

            // With no reductions nothing is written and the ECF item files are not generated.
            if (!registros.isEmpty()) {

                ProgressBar pBar = new ProgressBar(registros.size());

                LogErros logErrosCupom = null;

                // The coupon log exists only while logging is on.
                if (logErrosOnOff) {
                    logErrosCupom = new LogErros(this.getPathSaveTo(), filenameCupom, dataInicio, dataFim, filialID);
                    logErros_array.add(logErrosCupom);
                }

                // Reductions are grouped into maps. A new RegistroCupomFiscal that compares equal
                // to one already in the set is set aside, and the existing one collects the row.
                TreeSet<RegistroCupomFiscal> registrosECFMapaList = new TreeSet<RegistroCupomFiscal>();
                RegistroCupomFiscal registroECFMapa = null;
                RegistroECF registroECF = null;
                // Kept outside the loop so the catch can print the last ECF_ID read.
                int ecfMapa_id = 0;
                HashMap<String, Object> m = new HashMap<String, Object>();

                // Positional mapping for the 33 SELECT columns.
                String[] fields = {
                    "ECF_ID",
                    "ERDataMov",
                    "ERNumReducaoZ",
                    "ERCupomInicio",
                    "ERCupomFim",
                    "ERGrandeTotal",
                    "ERCancelamentos",
                    "ERDescontos",
                    "ERBaseICMS1",
                    "ERAliqICMS1",
                    "ERICMS1",
                    "ERBaseICMS2",
                    "ERAliqICMS2",
                    "ERICMS2",
                    "ERBaseICMS3",
                    "ERAliqICMS3",
                    "ERICMS3",
                    "ERBaseICMS4",
                    "ERAliqICMS4",
                    "ERICMS4",
                    "ERIsentas",
                    "EROutras",
                    "SubTrib",
                    "SubTrib1",
                    "ECFNumSerie",
                    "ERBaseICMS5",
                    "ERAliqICMS5",
                    "ERICMS5",
                    "ERBaseICMS6",
                    "ERAliqICMS6",
                    "ERICMS6",
                    "ERNumReinicioOperacao",
                    "ERGrandeTotalDiaAnterior"
                };

                // Each reduction is parsed in its own try.
                for (Object[] rows : registros) {
                    try {
                        m.clear();

                        for (int i = 0; i < fields.length; i++) {
                            m.put(fields[ i], rows[ i]);
                        }

                        // A candidate map is built for every row and kept only when no equal map
                        // exists.
                        registroECFMapa = new RegistroCupomFiscal();

                        // ECF_ID is read once for the error message and again for the ECF record.
                        if (m.get("ECF_ID") != null) {
                            try {
                                ecfMapa_id = Integer.parseInt(m.get("ECF_ID").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // empresa is the mapped branch from mapearFilial. filialID must be set,
                        // since getFilialID is unboxed here, and an unmapped branch stores null.
                        registroECFMapa.empresa = this.getFilialID_EBS( this.getFilialID() );
                        // numeroMapa is always 0.
                        registroECFMapa.numeroMapa = 0;

                        // dataMapa is the movement date as ddMMyyyy read into an Integer, so a day
                        // below 10 loses its leading digit. A null date gives 0.
                        if (m.get("ERDataMov") != null) {
                            try {
                                registroECFMapa.dataMapa = new Integer(new SimpleDateFormat("ddMMyyyy").format(m.get("ERDataMov")));
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        } else {
                            registroECFMapa.dataMapa = new Integer(0);
                        }

                        // Procura pelo mapa na lista de mapas
                        if (!registrosECFMapaList.add(registroECFMapa)) {
                            // add returns false when an equal map exists; ceiling then returns
                            // that map so this reduction joins it.
                            registroECFMapa = registrosECFMapaList.ceiling(registroECFMapa);
                        }

                        // One ECF record per reduction row, added to its map at the end.
                        registroECF = new RegistroECF();

                        if (m.get("ECF_ID") != null) {
                            try {
                                registroECF.ecf = Integer.parseInt(m.get("ECF_ID").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // The Z number, first and last coupon, and grand total are copied as they
                        // are.
                        if (m.get("ERNumReducaoZ") != null) {
                            try {
                                registroECF.reducaoz = new Integer(m.get("ERNumReducaoZ").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERCupomInicio") != null) {
                            try {
                                registroECF.operacaoInicial = new Integer(m.get("ERCupomInicio").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERCupomFim") != null) {
                            try {
                                registroECF.operacaoFinal = new Integer(m.get("ERCupomFim").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // The day's grand total comes from ERGrandeTotal.
                        if (m.get("ERGrandeTotal") != null) {
                            try {
                                registroECF.gtDia = new BigDecimal(m.get("ERGrandeTotal").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERCancelamentos") != null) {
                            try {
                                registroECF.cancelamentos = new BigDecimal(m.get("ERCancelamentos").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERDescontos") != null) {
                            try {
                                registroECF.descontos = new BigDecimal(m.get("ERDescontos").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // Six rate slots, each a rate, base and value, follow the same pattern.
                        if (m.get("ERAliqICMS1") != null) {
                            try {
                                registroECF.aliquotaIcms1 = new BigDecimal(m.get("ERAliqICMS1").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERBaseICMS1") != null) {
                            try {
                                registroECF.baseIcms1 = new BigDecimal(m.get("ERBaseICMS1").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERICMS1") != null) {
                            try {
                                registroECF.valorIcms1 = new BigDecimal(m.get("ERICMS1").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERAliqICMS2") != null) {
                            try {
                                registroECF.aliquotaIcms2 = new BigDecimal(m.get("ERAliqICMS2").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERBaseICMS2") != null) {
                            try {
                                registroECF.baseIcms2 = new BigDecimal(m.get("ERBaseICMS2").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERICMS2") != null) {
                            try {
                                registroECF.valorIcms2 = new BigDecimal(m.get("ERICMS2").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERAliqICMS3") != null) {
                            try {
                                registroECF.aliquotaIcms3 = new BigDecimal(m.get("ERAliqICMS3").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERBaseICMS3") != null) {
                            try {
                                registroECF.baseIcms3 = new BigDecimal(m.get("ERBaseICMS3").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERICMS3") != null) {
                            try {
                                registroECF.valorIcms3 = new BigDecimal(m.get("ERICMS3").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERAliqICMS4") != null) {
                            try {
                                registroECF.aliquotaIcms4 = new BigDecimal(m.get("ERAliqICMS4").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERBaseICMS4") != null) {
                            try {
                                registroECF.baseIcms4 = new BigDecimal(m.get("ERBaseICMS4").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERICMS4") != null) {
                            try {
                                registroECF.valorIcms4 = new BigDecimal(m.get("ERICMS4").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERIsentas") != null) {
                            try {
                                registroECF.isentasIcms = new BigDecimal(m.get("ERIsentas").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("EROutras") != null) {
                            try {
                                registroECF.naoIncidIcms = new BigDecimal(m.get("EROutras").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // The constant 0 from the query fills subTribut.
                        if (m.get("SubTrib") != null) {
                            try {
                                registroECF.subTribut = new BigDecimal(m.get("SubTrib").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // The real ST total goes into subTribut1.
                        if (m.get("SubTrib1") != null) {
                            try {
                                registroECF.subTribut1 = new BigDecimal(m.get("SubTrib1").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERAliqICMS5") != null) {
                            try {
                                registroECF.aliquotaIcms5 = new BigDecimal(m.get("ERAliqICMS5").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERBaseICMS5") != null) {
                            try {
                                registroECF.baseIcms5 = new BigDecimal(m.get("ERBaseICMS5").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERICMS5") != null) {
                            try {
                                registroECF.valorIcms5 = new BigDecimal(m.get("ERICMS5").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERAliqICMS6") != null) {
                            try {
                                registroECF.aliquotaIcms6 = new BigDecimal(m.get("ERAliqICMS6").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERBaseICMS6") != null) {
                            try {
                                registroECF.baseIcms6 = new BigDecimal(m.get("ERBaseICMS6").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERICMS6") != null) {
                            try {
                                registroECF.valorIcms6 = new BigDecimal(m.get("ERICMS6").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // Serial numbers of up to 15 characters go to numeroSerie and 16 to 20 to
                        // numeroSerie2. Longer ones are logged when logging is on and left unset.
                        if (m.get("ECFNumSerie") != null) {
                            try {

                                if (m.get("ECFNumSerie").toString().length() <= 15) {
                                    registroECF.numeroSerie = m.get("ECFNumSerie").toString();
                                } else if (m.get("ECFNumSerie").toString().length() <= 20) {
                                    registroECF.numeroSerie2 = m.get("ECFNumSerie").toString();
                                } else {
                                    if (logErrosOnOff) logErrosCupom.insereMsg("ECF_ID " + registroECF.ecf + ", Data: " + registroECFMapa.dataMapa + ", campo ECFNumSerie inválido.");
                                }
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // The restart counter defaults to 1 when missing or not numeric.
                        if (m.get("ERNumReinicioOperacao") != null) {
                            try {
                                registroECF.reinicioOperacao = Integer.parseInt(m.get("ERNumReinicioOperacao").toString());
                            } catch (Exception e) {
                                registroECF.reinicioOperacao = 1;
                            }
                        } else {
                            registroECF.reinicioOperacao = 1;
                        }

                        // The previous grand total is the value derived in SQL.
                        if (m.get("ERGrandeTotalDiaAnterior") != null) {
                            try {
                                registroECF.gtAnterior = new BigDecimal(m.get("ERGrandeTotalDiaAnterior").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        // The debug dump shows the rates before the clearing below.
                        if (logErrosOnOff) {
                            logErrosCupom.debugCupom(registroECF);
                        }

                        // A slot with zero base and zero value has its rate cleared, so an unused
                        // slot prints 0% whatever the reduction stored.
                        if ((registroECF.baseIcms1.compareTo(new BigDecimal("0")) == 0) && (registroECF.valorIcms1.compareTo(new BigDecimal("0")) == 0)) {
                            registroECF.aliquotaIcms1 = new BigDecimal("0");
                        }

                        if ((registroECF.baseIcms2.compareTo(new BigDecimal("0")) == 0) && (registroECF.valorIcms2.compareTo(new BigDecimal("0")) == 0)) {
                            registroECF.aliquotaIcms2 = new BigDecimal("0");
                        }

                        if ((registroECF.baseIcms3.compareTo(new BigDecimal("0")) == 0) && (registroECF.valorIcms3.compareTo(new BigDecimal("0")) == 0)) {
                            registroECF.aliquotaIcms3 = new BigDecimal("0");
                        }

                        if ((registroECF.baseIcms4.compareTo(new BigDecimal("0")) == 0) && (registroECF.valorIcms4.compareTo(new BigDecimal("0")) == 0)) {
                            registroECF.aliquotaIcms4 = new BigDecimal("0");
                        }

                        if ((registroECF.baseIcms5.compareTo(new BigDecimal("0")) == 0) && (registroECF.valorIcms5.compareTo(new BigDecimal("0")) == 0)) {
                            registroECF.aliquotaIcms5 = new BigDecimal("0");
                        }

                        if ((registroECF.baseIcms6.compareTo(new BigDecimal("0")) == 0) && (registroECF.valorIcms6.compareTo(new BigDecimal("0")) == 0)) {
                            registroECF.aliquotaIcms6 = new BigDecimal("0");
                        }

                        // The reduction is added to the map found or created above.
                        registroECFMapa.registrosECF.add(registroECF);

                    } catch (Exception e) {
                        System.out.println(e.toString());
                        System.out.println("ECF_ID: " + ecfMapa_id);
                    }

                    pBar.Step();
                }

                // The reduction rows are released before writing.
                runtime.gc();

                System.out.println("Salvando dados... ");

                // Maps are written in set order, each map line followed by its reductions.
                if (!registrosECFMapaList.isEmpty()) {
                    // first and higher walk the TreeSet in order until higher returns null.
                    RegistroCupomFiscal mapa = registrosECFMapaList.first();

                    do {
                        // The map record takes its own running number.
                        sb.append(mapa.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");

                        // The 1000-record flush is checked only after reduction lines.
                        for (RegistroECF e : mapa.registrosECF) {
                            sb.append(e.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
                            // The buffer is appended to the file and cleared.
                            if (nrRegistro % 1000 == 0) {
                                if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameCupom, sb.toString(), true)) {
                                    return false;
                                }
                                sb.delete(0, sb.length());
                            }
                        }

                        // Moves to the next map in order; null ends the loop.
                        mapa = registrosECFMapaList.higher(mapa);

                    } while (mapa != null);
                }

                // Appends the rest of the buffer.
                if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameCupom, sb.toString(), true)) {
                    return false;
                }

                // The item files are generated only when reductions exist. Their failures are
                // printed but do not change this method's result. ITEMECFM receives filtroNota as
                // its item filter.
                if (this.geraArquivoDigitalItemECF(dataInicio, dataFim, filtroNota)) {
                    System.out.println("-> Arquivo ITEMECF.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECF.TXT");
                }

                // ITEMECFA gets all three filters.
                if (this.geraArquivoDigitalItemECFA(dataInicio, dataFim, filtroNota, filtroModelo, filtroECF)) {
                    System.out.println("-> Arquivo ITEMECFA.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECFA.TXT");
                }

                // ITEMECFD gets the note and ECF filters.
                if (this.geraArquivoDigitalItemECFD(dataInicio, dataFim, filtroNota, filtroECF)) {
                    System.out.println("-> Arquivo ITEMECFD.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECFD.TXT");
                }

                // ITEMECFM gets only the note filter.
                if (this.geraArquivoDigitalItemECFM(dataInicio, dataFim, filtroNota)) {
                    System.out.println("-> Arquivo ITEMECFM.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECFM.TXT");
                }

            } else {
                System.out.println("-> Nenhum registro encontrado!");
            }
        } else return false;

        // True whenever the reduction query itself succeeded.
        return true;
    }

    /**
     * Writes ITEMECF.TXT: coupon items of the branch summed per month, model, supporting ICMS rate
     * and CST, one record per group.
     */
    public boolean geraArquivoDigitalItemECF(Date dataInicio, Date dataFim, String filtroNota){
    	// The buffer collects record text between flushes.
    	StringBuffer sb = new StringBuffer();
    	String query = "";
    	Object[] sqlParameters = null;
    	int nrRegistro = 1;

    	// Two parameters for the single BETWEEN clause.
    	if (dataInicio != null && dataFim != null) {
    		sqlParameters = new Object[] { dataInicio, dataFim };
    	}
    	if (filtroNota == null) {
    		filtroNota = "";
    	} else {
    		filtroNota = filtroNota.trim();
    	}

    	// Empties ITEMECF.TXT before querying.
    	if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItemECF, "")){
    		return false;
    	}

		// The month-year key is '0' + month + year, cut to the right six characters. Month 3 gives
		// "03" followed by the year; month 11 gives "011" + year, cut to "11" + year. CST 20 is
		// rewritten as origin digit + "00", and only situation '00' documents whose description
		// contains "Cupom Fiscal" are read.
		query = "SET NOCOUNT ON \n" +
				"SELECT \n" +
				"       RIGHT('0' + CONVERT(VARCHAR, MONTH(NFDataEmissao)) + CONVERT(VARCHAR, YEAR(NFDataEmissao)),6) AS NFDataEmissao, \n" +
				"       NFsItemModeloID, \n" +
				"       SUM(ISNULL(NFsItemQuant, 0)) as NFsItemQuant, \n" +
				"       SUM(ISNULL(NFsItemTotalUnit, 0)) as NFsItemTotalUnit, \n" +
				"       SUM(ISNULL(NFsItemBaseICMS, 0)) as NFsItemBaseICMS, \n" +
				"       NFsItemAliqICM, \n" +
				"       NFsItemCST = (CASE WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) = '20' THEN LEFT(NFsItemCST,1) + '00' ELSE NFsItemCST END) \n" +
				"  FROM NFs WITH(NOLOCK) \n" +
				"       INNER JOIN NFsItems WITH(NOLOCK) ON NF_ID = NFsItemNFID \n" +
				" WHERE NFDescricao LIKE '%Cupom Fiscal%' \n" +
				"   AND NFFilialID = " + filialID + " \n" +
				((dataInicio != null && dataFim != null) ? "  AND NFDataEmissao BETWEEN ? AND ? \n" : "") +
				((filtroNota.length() > 0) ? "  AND " + filtroNota + " \n" : "") +
				"   AND ISNULL(NFSituacaoDocumento, '') IN ('00') \n" +
				" GROUP BY NFsItemModeloID, RIGHT('0' + CONVERT(VARCHAR, MONTH(NFDataEmissao)) + CONVERT(VARCHAR, YEAR(NFDataEmissao)),6), NFsItemAliqICM, NFsItemCST \n" +
				" ORDER BY NFDataEmissao, NFsItemModeloID";

		System.out.print("[ITEMECF.TXT] - Obtendo dados... ");
		// A null result falls through to the final false.
		ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);
		// A successful query leads to a file even when it stays empty.
		if (registros != null) {
			System.out.println(String.valueOf(registros.size()) + " Registro" + (registros.size() == 1 ? "" : "s"));

			// No groups: the file stays empty and the method returns true.
			if (!registros.isEmpty()) {
				ProgressBar pBar = new ProgressBar(registros.size());

				// Records are kept in query order for writing.
				ArrayList<RegistroItemECF> registrosItemECFList_array = new ArrayList<RegistroItemECF>();
				RegistroItemECF registroItemECF = null;
				HashMap<String, Object> valores = new HashMap<String, Object>();
				// Agrupa os dois ultimos digitos do CST no codigo de situacao tributaria do arquivo
				HashMap<String, Integer> codigosST = new HashMap<String, Integer>();

				// Maps the last two CST digits to the file's tax-situation code. It is used only
				// when the period starts before the threshold tested below, and a CST missing from
				// the table leaves the record's default.
				codigosST.put("00", 1);
				codigosST.put("20", 1);
				codigosST.put("10", 2);
				codigosST.put("60", 2);
				codigosST.put("70", 2);
				codigosST.put("30", 3);
				codigosST.put("40", 3);
				codigosST.put("41", 4);
				codigosST.put("51", 4);
				codigosST.put("90", 4);

				// Positional mapping for the seven grouped columns.
				String[] fields = new String[]{"NFDataEmissao", "NFsItemModeloID", "NFsItemQuant", "NFsItemTotalUnit", "NFsItemBaseICMS", "NFsItemAliqICM", "NFsItemCST"};

				// One record per grouped row, each in its own try.
				for (Object[] rows : registros) {
					try {
						valores.clear();
						for (int i = 0; i < fields.length; i++) {
							valores.put(fields[i], rows[i]);
						}

						registroItemECF = new RegistroItemECF();
						if (valores.get("NFDataEmissao") != null) {
							try {
								// The MMyyyy key is parsed as an Integer, so a month below 10
								// loses its leading zero in the number.
								registroItemECF.mesAno = Integer.parseInt(valores.get("NFDataEmissao").toString());
							} catch(Exception e) {
								System.out.println(e.toString());
							}
						}
						// Quantity is the group sum of NFsItemQuant.
						if (valores.get("NFsItemQuant") != null) {
							try {
								registroItemECF.quantidade = new BigDecimal(valores.get("NFsItemQuant").toString());
							} catch(Exception e){
								System.out.println(e.toString());
							}
						}
						if (valores.get("NFsItemTotalUnit") != null) {
							try {
								registroItemECF.valorTotal = new BigDecimal(valores.get("NFsItemTotalUnit").toString());
							} catch(Exception e){
								System.out.println(e.toString());
							}
						}
						// The ICMS base is set to the summed item total; the summed
						// NFsItemBaseICMS column is selected but not read.
						registroItemECF.baseIcms = registroItemECF.valorTotal;
						if (valores.get("NFsItemAliqICM") != null) {
							try {
								registroItemECF.aliquotaIcms = new BigDecimal(valores.get("NFsItemAliqICM").toString());
							} catch(Exception e){
								System.out.println(e.toString());
							}
						}
						if (valores.get("NFsItemCST") != null) {
							try {
								// Builds yyyyMMdd from dataInicio (getYear counts years from 1900,
								// getMonth starts at 0) and compares it with the constant. From
								// that point on, or with no start date, the first CST character is
								// used; otherwise the table code for the last two digits, so "060"
								// gives 2.
								if (dataInicio == null || ((dataInicio.getYear() + 1900) * 10000) + ((dataInicio.getMonth() + 1) * 100) + dataInicio.getDate() >= 20130101) {
									registroItemECF.situacaoTributaria = valores.get("NFsItemCST").toString().substring(0, 1);
								} else {
									// A CST missing from the table gives null, whose toString
									// throws; the catch keeps the default.
									registroItemECF.situacaoTributaria = codigosST.get(valores.get("NFsItemCST").toString().substring(
											(valores.get("NFsItemCST").toString().length() - 2), valores.get("NFsItemCST").toString().length())).toString();
								}
							} catch(Exception e){
								System.out.println(e.toString());
							}
						}
						if (valores.get("NFsItemModeloID") != null) {
							try {
								registroItemECF.identificacao = valores.get("NFsItemModeloID").toString();
							} catch(Exception e){
								System.out.println(e.toString());
							}
						}

						// Each parsed record is kept, including one with fields at their defaults.
						registrosItemECFList_array.add(registroItemECF);
					} catch(Exception e){
						System.out.println(e.toString());
					}

					pBar.Step();
				}

				// The grouped rows are released before writing.
				runtime.gc();

				// Empties the file again right before the buffered writes.
				if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItemECF, "")) {
					return false;
				}

				// Records are written in query order, each with its running number.
				for (RegistroItemECF registro: registrosItemECFList_array) {
					sb.append(registro.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");

					// Flush at each multiple of 1000.
					if ((nrRegistro % 1000) == 0) {
						if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItemECF, sb.toString(), true)) {
							return false;
						}

						sb.delete(0, sb.length());
					}
				}

				// Appends the remainder and reports whether that write worked.
				if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItemECF, sb.toString(), true)) {
					return false;
				} else {
					return true;
				}
			} else {
				System.out.println("-> Nenhum registro encontrado!");
				return true;
			}

		}

		// Reached only when the query returned null.
		return false;
	}

	/**
	 * Gera o arquivo ITEMECFA.TXT com os cupons fiscais e seus itens.
	 */
	public boolean geraArquivoDigitalItemECFA(Date dataInicio, Date dataFinal, String incluir, String excluirModelos, String excluirECFs) {
		// Writes ITEMECFA.TXT: one header per coupon document, followed by its items with ICMS,
		// PIS and COFINS detail.
		StringBuffer sb               = new StringBuffer();
        String       query            = "";
        String       queryItems       = "";
        Object[]     sqlParameters    = null;
        int          nrRegistro       = 1;

        // Two parameters, reused by both queries of this method.
        if (dataInicio != null && dataFinal != null) {
        	sqlParameters = new Object[2];
        	sqlParameters[0] = dataInicio;
        	sqlParameters[1] = dataFinal;
        }

        // incluir, excluirModelos and excluirECFs are SQL fragments; null becomes empty so each
        // clause can be left out.
        if (incluir == null) {
			incluir = "";
        }else {
        	incluir = incluir.trim();
        }
        if( excluirModelos == null) {
        	excluirModelos ="";
        }else {
        	excluirModelos = excluirModelos.trim();
        }
        if( excluirECFs == null) {
        	excluirECFs ="";
        }else {
        	excluirECFs = excluirECFs.trim();
        }
        // Empties ITEMECFA.TXT first.
        if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo,filenameItemECFA,"")) {
			return false;
		}

        // One row per coupon document. The ECF serial is the first one found through the ECF/TEF
        // link for the same processo, so a document without that link gets null. incluir and
        // excluirECFs are pasted in directly, and excluirModelos goes inside an EXISTS over the
        // document's items.
        query = new StringBuilder("SET NOCOUNT ON \n").
        		append("SELECT NFDataEmissao, \n").
				append("       ECFNumSerie = (SELECT TOP 1 \n").
				append("                             ECFNumSerie \n").
				append("                        FROM ECFS WITH(NOLOCK) INNER JOIN ecfstefs WITH(NOLOCK) ON ecf_id = etpecfid \n").
				append("                       WHERE etpprocessoid = nfprocessoid \n").
				append("                     ),").
				append("       NFModeloNota, \n").
				append("       NFSituacaoDocumento = ISNULL(NFSituacaoDocumento,''), \n").
				append("       NFNumNota, \n").
				append("       NFValorNota, \n").
				append("       NFPIS, \n").
				append("       NFCOF, \n").
				append("       NFCNPJCPF, \n").
				append("       NFRazSocial, \n").
				append("       NF_ID, \n").
				append("       NFProcessoID \n").
				append("  FROM NFs WITH(NOLOCK) \n").
				append(" WHERE NFFilialID = ").
				append(this.filialID).
				append(" ").append("\n").
				append((dataInicio != null && dataFinal != null) ? "  AND NFDataEmissao BETWEEN ? AND ? \n" : "").
				append((incluir.length() > 0)?new StringBuilder("  AND ").append(incluir).append(" \n").toString():"").
				append((excluirECFs.length() > 0)?new StringBuilder("  AND ").append(excluirECFs).append(" \n").toString():"").
				append((excluirModelos.length() > 0)?new StringBuilder("  AND EXISTS (SELECT * FROM NFSITEMS WITH(NOLOCK) WHERE NFSITEMNFID = NF_ID AND ").append(excluirModelos).append(") \n").toString():"").
				append("   AND ISNULL(NFSituacaoDocumento, '') IN ('00') \n").
				append("   AND NFDescricao LIKE '%Cupom Fiscal%' \n").
				append("   ORDER BY NFDataEmissao, ECFNumSerie, NFProcessoID").toString();

        System.out.print("[ITEMECFA.TXT] - Obtendo dados... ");

        // A null result skips to the final error message and returns false.
        ArrayList<Object[]> registrosECF = sysConexao.readRegistrosToArrayListOfArray(query,sqlParameters);

        // An empty result returns true with an empty file.
        if (registrosECF != null) {
        	System.out.println(new StringBuilder(String.valueOf(registrosECF.size())).append(" Registro").append((registrosECF.size() == 1)?"":"s").toString());
            if (!registrosECF.isEmpty()) {
            	ProgressBar pBar = new ProgressBar(registrosECF.size());
            	// The list keeps query order for writing; the map by NF_ID lets item rows find
            	// their coupon.
            	ArrayList<RegistroECFA> registrosECFAList_array = new ArrayList<RegistroECFA>();
            	HashMap<Integer,RegistroECFA> registroECFAList  = new HashMap<Integer,RegistroECFA>();
            	// The current coupon, replaced on each row.
            	RegistroECFA registroECFA = null;

            	/*Objetos auxiliares na conversao*/
            	HashMap<String,Object> m            = new HashMap<String,Object>();


            	// The coupon log is created only while logging is on.
            	LogErros logErrosECFA     = null;
            	if (this.logErrosOnOff) {
            		logErrosECFA = new LogErros(this.getPathSaveTo(),filenameItemECFA,dataInicio,dataFinal,this.filialID);
            		logErros_array.add(logErrosECFA);
            	}
            	/*Carregando estrutura auxiliar*/
				String[] fieldsECF = {"NFDataEmissao", "ECFNumSerie", "NFModeloNota",
						"NFSituacaoDocumento", "NFNumNota", "NFValorNota", "NFPIS",
						"NFCOF", "NFCNPJCPF", "NFRazSocial", "NF_ID",
						"NFProcessoID"};


            	// Each coupon is parsed in its own try.
            	for (Object[] rows : registrosECF) {
            		try {
            			/*Carregando estrutura auxiliar*/
            			m.clear();
    					for (int i = 0;i < fieldsECF.length;i++) {
    						m.put(fieldsECF[i],rows[i]);
    					}

            			registroECFA = new RegistroECFA();

            			/*Conversao*/
            			registroECFA.nf_id         = Integer.parseInt(m.get("NF_ID").toString());
            			// NF_ID and NFProcessoID are parsed outside any inner try, so a null
            			// processo drops the whole coupon through the outer catch.
            			registroECFA.processo_id   = Integer.parseInt(m.get("NFProcessoID").toString());

            			// The emission date is turned into text by Util.getSimpleDate and parsed
            			// as an int.
            			if (m.get("NFDataEmissao") != null) { // Data Emissao
            				try {
            					registroECFA.data = Integer.parseInt(Util.getSimpleDate(m.get("NFDataEmissao")));
            				}catch(Exception ex) {
            					System.out.println(ex.toString());
            				}
            			}
            			if (m.get("ECFNumSerie") != null) {
        					try {
        						registroECFA.numeroECF = m.get("ECFNumSerie").toString().replace("\r\n", "").trim();
        					}catch(Exception ex) {
        						System.out.println(ex.toString());
        					}
        				}
        				if (m.get("NFModeloNota") != null) {
        					try {
        						registroECFA.modelo = m.get("NFModeloNota").toString().replace("\r\n", "").trim();
        					}
        					catch(Exception ex) {
        						System.out.println(ex.toString());
        					}
        				}
        				// The WHERE clause keeps only '00', so situacao is always 0.
        				if (m.get("NFSituacaoDocumento") != null) {
        					try {
        						registroECFA.situacao = Integer.parseInt(m.get("NFSituacaoDocumento").toString());
        					}catch(Exception ex) {
        						System.out.println(ex.toString());
        					}
        				}
        				if (m.get("NFNumNota") != null) {
        					try {
        						registroECFA.numeroCupomFiscal = Integer.parseInt(m.get("NFNumNota").toString());
        					}catch(Exception ex) {
        						System.out.println(ex.toString());
        					}
        				}
        				// Note value, PIS and COFINS are copied with no try; a bad number drops
        				// the coupon.
        				if (m.get("NFValorNota") != null) {
        					registroECFA.valorOperacao = new BigDecimal(m.get("NFValorNota").toString());
        				}
        				if (m.get("NFPIS") != null) {
        					registroECFA.valorPis = new BigDecimal(m.get("NFPIS").toString());
        				}
        				if (m.get("NFCOF") != null) {
        					registroECFA.valorCofins = new BigDecimal(m.get("NFCOF").toString());
        				}
        				if (m.get("NFCNPJCPF") != null) {
        					try {
        						registroECFA.cpfCnpj = m.get("NFCNPJCPF").toString().replace("\r\n", "").trim();
        					}catch(Exception ex) {
        						System.out.println(ex.toString());
        					}
            			}
        				if (m.get("NFRazSocial") != null) {
        					try {
        						registroECFA.nome = m.get("NFRazSocial").toString().replace("\r\n", "").trim();
        					}catch(Exception ex ) {
        						System.out.println(ex.toString());
        					}
        				}
        				// A coupon is added to both collections only when every step succeeded.
        				registrosECFAList_array.add(registroECFA);
        				registroECFAList.put(registroECFA.nf_id, registroECFA);
            		}
                	catch(Exception ex) {
                		// The failed coupon's error is printed with its ID.
                		System.out.println(ex.toString());
                		System.out.println(new StringBuilder("NF_ID: ").append(registroECFA.nf_id).toString());
                	}
                	pBar.Step();
            	}
            	// The coupon rows are released before the item query.
            	this.runtime.gc();

            	/*Carregando itens das notas*/
            	queryItems = new StringBuilder("SELECT NF_ID, \n").
						append("       NFProcessoID, \n").
						append("       NFsItemModeloID, \n").
						append("       NFsItemCodCFOP = (CASE WHEN NFsItemCodCFOP IS NULL OR LEN(NFsItemCodCFOP)<4 \n"). //TRATAMENTO CASO VENHA VAZIO
						append("                              THEN NULL \n").
						append("                              WHEN LEFT(ISNULL(NFsItemCodCFOP, ''),1) = '6' \n"). //CFOP INTERESTADUAL CONVERTIDO PARA ESTADUAL
						append("                              THEN '5' + RIGHT('0000' + ISNULL(NFsItemCodCFOP,''),3) \n").
						append("                              ELSE NFsItemCodCFOP \n").
						append("                         END), \n").
						append("       NFsItemQuant, \n").
						append("       QuantCancelada = null, \n").
						append("       NFsItemTotalUnit = ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0), \n").
						append("       NFsItemTotalAcrDesc = COALESCE(NFsItemTotalAcrDesc, NFsItemAcrDesc, 0), \n").
						append("       ValorCancelamentos = null, \n").
						/*alterando crt cst para 20 para 00 */
						append("       NFsItemCST = (CASE WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) = '20' THEN LEFT(NFsItemCST,1) + '00' ELSE NFsItemCST END), \n").
						append("       NFsItemBaseICMS = (CASE WHEN (ISNULL(NFsItemAliqICM, 0) < ISNULL(NFsItemAliqICMN, 0)) AND ISNULL(NFsItemAliqICM, 0) > 0 \n"). // SE O ICM FOR MENOR QUE A ICMN
						append("                              THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n").
						append("                              ELSE ISNULL(NFsItemBaseICMS, 0) \n").
						append("                          END), \n").
						append("       NFsItemAliqICM, \n").
						append("       NFsItemAliqICMN, \n").
						append("       NFsItemICMS, \n").
						/*alterando o crt cst para 30 20 70 */
						append("       isentas_icms = (CASE WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('30','20','70') \n").
						append("                            THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) - (CASE WHEN (ISNULL(NFsItemAliqICM, 0) < ISNULL(NFsItemAliqICMN, 0)) AND ISNULL(NFsItemAliqICM, 0) > 0 \n").
						append("                                                                                                      THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n").
						append("                                                                                                      ELSE ISNULL(NFsItemBaseICMS, 0) \n").
						append("                                                                                                 END) \n").
						/*alterando o crt cst para 40 41 */
						append("                            WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('40','41') \n").
						append("                            THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n").
						append("                            ELSE 0 \n").
						append("                       END), \n").
						/*alterando o crt cst para 50 60 90*/
						append("       outras_icms = (CASE WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('50','60','90') \n").
						append("                           THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n").
						/*alterando o crt cst para 10 51 e descontando o base icms*/
						append("                           WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('10','51') \n").
						append("                           THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) - (CASE WHEN (ISNULL(NFsItemAliqICM, 0) < ISNULL(NFsItemAliqICMN, 0)) AND ISNULL(NFsItemAliqICM, 0) > 0 \n").
						append("                                                                                                     THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n").
						append("                                                                                                     ELSE ISNULL(NFsItemBaseICMS, 0) \n").
						append("                                                                                                END) \n").
						append("                           ELSE 0 \n").
						append("                      END), \n").
						append("       NFsItemCSTPIS, \n").
						append("       NFsItemBasePIS, \n").
						append("       NFsItemAliqPIS, \n").
						append("       NFsItemPIS, \n").
						append("       NFsItemCSTCOFINS, \n").
						append("       NFsItemBaseCOFINS, \n").
						append("       NFsItemAliqCOFINS, \n").
						append("       NFsItemCOFINS, \n").
						append("       cst_icms_simples_nacional = 'N' \n").
						append("  FROM NFs WITH(NOLOCK) \n").
						append("       INNER JOIN NFsItems WITH(NOLOCK) ON NF_ID = NFsItemNFID \n").
						append(" WHERE NFFilialID = ").
						append(this.filialID).
						append(" \n").
						append("   AND NFDescricao LIKE '%Cupom Fiscal%' \n").
						append("   AND ISNULL(NFSituacaoDocumento,'') IN ('00') \n").
						append((dataInicio != null && dataFinal != null) ? "  AND NFDataEmissao BETWEEN ? AND ? \n" : "").
						append((incluir.length() > 0)?new StringBuilder("  AND ").append(incluir).append(" \n").toString():"").
						append((excluirECFs.length() > 0)?new StringBuilder("  AND ").append(excluirECFs).append(" \n").toString():"").
						append((excluirModelos.length() > 0)?new StringBuilder("  AND ").append(excluirModelos).append(" \n").toString():"").
	        			append("ORDER BY NFDataEmissao, NFsItemModeloID, NFsItemCodCFOP, NFsItemCST").toString();

				// The item query above turns a CFOP starting with 6 into 5 plus its last three
				// digits ("6102" becomes "5102"), adds discount or surcharge to the item total,
				// and uses the full total as ICMS base when the supporting rate is positive and
				// below the note rate. The exempt and other columns then split that total by the
				// CST's last two digits, as stored.
				System.out.print("[ITEMECFA.TXT] - Obtendo dados... ");

				// The split follows the CST: 30/20/70 count total minus base as exempt and 40/41
				// the whole total; 50/60/90 count the whole total as other and 10/51 total minus
				// base. The tests read the stored CST, not the one rewritten from 20 to 00, so CST
				// "020" with total 100 and base 60 gives 40 exempt.
				ArrayList<Object[]> registrosItemsECF = sysConexao.readRegistrosToArrayListOfArray(queryItems,sqlParameters);

				// When this returns null the coupons are still written, without items.
				if (registrosItemsECF != null) {
					System.out.println(new StringBuilder(String.valueOf(registrosItemsECF.size())).append(" Item").append((registrosItemsECF.size() == 1)?"":"s").toString());
					if (!registrosItemsECF.isEmpty()) {
						// The bar is resized for the item rows.
						pBar.reset(registrosItemsECF.size());
						RegistroItemECFA registroItemECFA = null;

						/*Objetos auxiliares na conversao*/
						m                = new HashMap<String,Object>();

						/*Carregando estrutura auxiliar*/
	    				String[] fieldsItemECF = {"NF_ID", "NFProcessoID", "NFsItemModeloID",
	    						"NFsItemCodCFOP", "NFsItemQuant", "QuantCancelada",
	    						"NFsItemTotalUnit", "NFsItemTotalAcrDesc", "ValorCancelamentos",
	    						"NFsItemCST", "NFsItemBaseICMS", "NFsItemAliqICM",
	    						"NFsItemAliqICMN", "NFsItemICMS", "isentas_icms",
	    						"outras_icms", "NFsItemCSTPIS", "NFsItemBasePIS",
	    						"NFsItemAliqPIS", "NFsItemPIS", "NFsItemCSTCOFINS",
	    						"NFsItemBaseCOFINS", "NFsItemAliqCOFINS", "NFsItemCOFINS",
	    						"cst_icms_simples_nacional"};

						// Each item row is parsed in its own try and attached to its coupon.
						for (Object[] rows : registrosItemsECF) {
							try {
								/*Carregando estrutura auxiliar*/
	                			m.clear();
	        					for (int i = 0;i < fieldsItemECF.length;i++) {
	        						m.put(fieldsItemECF[i],rows[i]);
	        					}
	        					// A new item record per row.
	        					registroItemECFA = new RegistroItemECFA();

	        					//Conversao
	        					registroItemECFA.nf_id = Integer.parseInt(m.get("NF_ID").toString());
	        					// codigo is always 0; the model goes into identificacao.
	        					registroItemECFA.codigo = 0;
	        					if (m.get("NFsItemModeloID") != null) {
	        						try {
	        							registroItemECFA.identificacao    = m.get("NFsItemModeloID").toString();
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					// A non-numeric CFOP leaves the item's default.
	        					if (m.get("NFsItemCodCFOP") != null) {
	        						try {
	        							registroItemECFA.cfop = Integer.parseInt(m.get("NFsItemCodCFOP").toString().replace("\r\n", "").trim());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemQuant") != null) {
	        						try {
	        							registroItemECFA.quantVendida = new BigDecimal(m.get("NFsItemQuant").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemTotalUnit") != null) {
	        						try {
	        							registroItemECFA.valorOperacao = new BigDecimal(m.get("NFsItemTotalUnit").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemCST") != null) {
	        						try {
	        							registroItemECFA.cstIcms = m.get("NFsItemCST").toString().replace("\r\n", "").trim();
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					// The base is the total or the stored base, as chosen in SQL.
	        					if (m.get("NFsItemBaseICMS") != null) {
	        						try {
	        							registroItemECFA.baseIcms = new BigDecimal(m.get("NFsItemBaseICMS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}

	        					}
	        					if (m.get("NFsItemAliqICM") != null) {
	        						try {
	        							registroItemECFA.aliqIcms = new BigDecimal(m.get("NFsItemAliqICM").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemICMS") != null) {
	        						try {
	        							registroItemECFA.valorIcms = new BigDecimal(m.get("NFsItemICMS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					// The exempt and other amounts come straight from the SQL split.
	        					if (m.get("isentas_icms") != null) {
	        						try {
	        							registroItemECFA.isentasIcms = new BigDecimal(m.get("isentas_icms").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("outras_icms") != null) {
	        						try {
	        							registroItemECFA.outrasIcms = new BigDecimal(m.get("outras_icms").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					// Only an item with an ST CST and an ST CFOP gets its total as the
	        					// ST sales amount.
	        					if (Util.isICMS_CST_ST(registroItemECFA.cstIcms)) {
	        						if (Util.isCFOPST(registroItemECFA.cfop)) {
	        							if (m.get("NFsItemTotalUnit") != null) {
		        							try {
		        								registroItemECFA.valorSaidasST = new BigDecimal(m.get("NFsItemTotalUnit").toString());
		        							}catch(Exception ex) {
		        								System.out.println(ex.toString());
		        							}
		        						}
	        						}
	        					}
	        					// PIS and COFINS CSTs are kept as trimmed text.
	        					if (m.get("NFsItemCSTPIS") != null) {
	        						try {
	        							registroItemECFA.cstPis = m.get("NFsItemCSTPIS").toString().replace("\r\n", "").trim();
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemBasePIS") != null) {
	        						try {
	        							registroItemECFA.basePis = new BigDecimal(m.get("NFsItemBasePIS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemAliqPIS") != null) {
	        						try {
	        							registroItemECFA.aliqPisPercent = new BigDecimal(m.get("NFsItemAliqPIS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemPIS") != null) {
	        						try {
	        							registroItemECFA.valorPis = new BigDecimal(m.get("NFsItemPIS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemCSTCOFINS") != null) {
	        						try {
	        							registroItemECFA.cstCofins = m.get("NFsItemCSTCOFINS").toString().replace("\r\n", "").trim();
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemBaseCOFINS") != null) {
	        						try {
	        							registroItemECFA.baseCofins = new BigDecimal(m.get("NFsItemBaseCOFINS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemAliqCOFINS") != null) {
	        						try {
	        							registroItemECFA.aliqCofinsPercent = new BigDecimal(m.get("NFsItemAliqCOFINS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					if (m.get("NFsItemCOFINS") != null) {
	        						try {
	        							registroItemECFA.valorCofins = new BigDecimal(m.get("NFsItemCOFINS").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					// Always 'N' from the query.
	        					if (m.get("cst_icms_simples_nacional") != null) {
	        						try {
	        							registroItemECFA.cstSimplesNacional = m.get("cst_icms_simples_nacional").toString().replace("\r\n", "").trim();
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}

	        					// The surcharge or discount is kept separately, even though it is
	        					// already added to valorOperacao.
	        					if (m.get("NFsItemTotalAcrDesc") != null) {
	        						try {
	        							registroItemECFA.acresDesc = new BigDecimal(m.get("NFsItemTotalAcrDesc").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					// An item whose coupon was not loaded throws on the null lookup
	        					// and is skipped.
	        					registroECFAList.get(registroItemECFA.nf_id).addItem(registroItemECFA);
							}
							catch(Exception ex) {
								System.out.println(ex.toString());
							}
							// The bar advances for skipped items too.
							pBar.Step();
						}

					} else { //REGISTROS ZERO
						System.out.println("-> Nenhum registro encontrado!");
					}
				}
				// The dump happens after the items are attached; the log exists whenever logging
				// is on.
				if (this.logErrosOnOff) {
					logErrosECFA.debugECFA(registrosECFAList_array);
				}

				// The item rows are released before writing.
				this.runtime.gc();
				System.out.println("Salvando dados... ");
				/*Converte objeto->string*/
				for (RegistroECFA o : registrosECFAList_array) {
					// The coupon header gets its running number.
					sb.append(new StringBuilder(o.toString()).append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0')).append("\r\n").toString());
					// The 1000-record flush is tested after the header and again after every item.
					if (nrRegistro%1000 == 0) { // grava em blocos de 1000 registros
			        	if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo,filenameItemECFA,sb.toString(),true)) {
			    			return false;
			    		}
			        	sb.delete(0,sb.length());
			        }
					// The items follow their header in the order they were attached.
					for (RegistroItemECFA item : o.items) {
						try {
							sb.append(new StringBuilder(item.toString()).append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0')).append("\r\n").toString());
							// Same flush test inside the item loop.
							if (nrRegistro%1000 == 0) {
					        	if (Execucao.salvaTexto2Arquivo(this.pathSaveTo,filenameItemECFA,sb.toString(),true)) {
					        		sb.delete(0,sb.length());
					    		}else {
					    			return false;
					    		}
					        }
						}
						catch(Exception ex) {
							System.out.println(ex.toString());
						}
					}
				}
				/*Efetuando flush-final*/
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo,filenameItemECFA,sb.toString(),true)) {
		    		// A failed final write returns false.
		    		return false;
		    	}
				// The report object is created, but no ITEMECFA data is handed to it.
				if (this.relatorioApuracao == null) {
					Relatorio.setSysConexao(sysConexao);
					this.relatorioApuracao = new Relatorio();
				}
        		// Success after the final flush.
        		return true;
	        }else {
	        	// Empty coupon result: the file stays empty.
	        	System.out.println("-> Nenhum registro encontrado!");
	        }
        	// Still true, because an empty period is not an error.
        	return true;
		}else {
			// Query failure message.
			System.out.println("-> Erro na geracao de arquivo ITEMECFA.TXT");
		}
        // Reached only when the coupon query returned null.
        return false;
	}

    /**
     * Writes ITEMECFD.TXT: coupon items summed per day, ECF serial, model, CFOP, CST and
     * supporting rate, with the same CFOP, CST and exempt/other rules as ITEMECFA. The records are
     * then handed to the report.
     */
    public boolean geraArquivoDigitalItemECFD(Date dataInicio, Date dataFim, String filtroNota, String filtroECF) {
        // The buffer holds record text between flushes.
        StringBuffer sb                                   = new StringBuffer();
        String query                                      = "";
        Object[] sqlParameters                            = null;
        int nrRegistro                                    = 1;

        // Prepara parametros sql
        if (dataInicio != null && dataFim != null) {
        	// Two parameters for the inner BETWEEN clause.
        	sqlParameters = new Object[]{dataInicio, dataFim};
        }

        // Verifica caso seja nulo
        if (filtroNota == null) {
        	filtroNota = "";
        } else {
        	filtroNota = filtroNota.trim();
        }

        // Verifica caso seja nulo
        if (filtroECF == null) {
        	filtroECF = "";
        } else {
        	filtroECF = filtroECF.trim();
        }

        // Salva arquivo vazio
        if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameItemECFD, "")) return false;

        // The inner query builds per-item values, turning the date by style 112 into yyyyMMdd
        // text; the outer query sums them. filtroECF applies to the derived table, so it can test
        // the ECFNumSerie resolved by the subquery.
        query =  "SET NOCOUNT ON \n"
        		+"SELECT NFDataEmissao, \n"
        		+"       ECFNumSerie, \n"
        		+"       NFsItemModeloID, \n"
        		+"       NFsItemCodCFOP, \n"
        		+"       NFsItemCST, \n"
        		+"       SUM(ISNULL(NFsItemQuant, 0)) as NFsItemQuant, \n"
        		+"       SUM(ISNULL(NFsItemTotalUnit,0)) AS NFsItemTotalUnit, \n"
        		+"       SUM(ISNULL(NFsItemTotalAcrDesc, 0)) as NFsItemTotalAcrDesc, \n"
        		+"       SUM(ISNULL(NFsItemBaseICMS, 0)) as NFsItemBaseICMS, \n"
        		+"       NFsItemAliqICM, \n"
        		+"       SUM(ISNULL(NFsItemICMS,0)) as NFsItemICMS, \n"
        		+"       SUM(ISNULL(NFsItemPIS,0)) as NFsItemPIS, \n"
        		+"       SUM(ISNULL(NFsItemCOFINS,0)) as NFsItemCOFINS, \n"
        		+"       SUM(ISNULL(outras_icms, 0)) as outras_icms, \n"
        		+"       SUM(ISNULL(isentas_icms, 0)) as isentas_icms \n"
        		+"  FROM (SELECT CONVERT(VARCHAR, NFDataEmissao, 112) as NFDataEmissao, \n"
        		+"               ECFNumSerie = (SELECT TOP 1 \n"
        		+"                                     ECFNumSerie \n"
        		+"                                FROM ECFS WITH(NOLOCK) INNER JOIN ecfstefs WITH(NOLOCK) ON ecf_id = etpecfid \n"
        		+"                                WHERE etpprocessoid = nfprocessoid \n"
        		+"                             ), \n"
        		+"               NFsItemModeloID, \n"
        		+"               NFsItemCodCFOP = (CASE WHEN NFsItemCodCFOP IS NULL OR LEN(NFsItemCodCFOP)<4 \n"
        		+"                                        THEN NULL \n"
        		+"                                      WHEN LEFT(ISNULL(NFsItemCodCFOP, ''),1) = '6' \n"
        		+"                                        THEN '5' + RIGHT('0000' + ISNULL(NFsItemCodCFOP,''),3) \n"
        		+"                                      ELSE NFsItemCodCFOP END), \n"
        		+"               NFsItemCST = (CASE WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) = '20' THEN LEFT(NFsItemCST,1) + '00' ELSE NFsItemCST END), \n"
        		+"               NFsItemAliqICM, \n"
        		+"               NFsItemQuant, \n"
        		+"               NFsItemTotalUnit = ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0), \n"
        		+"               NFsItemTotalAcrDesc = COALESCE(NFsItemTotalAcrDesc, NFsItemAcrDesc, 0), \n"
        		+"               NFsItemBaseICMS = CASE WHEN (ISNULL(NFsItemAliqICM, 0) < ISNULL(NFsItemAliqICMN, 0)) AND ISNULL(NFsItemAliqICM, 0) > 0 \n"
        		+"                                    THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n"
        		+"                                    ELSE ISNULL(NFsItemBaseICMS, 0) \n"
        		+"                                 END, \n"
        		+"               NFsItemICMS, \n"
        		+"               NFsItemPIS, \n"
        		+"               NFsItemCOFINS, \n"
        		+"               outras_icms = CASE WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('50','60','90') \n"
        		+"                                    THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n"
        		+"                                  WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('10','51') \n"
        		+"                                    THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) - (CASE WHEN (ISNULL(NFsItemAliqICM, 0) < ISNULL(NFsItemAliqICMN, 0)) AND ISNULL(NFsItemAliqICM, 0) > 0 \n"
        		+"                                                                                                                THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n"
        		+"                                                                                                                ELSE ISNULL(NFsItemBaseICMS, 0) \n"
        		+"                                                                                                            END \n"
        		+"                                                                                                         ) \n"
				+"\t\t\t\t\t\t\t\t\tELSE 0 \n"
				+"\t\t\t\t\t\t\t END, \n"
        		+"               isentas_icms = CASE WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('30','20','70') \n"
        		+"                                     THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) - (CASE WHEN (ISNULL(NFsItemAliqICM, 0) < ISNULL(NFsItemAliqICMN, 0)) AND ISNULL(NFsItemAliqICM, 0) > 0 \n"
        		+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n"
        		+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tELSE ISNULL(NFsItemBaseICMS, 0) \n"
        		+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t END \n"
        		+"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t        ) \n"
        		+"                                   WHEN NFsItemCST IS NOT NULL AND RIGHT('  ' + NFsItemCST,2) IN('40','41') \n"
        		+"                                      THEN ISNULL(NFsItemTotalUnit, 0) + ISNULL(NFsItemTotalAcrDesc, 0) \n"
        		+"                                      ELSE 0 \n"
        		+"                              END \n"
        		+"          FROM NFs WITH(NOLOCK) \n"
        		+"               INNER JOIN NFsItems WITH(NOLOCK) ON NF_ID=NFsItemNFID \n"
        		+"         WHERE NFFilialID = "+filialID+" \n"
                +(dataInicio != null && dataFim != null ? "  AND NFDataEmissao BETWEEN ? AND ? \n" : "")
        		+(filtroNota.length()>0 ? "  AND "+filtroNota+" \n" : "")
        		+"           AND ISNULL(NFSituacaoDocumento, '') IN ('00') \n"
                +"           AND NFDescricao LIKE '%Cupom Fiscal%' \n"
                +"       ) X \n"
                +(filtroECF.length()>0 ? " WHERE "+filtroECF+" \n" : "")
                +"   GROUP BY NFDataEmissao, ECFNumSerie, NFsItemModeloID, NFsItemCodCFOP, NFsItemCST, NFsItemAliqICM \n"
                +"   ORDER BY NFDataEmissao, ECFNumSerie, NFsItemModeloID, NFsItemCodCFOP, NFsItemCST";
    // Progress text is printed before the query.
    System.out.print("[ITEMECFD.TXT] - Obtendo dados... ");
    // Only the two dates are parameters.
    ArrayList<Object[]> registros = this.sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);
    // A null result returns false at the end.
    if (registros != null) {
        System.out.println(registros.size()+" Registro"+(registros.size() == 1 ? "" : "s"));
        // An empty result returns true without touching the report.
        if (!registros.isEmpty()) {
            ProgressBar pBar                                = new ProgressBar(registros.size());
            // Records are kept in query order for writing and for the report.
            ArrayList<RegistroItemECFD> registrosItemECFDList_array      = new ArrayList<RegistroItemECFD>();
            RegistroItemECFD registroItemECFD                            = null;
            HashMap<String, Object> m                       = new HashMap<String, Object>();
            LogErros logErrosECFD                           = null;
            // The ECFD log is created only while logging is on.
            if (logErrosOnOff == true) {
                logErrosECFD                                = new LogErros(this.getPathSaveTo(), filenameItemECFD, dataInicio, dataFim, filialID);
                this.logErros_array.add(logErrosECFD);
            }
            // Positional mapping for the 15 grouped columns.
            String[] fields                                 = new String[]{
                                                                    "NFDataEmissao",
                                                                    "ECFNumSerie",
                                                                    "NFsItemModeloID",
                                                                    "NFsItemCodCFOP",
                                                                    "NFsItemCST",
                                                                    "NFsItemQuant",
                                                                    "NFsItemTotalUnit",
                                                                    "NFsItemTotalAcrDesc",
                                                                    "NFsItemBaseICMS",
                                                                    "NFsItemAliqICM",
                                                                    "NFsItemICMS",
                                                                    "NFsItemPIS",
                                                                    "NFsItemCOFINS",
                                                                    "outras_icms",
                                                                    "isentas_icms"
                                                                   };
            // Each grouped row is parsed in its own try.
            for (Object[] rows : registros) {
                try {
                    m.clear();
                    for (int i = 0; i < fields.length; i++) {
                        m.put(fields[i], rows[i]);
                    }

                    // A new record per group.
                    registroItemECFD = new RegistroItemECFD();
                    // Data
                    if (m.get("NFDataEmissao")!= null) {
                        try {
                            // The yyyyMMdd text is reordered as day, month, year before parsing
                            // (characters 6-8, then 4-6, then 0-4), so a day below 10 loses its
                            // leading zero in the Integer.
                            registroItemECFD.data = Integer.parseInt(m.get("NFDataEmissao").toString().substring(6,8)+
                                                                     m.get("NFDataEmissao").toString().substring(4,6)+
                                                                     m.get("NFDataEmissao").toString().substring(0,4));
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // Numero de serie da ECF
                    if (m.get("ECFNumSerie")!= null) {
                        try {
                            registroItemECFD.numeroECF = m.get("ECFNumSerie").toString().replace("\r\n", "");
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // Identificacao do modelo do produto
                    if (m.get("NFsItemModeloID")!= null) {
                        try {
                            registroItemECFD.identificacao = m.get("NFsItemModeloID").toString().replace("\r\n", "");
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // codigo fiscal de operacao
                    if (m.get("NFsItemCodCFOP")!= null) {
                        try {
                            // The CFOP has already been converted from 6xxx to 5xxx in SQL.
                            registroItemECFD.cfop = Integer.parseInt(m.get("NFsItemCodCFOP").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // CST do ICMS - codigo de situacao tributaria
                    if (m.get("NFsItemCST")!= null) {
                        try {
                            registroItemECFD.cstIcms = m.get("NFsItemCST").toString();
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // quantidade do produto vendido
                    if (m.get("NFsItemQuant")!= null) {
                        try {
                            registroItemECFD.quantidadeVendida = new BigDecimal(m.get("NFsItemQuant").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // valor total da operacao
                    if (m.get("NFsItemTotalUnit")!= null) {
                        try {
                            registroItemECFD.valorOperacao = new BigDecimal(m.get("NFsItemTotalUnit").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // base de calculo do icms
                    if (m.get("NFsItemBaseICMS")!= null) {
                        try {
                            registroItemECFD.baseIcms = new BigDecimal(m.get("NFsItemBaseICMS").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // aliquota do icms
                    if (m.get("NFsItemAliqICM")!= null) {
                        try {
                            registroItemECFD.aliquotaIcms = new BigDecimal(m.get("NFsItemAliqICM").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // valor do icms
                    if (m.get("NFsItemICMS")!= null) {
                        try {
                            registroItemECFD.valorIcms = new BigDecimal(m.get("NFsItemICMS").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // isentas do icms
                    if (m.get("isentas_icms")!= null) {
                        try {
                            registroItemECFD.isentasIcms = new BigDecimal(m.get("isentas_icms").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // outras do icms
                    if (m.get("outras_icms")!= null) {
                        try {
                            registroItemECFD.outrasIcms = new BigDecimal(m.get("outras_icms").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // valor saidas do icms st
                    if (Util.isICMS_CST_ST(registroItemECFD.cstIcms) && Util.isCFOPST(registroItemECFD.cfop)) {
                        try {
                            if (m.get("NFsItemTotalUnit")!= null) {
                                registroItemECFD.valorSaidasST = new BigDecimal(m.get("NFsItemTotalUnit").toString());
                            }
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // valor do PIS
                    if (m.get("NFsItemPIS")!= null) {
                        try {
                            registroItemECFD.valorPis = new BigDecimal(m.get("NFsItemPIS").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // valor do COFINS
                    if (m.get("NFsItemCOFINS")!= null) {
                        try {
                            registroItemECFD.valorCofins = new BigDecimal(m.get("NFsItemCOFINS").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // acres/desc
                    if (m.get("NFsItemTotalAcrDesc")!= null) {
                        try {
                            registroItemECFD.acresDesc = new BigDecimal(m.get("NFsItemTotalAcrDesc").toString());
                        } catch(Exception e) {
                            System.out.println(e.toString());
                        }
                    }
                    // Each record is added even when some fields kept their defaults.
                    registrosItemECFDList_array.add(registroItemECFD);
                } catch(Exception e) {
                    System.out.println(e.toString());
                }
                pBar.Step();
            }

            // The partial item log is written from the parsed records.
            if (this.logErrosOnOff == true) {
                // Salva arquivo de erros referente aos itens da ECF / Parcial
                logErrosECFD.debugECFD(registrosItemECFDList_array);
            }

            // "Coleta" o lixo
            runtime.gc();

            // Records are written in query order.
            System.out.println("Salvando dados... ");
            // Each record gets its running number.
            for (RegistroItemECFD o : registrosItemECFDList_array) {
                sb.append(o.toString()+UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0')+"\r\n");
                // Flush at each multiple of 1000.
                if (nrRegistro % 1000 == 0) {
                    if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameItemECFD, sb.toString(), true)) {
                        return false;
                    }
                    sb.delete(0, sb.length());
                }
            }
            // Appends the remainder.
            if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameItemECFD, sb.toString(), true)) {
                return false;
            }
            // The report is created lazily, as in the other exporters.
            if (this.relatorioApuracao == null) {
                Relatorio.setSysConexao(this.sysConexao);
                this.relatorioApuracao = new Relatorio();
            }
            // The report receives the same records that were written.
            this.relatorioApuracao.setItemECFDs(registrosItemECFDList_array);
            return true;
        }
        // Empty result: the file stays empty and the report is not touched.
        System.out.println("-> Nenhum registro encontrado!");
        return true;
    }
    // Reached only when the query returned null.
    return false;
}

	/**
	 * Builds the ITEMECFM.TXT file: queries the fiscal coupon items for the period,
	 * grouped by month, item, CFOP, CSTs and rates, converts each row into a record
	 * and writes the records, numbered, to the text file.
	 */
	public boolean geraArquivoDigitalItemECFM(Date dataInicio, Date dataFim, String nfsItemCFOPFiltro){
		// The buffer holds record text between flushes.
		StringBuffer sb = new StringBuffer();
		String query = "";
		// Loop index shared by the mapping loops.
		int i = 0;
		Object[] sqlParameters = null;
		int nrRegistro = 1;

		// Two parameters; their presence also decides whether the BETWEEN clause is added.
		if (dataInicio!=null && dataFim!=null){
			sqlParameters = new Object[2];
			sqlParameters[0] = dataInicio;
			sqlParameters[1] = dataFim;
		}

		// This parameter receives the coupon exporter's note filter, pasted into the inner WHERE
		// clause.
		if (nfsItemCFOPFiltro == null)
			nfsItemCFOPFiltro = "";
		else
			nfsItemCFOPFiltro = nfsItemCFOPFiltro.trim();

		// Empties ITEMECFM.TXT first.
		if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItemECFM, "")) {
			return false;
		}

		// Monthly MMyyyy key as in ITEMECF; sums totals, PIS and COFINS per month, model, CFOP,
		// PIS/COFINS CSTs and rates. The model column is aliased codigo, but rows are mapped by
		// position, so it is still read as NFsItemModeloID. NFsItemAliqCOFINS has no ISNULL, so a
		// null rate forms its own group and leaves the record's default.
		query = "SET NOCOUNT ON \n"
			  + "SELECT NFDataEmissao, \n"
			  + "       NFsItemModeloID as codigo, \n"
			  + "       NFsItemCodCFOP, \n"
			  + "       NFsItemCSTPIS, \n"
			  + "       NFsItemCSTCOFINS, \n"
			  + "       SUM(NFsItemTotalUnit) as NFsItemTotalUnit, \n"
			  + "       SUM(NFsItemBasePIS) as NFsItemBasePIS, \n"
			  + "       NFsItemAliqPIS, \n"
			  + "       SUM(NFsItemPIS) as NFsItemPIS, \n"
			  + "       SUM(NFsItemBaseCOFINS) as NFsItemBaseCOFINS, \n"
			  + "       NFsItemAliqCOFINS, \n"
			  + "       SUM(NFsItemCOFINS) as NFsItemCOFINS \n"
			  + "  FROM( \n"
			  + "       SELECT RIGHT('0' + convert(varchar, month(NFDataEmissao)) + convert(varchar, year(NFDataEmissao)),6) as NFDataEmissao, \n"
			  + "              NFsItemModeloID, \n"
			  + "              NFsItemCodCFOP = CASE WHEN NFsItemCodCFOP IS NULL OR LEN(NFsItemCodCFOP)<4 THEN NULL ELSE NFsItemCodCFOP END, \n"
			  + "              NFsItemCSTPIS, \n"
			  + "              NFsItemCSTCOFINS, \n"
			  + "              ISNULL(NFsItemTotalUnit, 0) as NFsItemTotalUnit, \n"
			  + "              ISNULL(NFsItemBasePIS, 0) as NFsItemBasePIS, \n"
			  + "              ISNULL(NFsItemAliqPIS, 0) as NFsItemAliqPIS, \n"
			  + "              ISNULL(NFsItemPIS, 0) as NFsItemPIS, \n"
			  + "              ISNULL(NFsItemBaseCOFINS, 0) as NFsItemBaseCOFINS, \n"
			  + "              NFsItemAliqCOFINS, \n"
			  + "              ISNULL(NFsItemCOFINS, 0) as NFsItemCOFINS \n"
			  + "         FROM NFs WITH(NOLOCK) \n"
			  + "              INNER JOIN NFsItems WITH(NOLOCK) ON NF_ID=NFsItemNFID \n"
			  + "        WHERE NFFilialID = " + filialID + " \n"
			  + (sqlParameters != null ? "          AND NFDataEmissao BETWEEN ? AND ? \n" : "")
			  + "          AND NFDescricao LIKE '%Cupom Fiscal%' \n"
			  +			   (nfsItemCFOPFiltro!=null && nfsItemCFOPFiltro.length()>0 ?
			  		        " AND " + nfsItemCFOPFiltro + " \n" : "")
			  + "          AND ISNULL(NFSituacaoDocumento, '') IN ('00') \n"
			  + "      ) X \n"
			  + " GROUP BY NFDataEmissao, NFsItemModeloID, NFsItemCodCFOP, NFsItemCSTPIS, NFsItemCSTCOFINS, NFsItemAliqPIS, NFsItemAliqCOFINS \n"
			  + " ORDER BY NFDataEmissao, NFsItemModeloID, NFsItemCodCFOP, NFsItemCSTPIS, NFsItemCSTCOFINS, NFsItemAliqPIS, NFsItemAliqCOFINS";

		// Progress text is printed before the query.
		System.out.print("[ITEMECFM.TXT] - Obtendo dados... ");

		// A null parameter array means the query has no BETWEEN clause.
		ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);

		// A null result returns false.
		if (registros != null) {
			System.out.println(registros.size() + " Registro" + (registros.size() == 1?"":"s"));
			if (!registros.isEmpty()) {
				ProgressBar pBar = new ProgressBar(registros.size());
				// Records are kept in query order.
				ArrayList<RegistroItemECFM> registrosItemECFMList_array = new ArrayList<RegistroItemECFM>();
				RegistroItemECFM registroItemECFM = null;
				HashMap<String, Object> m = new HashMap<String, Object>();
				// Positional mapping for the twelve grouped columns.
				String[] fields = {"NFDataEmissao", "NFsItemModeloID", "NFsItemCodCFOP", "NFsItemCSTPIS", "NFsItemCSTCOFINS", "NFsItemTotalUnit",
						"NFsItemBasePIS", "NFsItemAliqPIS", "NFsItemPIS", "NFsItemBaseCOFINS", "NFsItemAliqCOFINS",
						"NFsItemCOFINS"};

				// Each grouped row is parsed in its own try.
				for (Object[] rows : registros) {
					try {
						m.clear();
						for (i=0; i<fields.length; i++){
							m.put(fields[i], rows[i]);
						}
						registroItemECFM = new RegistroItemECFM();

						if (m.get("NFDataEmissao")!=null) {
							try{
								// The MMyyyy text is parsed as an Integer, so a month below 10
								// loses its leading zero.
								registroItemECFM.mesAno = Integer.parseInt(m.get("NFDataEmissao").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemModeloID")!=null) {
							try{
								registroItemECFM.identificacao = m.get("NFsItemModeloID").toString().replace("\r\n", "");
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemCodCFOP")!=null) {
							try{
								// A CFOP that does not parse leaves the record's default.
								registroItemECFM.cfop = Integer.parseInt(m.get("NFsItemCodCFOP").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						// PIS and COFINS CSTs must be numeric.
						if (m.get("NFsItemCSTPIS")!=null) {
							try{
								registroItemECFM.cstPis = Integer.parseInt(m.get("NFsItemCSTPIS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemCSTCOFINS")!=null) {
							try{
								registroItemECFM.cstCofins = Integer.parseInt(m.get("NFsItemCSTCOFINS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemTotalUnit")!=null) {
							try{
								// The operation value is the summed item total.
								registroItemECFM.valorOperacao = new BigDecimal(m.get("NFsItemTotalUnit").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemBasePIS")!=null) {
							try{
								registroItemECFM.basePis = new BigDecimal(m.get("NFsItemBasePIS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemAliqPIS")!=null) {
							try{
								registroItemECFM.aliquotaPisPercent = new BigDecimal(m.get("NFsItemAliqPIS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemPIS")!=null) {
							try{
								registroItemECFM.valorPis = new BigDecimal(m.get("NFsItemPIS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemBaseCOFINS")!=null) {
							try{
								registroItemECFM.baseCofins = new BigDecimal(m.get("NFsItemBaseCOFINS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemAliqCOFINS")!=null) {
							try{
								registroItemECFM.aliquotaCofinsPercent = new BigDecimal(m.get("NFsItemAliqCOFINS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
						if (m.get("NFsItemCOFINS")!=null) {
							try{
								registroItemECFM.valorCofins = new BigDecimal(m.get("NFsItemCOFINS").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}

						// Each parsed record is added.
						registrosItemECFMList_array.add(registroItemECFM);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
					pBar.Step();
				}

				// The grouped rows are released before writing.
				runtime.gc();

				System.out.println("Salvando dados... ");

				// Records are written in query order, each with its running number.
				for (RegistroItemECFM o : registrosItemECFMList_array) {
					sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
					// Flush at each multiple of 1000.
					if (nrRegistro%1000==0){
						if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItemECFM,
								sb.toString(), true)) {
							return false;
						}
						sb.delete(0, sb.length());
					}
				}

				//Salva o resto
				if (!Execucao.salvaTexto2Arquivo(pathSaveTo, filenameItemECFM,
						sb.toString(), true)) {
					// A failed final write returns false.
					return false;
				}
				// Success after the remainder is written.
				return true;
			}else{
				System.out.println("-> Nenhum registro encontrado!");
				return true;
			}
		} else {
			// Query failure.
			return false;
		}
	}

	/**
	 * Writes ESTOQUE.TXT with each model's stock balance at dataFim, its cost scaled by a
	 * percentage factor, and hands the records to the report. It returns false without dataFim or
	 * with a factor of zero or less.
	 */
	public boolean geraArquivoDigitalInventario(Date dataFim, String filtroInventario, BigDecimal fator) { if (dataFim == null) return false;
		// The buffer holds record text between flushes.
		StringBuffer sb = new StringBuffer();
		int nrRegistro = 1;
		Inventario inventario = null;
		// Branch, end date and stock ID fill the three SET placeholders in that order.
		final Object[] sqlParameters = new Object[] { this.filialID, dataFim, this.inventarioEstoqueID };
		// A blank inventory filter becomes null, so no extra clause is added.
		if (filtroInventario != null) {
			filtroInventario = filtroInventario.trim();
			if (filtroInventario.isEmpty()) filtroInventario = null; }
		// fator em percentual aplicado ao valor de custo
		if (fator == null) fator = new BigDecimal(100);
		else if (fator.compareTo(new BigDecimal(0)) <= 0) { System.out.println("Fator inválido, deve ser maior que 0!"); return false; }
		// The file is emptied only after the factor check passed.
		if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameEstoque, "")) return false;
		// Sums entries plus exits for the branch group and stock, by model. For earlier years it
		// reads only rows whose month and day are 99, for earlier months of the year only rows
		// with day 99, and for the month of dataFim daily rows up to its day. Cost is ModCustoSC
		// when the branch's state is 'SC', else ModCusto, with ModCusto also as the fallback for
		// null. Only positive quantities are kept.
		String query =
		"DECLARE @FilialID INT \n" +
		"DECLARE @Data DATETIME \n" +
		"DECLARE @ANO INT \n" +
		"DECLARE @MES INT \n" +
		"DECLARE @DIA INT \n" +
		"DECLARE @EstoqueID INT \n" +
		"SET NOCOUNT ON \n" +
		"SET @FilialID = ? \n" +
		"SET @Data = ? \n" +
		"SET @ANO = YEAR(@Data) \n" +
		"SET @MES = MONTH(@Data) \n" +
		"SET @DIA = DAY(@Data) \n" +
		"SET @EstoqueID = ISNULL(?, 4) \n" +
		"SELECT ESModeloID, \n" +
		"       Quantidade = SUM(ISNULL(ESQtdEnt, 0) + ISNULL(ESQtdSai, 0)), \n" +
		"       Valor = ISNULL(CASE WHEN (SELECT FiUF FROM Filials WITH(NOLOCK) WHERE Filial_ID = @FilialID) = 'SC' THEN ModCustoSC ELSE ModCusto END, ModCusto) \n" +
		"  FROM EstoqueSaldos WITH(NOLOCK) \n" +
		"       INNER JOIN MovEstoquesStatus WITH(NOLOCK) ON MovEstoquesStatu_ID = ESStatuID AND MESReal = 1 \n" +
		"       INNER JOIN Modelos WITH(NOLOCK) ON ESModeloID = Modelo_ID \n" +
		" WHERE 1=1 \n" +
		"   AND ESFilialID IN(SELECT FilialID FROM dbo.GetFilials(@FilialID)) \n" +
		"   AND ESEstoqueID = @EstoqueID \n" +
		"   AND ESAnoID = (CASE WHEN ESAnoID <= @ANO THEN ESAnoID \n" +
		"                       ELSE -1 END) \n" +
		"   AND ESMesID = (CASE WHEN ESAnoID < @ANO THEN 99 \n" +
		"                       WHEN ESAnoID = @ANO AND ESMesID <= @MES THEN ESMesID \n" +
		"                       ELSE -1 END) \n" +
		"   AND ESDiaID = (CASE WHEN ESAnoID < @ANO THEN 99 \n" +
		"                       WHEN ESAnoID = @ANO AND ESMesID < @MES THEN 99 \n" +
		"                       WHEN ESAnoID = @ANO AND ESMesID = @MES AND ESDiaID <= @DIA THEN ESDiaID \n" +
		"                       ELSE -1 END) \n" +
		((filtroInventario == null) ? "" : " AND " + filtroInventario + " \n") +
		" GROUP BY ESModeloID, MODCusto, ModCustoSC \n" +
		"HAVING SUM(ISNULL(ESQtdEnt, 0) + ISNULL(ESQtdSai, 0)) > 0 \n" +
		" ORDER BY ESModeloID";
		// Progress text is printed before the query.
		System.out.print("[ESTOQUE.TXT] - Obtendo dados... ");
		// The three parameters are always passed, because the query always has three placeholders.
		ArrayList<Object[]> registros = this.sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);
		if (registros != null) {
			System.out.println(registros.size() + " Registro" + (registros.size() == 1 ? "" : "s"));
			// An empty result returns true with an empty file.
			if (!registros.isEmpty()) {
				ProgressBar pBar = new ProgressBar(registros.size());
				ArrayList<Inventario> inventarioList_array = new ArrayList<Inventario>();
				inventario = null;
				HashMap<String, Object> m = new HashMap<String, Object>();
				LogErros logErrosEstoque = null;
				if (this.logErrosOnOff)	{
					// The log gets no start date, since the inventory is a single point in time.
					logErrosEstoque = new LogErros(this.getPathSaveTo(), filenameEstoque, null, dataFim, this.filialID);
					logErros_array.add(logErrosEstoque); }
				// Positional mapping for the three columns.
				String[] fields = new String[] { "ESModeloID", "Quantidade", "Valor" };
				int i;
				// Each model row is parsed in its own try.
				for (Object[] rows : registros) {
					try {
						m.clear();
						for (i=0; i < fields.length; i++) m.put(fields[i], rows[i]);
						// Each record holds the model code, dataFim as text from
						// Util.getSimpleDate, the summed quantity, the scaled cost, posse 1 and
						// the model ID. Scaling multiplies by fator and divides by 100, which is
						// always exact: cost 20.00 with fator 80 gives 1600.00 / 100 = 16.00.
						inventario = new Inventario();
						// ----- 01.Código do Produto
						if (m.get("ESModeloID") != null) { try { inventario.codigo = Integer.parseInt(m.get("ESModeloID").toString()); } catch (Exception e) { System.out.println(e.toString()); }}
						// ----- 02.Data do Inventário
						inventario.data = Util.getSimpleDate(dataFim);
						// ----- 03.Quantidade
						if (m.get("Quantidade") != null) { try { inventario.quantidade = new BigDecimal(m.get("Quantidade").toString()); } catch (Exception e) { System.out.println(e.toString()); }}
						// ----- 04.Valor de Custo
						if (m.get("Valor") != null) { try { inventario.valor2 = new BigDecimal(m.get("Valor").toString()).multiply(fator).divide(new BigDecimal(100)); } catch (Exception e) { System.out.println(e.toString()); }}
						// ----- 08.Código de Sit Posse
						inventario.posse = 1;
						// ----- 09.Identificador de Produtor
						if (m.get("ESModeloID") != null)
							{ try { inventario.identificacao = m.get("ESModeloID").toString(); } catch (Exception e) { System.out.println(e.toString()); }}

						// Records are kept in query order.
						inventarioList_array.add(inventario);
						// Debug only when the log exists.
						if (logErrosEstoque != null) logErrosEstoque.debugInventario(inventario);
					} catch (Exception e) { System.out.println(e.toString()); }
					pBar.Step(); }
				// The model rows are released before writing.
				runtime.gc();
				// Empties the file again right before the buffered writes.
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameEstoque, "")) return false;
				// grava em blocos de 1000 registros
				for (Inventario o : inventarioList_array) {
					// Each record gets its running number, with a flush at each multiple of 1000.
					sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
					if (nrRegistro % 1000 == 0) {
						if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameEstoque, sb.toString(), true)) return false;
						sb.delete(0, sb.length());
					}
				}
				// Appends the remainder.
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameEstoque, sb.toString(), true)) return false;
				// Relatório Apuração
				if (this.relatorioApuracao == null) { Relatorio.setSysConexao(this.sysConexao); this.relatorioApuracao =	new Relatorio(); }
				// The report receives the records together with the branch and the date they refer
				// to.
				this.relatorioApuracao.setInventarios(inventarioList_array, this.filialID, dataFim);
				return true;
			} else { System.out.println("-> Nenhum registro encontrado!"); return true; }
		} else return false;
	}



	/**
	 * Writes every pending LogErros and empties the list, so logs from a later run start fresh.
	 */
	public void flushLogs() {
		for (LogErros l : this.logErros_array)
			if (l != null) l.flushLog();
		this.logErros_array.clear();
	}

	/**
	 * Writes ITEM.TXT from itemListGlobal in key order, numbering records from 1, then clears the
	 * map so the next run starts empty. An empty map leaves the file empty and the map untouched;
	 * a null map only prints a notice.
	 */
	public boolean salvaArquivoDigitalItemTXT() {
		if (this.itemListGlobal != null) {
			System.out.println("-> Salvando arquivo ITEM.TXT ... ");

			// The file is emptied even when the map turns out to be empty.
			if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameItem, ""))
				return false;
			// An empty map returns true after leaving the file empty.
			if (!this.itemListGlobal.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				int nrRegistro = 1;
				// TreeMap values come in ascending key order, so the file is sorted by model
				// identification.
				for (Item o : this.itemListGlobal.values()) {
					sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
					if (nrRegistro % 1000 == 0) {
						if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameItem, sb.toString(), true))
							return false;
						sb.delete(0, sb.length());
					}
				}
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameItem, sb.toString(), true))
					return false;
				// Clearing lets the next export build a fresh item list.
				this.itemListGlobal.clear();
				return true;
			}
		} else
			System.out.println("(ITEMS NULL)");
		return true;
	}

	/**
	 * Writes CLIFOR.TXT from cliforMapGlobal in document-number order, keeping only parties
	 * created with the write flag, then clears the map. The record number counts only the parties
	 * actually written.
	 */
	public boolean salvaArquivoDigitalCliforTXT() {
		if (this.cliforMapGlobal != null) {
			System.out.println("-> Salvando arquivo CLIFOR.TXT ... ");

			if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameClifor, ""))
				return false;
			if (!this.cliforMapGlobal.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				int nrRegistro = 1;
				for (Clifor o : this.cliforMapGlobal.values()) {
					// Parties from notes exported with gerarClifor off are skipped, but carriers
					// are always written.
					if (o.isGerarClifor()) {
						sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
						if (nrRegistro % 1000 == 0) {
							if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameClifor, sb.toString(), true))
								return false;
							sb.delete(0, sb.length());
						}
					}
				}
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, filenameClifor, sb.toString(), true))
					return false;
				// Clearing lets the next run start with an empty party map.
				this.cliforMapGlobal.clear();
				return true;
			}
		} else
			System.out.println("(CLIFOR NULL)");
		return true;
	}

	/**
	 * Call this after all exports so every log is written; the gc frees the emptied collections.
	 */
	public void posProcessamento() {
		flushLogs();
		this.runtime.gc();
	}

	/**
	 * True only when the report exists and holds data.
	 */
	public boolean contemDadosRelatorioApuracao() {
		if (this.relatorioApuracao != null)
			if (this.relatorioApuracao.contemDados()) return true;
		return false;
	}

	/**
	 * Does nothing when no exporter created the report.
	 */
	public void exibeRelatoriosApuracao() {
		if (this.relatorioApuracao != null)
			this.relatorioApuracao.exibeRelatoriosApuracao();
	}

	/**
	 * Standalone run: builds an instance on the local connection, maps branches and asks for a
	 * period. It then exports only the exit notes of branch 1 with a fixed note-number filter,
	 * followed by the party and item files, the logs and the report.
	 */
	@SuppressWarnings("unused")
	public static void main(String args[]) {

		// Uses the private no-argument constructor, so the connection is assigned directly on the
		// next line.
		IntegracaoEBS iebs = new IntegracaoEBS();

		// Every query needs this connection.
		iebs.sysConexao = Local.getLocal();

		iebs.setPathSaveTo("C:/tmp/IntegracaoEBS/");

		// FilialID x FilialEBS
		IntegracaoEBS.filialID_filialEBS.put(1, 1);
		// Several source branches map to the same target number, so their coupon maps would carry
		// the same empresa.
		IntegracaoEBS.filialID_filialEBS.put(2, 2);
		IntegracaoEBS.filialID_filialEBS.put(3, 3);
		IntegracaoEBS.filialID_filialEBS.put(6, 4);
		IntegracaoEBS.filialID_filialEBS.put(14, 5);
		IntegracaoEBS.filialID_filialEBS.put(41, 1);
		IntegracaoEBS.filialID_filialEBS.put(158, 1);
		IntegracaoEBS.filialID_filialEBS.put(180, 5);

		String filtroNota = null;
		String filtroECF = null;
		String filtroModelo = null;
		String filtroInventario = null;

		iebs.setFilialID(1);

		// getPeriodo returns a start/end pair. Closing the dialog, or leaving both dates empty,
		// ends the program.
		Date[] periodo = EditPeriodo.getPeriodo(null, "IntegracaoEBS (1.1.33)", null, null, null);
		if (periodo == null)
			System.exit(0);
		// Both dates empty ends the run.
		if (periodo[0] == null && periodo[1] == null)
			System.exit(0);

		// With gerarClifor on, party records go only to CLIFOR.TXT, not inline in the note file.
		iebs.setGerarClifor(true);

		// Logging must be on before the export so its logs are created.
		iebs.setLogErrosOnOff(true);

		filtroNota = null;
		filtroModelo = null;

		filtroNota = null;
		filtroModelo = null;
		// The filter is pasted into both exit queries and the item query as it stands.
		filtroNota = "NFNumNota like '%429612' ";

		// Only the exit export runs here, which also fills the item and party maps.
		if (iebs.geraArquivoDigitalNFSai(periodo[0], periodo[1], filtroNota, filtroModelo))
			System.out.println("-> Arquivo NOTASAI.TXT gerado com sucesso!");
		else
			System.out.println("-> Erro na geracao de arquivo NOTASAI.TXT");

		filtroNota = null;
		filtroModelo = null;
		filtroECF = null;
		filtroNota = null;
		filtroModelo = null;
		filtroECF = null;

		// Set here, but no export in this run reads it.
		iebs.inventarioFator = new BigDecimal(100);

		// Clientes e Fornecedores

		if (iebs.isGerarClifor() || iebs.cliforExtrasExists)
			if (iebs.salvaArquivoDigitalCliforTXT())
				System.out.println("-> Arquivo CLIFOR.TXT gerado com sucesso!");
			else
				System.out.println("-> Erro na geracao de arquivo CLIFOR.TXT");

		// Geração de Itens

		if (iebs.itemListGlobal != null) {

			// Writes the items gathered by the exit export.
			if (iebs.salvaArquivoDigitalItemTXT())
				System.out.println("-> Arquivo ITEM.TXT gerado com sucesso!");
			else
				System.out.println("-> Erro na geracao de arquivo ITEM.TXT");

		}

		// Flushes the logs after all files are written.
		iebs.posProcessamento();

		// Shows the reports only when some exporter fed them.
		if (iebs.contemDadosRelatorioApuracao())
			iebs.exibeRelatoriosApuracao();

		System.out.println("-> FIM");

	}

}
