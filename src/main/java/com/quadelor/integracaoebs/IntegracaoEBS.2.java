package com.quadelor.integracaoebs;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.RegistroHeader;
import com.quadelor.integracaoebs.fiscal.Relatorio;
import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.DadosComplNFEnt;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoAliqSimples;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoCfop;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroNF;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroProduto;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroTrailer;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroNFSaida;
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

public class IntegracaoEBS {

	private SysConexao sysConexao;
	public Runtime runtime = null;
	private String pathSaveTo = "";
	private ArrayList<LogErros> logErros_array = null;
	private Integer filialID;
	private boolean gerarClifor = false;
	private boolean cliforExtrasExists = false;
	private TreeMap<Long, Clifor> cliforMapGlobal = null;
	private Integer opcaoBases;
	private Integer opcaoRetencao;
	private boolean logErrosOnOff = false;
	private Relatorio relatorioApuracao;

	/**
	 * @param dataInicio inclusive
	 * @param dataFim inclusive
	 * @param filtroNota Exemplo: NFNumNota BETWEEN 5665 AND 10432
	 * @param filtroModelo Exemplo: NFsItemModeloID BETWEEN 1 AND 16
	 * @return <b>true</b> se o processo concluiu
	 */
	public boolean geraArquivoDigitalNFEnt(Date dataInicio, Date dataFim, String filtroNota, String filtroModelo) {

		String queryNFs = "";
		String queryNFsItems = "";
		Object[] sqlParameters = null;

		int nrRegistro = 1;
		
		if (dataInicio != null && dataFim != null) {
			sqlParameters = new Object[] { dataInicio, dataFim };
		}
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

		
		if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTAENT.TXT", "")) {
			return false;
		}
		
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
		System.out.print("[NOTAENT.TXT] - Obtendo dados... ");
		ArrayList<Object[]> registrosNFs = sysConexao.readRegistrosToArrayListOfArray(queryNFs, sqlParameters);
		if (registrosNFs == null) {
			System.out.println("-> Erro na geracao de arquivo NOTAENT.TXT");
			return false;
		}
		System.out.println(String.valueOf(registrosNFs.size()) + " Notas");
		if (registrosNFs.isEmpty()) {
			System.out.println("-> Nenhum registro encontrado!");
			return true;// Nao e erro
		}
		StringBuffer sb = new StringBuffer();
		ProgressBar pBar = new ProgressBar(registrosNFs.size());
		RegistroHeader registroHeader = null;
		RegistroNF registroNF = null;
		DadosComplNFEnt dadosComplNFEnt = null;
		Clifor clifor = null;
		HashMap<String, Object> m = new HashMap<String, Object>();
		LogErros logErrosNota = null;
		if (logErrosOnOff) {
			logErrosNota = new LogErros(getPathSaveTo(), "NOTAENT.TXT", dataInicio, dataFim, filialID);
			logErros_array.add(logErrosNota);
		}

		// Este sera o header do arquivo de NFs de entrada
		registroHeader = new RegistroHeader();
		registroHeader.setDataGeracao(Integer.parseInt(new SimpleDateFormat("ddMMyyyy").format(new Date())));

		registroHeader.setCnpjEmpresa(getCNPJFilial());
		
		if(opcaoBases != null){

			RegistroHeader.setOpcaoBases(opcaoBases);
			
		}
		
		if(opcaoRetencao != null){
			
			RegistroHeader.setOpcaoRetencao(opcaoRetencao);
			
		}
		
		sb.append(registroHeader.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");

		ArrayList<RegistroNF> registroNFList_array = new ArrayList<RegistroNF>();
		HashMap<Integer,RegistroNF> registroNFList = new HashMap<Integer, RegistroNF>();

		int nf_id = 0;
		String[] fieldsNF = new String[] { "NF_ID", "NFFilialID", "NFCNPJCPF", "NFRazSocial", "NFUF", "NFIERG", "NFLogradouro", 
				"NFBairro", "NFCidade", "NFCep", "NFFone", "NFNumero", "NFComplemento", "NFCodSuframa", "NFCPais", "codibgecidade2", "NFDataEntrega", "NFNumNota",  
				"NFDataEmissao", "NFModeloNota", "NFSerieNota", "NFSubserieNota", "NFCodCFOP", "NFValorNota", "NFIPI", "NFBaseICMSSubst", "NFICMSSubst", "NFAliqISS", 
				"NFIRRFRetido", "NFISS", "NFPisRetido", "NFCofinsRetido", "NFCSLLRetido", "NFFormProp", "NFValorDesc", "NFFRE", "NFPesoBrutoKg", 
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
		
		for (Object[] rows : registrosNFs) {
			try {
				m.clear();
				for (int i = 0; i < fieldsNF.length; i++) {
					m.put(fieldsNF[i], rows[i]);
				}
				
				registroNF = new RegistroNF();
				clifor = new Clifor(isGerarClifor());
				nf_id = Integer.parseInt(m.get("NF_ID").toString());
				clifor.NF_ID = nf_id;
				if (m.get("NFCNPJCPF") != null) {
					try{
						clifor.setCnpjcpf(m.get("NFCNPJCPF").toString().replace("\r\n",""));
					}catch(Exception err){
						System.out.println("NF ENTRADA ID: " + nf_id + " - Registro do Emitente/Destinatário: Valor CNPJ/CPF inválido!");
						System.out.println(err.toString());
					}
				}
				 
				 if (m.get("NFRazSocial") != null) {
					 clifor.razao = m.get("NFRazSocial").toString().replace("\r\n","");
				}
				 clifor.fantasia = clifor.razao;
				 if(m.get("NFUF") != null){
					 clifor.estado = m.get("NFUF").toString().replace("\r\n","");
				 }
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
				 if(m.get("NFCep") != null){
					 try{
						 clifor.cep = Integer.parseInt(Util.somenteNumero(m.get("NFCep").toString().replace("\r\n","")));
					 }catch(Exception err){
						 System.out.println(err.toString());
					 }
				 }
				 if(m.get("NFFone") != null){
					 try{
						 clifor.fone = Util.somenteNumero(m.get("NFFone").toString().replace("\r\n",""));
					 }catch(Exception err){
						 System.out.println(err.toString());
					 }
				 }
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
				 if(m.get("NFCPais") != null){
					 try{
						 clifor.codPais = Integer.parseInt(Util.somenteNumero(m.get("NFCPais").toString().replace("\r\n", "")));
					 }catch(Exception err){
						 System.out.println(err.toString());
					 }
				 }
				 if(m.get("codibgecidade2") != null){
					 clifor.municipioIbge = m.get("codibgecidade2").toString().replace("\r\n", "");
				 }
				 
				 registroNF.setCliforNF(clifor);
				 if (logErrosOnOff) {
					 logErrosNota.debugCliforEntrada(clifor);
				 }
				 
				 if(cliforMapGlobal == null){
					 cliforMapGlobal = new TreeMap<Long, Clifor>();
				 }
				 
				 try{
				 cliforMapGlobal.put(new Long(Util.somenteNumero(clifor.cnpjcpf)), clifor);
				 }catch(Exception err){
					 System.out.println("Atenção Clifor global, NF_ID " + nf_id + ", CNPJCPF nulo ou inválido!");
					 System.out.println(err.toString());
				 }
				
				 if (m.get("NFTranspCNPJCPF") != null) {
					cliforExtrasExists = true;
					 
					 clifor = new Clifor(true);
					
					 clifor.setCnpjcpf(m.get("NFTranspCNPJCPF").toString().replace("\r\n", ""));
					 
					 if(m.get("NFTranspRazSocial") != null){
						 clifor.razao = m.get("NFTranspRazSocial").toString().replace("\r\n", ""); 
					 }
					 clifor.fantasia = clifor.razao;
					 if(m.get("NFTranspUF") != null){
						 clifor.estado = m.get("NFTranspUF").toString().replace("\r\n", "");
					 }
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

				if (m.get("NFProcessoID") != null) {
					try {
						registroNF.setProcessoID(Long.parseLong(m.get("NFProcessoID").toString()));
					} catch (Exception e) {
					}
				}

				registroNF.setNF_ID(nf_id);

				if (m.get("NFSituacaoDocumento") != null) {
					try {
						registroNF.setSituacaoDocumento(m.get("NFSituacaoDocumento").toString());
					} catch (Exception err) {
						System.out.println(err.toString());
					}
				}

				if (m.get("NFDataEntrega") != null) {
					try {
						registroNF.setDataLcto(Integer.parseInt(Util.getSimpleDate(m.get("NFDataEntrega"))));
					} catch (Exception err) {
						registroNF.setDataLcto(0);
					}
				}

				if (m.get("NFNumNota") != null) {
					try {
						registroNF.setNumeroNota2(Integer.parseInt(Util.somenteNumero(m.get("NFNumNota").toString().replace("\r\n", ""))));
					} catch (Exception err) {
						System.out.println(err.toString());
					}
				}

				if (m.get("NFDataEmissao") != null) {
					try {
						registroNF.setDataDcto(Integer.parseInt(Util.getSimpleDate(m.get("NFDataEmissao"))));
					} catch (Exception err) {
						registroNF.setDataDcto(0);
					}
				}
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

				if (m.get("NFSerieNota") != null) {
					registroNF.setSerie(m.get("NFSerieNota").toString().replace("\r\n", ""));
				}

				if (m.get("NFSubserieNota") != null) {
					registroNF.setSubSerie(m.get("NFSubserieNota").toString().replace("\r\n", ""));
				}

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
			
				if(m.get("NFCNPJCPF") != null) {
					registroNF.setCnpjcpfEmitente(m.get("NFCNPJCPF").toString().replace("\r\n", ""));
				}
				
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
				
				if (m.get("NFEBSVariacao") != null) {
					registroNF.setVariacao(Integer.parseInt(m.get("NFEBSVariacao").toString()));
				}

				// variacao
				if (registroNF.getSituacaoDocumento().equals("02")) {// CANCELADA
					registroNF.setVariacao(99);
					registroNF.setObservacoes("CANCELADA");
				} else if (registroNF.getSituacaoDocumento().equals("04")) {// DENEGADA
					registroNF.setVariacao(98);
					registroNF.setObservacoes("DENEGADA");
				} else if (registroNF.getSituacaoDocumento().equals("05")) {// INUTILIZADA
					registroNF.setVariacao(97);
					registroNF.setObservacoes("INUTILIZADA");
				} else {
					boolean interestadualOuIntraestadual = false;

					for (int x : registroNF.getNatureza_array()) {
						if (x == 1152 || x == 2152 || x == 1409 || x == 2409) {
							interestadualOuIntraestadual = true;
							break;
						}
					}
					if (interestadualOuIntraestadual) {
						registroNF.setVariacao(7);
					}
				}

				registroNF.setNFCFOPID(Integer.parseInt(m.get("NFCFOPID").toString()));
				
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
				
				registroNFList_array.add(registroNF);
				registroNFList.put(new Integer(nf_id), registroNF);
				
				
				// #Dados complementares
				dadosComplNFEnt = new DadosComplNFEnt();
				dadosComplNFEnt.setNF_ID(nf_id);
				
				if(m.get("NFProdutos") != null){
					dadosComplNFEnt.setValorMercadorias(new BigDecimal(m.get("NFProdutos").toString()));		
				}
				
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
				
				if(m.get("NFTranspCNPJCPF") != null){
					dadosComplNFEnt.setCnpjcpfTransportador(m.get("NFTranspCNPJCPF").toString().replace("\r\n",""));
				}
				
				if(m.get("NFTranspPlacaVeiculo") != null) {
					dadosComplNFEnt.setPlaca(m.get("NFTranspPlacaVeiculo").toString().replace("\r\n",""));
				}
				
				if(m.get("NFchNFe") != null) {
					dadosComplNFEnt.setChaveNFe(m.get("NFchNFe").toString().replace("\r\n",""));
				}
				
				if (m.get("NFIERG") != null && m.get("NFCNPJCPF") != null && Util.somenteNumero(m.get("NFCNPJCPF").toString()).length() > 11) {
					clifor.setInscricao(m.get("NFIERG").toString().replace("\r\n",""));
				}

				if(m.get("ChaveCTeReferencia") != null){
					 dadosComplNFEnt.setChaveCteReferencia(m.get("ChaveCTeReferencia").toString().replace("\r\n",""));
				 }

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
				
				registroNF.setDadosComplementares(dadosComplNFEnt);
				dadosComplNFEnt.setNf(registroNF);
	
			} catch (Exception e) {
				System.out.println(e.toString());
				System.out.println("NF_ID: " + nf_id);
			}
			pBar.Step();
		}

		runtime.gc();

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

		System.out.print("[NOTAENT.TXT] - Obtendo dados... ");
		ArrayList<Object[]> registrosNFsItems = sysConexao.readRegistrosToArrayListOfArray(queryNFsItems, sqlParameters);
		if (registrosNFsItems != null) {
			System.out.println(String.valueOf(registrosNFsItems.size()) + " Items");
			if (!registrosNFsItems.isEmpty()) {
				pBar.reset(registrosNFsItems.size());
				
				RegistroProduto registroProduto = null;
				LogErros logErrosProduto = null;
				if (logErrosOnOff) {
					logErrosProduto = new LogErros(getPathSaveTo(), "ITEMSNOTAENT.TXT", dataInicio, dataFim, filialID);
					logErros_array.add(logErrosProduto);
				}

				int nfsitem_id = 0;
				String[] fieldsItem = new String[] { "NFsItem_ID", "NFsItemNFID", "NFsItemModeloID", "NFsItemQuant", "NFsItemTotalUnit", "NFsItemBaseICMS", "NFsItemAliqICM",
						// aliquota apoio
						"NFsItemAliqICMN",
						// aliquota da nota
						"NFsItemIPI", "NFsItemBCICMSST", "NFsItemAliqIPI", "NFsItemAliqIPIN", "NFsItemCSTIPI", "NFsItemBaseIPI", "NFsItemCSTPIS", "NFsItemBasePIS", "NFsItemAliqPIS", "NFsItemPIS", 
						"NFsItemCSTCOFINS", "NFsItemBaseCOFINS", "NFsItemAliqCOFINS", "NFsItemCOFINS", "NFsItemCST", "NFsItemICMSSubTri", "NFsItemAliqICMSST", "NFsItemICMS", "NFsItemCodCFOP", "NFsItemUnidade", 
						"NFsItemTotalAcrDesc", "NFsItemOD", "NFsItemFrete", "NFsItemSeguro", "NFsItemServico", "Modelo" };

				
				for (Object[] rows : registrosNFsItems) {
					try {
						m.clear();
						for (int i = 0; i < fieldsItem.length; i++) {
							m.put(fieldsItem[i], rows[i]);
						}
						
						registroProduto = new RegistroProduto();
						nfsitem_id = Integer.parseInt(m.get("NFsItem_ID").toString());
						registroProduto.setITEM_ID(nfsitem_id);
						registroProduto.setNF_ID(Integer.parseInt(m.get("NFsItemNFID").toString()));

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
						
						if (m.get("NFsItemAliqICMN") != null) {
							registroProduto.setAliquotaIcmsPercent(new BigDecimal(m.get("NFsItemAliqICMN").toString()));
						}
						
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

						if (icmsNota != null && icmsProduto != null && icmsNota.compareTo(new BigDecimal(0)) > 0 && icmsProduto.compareTo(new BigDecimal(0)) > 0) {
							BigDecimal cem = new BigDecimal(100);
							BigDecimal res = null;
							BigDecimal divisao = null;
							try {
								divisao = icmsProduto.divide(icmsNota);
							} catch (Exception er) {
								divisao = icmsProduto.divide(icmsNota, 10, RoundingMode.DOWN);
							}
							res = cem.subtract(divisao.multiply(cem));
							registroProduto.setPercRedIcms(res);
						}
						
						if (m.get("NFsItemCST") != null) {
							try {
								registroProduto.setSituacaoTributaria(m.get("NFsItemCST").toString());
							} catch (Exception e) {
								System.out.println(e.toString());
							}
						}

						// Identificacao
						if (m.get("NFsItemModeloID") != null) {
							registroProduto.setIdentificacao(m.get("NFsItemModeloID").toString());
						}
						
						if (m.get("NFsItemCSTIPI") != null) {
							registroProduto.setSituacaoTributariaIpi(m.get("NFsItemCSTIPI").toString().replace("\r\n", ""));
						}
						
						if (m.get("NFsItemBaseIPI") != null) {
							registroProduto.setBaseIpi(new BigDecimal(m.get("NFsItemBaseIPI").toString()));
						}
						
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
							if (registroProduto.getBaseIcms().compareTo(new BigDecimal(0)) != 0 || registroProduto.getValorIcms().compareTo(new BigDecimal(0)) != 0) {
								if (logErrosOnOff) {
									logErrosProduto.insereMsg("NF_ID " + registroProduto.getNF_ID() + ", NFsItem_ID " + registroProduto.getITEM_ID() + ", Modelo_ID " + registroProduto.getIdentificacao() + ", CFOP " + registroProduto.getNaturezaItem() + ", CST " + registroProduto.getSituacaoTributaria() + ", tem Base ICMS e/ou Valor ICMS.");
								}
							} 
						}

						if (logErrosOnOff) {
							logErrosProduto.debugProduto(registroProduto);	
						}
						
						// Zerando base e valor para CST 40- , 41- , 50- , 60- e 90-
						if (!registroProduto.getSituacaoTributaria().isEmpty()
								&& (registroProduto.getSituacaoTributaria().substring(1).equals("50") || registroProduto.getSituacaoTributaria().substring(1).equals("60") || registroProduto.getSituacaoTributaria().substring(1).equals("90") || registroProduto.getSituacaoTributaria().substring(1).equals("40") || registroProduto.getSituacaoTributaria().substring(1).equals("41")) 
								&& (registroProduto.getBaseIcms().compareTo(new BigDecimal(0)) != 0 || registroProduto.getValorIcms().compareTo(new BigDecimal(0)) != 0 || registroProduto.getAliquotaIcmsPercent().compareTo(new BigDecimal(0)) != 0 || registroProduto.getAliquotaIcmsPercentApoio().compareTo(new BigDecimal(0)) != 0)) {
							registroProduto.setBaseIcms(new BigDecimal(0));
							registroProduto.setValorIcms(new BigDecimal(0));
							registroProduto.setAliquotaIcmsPercent(new BigDecimal(0));
							registroProduto.setAliquotaIcmsPercentApoio(new BigDecimal(0));
						}
						
						// Zerando base e valor para cfops ST
						if (Util.isCFOPST(registroProduto.getNaturezaItem())) {
							registroProduto.setBaseIcms(new BigDecimal(0));
							registroProduto.setValorIcms(new BigDecimal(0));
							
							// nota com NFCFOPID 203: zera tambem base, aliquota e valor de ICMS-ST do produto
							if (registroNFList.get(registroProduto.getNF_ID()).getNFCFOPID() == 203) {
								registroProduto.setBaseIcmsST(new BigDecimal("0"));
								registroProduto.setAliquotaIcmsST(new BigDecimal("0"));
								registroProduto.setValorIcmsST(new BigDecimal("0"));
							}
						}

						if(m.get("NFsItemServico") != null && ((Integer) m.get("NFsItemServico")).intValue() == 1) {
							registroProduto.setServico(true);
						}
						registroNFList.get(registroProduto.getNF_ID()).insereAnaliticos(registroProduto);
					} catch (Exception err) {
						System.out.println(err.toString());
						System.out.println("item_id: " + nfsitem_id);
					}
					pBar.Step();
				}
				
				if (logErrosOnOff) {
					logErrosNota.debugNFsEntradas(registroNFList_array);
				}
			} else {
				System.out.println("-> Nenhum registro encontrado!");
			}
		}
		
		runtime.gc();
		
		// Obriga a gerar o arquivo de itens
		geraArquivoDigitalItemTXT(	
				dataInicio,
				dataFim,
				"NFTipoNF = 'E' \n" +
				"AND NFDataEntrega BETWEEN ? AND ? " +
				(filtroNota.length()==0 ? "" : "\n AND " + filtroNota), filtroModelo);
		
		System.out.println("Salvando dados... ");
		try {
			clifor = null;
			
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesA = null;
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesB = null;
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesC = null;
			NFAnaliticoAliqSimples nfAnalitocoAliqSimplesD = null;

			ArrayList<NFAnaliticoCfop> ocfops = null;
			ArrayList<NFAnaliticoCfop> ocfopsST = null;
			
			TreeSet<NFAnaliticoAliqSimples> aliquotasProdutosList = null;
			NFAnaliticoAliqSimples nfas = null;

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

			pBar.reset(registroNFList_array.size());
			
			for (int i = 0; i < registroNFList_array.size(); i++) {
				try {
					RegistroNF nota = registroNFList_array.get(i);
					
					// Gera Clifor por Nota Fiscal
					if(!gerarClifor){
						if (nota.getCliforNF() != null) {
							sb.append(nota.getCliforNF().toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
						} else {
							System.out.println("NF_ID " + nota.getNF_ID() + ", cliforNF null!");
						}
					}

					if (nota.getSituacaoDocumento().equals("02") || nota.getSituacaoDocumento().equals("04") || nota.getSituacaoDocumento().equals("05")) {//cancelada,denegada,inutilizada
						ArrayList<Integer> cfops_array = new ArrayList<Integer>();
						ArrayList<Integer> cfopsST_array = new ArrayList<Integer>();

						for (int cfop : nota.getNatureza_array()) {
							if (Util.isCFOPST(cfop)) {
								cfopsST_array.add(new Integer(cfop));
							} else {
								cfops_array.add(new Integer(cfop));
							}
						}
						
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
						sb.append(UtilString.formataString(String.valueOf(valorContabil.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseCsll.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
						sb.append(UtilString.formataString(String.valueOf(baseIrpj.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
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

						if (nota.getDadosComplementares() != null) {
							sb.append(nota.getDadosComplementares().toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
						} else {
							System.out.println("NF_ID " + nota.getNF_ID() + ", dados complementares null!");
						}
					} else {// normal
						aliquotasProdutosList = new TreeSet<NFAnaliticoAliqSimples>();

						nfAnalitocoAliqSimplesA = null;
						nfAnalitocoAliqSimplesB = null;
						nfAnalitocoAliqSimplesC = null;
						nfAnalitocoAliqSimplesD = null;
						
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
						
						ocfops = new ArrayList<NFAnaliticoCfop>();
						ocfopsST = new ArrayList<NFAnaliticoCfop>();
						ArrayList<Integer> cfops_array = new ArrayList<Integer>();
						ArrayList<Integer> cfopsST_array = new ArrayList<Integer>();

						for (NFAnaliticoCfop nfAnaliticoCfop : nota.getNfAnaliticosCfop()) {
							if (Util.isCFOPST(nfAnaliticoCfop.getCfop())) {
								ocfopsST.add(nfAnaliticoCfop);
							} else {
								ocfops.add(nfAnaliticoCfop);
							}
							for (RegistroProduto oProd : nfAnaliticoCfop.getProdutos()) {
								nfas = new NFAnaliticoAliqSimples(oProd.getAliquotaIcmsPercent());

								if (!aliquotasProdutosList.add(nfas)) {
									nfas = aliquotasProdutosList.ceiling(nfas);
								}
								nfas.somaBase(oProd.getBaseIcms());
								nfas.somaValor(oProd.getValorIcms());
								nfas.getProdutos().add(oProd);
							}
							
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

						if (ocfops.size() > 0 || ocfopsST.size() > 0) {
							if (aliquotasProdutosList.size() > 0) {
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

							if (aliquotasProdutosList.size() > 0 && nfAnalitocoAliqSimplesA != null) {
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

							sb.append(RegistroNFSaida.getTipoRegistro());
							sb.append(UtilString.formataString(String.valueOf(nota.getDataLcto()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getNumeroNota()), 'R', 6, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDataDcto()), 'R', 8, '0'));
							sb.append(UtilString.formataString(nota.getModelo(), 'R', 2, '0'));
							sb.append(UtilString.formataString(nota.getSerie(), 'L', 3, ' '));
							sb.append(UtilString.formataString(nota.getSubSerie(), 'L', 3, ' '));
							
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
							sb.append(UtilString.formataString(String.valueOf(nota.getValorContabil().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseCsll.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseIrpj.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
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
							sb.append(UtilString.formataString(String.valueOf(isentasIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getOutrasIpi().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(mercadoriasST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(baseST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(icmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDiferidas().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(nota.getObservacoes(), 'L', 50, ' '));
							sb.append(UtilString.formataString(nota.getEspecie(), 'L', 5, ' '));
							sb.append(UtilString.formataString(nota.getVendaVista(), 'L', 1, ' '));
							
							if (nota.isNotaSomenteServico()) {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							} else if (ocfops.size() >= 1 && ocfopsST.size() >= 1) {
								sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(0).getCfop()), 'R', 4, '0'));
							} else if (ocfops.size() == 0 && ocfopsST.size() == 2) {
								sb.append(UtilString.formataString(String.valueOf(ocfopsST.get(1).getCfop()), 'R', 4, '0'));
							} else {
								sb.append(UtilString.formataString("", 'R', 4, '0'));
							}
							
							sb.append(UtilString.formataString(String.valueOf(basePisCofinsST.multiply(new BigDecimal("100")).longValue()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getBaseIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(aliquotaIss.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getValorIss().multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(isentasIss.multiply(new BigDecimal("100")).longValue()),  'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(irrfRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(pisRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(cofinsRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(csllRetido.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getDataPagamento()), 'R', 8, '0'));
							sb.append(UtilString.formataString(String.valueOf(nota.getOperacaoContabil()), 'R', 4, '0'));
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

							for (NFAnaliticoCfop x : nota.getNfAnaliticosCfop()) {
								for (RegistroProduto oProd : x.getProdutos()) {
									if (oProd.getCodigo() == 0) {
										continue;// Ignorar este item
									} else if (oProd.isServico() || Util.isCFOPServico(oProd.getNaturezaItem()) || Util.isCFOPComunicacao(oProd.getNaturezaItem()) || Util.isCFOPEnergiaEletrica(oProd.getNaturezaItem()) || Util.isCFOPConhecFrete(oProd.getNaturezaItem()) || (Util.isCFOPConsumoProprio(oProd.getNaturezaItem()) && !oProd.isServico())) {
										continue; // Ignora servico
									}
									
									sb.append(oProd.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
									if (nrRegistro % 1000 == 0) {
										if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTAENT.TXT", sb.toString(), true)) {
											return false;
										}
										sb.delete(0, sb.length());
									}
								}
							}
						} else {// sem itens
							if (logErrosOnOff) {
								logErrosNota.insereMsg("NF_ID " + nota.getNF_ID() + ", sem itens.");
							}

							for (int cfop : nota.getNatureza_array()) {
								if (Util.isCFOPST(cfop)) {
									cfopsST_array.add(new Integer(cfop));
								} else {
									cfops_array.add(new Integer(cfop));
								}
							}
							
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

			if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTAENT.TXT", sb.toString(), true)) {
				return false;
			}
			
			runtime.gc();
			
			// Gerando o trailer
			System.out.println("Gerando registro trailer...");
			RegistroTrailer registroTrailer = new RegistroTrailer();
			sb.delete(0, sb.length());
			pBar.reset();
			
			for (RegistroNF nf : registroNFList_array) {
				try {
					if (!nf.getSituacaoDocumento().equals("02") && !nf.getSituacaoDocumento().equals("04") && !nf.getSituacaoDocumento().equals("05")) {
						// Coloca informacoes de aliquotas detalhadas para o arquivo final
						for (BigDecimal[][] lancamentos : nf.getABCD()) {
							int index = 0;
							for (BigDecimal[] abcd : lancamentos) {
								registroTrailer.insereAnaliticos(index, abcd[0], abcd[2]);
								index++;
							}
						}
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

			sb.append(registroTrailer.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
			if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "NOTAENT.TXT", sb.toString(), true)) {
				return false;
			}
			if (relatorioApuracao == null) {
				Relatorio.setSysConexao(sysConexao);
				relatorioApuracao = new Relatorio();
			}
			relatorioApuracao.setNFEntradas(registroNFList_array);
			return true;
		} catch (Exception err) {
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
}
