package com.quadelor.integracaoebs;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.RegistroHeader;
import com.quadelor.integracaoebs.fiscal.Relatorio;
import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.DadosComplNFSai;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.NFAnaliticoAliqSimples_saidas;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.NFAnaliticoCfop_saidas;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroNFSaida;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroProdutoSaida;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroTrailerSaida;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.integracaoebs.util.Util;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class IntegracaoEBS 
{
    private SysConexao sysConexao;
    public Runtime runtime = null;    
    private String pathSaveTo            = "";
    private ArrayList<LogErros> logErros_array = null;
    
    private Integer filialID;
    private boolean gerarClifor = false;
    private boolean cliforExtrasExists = false;
    private TreeMap<Long, Clifor> cliforMapGlobal = null;
    private Integer opcaoBases;
    private boolean logErrosOnOff = false;
    private Relatorio relatorioApuracao;
    
       
    private String cpf_padrao;
    
    
    public boolean geraArquivoDigitalNFSai(Date dtInicial, Date dtFinal, String filtroNota, String filtroModelo)
    {
        
        ArrayList<Object[]> registrosNFs;
        ArrayList<Object[]> registrosNFsItems;
        String queryNFs                 = "";
        String queryNFsItems            = "";
        Object[] sqlParameters          = null;
        int nrRegistro                  = 1;

        /* ************************************************************************** */
        /* ************************************************************************** */
        /* ARQUIVO NOTASAI ********************************************************** */
        /* ************************************************************************** */
        /* ************************************************************************** */
        
        if(dtInicial!=null && dtFinal!=null) sqlParameters = new Object[] {dtInicial, dtFinal};
        if(filtroNota==null) filtroNota = ""; else filtroNota = filtroNota.trim();
        if(filtroModelo==null) filtroModelo = ""; else filtroModelo = filtroModelo.trim();
        
        if(!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTASAI.TXT", "")) return false;
        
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
        registrosNFs = sysConexao.readRegistrosToArrayListOfArray(queryNFs, sqlParameters);
        if(registrosNFs==null)
        {
            System.out.println("-> Erro na geracao de arquivo NOTASAI.TXT");
            return false;
        }
        System.out.println(String.valueOf(registrosNFs.size()) + " Notas");
        
        if(!registrosNFs.isEmpty())
        {
            StringBuffer sb = new StringBuffer();
            ProgressBar pBar = new ProgressBar(registrosNFs.size());
            LogErros logErrosNota = null;
            if(logErrosOnOff)
            {
                logErrosNota = new LogErros(getPathSaveTo(), "NOTASAI.TXT", dtInicial, dtFinal, filialID);
                logErros_array.add(logErrosNota);
            }
            
            // Header ************************************************************************
            RegistroHeader registroHeader = new RegistroHeader();
            registroHeader.setDataGeracao(Integer.parseInt(new SimpleDateFormat("ddMMyyyy").format(new Date())));
            registroHeader.setCnpjEmpresa(getCNPJFilial());
            if(opcaoBases!=null) RegistroHeader.setOpcaoBases(opcaoBases);
            sb.append(registroHeader.toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
            // END - Header ************************************************************************
            
            // Corpo *****************************************************************************
            ArrayList<RegistroNFSaida> registroNFSaidaList_array = new ArrayList<RegistroNFSaida>(); 
            HashMap<Integer,RegistroNFSaida> registroNFSaidaList = new HashMap<Integer,RegistroNFSaida>();
            RegistroNFSaida registroNFSaida = null;
            DadosComplNFSai dadosComplNFSai = null;
            Clifor clifor = null;
            int nf_id = 0;
            HashMap<String, Object> m = new HashMap<String, Object>();
            String[] fieldsNF = { "NF_ID", "NFFilialID", "NFCNPJCPF", "NFRazSocial", "NFUF", "NFIERG", "NFLogradouro", "NFBairro", "NFCidade", "NFCep", "NFFone", "NFNumero", "NFComplemento", "NFCodSuframa", "NFCPais", "codibgecidade2",
                                "NFDataEmissao", "NFNumNota", "NFModeloNota", "NFSerieNota", "NFSubserieNota", "NFCodCFOP", "NFValorNota", "NFIPI", "NFICMS", "NFAliqICMS", "NFBaseICMS", "NFBaseICMSSubst",
                                "NFICMSSubst", "NFEspecieNota", "NFAliqISS", "NFIRRFRetido", "NFISS", "NFPisRetido", "NFCofinsRetido",
                                "NFCSLLRetido", "NFValorDesc", "NFFRE", "NFPesoBrutoKg", "NFPesoLiquidoKg", "NFTranspCNPJCPF", "NFTranspPlacaVeiculo", "NFFiCNPJ", "NFchNFe", "codibgecidade3",
                                "NFOD", "NFSituacaoDocumento", "NFProcessoID", "NFCondPag", "NFPrazo", "NFEBSVariacao", 
                                "NFTranspRazSocial", "NFTranspUF", "NFTranspIERG", "NFTranspEndereco", "ADRBairro", "NFTranspCidade", "Cep", "TelSetor", "ADRNumero", "ADRComplemento", "CidCodigoIBGE", "NFCFOPID"
            };
            for(Object[] rows : registrosNFs)
            {
                try
                {
                    m.clear();
                    for(int i=0; i<fieldsNF.length; i++) m.put(fieldsNF[i], rows[i]);
                   
                    clifor = new Clifor(isGerarClifor());
                    registroNFSaida = new RegistroNFSaida();
                    nf_id = Integer.parseInt(m.get("NF_ID").toString());
                    clifor.NF_ID = nf_id;
                    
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
                    registroNFSaida.setCliforNF(clifor);
                    if(cliforMapGlobal==null) cliforMapGlobal = new TreeMap<Long, Clifor>();
                    cliforMapGlobal.put(new Long(Util.somenteNumero(clifor.cnpjcpf)), clifor);
                    
                    if(m.get("NFTranspCNPJCPF")!=null)
                    {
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
                        cliforMapGlobal.put(new Long(Util.somenteNumero(clifor.cnpjcpf)), clifor);
                        
                        registroNFSaida.setCliforTransp(clifor);
                    }
                    
                    registroNFSaida.setNF_ID(nf_id);
                    if(m.get("NFProcessoID")!=null)
                    {
                        try{ registroNFSaida.setProcessoID(Long.parseLong(m.get("NFProcessoID").toString())); }
                        catch(Exception e) { }
                    }
                    registroNFSaida.setNFCFOPID(Integer.parseInt(m.get("NFCFOPID").toString()));
                    if(m.get("NFSituacaoDocumento")!=null) 
                    {
                        try{ registroNFSaida.setSituacaoDocumento(m.get("NFSituacaoDocumento").toString()); } 
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    if(m.get("NFDataEmissao")!=null)
                    {
                        try{ registroNFSaida.setDataLcto(Integer.parseInt(Util.getSimpleDate(m.get("NFDataEmissao")))); } 
                        catch(Exception e) { registroNFSaida.setDataLcto(0); System.out.println(e.toString()); }
                    }
                    if(m.get("NFNumNota")!=null) 
                    {
                        try{ registroNFSaida.setNumeroInicial2(Integer.parseInt(m.get("NFNumNota").toString())); }
                        catch(Exception e) { System.out.println(e.toString()); }
                    }
                    registroNFSaida.setNumeroFinal2(registroNFSaida.getNumeroInicial2());
                    registroNFSaida.setDataDcto(registroNFSaida.getDataLcto());
                    if(m.get("NFModeloNota")!=null) 
                    {
                        try
                        {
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
                    if(m.get("NFSerieNota")!=null) registroNFSaida.setSerie(m.get("NFSerieNota").toString().replace("\r\n",""));
                    if(m.get("NFSubserieNota")!=null) registroNFSaida.setSubSerie(m.get("NFSubserieNota").toString().replace("\r\n",""));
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
                    
                    if(m.get("NFCNPJCPF")!=null || cpf_padrao!=null)
                    {
                       String cpf = (String)m.get("NFCNPJCPF");
                       if((cpf!=null && !cpf.isEmpty()) || (cpf_padrao!=null))
                       {
                       registroNFSaida.setCnpjcpfDestinat((((cpf!=null && !cpf.isEmpty())? cpf : cpf_padrao)).toString().replace("\r\n",""));
                       }
                    }
                     if(m.get("NFValorNota")!=null) registroNFSaida.setValorContabil(new BigDecimal(m.get("NFValorNota").toString()));
                     if(m.get("NFBaseICMS")!=null) registroNFSaida.getABCD()[0][0][0] = new BigDecimal(m.get("NFBaseICMS").toString());
                     if(m.get("NFAliqICMS")!=null) registroNFSaida.getABCD()[0][0][1] = new BigDecimal(m.get("NFAliqICMS").toString());
                     if(m.get("NFICMS")!=null) registroNFSaida.getABCD()[0][0][2] = new BigDecimal(m.get("NFICMS").toString());
                     if(m.get("NFIPI")!=null) registroNFSaida.setValorIpi(new BigDecimal(m.get("NFIPI").toString()));
                     
                     if(m.get("NFBaseICMSSubst")!=null) registroNFSaida.setBaseST(new BigDecimal(m.get("NFBaseICMSSubst").toString()));
                     if(m.get("NFICMSSubst")!=null) registroNFSaida.setIcmsST(new BigDecimal(m.get("NFICMSSubst").toString()));
                     if(m.get("NFAliqISS")!=null) registroNFSaida.setAliquotaIss(new BigDecimal(m.get("NFAliqISS").toString())); 
                     if(m.get("NFISS")!=null) registroNFSaida.setValorIss(new BigDecimal(m.get("NFISS").toString()));
                     if(m.get("NFIRRFRetido")!=null) registroNFSaida.setIrrfRetido(new BigDecimal(m.get("NFIRRFRetido").toString()));
                     if(m.get("NFEspecieNota")!=null) registroNFSaida.setEspecie(m.get("NFEspecieNota").toString().replace("\r\n",""));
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
                     if(registroNFSaida.getSituacaoDocumento().equals("02"))
                     {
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
                         for(int x:registroNFSaida.getNatureza_array())
                         {
                             if(x==5152 || x==6152 || x==5409 || x==6409)
                             {
                                 registroNFSaida.setVariacao(8);
                                 break;
                             }
                         }
                     }
                     if(m.get("NFValorDesc")!=null) registroNFSaida.setDesconto(new BigDecimal(m.get("NFValorDesc").toString()));
                     
                     registroNFSaidaList_array.add(registroNFSaida);
                     registroNFSaidaList.put(new Integer(nf_id), registroNFSaida);
                     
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
                     if(registroNFSaida.isNotaConhecFrete()) dadosComplNFSai.setCnpjcpfRemetente(getCNPJFilial().replace("\r\n",""));
                     if(m.get("NFchNFe")!=null) dadosComplNFSai.setChaveNFe(m.get("NFchNFe").toString().replace("\r\n",""));
                     if(m.get("codibgecidade3")!=null) dadosComplNFSai.setMunicipioIbgeOrigem(Integer.parseInt(m.get("codibgecidade3").toString()));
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
            
            System.out.print("[NOTASAI.TXT] - Obtendo dados... ");
            registrosNFsItems = sysConexao.readRegistrosToArrayListOfArray(queryNFsItems, sqlParameters);
            if(registrosNFsItems!=null)
            {
                System.out.println(String.valueOf(registrosNFsItems.size()) + " Items");
                
                if(!registrosNFsItems.isEmpty())
                {
                    pBar.reset(registrosNFsItems.size());
                    LogErros logErrosProduto = null;
                    if(logErrosOnOff)
                    {
                        logErrosProduto = new LogErros(getPathSaveTo(), "ITEMSNOTASAI.TXT", dtInicial, dtFinal, filialID);
                        logErros_array.add(logErrosProduto);
                    }

                    RegistroProdutoSaida registroProduto = null;
                    int nfsitem_id = 0;
                    String[] fieldsItem = { "NFsItem_ID", "NFsItemNFID", "NFsItemModeloID", "NFsItemQuant", "NFsItemTotalUnit",
                                            "NFsItemBaseICMS", "NFsItemAliqICM", "NFsItemAliqICMN", "NFsItemIPI", "NFsItemBCICMSST",
                                            "NFsItemAliqIPI", "NFsItemAliqIPIN", "NFsItemCSTIPI", "NFsItemBaseIPI",
                                            "NFsItemCSTPIS", "NFsItemBasePIS", "NFsItemAliqPIS", "NFsItemPIS", "NFsItemCSTCOFINS", "NFsItemBaseCOFINS",
                                            "NFsItemAliqCOFINS", "NFsItemCOFINS", "NFsItemCST", "NFsItemICMSSubTri", "NFsItemAliqICMSST", "NFsItemICMS",
                                            "NFsItemCodCFOP", "NFsItemUnidade", "NFsItemTotalAcrDesc", "NFsItemOD", "NFsItemFrete", "NFsItemSeguro"
                    };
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
                            registroProduto.setAliquotaIpiPercent(registroProduto.getAliquotaIpin()); 
                            BigDecimal icmsNota = null, icmsProduto=null;
                            icmsNota = registroProduto.getAliquotaIcmsPercent();
                            icmsProduto = registroProduto.getAliquotaIcmsPercentApoio();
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
                            
                            if(logErrosOnOff) logErrosProduto.debugProduto(registroProduto);
                            
                            // CST sem destaque de ICMS: zera base, valor e aliquotas
                            if(!registroProduto.getSituacaoTributaria().isEmpty() && (registroProduto.getSituacaoTributaria().substring(1).equals("50") || registroProduto.getSituacaoTributaria().substring(1).equals("60") || registroProduto.getSituacaoTributaria().substring(1).equals("90") || registroProduto.getSituacaoTributaria().substring(1).equals("40") || registroProduto.getSituacaoTributaria().substring(1).equals("41")) && (registroProduto.getBaseIcms().compareTo(new BigDecimal(0))!=0 || registroProduto.getValorIcms().compareTo(new BigDecimal(0))!=0 || registroProduto.getAliquotaIcmsPercent().compareTo(new BigDecimal(0))!=0 || registroProduto.getAliquotaIcmsPercentApoio().compareTo(new BigDecimal(0))!=0))
                            {
                                registroProduto.setBaseIcms(new BigDecimal(0));
                                registroProduto.setValorIcms(new BigDecimal(0));
                                registroProduto.setAliquotaIcmsPercent(new BigDecimal(0));
                                registroProduto.setAliquotaIcmsPercentApoio(new BigDecimal(0));
                            }
                            registroNFSaidaList.get(registroProduto.getNF_ID()).insereAnaliticos(registroProduto);
                        }
                        catch(Exception e) 
                        { 
                            System.out.println(e.toString()); 
                            System.out.println("NFITEM_ID: " + nfsitem_id);
                        }
                        pBar.Step();
                    }
                    if(logErrosOnOff) logErrosNota.debugNFsSaidas(registroNFSaidaList_array);
                }
                else System.out.println("-> Nenhum registro encontrado!");
            }
            
            runtime.gc();
            
            geraArquivoDigitalItemTXT(dtInicial, dtFinal, " NFTipoNF = 'S' \n AND NFDataEmissao BETWEEN ? AND ? \n AND ISNULL(NFCodCFOP,'') NOT LIKE '%5929%' \n AND ISNULL(NFCodCFOP,'') NOT LIKE '%6929%' \n AND EXISTS (SELECT * FROM NFSITEMS WITH(NOLOCK) WHERE NFSITEMNFID = NF_ID) " + ((filtroNota.length()==0)? "" : "\n AND " + filtroNota), filtroModelo);
            
            /*******************************************************************************************/
            /*******************************************************************************************/
            /* Passando os registros para o arquivo ****************************************************/
            /*******************************************************************************************/
            /*******************************************************************************************/
            System.out.println("Salvando dados... ");
            try
            {
                clifor = null;

                NFAnaliticoAliqSimples_saidas nfAnalitocoAliqSimplesA=null, nfAnalitocoAliqSimplesB=null, nfAnalitocoAliqSimplesC=null, nfAnalitocoAliqSimplesD=null;
                ArrayList<NFAnaliticoCfop_saidas> ocfops=null, ocfopsST=null;

                TreeSet<NFAnaliticoAliqSimples_saidas> aliquotasProdutosList=null;
                NFAnaliticoAliqSimples_saidas nfas=null;
                BigDecimal valorContabil=null, basePis=null, baseCofins=null, baseCsll=null, baseIrpj=null, isentasIcms=null, outrasIcms=null, baseIpi=null, valorIpi=null, isentasIpi=null, outrasIpi=null, mercadoriasST=null, baseST=null, icmsST=null, diferidas=null, baseIss=null, aliquotaIss=null, valorIss=null, isentasIss=null, irrfRetido=null, basePisCofinsST=null, pisRetido=null, cofinsRetido=null, csllRetido=null, materiais=null, subEmpreitada=null;

                pBar.reset(registroNFSaidaList_array.size());
                for(int i=0; i<registroNFSaidaList_array.size(); i++)
                {
                    try
                    {
                        RegistroNFSaida outroRegistroNFSaida = registroNFSaidaList_array.get(i);
                        if(!gerarClifor)
                        {
                            if(outroRegistroNFSaida.getCliforNF()!=null) sb.append(outroRegistroNFSaida.getCliforNF().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                            else System.out.println("NF_ID " + outroRegistroNFSaida.getNF_ID()+ ", cliforNF null!");
                        }
                        // cancelada, denegada ou inutilizada: valores zerados
                        if(outroRegistroNFSaida.getSituacaoDocumento().equals("02") || outroRegistroNFSaida.getSituacaoDocumento().equals("04") || outroRegistroNFSaida.getSituacaoDocumento().equals("05"))
                        {
                            ArrayList<Integer> cfops_array   = new ArrayList<Integer>();
                            ArrayList<Integer> cfopsST_array = new ArrayList<Integer>();
                            for(int cfop:outroRegistroNFSaida.getNatureza_array()) if(Util.isCFOPST(cfop)) cfopsST_array.add(new Integer(cfop)); else cfops_array.add(new Integer(cfop));
                            
                            outroRegistroNFSaida.setValorContabil(new BigDecimal("0"));
                            outroRegistroNFSaida.setBasePis(new BigDecimal("0"));
                            outroRegistroNFSaida.setBaseCofins(new BigDecimal("0"));
                            outroRegistroNFSaida.setBaseCsll(new BigDecimal("0"));
                            outroRegistroNFSaida.setBaseIrpj(new BigDecimal("0"));
                            outroRegistroNFSaida.setIsentasIcms(new BigDecimal("0"));
                            outroRegistroNFSaida.setOutrasIcms(new BigDecimal("0"));
                            outroRegistroNFSaida.setBaseIpi(new BigDecimal("0"));
                            outroRegistroNFSaida.setValorIpi(new BigDecimal("0"));
                            outroRegistroNFSaida.setIsentasIpi(new BigDecimal("0"));
                            outroRegistroNFSaida.setOutrasIpi(new BigDecimal("0"));
                            outroRegistroNFSaida.setMercadoriasST(new BigDecimal("0"));     
                            outroRegistroNFSaida.setBaseST(new BigDecimal("0"));                 
                            outroRegistroNFSaida.setIcmsST(new BigDecimal("0"));                    
                            outroRegistroNFSaida.setDiferidas(new BigDecimal("0"));         
                            outroRegistroNFSaida.setBaseIss(new BigDecimal("0"));               
                            outroRegistroNFSaida.setAliquotaIss(new BigDecimal("0"));           
                            outroRegistroNFSaida.setValorIss(new BigDecimal("0"));              
                            outroRegistroNFSaida.setIsentasIss(new BigDecimal("0"));            
                            outroRegistroNFSaida.setIrrfRetido(new BigDecimal("0"));            
                            outroRegistroNFSaida.setBasePisCofinsST(new BigDecimal("0"));       
                            outroRegistroNFSaida.setPisRetido(new BigDecimal("0"));             
                            outroRegistroNFSaida.setCofinsRetido(new BigDecimal("0"));          
                            outroRegistroNFSaida.setCsllRetido(new BigDecimal("0"));            
                            outroRegistroNFSaida.setMateriais(new BigDecimal("0"));             
                            outroRegistroNFSaida.setSubEmpreitada(new BigDecimal("0"));         
                            outroRegistroNFSaida.setDesconto(new BigDecimal("0"));              
                            outroRegistroNFSaida.setOutrasDespesas(new BigDecimal("0"));  
                            
                            // Registro da nota *************************************************************************************************/
                            sb.append(RegistroNFSaida.getTipoRegistro());
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataLcto()), 'R', 8, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroInicial()), 'R', 6, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroFinal()), 'R', 6, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataDcto()), 'R', 8, '0'));
                            sb.append(RegistroNFSaida.getBrancos1());
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getModelo(), 'R', 2, '0'));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getSerie(), 'L', 3, ' '));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getSubSerie(), 'L', 3, ' '));
                            if(cfops_array.size()==0) sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0')); else sb.append(UtilString.formataString(String.valueOf(cfops_array.get(0)), 'R', 4, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getVariacao()), 'R', 2, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getClassificacao1()), 'R', 2, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getClassificacao2()), 'R', 2, '0'));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getCnpjcpfDestinat(), 'L', 18, ' '));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorContabil().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePis().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseCofins().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseCsll().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIrpj().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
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
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOutrasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getMercadoriasST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getAliquotaIss().multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIrrfRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getObservacoes(), 'L', 50, ' '));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getEspecie(), 'L', 5, ' '));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getVendaVista(), 'L', 1, ' '));
                            if(cfops_array.size() >= 1 && cfopsST_array.size() >= 1) sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(0)), 'R', 4, '0'));
                            else if(cfops_array.size()==0 && cfopsST_array.size()==2) sb.append(UtilString.formataString(String.valueOf(cfopsST_array.get(1)), 'R', 4, '0'));
                            else sb.append(UtilString.formataString("", 'R', 4, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePisCofinsST().multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getModalidadeFrete()), 'R', 1, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getPisRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCofinsRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCsllRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataRecebimento()), 'R', 8, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOperacaoContabil()), 'R', 4, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getMateriais().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getSubEmpreitada().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCodigoServico()), 'R', 4, '0'));
                            sb.append(UtilString.formataString("0", 'R', 6, '0'));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getIdentExterior(), 'L', 18, ' '));
                            sb.append(RegistroNFSaida.getUsoDaEBS());
                            sb.append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroInicial2()), 'R', 9, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroFinal2()), 'R', 9, '0'));
                            sb.append(UtilString.formataString(outroRegistroNFSaida.getObs2(), 'L', 50, ' '));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCentroCusto()), 'R', 6, '0'));
                            sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                            sb.append("\r\n");
                            
                            // Dados complementares *********************************************************************************************/
                            if(outroRegistroNFSaida.getDadosComplementares()!=null) sb.append(outroRegistroNFSaida.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                            else System.out.println("NF_ID " + outroRegistroNFSaida.getNF_ID() + ", dados complementares null!");
                        }
                        else
                        {
                            aliquotasProdutosList = new TreeSet<NFAnaliticoAliqSimples_saidas>();
                            nfAnalitocoAliqSimplesA=null;
                            nfAnalitocoAliqSimplesB=null; 
                            nfAnalitocoAliqSimplesC=null; 
                            nfAnalitocoAliqSimplesD=null;
                            if(!outroRegistroNFSaida.getNfAnaliticosCfop().isEmpty())
                            {
                                valorContabil = new BigDecimal("0"); basePis = new BigDecimal("0"); baseCofins=new BigDecimal("0"); isentasIcms=new BigDecimal("0"); outrasIcms=new BigDecimal("0"); baseIpi=new BigDecimal("0"); valorIpi=new BigDecimal("0"); mercadoriasST=new BigDecimal("0"); baseST=new BigDecimal("0"); icmsST=new BigDecimal("0"); 
                                ocfops=new ArrayList<NFAnaliticoCfop_saidas>(); ocfopsST=new ArrayList<NFAnaliticoCfop_saidas>();
                                for(NFAnaliticoCfop_saidas nfAnaliticoCfop:outroRegistroNFSaida.getNfAnaliticosCfop())
                                {
                                    if(Util.isCFOPST(nfAnaliticoCfop.getCfop().intValue())) ocfopsST.add(nfAnaliticoCfop); else ocfops.add(nfAnaliticoCfop);

                                    // agrupa os produtos por aliquota de ICMS
                                    for(RegistroProdutoSaida oProd:nfAnaliticoCfop.getProdutos())
                                    {
                                        nfas = new NFAnaliticoAliqSimples_saidas(oProd.getAliquotaIcmsPercent());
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

                                if(aliquotasProdutosList.size() > 0 && nfAnalitocoAliqSimplesA!=null)
                                {
                                    outroRegistroNFSaida.getABCD()[0][0][0] = nfAnalitocoAliqSimplesA.getBaseIcms();
                                    outroRegistroNFSaida.getABCD()[0][0][1] = nfAnalitocoAliqSimplesA.getAliquota();
                                    outroRegistroNFSaida.getABCD()[0][0][2] = nfAnalitocoAliqSimplesA.getValorIcms();

                                    if(nfAnalitocoAliqSimplesB!=null) 
                                    {
                                        outroRegistroNFSaida.getABCD()[0][1][0] = nfAnalitocoAliqSimplesB.getBaseIcms();
                                        outroRegistroNFSaida.getABCD()[0][1][1] = nfAnalitocoAliqSimplesB.getAliquota();
                                        outroRegistroNFSaida.getABCD()[0][1][2] = nfAnalitocoAliqSimplesB.getValorIcms();    
                                        if(nfAnalitocoAliqSimplesC!=null) 
                                        {
                                            outroRegistroNFSaida.getABCD()[0][2][0] = nfAnalitocoAliqSimplesC.getBaseIcms();
                                            outroRegistroNFSaida.getABCD()[0][2][1] = nfAnalitocoAliqSimplesC.getAliquota();
                                            outroRegistroNFSaida.getABCD()[0][2][2] = nfAnalitocoAliqSimplesC.getValorIcms();    
                                            if(nfAnalitocoAliqSimplesD!=null) 
                                            {
                                                outroRegistroNFSaida.getABCD()[0][3][0] = nfAnalitocoAliqSimplesD.getBaseIcms();
                                                outroRegistroNFSaida.getABCD()[0][3][1] = nfAnalitocoAliqSimplesD.getAliquota();
                                                outroRegistroNFSaida.getABCD()[0][3][2] = nfAnalitocoAliqSimplesD.getValorIcms();    
                                            }
                                        }
                                    }
                                }
                                // Registro da nota *************************************************************************************************/
                                sb.append(RegistroNFSaida.getTipoRegistro());
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataLcto()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroInicial()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroFinal()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataDcto()), 'R', 8, '0'));

                                sb.append(RegistroNFSaida.getBrancos1());
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getModelo(), 'R', 2, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getSerie(), 'L', 3, ' '));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getSubSerie(), 'L', 3, ' '));
                                if(ocfops.size()==0) sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(0).getCfop()), 'R', 4, '0')); else sb.append(UtilString.formataString(String.valueOf(ocfops.get(0).getCfop()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getVariacao()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getClassificacao1()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getClassificacao2()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getCnpjcpfDestinat(), 'L', 18, ' '));
                                sb.append(UtilString.formataString(String.valueOf(valorContabil.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseCsll().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIrpj().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));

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
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(mercadoriasST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(baseST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(icmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getAliquotaIss().multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIrrfRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));

                                sb.append(UtilString.formataString(outroRegistroNFSaida.getObservacoes(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getEspecie(), 'L', 5, ' '));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getVendaVista(), 'L', 1, ' '));
                                if(ocfops.size() >= 1 && ocfopsST.size() >= 1) sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(0).getCfop()), 'R', 4, '0'));
                                else if(ocfops.size()==0 && ocfopsST.size()==2) sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(1).getCfop()), 'R', 4, '0'));
                                else sb.append(UtilString.formataString("", 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePisCofinsST().multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getModalidadeFrete()), 'R', 1, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getPisRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCofinsRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCsllRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataRecebimento()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOperacaoContabil()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getMateriais().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getSubEmpreitada().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCodigoServico()), 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 6, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getIdentExterior(), 'L', 18, ' '));
                                sb.append(RegistroNFSaida.getUsoDaEBS());
                                sb.append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroInicial2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroFinal2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getObs2(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCentroCusto()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append("\r\n");

                                // Dados complementares *********************************************************************************************/
                                if(outroRegistroNFSaida.getDadosComplementares()!=null) sb.append(outroRegistroNFSaida.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                                else System.out.println("NF_ID " + outroRegistroNFSaida.getNF_ID() + ", dados complementares null!");

                                // Produtos da nota; grava em blocos a cada 1000 registros ***********************************************************/
                                for(NFAnaliticoCfop_saidas x:outroRegistroNFSaida.getNfAnaliticosCfop())
                                    for(RegistroProdutoSaida oProd:x.getProdutos())
                                    {
                                        sb.append(oProd.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
                                        if(nrRegistro%1000==0)
                                        {
                                            if(!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTASAI.TXT", sb.toString(), true)) return false;
                                            sb.delete(0,sb.length());
                                        }
                                    }
                            }
                            else
                            {
                                if(logErrosOnOff) logErrosNota.insereMsg("NF_ID " + outroRegistroNFSaida.getNF_ID() + ", sem items.");
                                // Registro da nota *************************************************************************************************/
                                sb.append(RegistroNFSaida.getTipoRegistro());
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataLcto()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroInicial()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroFinal()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataDcto()), 'R', 8, '0'));
                                sb.append(RegistroNFSaida.getBrancos1());
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getModelo(), 'R', 2, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getSerie(), 'L', 3, ' '));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getSubSerie(), 'L', 3, ' '));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNatureza()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getVariacao()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getClassificacao1()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getClassificacao2()), 'R', 2, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getCnpjcpfDestinat(), 'L', 18, ' '));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorContabil().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePis().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseCofins().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseCsll().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIrpj().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(RegistroNFSaida.getBrancos2());
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getABCD()[0][0][0].multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getABCD()[0][0][1].multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getABCD()[0][0][2].multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
                                sb.append(UtilString.formataString("0", 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 12, '0'));
  
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOutrasIcms().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getMercadoriasST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getAliquotaIss().multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIsentasIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getIrrfRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getObservacoes(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getEspecie(), 'L', 5, ' '));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getVendaVista(), 'L', 1, ' '));
                                sb.append(UtilString.formataString("", 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePisCofinsST().multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getModalidadeFrete()), 'R', 1, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getPisRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCofinsRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCsllRetido().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getDataRecebimento()), 'R', 8, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getOperacaoContabil()), 'R', 4, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getMateriais().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getSubEmpreitada().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCodigoServico()), 'R', 4, '0'));
                                sb.append(UtilString.formataString("0", 'R', 6, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getIdentExterior(), 'L', 18, ' '));
                                sb.append(RegistroNFSaida.getUsoDaEBS());
                                sb.append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroInicial2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getNumeroFinal2()), 'R', 9, '0'));
                                sb.append(UtilString.formataString(outroRegistroNFSaida.getObs2(), 'L', 50, ' '));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getCentroCusto()), 'R', 6, '0'));
                                sb.append(UtilString.formataString(String.valueOf(outroRegistroNFSaida.getBasePisCofinsIcmsST().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
                                sb.append("\r\n");
                                // Dados complementares *********************************************************************************************/
                                if(outroRegistroNFSaida.getDadosComplementares()!=null) sb.append(outroRegistroNFSaida.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                                else System.out.println("NF_ID " + outroRegistroNFSaida.getNF_ID() + ", dados complementares null!");
                            }
                            
                        }
                    }
                    catch(Exception e){ System.out.println(e.toString()); }
                    pBar.Step();
                }
            
                // Salvando ************************************************************************************************************/
                if(!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTASAI.TXT", sb.toString(), true)) return false;
                
                runtime.gc();
                System.out.println("Gerando registro trailer...");
                RegistroTrailerSaida registroTrailerSaida = new RegistroTrailerSaida();
                sb.delete(0,sb.length());
            
                runtime.gc();
                pBar.reset(registroNFSaidaList_array.size());
                for(RegistroNFSaida nf:registroNFSaidaList_array)
                {
                    try
                    {
                        if(!(nf.getSituacaoDocumento().equals("02") || nf.getSituacaoDocumento().equals("04") || nf.getSituacaoDocumento().equals("05")))
                        {
                            for(BigDecimal[][] lancamentos:nf.getABCD())
                            {
                                int index = 0;
                                for(BigDecimal[] abcd:lancamentos) 
                                { 
                                    registroTrailerSaida.insereAnaliticos(index, abcd[0], abcd[2]);
                                    index++;
                                }
                            }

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

                            registroTrailerSaida.setBaseCsll(registroTrailerSaida.getBaseCsll().add(nf.getBaseCsll()));
                            registroTrailerSaida.setBaseIrpj(registroTrailerSaida.getBaseIrpj().add(nf.getBaseIrpj()));
                            registroTrailerSaida.setIsentasIpi(registroTrailerSaida.getIsentasIpi().add(nf.getIsentasIpi()));
                            registroTrailerSaida.setOutrasIpi(registroTrailerSaida.getOutrasIpi().add(nf.getOutrasIpi()));
                            registroTrailerSaida.setDiferidas(registroTrailerSaida.getDiferidas().add(nf.getDiferidas()));
                            registroTrailerSaida.setBaseIss(registroTrailerSaida.getBaseIss().add(nf.getBaseIss()));
                            registroTrailerSaida.setValorIss(registroTrailerSaida.getValorIss().add(nf.getValorIss()));
                            registroTrailerSaida.setIsentasIss(registroTrailerSaida.getIsentasIss().add(nf.getIsentasIss()));
                            registroTrailerSaida.setIrrfIss(registroTrailerSaida.getIrrfIss().add(nf.getIrrfRetido()));
                        }
                    }
                    catch(Exception e)
                    {
                        System.out.println("[Montagem Trailer] " + e.toString());
                    }
                    
                    pBar.Step();
                }
                sb.append(registroTrailerSaida.toString() + UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0') + "\r\n");
                if(!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTASAI.TXT", sb.toString(), true)) return false;
                
                if(relatorioApuracao==null) { Relatorio.setSysConexao(sysConexao); relatorioApuracao = new Relatorio(); }
                relatorioApuracao.setNFSaidas(registroNFSaidaList_array);
                return true;
            }
            catch(Exception e)
            {
                System.out.println("[geraArquivoDigitalNFSai] " + e.toString());
                return true;
            }
        }
        else System.out.println("-> Nenhum registro encontrado!");
        return true;
    }

    
}
