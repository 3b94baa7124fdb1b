package com.quadelor.integracaoebs;

import com.quadelor.Conexao;
import com.quadelor.integracaoebs.fiscal.Relatorio;
import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.fiscal.arquivoitem.Item;
import com.quadelor.integracaoebs.model.bd.Local;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class IntegracaoEBS {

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

    public static String getTitulo() { return "IntegracaoEBS"; }
    public static String getVersion() { return "1.1.33"; }

    private SysConexao sysConexao;

    private String pathSaveTo = "";
    public String getPathSaveTo() { return pathSaveTo; }
    public void setPathSaveTo(String pathSaveTo) { this.pathSaveTo = pathSaveTo; }

    private BigDecimal inventarioFator;
    private ArrayList<LogErros> logErros_array = null;
    private Integer filialID;
    // CNPJ cache per filial
    private static TreeMap<Integer, String> filialCNPJs = new TreeMap<>();

    private boolean gerarClifor = false;
    private boolean cliforExtrasExists = false;
    private TreeMap<Long, Clifor> cliforMapGlobal = null;
    private TreeMap<Integer, Item> itemListGlobal = null;
    private Integer opcaoBases;
    private Integer opcaoRetencao;
    private Integer inventarioEstoqueID;

    /**
     * The filial-to-EBS mapping is static, so mapearFilial affects all instances. getFilialID_EBS
     * returns null for an unmapped filial.
     */
    private static TreeMap<Integer, Integer> filialID_filialEBS = new TreeMap<>();
    private boolean logErrosOnOff = false;
    private Relatorio relatorioApuracao;
    private String cpf_padrao;
    public static final TreeMap<Integer, String> processosTipos = new TreeMap<>(); 


    public static IntegracaoEBS getIntegracaoEBS() {
        System.out.println("[" + IntegracaoEBS.getTitulo() + " v" + IntegracaoEBS.getVersion() + "]");
        // This factory leaves sysConexao null, so database lookups on this instance cannot read
        // anything. Use the SysConexao overload for those.
        if ( Local.getLocal() == null ) return null;
        return new IntegracaoEBS();
    }

    public static IntegracaoEBS getIntegracaoEBS(SysConexao sysConexao) {
        System.out.println("[" + IntegracaoEBS.getTitulo() + " v" + IntegracaoEBS.getVersion() + "]");
        return new IntegracaoEBS(sysConexao);
    }

    /**
     * Each instance starts with its own empty error log list.
     */
    private IntegracaoEBS() {
        this.runtime = Runtime.getRuntime();
        logErros_array = new ArrayList<>();
    }

    private IntegracaoEBS(SysConexao sysConexao) {
        this.sysConexao = sysConexao;
        this.runtime = Runtime.getRuntime();
        logErros_array = new ArrayList<>();
    }

    public Runtime runtime = null;

    public void setOpcaoBases(Integer opcaoBases) {
        this.opcaoBases = opcaoBases;        
    }

    public void setOpcaoRetencao(Integer opcaoRetencao) {
        this.opcaoRetencao = opcaoRetencao;
    }

    public void setInventarioFator(BigDecimal inventarioFator) { this.inventarioFator = inventarioFator; }
    public BigDecimal getInventarioFator() { return inventarioFator; }

    public void setInventatioEstoqueID(Integer inventarioEstoqueID) { this.inventarioEstoqueID = inventarioEstoqueID; }

    public void setGerarClifor(boolean gerarClifor) { this.gerarClifor = gerarClifor; }
    public boolean isGerarClifor() { return gerarClifor; }

    public boolean isCliforExtrasExists() { return cliforExtrasExists; }

    public void setLogErrosOnOff(boolean onOff) { logErrosOnOff = onOff; }

    public void setCPFPadrao(String cpf) { cpf_padrao = cpf; }

    public Integer getFilialID() { return filialID; }
    public void setFilialID(Integer filialID) { this.filialID = filialID; }

    /**
     * Results are cached in a static map shared by every instance, keyed by filial. A null lookup
     * result is stored but reads back as a miss, so the next call queries again.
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
     * Returns the trimmed company CNPJ of the current filial. Returns null when there is no row,
     * when the connection returns its ERRO marker, or on any exception.
     */
    private String findCNPJFilial() {
        String query = 
  "SET NOCOUNT ON \n" + 
  "SELECT EmpCGC \n" + 
  "  FROM Filials WITH(NOLOCK) INNER JOIN Empresas WITH(NOLOCK) ON FIEmpresaID = Empresa_ID \n" + 
  " WHERE Filial_ID = ?"; 
        try {
            Object row = sysConexao.readValorUnico(query, new Object[]{filialID}, 0);
            if ( row == null ) return null;
            // ERRO is a marker object compared by reference, not by value.
            if ( row == Conexao.ERRO ) return null;
            return row.toString().trim();
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }

    public Integer getFilialID_EBS(int filialID) {
        return filialID_filialEBS.get(filialID);
    }
    public static void mapearFilial(Integer filialID, Integer filialEBS) {
        filialID_filialEBS.put(filialID, filialEBS);
    }

    public String getDescricaoTipoProcesso(Integer cfopid) {
        // The table is static and filled once for all instances, through the connection of
        // whichever instance asks first. If the query yields no rows, every call queries again.
        if ( processosTipos.isEmpty() ) {
            populaProcessosTipos();
        }
        String s = processosTipos.get(cfopid);
        // Unknown CFOP ids are shown as "(?)" rather than null.
        return s == null ? "(?)" : s;
    }

    private void populaProcessosTipos() {
        String query = 
  "SET NOCOUNT ON \n" + 
  "SELECT CFOP_ID, CFOP FROM CFOPs WITH(NOLOCK) ORDER BY 1";
        try {
            ArrayList<Object[]> rows = sysConexao.readRegistrosToArrayListOfArray(query, null);
            if ( rows == null ) return;
            if ( rows == Conexao.ERRO ) return;
            for ( Object[] row : rows ) {
                // The first column must come back as an Integer, or the cast throws and stops the
                // fill part way through.
                processosTipos.put((Integer) row[0], row[1].toString().trim());
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            return;
        }
    }


    public boolean geraArquivoDigitalNFEnt(Date dataInicio, Date dataFim) {
        return geraArquivoDigitalNFEnt(dataInicio, dataFim, null, null);
    }

}
