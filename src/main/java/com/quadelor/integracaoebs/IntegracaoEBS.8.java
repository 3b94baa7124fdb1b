package com.quadelor.integracaoebs;

import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.Relatorio;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfd.RegistroItemECFD;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.integracaoebs.util.Util;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class IntegracaoEBS {

    // Conexao com banco de dados
    private SysConexao sysConexao;	
    public Runtime runtime = null;    
    private String pathSaveTo = "";
    private ArrayList<LogErros> logErros_array = null;
    private Integer filialID;
    private boolean logErrosOnOff = false;
    private Relatorio relatorioApuracao;
    
    public boolean geraArquivoDigitalItemECFD(Date dataInicio, Date dataFim, String filtroNota, String filtroECF) {
        StringBuffer sb                                   = new StringBuffer();
        String query                                      = "";
        Object[] sqlParameters                            = null;
        int nrRegistro                                    = 1;    
      
        // Prepara parametros sql
        if (dataInicio != null && dataFim != null) {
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
        if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ITEMECFD.TXT", "")) return false;
        		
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
    System.out.print("[ITEMECFD.TXT] - Obtendo dados... ");
    ArrayList<Object[]> registros = this.sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);
    if (registros != null) {
        System.out.println(registros.size()+" Registro"+(registros.isEmpty() ? "" : "s"));
        if (!registros.isEmpty()) {
            ProgressBar pBar                                = new ProgressBar(registros.size());
            ArrayList<RegistroItemECFD> registrosItemECFDList_array      = new ArrayList<RegistroItemECFD>();
            RegistroItemECFD registroItemECFD                            = null;
            HashMap<String, Object> m                       = new HashMap<String, Object>();
            LogErros logErrosECFD                           = null;
            if (logErrosOnOff == true) {
                logErrosECFD                                = new LogErros(this.getPathSaveTo(), "ITEMECFD.TXT", dataInicio, dataFim, filialID);
                this.logErros_array.add(logErrosECFD);
            }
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
            for (Object[] rows : registros) {
                try {
                    m.clear();
                    for (int i = 0; i < fields.length; i++) {
                        m.put(fields[i], rows[i]);
                    }
                                  
                    registroItemECFD = new RegistroItemECFD();
                    // Data
                    if (m.get("NFDataEmissao")!= null) {
                        try {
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
                    registrosItemECFDList_array.add(registroItemECFD);
                } catch(Exception e) {
                    System.out.println(e.toString());
                }
                pBar.Step();
            }
            
            if (this.logErrosOnOff == true) {
                // Salva arquivo de erros referente aos itens da ECF / Parcial
                logErrosECFD.debugECFD(registrosItemECFDList_array);
            }
            
            // "Coleta" o lixo
            runtime.gc();
            
            System.out.println("Salvando dados... ");
            for (RegistroItemECFD o : registrosItemECFDList_array) {
                sb.append(o.toString()+UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0')+"\r\n");
                if (nrRegistro % 1000 == 0) {
                    if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ITEMECFD.TXT", sb.toString(), true)) {
                        return false;
                    }
                    sb.delete(0, sb.length());
                }
            }
            if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ITEMECFD.TXT", sb.toString(), true)) {
                return false;
            }
            if (this.relatorioApuracao == null) {
                Relatorio.setSysConexao(this.sysConexao);
                this.relatorioApuracao = new Relatorio();
            }
            this.relatorioApuracao.setItemECFDs(registrosItemECFDList_array);
            return true;
        }
        System.out.println("-> Nenhum registro encontrado!");
        return true;
    }
    return false;
}
}
