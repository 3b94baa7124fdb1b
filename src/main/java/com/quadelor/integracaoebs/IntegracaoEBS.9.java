package com.quadelor.integracaoebs;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfm.RegistroItemECFM;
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
	
	/**
	 * Builds the ITEMECFM.TXT file: queries the fiscal coupon items for the period,
	 * grouped by month, item, CFOP, CSTs and rates, converts each row into a record
	 * and writes the records, numbered, to the text file.
	 */
	public boolean geraArquivoDigitalItemECFM(Date dataInicio, Date dataFim, String nfsItemCFOPFiltro){
		StringBuffer sb = new StringBuffer();
		String query = "";
		int i = 0;		
		Object[] sqlParameters = null;
		int nrRegistro = 1;
		
		if (dataInicio!=null && dataFim!=null){
			sqlParameters = new Object[2];
			sqlParameters[0] = dataInicio;
			sqlParameters[1] = dataFim;
		}
		
		if (nfsItemCFOPFiltro == null)
			nfsItemCFOPFiltro = "";
		else
			nfsItemCFOPFiltro = nfsItemCFOPFiltro.trim();
		
		if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEMECFM.TXT", "")) {
			return false;
		}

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
			  + "          AND NFDataEmissao BETWEEN ? AND ? \n"
			  + "          AND NFDescricao LIKE '%Cupom Fiscal%' \n"
			  +			   (nfsItemCFOPFiltro!=null && nfsItemCFOPFiltro.length()>0 ? 
			  		        " AND " + nfsItemCFOPFiltro + " \n" : "")
			  + "          AND ISNULL(NFSituacaoDocumento, '') IN ('00') \n"
			  + "      ) X \n"
			  + " GROUP BY NFDataEmissao, NFsItemModeloID, NFsItemCodCFOP, NFsItemCSTPIS, NFsItemCSTCOFINS, NFsItemAliqPIS, NFsItemAliqCOFINS \n"
			  + " ORDER BY NFDataEmissao, NFsItemModeloID, NFsItemCodCFOP, NFsItemCSTPIS, NFsItemCSTCOFINS, NFsItemAliqPIS, NFsItemAliqCOFINS";

		System.out.print("[ITEMECFM.TXT] - Obtendo dados... ");
		
		ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);
		
		if (registros != null) {
			System.out.println(registros.size() + " Registro" + (registros.isEmpty()?"":"s"));
			if (!registros.isEmpty()) {
				ProgressBar pBar = new ProgressBar(registros.size());
				ArrayList<RegistroItemECFM> registrosItemECFMList_array = new ArrayList<RegistroItemECFM>();
				RegistroItemECFM registroItemECFM = null;
				HashMap<String, Object> m = new HashMap<String, Object>();
				String[] fields = {"NFDataEmissao", "NFsItemModeloID", "NFsItemCodCFOP", "NFsItemCSTPIS", "NFsItemCSTCOFINS", "NFsItemTotalUnit", 
						"NFsItemBasePIS", "NFsItemAliqPIS", "NFsItemPIS", "NFsItemBaseCOFINS", "NFsItemAliqCOFINS", 
						"NFsItemCOFINS"};
				
				for (Object[] rows : registros) {
					try {
						m.clear();
						for (i=0; i<fields.length; i++){
							m.put(fields[i], rows[i]);
						}
						registroItemECFM = new RegistroItemECFM();
						
						if (m.get("NFDataEmissao")!=null) {
							try{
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
								registroItemECFM.cfop = Integer.parseInt(m.get("NFsItemCodCFOP").toString());
							}catch (Exception e){
								System.out.println(e.toString());
							}
						}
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
						
						registrosItemECFMList_array.add(registroItemECFM);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
					pBar.Step();
				}
				
				runtime.gc();

				System.out.println("Salvando dados... ");

				for (RegistroItemECFM o : registrosItemECFMList_array) {
					sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
					if (nrRegistro%1000==0){
						if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEMECFM.TXT",
								sb.toString(), true)) {
							return false;
						}
						sb.delete(0, sb.length());
					}
				}

				//Salva o resto
				if (!Execucao.salvaTexto2Arquivo(pathSaveTo, "ITEMECFM.TXT",
						sb.toString(), true)) {
					return false;
				}
				return true;
			}else{
				System.out.println("-> Nenhum registro encontrado!");
				return true;
			}
		} else {
			return false;
		}
	}
}
