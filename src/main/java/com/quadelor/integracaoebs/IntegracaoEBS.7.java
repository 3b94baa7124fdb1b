package com.quadelor.integracaoebs;

import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.Relatorio;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroECFA;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroItemECFA;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.integracaoebs.util.Util;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class IntegracaoEBS {

	private SysConexao sysConexao;
	public Runtime runtime = null;
	private String pathSaveTo = "";
	private ArrayList<LogErros> logErros_array = null;
	private Integer filialID;
	private boolean logErrosOnOff = false;
	private Relatorio relatorioApuracao;

	/**
	 * Gera o arquivo ITEMECFA.TXT com os cupons fiscais e seus itens.
	 */
	public boolean geraArquivoDigitalItemECFA(Date dataInicio, Date dataFinal, String incluir, String excluirModelos, String excluirECFs) {
		StringBuffer sb               = new StringBuffer();
        String       query            = "";
        String       queryItems       = "";
        Object[]     sqlParameters    = null;
        int          nrRegistro       = 1;
        
        if (dataInicio != null && dataFinal != null) {
        	sqlParameters = new Object[2];
        	sqlParameters[0] = dataInicio;
        	sqlParameters[1] = dataFinal;
        }
        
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
        if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo,"ITEMECFA.TXT","")) {
			return false;
		}
        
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
				append("   AND ISNULL(NFSituacaoDocumento, '') IN ('00') \n").
				append("   AND NFDescricao LIKE '%Cupom Fiscal%' \n").
				append("   ORDER BY NFDataEmissao, ECFNumSerie, NFProcessoID").toString();
        
        System.out.print("[ITEMECFA.TXT] - Obtendo dados... ");
        
        ArrayList<Object[]> registrosECF = sysConexao.readRegistrosToArrayListOfArray(query,sqlParameters);
        
        if (registrosECF != null) {
        	System.out.println(new StringBuilder(String.valueOf(registrosECF.size())).append(" Registro").append((registrosECF.isEmpty())?"":"s").toString());
            if (!registrosECF.isEmpty()) {
            	ProgressBar pBar = new ProgressBar(registrosECF.size());
            	ArrayList<RegistroECFA> registrosECFAList_array = new ArrayList<RegistroECFA>();
            	HashMap<Integer,RegistroECFA> registroECFAList  = new HashMap<Integer,RegistroECFA>();
            	RegistroECFA registroECFA = null;
            	
            	/*Objetos auxiliares na conversao*/
            	HashMap<String,Object> m            = new HashMap<String,Object>();
            	
            	
            	LogErros logErrosECFA     = null;
            	if (this.logErrosOnOff) {
            		logErrosECFA = new LogErros(this.getPathSaveTo(),"ITEMECFA.TXT",dataInicio,dataFinal,this.filialID);
            		logErros_array.add(logErrosECFA);
            	}
            	/*Carregando estrutura auxiliar*/
				String[] fieldsECF = {"NFDataEmissao", "ECFNumSerie", "NFModeloNota", 
						"NFSituacaoDocumento", "NFNumNota", "NFValorNota", "NFPIS",
						"NFCOF", "NFCNPJCPF", "NFRazSocial", "NF_ID", 
						"NFProcessoID"};
            	
            	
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
            			registroECFA.processo_id   = Integer.parseInt(m.get("NFProcessoID").toString());
            			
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
        				registrosECFAList_array.add(registroECFA);
        				registroECFAList.put(Integer.valueOf(registroECFA.nf_id), registroECFA);
            		}
                	catch(Exception ex) {
                		System.out.println(ex.toString());
                		System.out.println(new StringBuilder("NF_ID: ").append(registroECFA.nf_id).toString());
                	}
                	pBar.Step();
            	}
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
	        			append("ORDER BY NFDataEmissao, NFsItemModeloID, NFsItemCodCFOP, NFsItemCST").toString();
				
				System.out.print("[ITEMECFA.TXT] - Obtendo dados... ");
					
				ArrayList<Object[]> registrosItemsECF = sysConexao.readRegistrosToArrayListOfArray(queryItems,sqlParameters);
					
				if (registrosItemsECF != null) {
					System.out.println(new StringBuilder(String.valueOf(registrosItemsECF.size())).append(" Item").append((registrosItemsECF.isEmpty())?"":"s").toString());
					if (!registrosItemsECF.isEmpty()) {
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
						
						for (Object[] rows : registrosItemsECF) {
							try {
								/*Carregando estrutura auxiliar*/
	                			m.clear();
	        					for (int i = 0;i < fieldsItemECF.length;i++) {
	        						m.put(fieldsItemECF[i],rows[i]);
	        					}
	        					registroItemECFA = new RegistroItemECFA();

	        					//Conversao
	        					registroItemECFA.nf_id = Integer.parseInt(m.get("NF_ID").toString());
	        					registroItemECFA.codigo = 0;
	        					if (m.get("NFsItemModeloID") != null) {
	        						try {
	        							registroItemECFA.identificacao    = m.get("NFsItemModeloID").toString();
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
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
	        					if (m.get("cst_icms_simples_nacional") != null) {
	        						try {
	        							registroItemECFA.cstSimplesNacional = m.get("cst_icms_simples_nacional").toString().replace("\r\n", "").trim();
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}		        						
	        					}
	        					
	        					if (m.get("NFsItemTotalAcrDesc") != null) {
	        						try {
	        							registroItemECFA.acresDesc = new BigDecimal(m.get("NFsItemTotalAcrDesc").toString());
	        						}catch(Exception ex) {
	        							System.out.println(ex.toString());
	        						}
	        					}
	        					registroECFAList.get(registroItemECFA.nf_id).addItem(registroItemECFA);
							}
							catch(Exception ex) {
								System.out.println(ex.toString());
							}
							pBar.Step();
						}
						
					} else { //REGISTROS ZERO
						System.out.println("-> Nenhum registro encontrado!");
					}
				}
				if (this.logErrosOnOff) {
					logErrosECFA.debugECFA(registrosECFAList_array);
				}
		
				this.runtime.gc();
				System.out.println("Salvando dados... ");
				/*Converte objeto->string*/
				for (RegistroECFA o : registrosECFAList_array) {
					sb.append(new StringBuilder(o.toString()).append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0')).append("\r\n").toString());
					if (nrRegistro%1000 == 0) { // grava em blocos de 1000 registros
			        	if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo,"ITEMECFA.TXT",sb.toString(),true)) {
			    			return false;
			    		}
			        	sb.delete(0,sb.length());
			        }
					for (RegistroItemECFA item : o.items) {
						try {
							sb.append(new StringBuilder(item.toString()).append(UtilString.formataString(String.valueOf(nrRegistro++),'R',6,'0')).append("\r\n").toString());
							if (nrRegistro%1000 == 0) {
					        	if (Execucao.salvaTexto2Arquivo(this.pathSaveTo,"ITEMECFA.TXT",sb.toString(),true)) {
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
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo,"ITEMECFA.TXT",sb.toString(),true)) {
		    		return false;
		    	}
				if (this.relatorioApuracao == null) {
					Relatorio.setSysConexao(sysConexao);
					this.relatorioApuracao = new Relatorio();
				}
        		return true;
	        }else {
	        	System.out.println("-> Nenhum registro encontrado!");
	        }
        	return true;
		}else {
			System.out.println("-> Erro na geracao de arquivo ITEMECFA.TXT");
		}
        return false;
	}

}
