package com.quadelor.integracaoebs;

import com.quadelor.Execucao;
import com.quadelor.integracaoebs.fiscal.arquivoitem.Item;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.integracaoebs.util.Util;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

public class IntegracaoEBS {

    private SysConexao sysConexao;
    public java.lang.Runtime runtime = null;
    private String pathSaveTo = "";
    private ArrayList<LogErros> logErros_array = null;
    private Integer filialID;
    private TreeMap<Integer, Item> itemListGlobal = null;
    private boolean logErrosOnOff = false;

    public boolean geraArquivoDigitalItemTXT(String filtroNota, String filtroModelo) {
        return (geraArquivoDigitalItemTXT(null, null, filtroNota, filtroModelo));
    }

    /**
     * Creates an empty ITEM.TXT, queries the item models and loads each row
     * as an Item into the global item list.
     */
    public boolean geraArquivoDigitalItemTXT(Date dataInicio, Date dataFim, String filtroNota, String filtroModelo) {
        Object[] sqlParameters = (Object[]) null;
        String queryItems = "";
        ArrayList<Object[]> registrosModelos = null;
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
        if ((dataInicio != null) && (dataFim != null)) {
            if (filtroNota.isEmpty() && filtroModelo.isEmpty()) {
                sqlParameters = new Object[]{dataInicio, dataFim, dataInicio, dataFim};
            } else {
                sqlParameters = new Object[]{dataInicio, dataFim};
            }
        }
        if (Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEM.TXT", "") == false) {
            return (false);
        }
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
        HashMap<String, Object> m = new HashMap<>();
        System.out.print("[ITEM.TXT] - Obtendo dados... ");
        if ((registrosModelos = sysConexao.readRegistrosToArrayListOfArray(queryItems, sqlParameters)) != null) {
            System.out.println(String.valueOf(registrosModelos.size()) + " Items");
            if (registrosModelos.size() > 0) {
                ProgressBar pBar = new ProgressBar(registrosModelos.size());
                LogErros logErrosItem = null;
                if (logErrosOnOff) {
                    logErrosItem = new LogErros(getPathSaveTo(), "ITEM.TXT", dataInicio, dataFim, filialID);
                    logErros_array.add(logErrosItem);
                }
                if (itemListGlobal == null) {
                    itemListGlobal = new TreeMap<>();
                }
                String fieldsItem[] = {"Modelo_ID", "Modelo", "UnidSigla", "PesoBruto", "ModTipo", "NCM"};
                Item item = null;
                int i;
                for (Object[] rows : registrosModelos) {
                    try {
                        m.clear();
                        for (i = 0; i < fieldsItem.length; i++) {
                            m.put(fieldsItem[i], rows[i]);
                        }
                        item = new Item();
                        if (m.get("Modelo_ID") != null) {
                            try {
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
                                item.setNcm(Util.somenteNumero((m.get("NCM").toString().replace("\r\n", "")).trim()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] NCM - " + ex.toString());
                            }
                        }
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
                                item.setPeso(new BigDecimal(m.get("PesoBruto").toString()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Peso bruto - " + ex.toString());
                            }
                        }
                        if (m.get("Modelo_ID") != null) {
                            try {
                                item.setIdentificacao(new Integer(m.get("Modelo_ID").toString()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Identificacao - " + ex.toString());
                            }
                        }
                        if (m.get("ModTipo") != null) {
                            try {
                                item.setTipoProduto(Integer.parseInt(m.get("ModTipo").toString().replace("\r\n", "").trim()));
                            } catch (Exception ex) {
                                System.out.println("[ITEM_TXT] Tipo - " + ex.toString());
                            }
                        } else {
                            item.setTipoProduto(1);
                        }

                        if (logErrosItem != null) {
                            logErrosItem.debugItem(item);
                        }

                        itemListGlobal.put(item.getIdentificacao(), item);
                    } catch (Exception e) {
                        System.out.println(new StringBuilder("[geraArquivoDigitalItemTXT] ").append(e.toString()).toString());
                    }
                    pBar.Step();
                }
                runtime.gc();
                return (true);
            } else {
                System.out.println("-> Nenhum registro encontrado!");
                return (true);
            }
        } else {
            System.out.println("-> Erro na geracao de arquivo ITEM.TXT");
            return (false);
        }
    }
}
