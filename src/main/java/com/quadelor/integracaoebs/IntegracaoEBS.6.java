package com.quadelor.integracaoebs;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.arquivoitemecf.RegistroItemECF;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class IntegracaoEBS {	
	
	private SysConexao sysConexao;
	public Runtime runtime = null;
	
    private String pathSaveTo = "";

	private Integer filialID;
	
    public boolean geraArquivoDigitalItemECF(Date dataInicio, Date dataFim, String filtroNota){
    	StringBuffer sb = new StringBuffer();
    	String query = "";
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
    	
    	if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEMECF.TXT", "")){
    		return false;
    	}
    	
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
		ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);		
		if (registros != null) {
			System.out.println(String.valueOf(registros.size()) + " Registro" + (!registros.isEmpty() ? "s" : ""));

			if (!registros.isEmpty()) {	
				ProgressBar pBar = new ProgressBar(registros.size());
				
				ArrayList<RegistroItemECF> registrosItemECFList_array = new ArrayList<RegistroItemECF>();
				RegistroItemECF registroItemECF = null;
				HashMap<String, Object> valores = new HashMap<String, Object>();
				// Agrupa os dois ultimos digitos do CST no codigo de situacao tributaria do arquivo
				HashMap<String, Integer> codigosST = new HashMap<String, Integer>();
			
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
				
				String[] fields = new String[]{"NFDataEmissao", "NFsItemModeloID", "NFsItemQuant", "NFsItemTotalUnit", "NFsItemBaseICMS", "NFsItemAliqICM", "NFsItemCST"};
														
				for (Object[] rows : registros) {
					try {						
						valores.clear();
						for (int i = 0; i < fields.length; i++) {							
							valores.put(fields[i], rows[i]);
						}
	
						registroItemECF = new RegistroItemECF();
						if (valores.get("NFDataEmissao") != null) {
							try {
								registroItemECF.mesAno = Integer.parseInt(valores.get("NFDataEmissao").toString());							
							} catch(Exception e) {
								System.out.println(e.toString());
							}
						}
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
								if (((dataInicio.getYear() + 1900) * 10000) + ((dataInicio.getMonth() + 1) * 100) + dataInicio.getDate() >= 20130101) {
									registroItemECF.situacaoTributaria = valores.get("NFsItemCST").toString().substring(0, 1);									
								} else {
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
							
						registrosItemECFList_array.add(registroItemECF);
					} catch(Exception e){
						System.out.println(e.toString());
					}
					
					pBar.Step();
				}
								
				runtime.gc();
				
				if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEMECF.TXT", "")) {
					return false;
				}
			
				for (RegistroItemECF registro: registrosItemECFList_array) {
					sb.append(registro.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
					
					if ((nrRegistro % 1000) == 0) {
						if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEMECF.TXT", sb.toString(), true)) {
							return false;
						}
						
						sb.delete(0, sb.length());
					}
				}
					
				if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEMECF.TXT", sb.toString(), true)) {
					return false;
				} else {
					return true;
				}							
			} else {
				System.out.println("-> Nenhum registro encontrado!");
				return true;
			}
			
		}		
		
		return false;		
	}
}
