package com.quadelor.integracaoebs;

import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.arquivocupom.RegistroCupomFiscal;
import com.quadelor.integracaoebs.fiscal.arquivocupom.RegistroECF;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

public class IntegracaoEBS {

    private SysConexao sysConexao;
    public Runtime runtime = null;
    private String pathSaveTo = "";
    private ArrayList<LogErros> logErros_array = null;
    private Integer filialID;
    private boolean logErrosOnOff = false;

    // Builds CUPOM.TXT from the ECF Z reductions and then generates the ECF item files.
    public boolean geraArquivoDigitalCupom(Date dataInicio, Date dataFim, String filtroNota, String filtroModelo, String filtroECF) {
        StringBuffer sb = new StringBuffer();
        String queryECF = "";
        Object[] sqlParameters = null;
        int nrRegistro = 1;

        if ((dataInicio != null) && (dataFim != null)) {
            sqlParameters = new Object[]{dataInicio, dataFim};
        }

        if (filtroNota == null) {
            filtroNota = "";
        } else {
            filtroNota = filtroNota.trim();
        }

        if (filtroECF == null) {
            filtroECF = "";
        } else {
            filtroECF = filtroECF.trim();
        }

        if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "CUPOM.TXT", "")) {
            return false;
        }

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

        System.out.print("[CUPOM.TXT] - Obtendo dados... ");

        ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(queryECF, sqlParameters);

        if (registros != null) {
            System.out.println(String.valueOf(registros.size()) + " Registro" + (registros.isEmpty() ? "" : "s"));

            if (!registros.isEmpty()) {

                ProgressBar pBar = new ProgressBar(registros.size());

                LogErros logErrosCupom = null;

                if (logErrosOnOff) {
                    logErrosCupom = new LogErros(this.getPathSaveTo(), "CUPOM.TXT", dataInicio, dataFim, filialID);
                    logErros_array.add(logErrosCupom);
                }

                TreeSet<RegistroCupomFiscal> registrosECFMapaList = new TreeSet<RegistroCupomFiscal>();
                RegistroCupomFiscal registroECFMapa = null;
                RegistroECF registroECF = null;
                int ecfMapa_id = 0;
                HashMap<String, Object> m = new HashMap<String, Object>();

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

                for (Object[] rows : registros) {
                    try {
                        m.clear();

                        for (int i = 0; i < fields.length; i++) {
                            m.put(fields[ i], rows[ i]);
                        }

                        registroECFMapa = new RegistroCupomFiscal();

                        if (m.get("ECF_ID") != null) {
                            try {
                                ecfMapa_id = Integer.parseInt(m.get("ECF_ID").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        registroECFMapa.empresa = this.getFilialID_EBS( this.getFilialID() );
                        registroECFMapa.numeroMapa = 0;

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
                            registroECFMapa = registrosECFMapaList.ceiling(registroECFMapa);
                        }

                        registroECF = new RegistroECF();

                        if (m.get("ECF_ID") != null) {
                            try {
                                registroECF.ecf = Integer.parseInt(m.get("ECF_ID").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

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

                        if (m.get("SubTrib") != null) {
                            try {
                                registroECF.subTribut = new BigDecimal(m.get("SubTrib").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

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

                        if (m.get("ECFNumSerie") != null) {
                            try {

                                if (m.get("ECFNumSerie").toString().length() <= 15) {
                                    registroECF.numeroSerie = m.get("ECFNumSerie").toString();
                                } else if (m.get("ECFNumSerie").toString().length() <= 20) {
                                    registroECF.numeroSerie2 = m.get("ECFNumSerie").toString();
                                } else {
                                    logErrosCupom.insereMsg("ECF_ID " + registroECF.ecf + ", Data: " + registroECFMapa.dataMapa + ", campo ECFNumSerie inválido.");
                                }
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (m.get("ERNumReinicioOperacao") != null) {
                            try {
                                registroECF.reinicioOperacao = Integer.parseInt(m.get("ERNumReinicioOperacao").toString());
                            } catch (Exception e) {
                                registroECF.reinicioOperacao = 1;
                            }
                        } else {
                            registroECF.reinicioOperacao = 1;
                        }

                        if (m.get("ERGrandeTotalDiaAnterior") != null) {
                            try {
                                registroECF.gtAnterior = new BigDecimal(m.get("ERGrandeTotalDiaAnterior").toString());
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }

                        if (logErrosOnOff) {
                            logErrosCupom.debugCupom(registroECF);
                        }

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

                        registroECFMapa.registrosECF.add(registroECF);

                    } catch (Exception e) {
                        System.out.println(e.toString());
                        System.out.println("ECF_ID: " + ecfMapa_id);
                    }

                    pBar.Step();
                }

                runtime.gc();

                System.out.println("Salvando dados... ");

                if (!registrosECFMapaList.isEmpty()) {
                    RegistroCupomFiscal mapa = registrosECFMapaList.first();

                    do {
                        sb.append(mapa.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");

                        for (RegistroECF e : mapa.registrosECF) {
                            sb.append(e.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
                            if (nrRegistro % 1000 == 0) {
                                if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "CUPOM.TXT", sb.toString(), true)) {
                                    return false;
                                }
                                sb.delete(0, sb.length());
                            }
                        }

                        mapa = registrosECFMapaList.higher(mapa);

                    } while (mapa != null);
                }

                if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "CUPOM.TXT", sb.toString(), true)) {
                    return false;
                }

                if (this.geraArquivoDigitalItemECF(dataInicio, dataFim, filtroNota)) {
                    System.out.println("-> Arquivo ITEMECF.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECF.TXT");
                }

                if (this.geraArquivoDigitalItemECFA(dataInicio, dataFim, filtroNota, filtroModelo, filtroECF)) {
                    System.out.println("-> Arquivo ITEMECFA.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECFA.TXT");
                }

                if (this.geraArquivoDigitalItemECFD(dataInicio, dataFim, filtroNota, filtroECF)) {
                    System.out.println("-> Arquivo ITEMECFD.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECFD.TXT");
                }

                if (this.geraArquivoDigitalItemECFM(dataInicio, dataFim, filtroNota)) {
                    System.out.println("-> Arquivo ITEMECFM.TXT salvo com sucesso!");
                } else {
                    System.out.println("-> Erro ao salvar arquivo ITEMECFM.TXT");
                }

            } else {
                System.out.println("-> Nenhum registro encontrado!");
            }
        } else return false;

        return true;
    }

}
