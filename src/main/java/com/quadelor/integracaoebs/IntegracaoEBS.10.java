package com.quadelor.integracaoebs;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.integracaoebs.fiscal.Relatorio;
import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.fiscal.arquivoestoque.Inventario;
import com.quadelor.integracaoebs.fiscal.arquivoitem.Item;
import com.quadelor.integracaoebs.model.bd.Local;
import com.quadelor.integracaoebs.util.LogErros;
import com.quadelor.integracaoebs.util.ProgressBar;
import com.quadelor.integracaoebs.util.Util;
import com.quadelor.jbusiness.gui.panels.EditPeriodo;
import com.quadelor.jbusiness.sys.SysConexao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

public class IntegracaoEBS {

	private SysConexao sysConexao;
	public Runtime runtime = null;
	
	private String pathSaveTo = "";

	private BigDecimal inventarioFator;

	private ArrayList<LogErros> logErros_array = null;

	private Integer filialID;
	private boolean cliforExtrasExists = false;

	private TreeMap<Long, Clifor> cliforMapGlobal = null;
	private TreeMap<Integer, Item> itemListGlobal = null;
	private Integer inventarioEstoqueID;

	// FilialID -> FilialEBS
	private static TreeMap<Integer, Integer> filialID_filialEBS = new TreeMap<Integer, Integer>();

	/**
	 * Returns false for a null date, a fator of zero or less, a failed query or a failed write. It
	 * returns true when there are no rows.
	 */
	public boolean geraArquivoDigitalInventario(Date dataFim, String filtroInventario, BigDecimal fator) { if (dataFim == null) return false;
		StringBuffer sb = new StringBuffer();
		int nrRegistro = 1;
		Inventario inventario = null;
		// Order must match the three placeholders: filial, date, stock ID. A null stock ID makes
		// the query use its ISNULL default.
		final Object[] sqlParameters = new Object[] { this.filialID, dataFim, this.inventarioEstoqueID };
		if (filtroInventario != null) {
			filtroInventario = filtroInventario.trim();
			if (filtroInventario.isEmpty()) filtroInventario = null; }
		// fator em percentual aplicado ao valor de custo
		if (fator == null) fator = new BigDecimal(100);
		else if (fator.compareTo(new BigDecimal(0)) <= 0) { System.out.println("Fator inválido, deve ser maior que 0!"); return false; }
		// Starts ESTOQUE.TXT empty before querying, so a run with no rows leaves an empty file.
		if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ESTOQUE.TXT", "")) return false;
		// For an earlier year only rows with month and day 99 count; in the same year, earlier
		// months count only with day 99; in the cutoff month, days up to the cutoff count. With a
		// cutoff of day 15 of month 3, a row for day 10 of month 3 counts and one for month 4 does
		// not. HAVING drops items whose summed quantity is zero or negative.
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
		System.out.print("[ESTOQUE.TXT] - Obtendo dados... ");
		ArrayList<Object[]> registros = this.sysConexao.readRegistrosToArrayListOfArray(query, sqlParameters);
		if (registros != null) {
			System.out.println(registros.size() + " Registro" + (registros.isEmpty() ? "" : "s"));
			if (!registros.isEmpty()) {
				ProgressBar pBar = new ProgressBar(registros.size());
				ArrayList<Inventario> inventarioList_array = new ArrayList<Inventario>();
				inventario = null;
				HashMap<String, Object> m = new HashMap<String, Object>();
				LogErros logErrosEstoque = null;
				if (this.logErrosOnOff)	{
					logErrosEstoque = new LogErros(this.getPathSaveTo(), "ESTOQUE.TXT", null, dataFim, this.filialID);
					logErros_array.add(logErrosEstoque); }
				String[] fields = new String[] { "ESModeloID", "Quantidade", "Valor" };
				int i;
				for (Object[] rows : registros) {
					try {
						m.clear();
						// Field names must follow the SELECT column order.
						for (i=0; i < fields.length; i++) m.put(fields[i], rows[i]);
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
						
						inventarioList_array.add(inventario);
						if (logErrosEstoque != null) logErrosEstoque.debugInventario(inventario);
					} catch (Exception e) { System.out.println(e.toString()); }
					pBar.Step(); }
				runtime.gc();
				// Clears the file again so the blocks below are appended to an empty file.
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ESTOQUE.TXT", "")) return false;
				// grava em blocos de 1000 registros
				for (Inventario o : inventarioList_array) {
					// Each line ends with a 6-digit zero-padded sequence number starting at 1.
					sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
					// nrRegistro is already the next number, so the first flush follows record 999
					// and later ones follow every 1000 records. The tail is written after the
					// loop.
					if (nrRegistro % 1000 == 0) {
						if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ESTOQUE.TXT", sb.toString(), true)) return false;
						sb.delete(0, sb.length());
					}
				}
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ESTOQUE.TXT", sb.toString(), true)) return false;
				// Relatório Apuração
				if (this.relatorioApuracao == null) { Relatorio.setSysConexao(this.sysConexao); this.relatorioApuracao =	new Relatorio(); }
				// The report gets the same list that was written to the file.
				this.relatorioApuracao.setInventarios(inventarioList_array, this.filialID, dataFim);
				return true;
			} else { System.out.println("-> Nenhum registro encontrado!"); return true; }
		} else return false;
	}

	private boolean logErrosOnOff = false;


	public void flushLogs() {
		// Null entries are skipped. The list is cleared so no log is flushed twice.
		for (LogErros l : this.logErros_array)
			if (l != null) l.flushLog();
		this.logErros_array.clear();
	}

	/**
	 * A null map writes nothing and returns true. An empty map leaves an empty ITEM.TXT and is not
	 * cleared.
	 */
	public boolean salvaArquivoDigitalItemTXT() {
		if (this.itemListGlobal != null) {
			System.out.println("-> Salvando arquivo ITEM.TXT ... ");

			if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ITEM.TXT", ""))
				return false;
			if (!this.itemListGlobal.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				int nrRegistro = 1;
				// Lines come out in TreeMap key order.
				for (Item o : this.itemListGlobal.values()) {
					sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
					if (nrRegistro % 1000 == 0) {
						if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ITEM.TXT", sb.toString(), true))
							return false;
						sb.delete(0, sb.length());
					}
				}
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "ITEM.TXT", sb.toString(), true))
					return false;
				// Clearing means a later call writes only items added since this one.
				this.itemListGlobal.clear();
				return true;
			}
		} else
			System.out.println("(ITEMS NULL)");
		return true;
	}

	public boolean salvaArquivoDigitalCliforTXT() {
		if (this.cliforMapGlobal != null) {
			System.out.println("-> Salvando arquivo CLIFOR.TXT ... ");

			if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "CLIFOR.TXT", ""))
				return false;
			if (!this.cliforMapGlobal.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				int nrRegistro = 1;
				for (Clifor o : this.cliforMapGlobal.values()) {
					// Entries not flagged for output are skipped without using a sequence number.
					if (o.isGerarClifor()) {
						sb.append(o.toString() + UtilString.formataString(String.valueOf(nrRegistro++), 'R', 6, '0') + "\r\n");
						if (nrRegistro % 1000 == 0) {
							if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "CLIFOR.TXT", sb.toString(), true))
								return false;
							sb.delete(0, sb.length());
						}
					}
				}
				if (!Execucao.salvaTexto2Arquivo(this.pathSaveTo, "CLIFOR.TXT", sb.toString(), true))
					return false;
				// Clearing means a later call writes only entries added since this one.
				this.cliforMapGlobal.clear();
				return true;
			}
		} else
			System.out.println("(CLIFOR NULL)");
		return true;
	}

	public void posProcessamento() {
		flushLogs();
		this.runtime.gc();
	}

	public boolean contemDadosRelatorioApuracao() {
		if (this.relatorioApuracao != null)
			if (this.relatorioApuracao.contemDados()) return true;
		return false;
	}

	public void exibeRelatoriosApuracao() {
		if (this.relatorioApuracao != null)
			this.relatorioApuracao.exibeRelatoriosApuracao();
	}

	@SuppressWarnings("unused")
	public static void main(String args[]) {

		IntegracaoEBS iebs = new IntegracaoEBS();

		iebs.sysConexao = Local.getLocal();

		iebs.setPathSaveTo("C:/tmp/IntegracaoEBS/");

		// FilialID x FilialEBS
		IntegracaoEBS.filialID_filialEBS.put(1, 1);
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

		Date[] periodo = EditPeriodo.getPeriodo(null, "IntegracaoEBS (1.1.33)", null, null, null);
		if (periodo == null)
			System.exit(0);
		// The run stops when the period dialog returns nothing or both ends are empty.
		if (periodo[0] == null && periodo[1] == null)
			System.exit(0);

		iebs.setGerarClifor(true);
		
		iebs.setLogErrosOnOff(true);

		filtroNota = null;
		filtroModelo = null;

		filtroNota = null;
		filtroModelo = null;
		filtroNota = "NFNumNota like '%429612' ";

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

		iebs.inventarioFator = new BigDecimal(100);

		// Clientes e Fornecedores

		if (iebs.isGerarClifor() || iebs.cliforExtrasExists)
			if (iebs.salvaArquivoDigitalCliforTXT())
				System.out.println("-> Arquivo CLIFOR.TXT gerado com sucesso!");
			else
				System.out.println("-> Erro na geracao de arquivo CLIFOR.TXT");

		// Geração de Itens
		
		if (iebs.itemListGlobal != null) {
			
			if (iebs.salvaArquivoDigitalItemTXT()) 
				System.out.println("-> Arquivo ITEM.TXT gerado com sucesso!"); 
			else 
				System.out.println("-> Erro na geracao de arquivo ITEM.TXT"); 
		
		}

		// Logs are flushed before the report is shown.
		iebs.posProcessamento();

		if (iebs.contemDadosRelatorioApuracao())
			iebs.exibeRelatoriosApuracao();

		System.out.println("-> FIM");

	}

	private Relatorio relatorioApuracao;

}
