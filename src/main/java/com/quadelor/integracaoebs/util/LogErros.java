/*
 * Checks fiscal records that were already parsed from the integration text files and writes one
 * text line per problem into a log file. The records covered are entry and exit invoice items and
 * notes, item master data, inventory, customer/supplier records, ECF coupons and ECFD items. The
 * constructor stores the path, a prefixed file name, the period and the branch, then calls
 * resetLog to write a header. The result of that write becomes fileOk, which gates every later
 * write. Each debug method builds messages and passes them to insereMsg, which appends them to the
 * shared StringBuffer and flushes it when the line counter reaches 1000. Callers must call
 * flushLog at the end to write what is left in the buffer.
 */
package com.quadelor.integracaoebs.util;

import com.quadelor.integracaoebs.fiscal.arquivoclifor.Clifor;
import com.quadelor.integracaoebs.fiscal.arquivocupom.RegistroECF;
import com.quadelor.integracaoebs.fiscal.arquivoestoque.Inventario;
import com.quadelor.integracaoebs.fiscal.arquivoitem.Item;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroECFA;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroItemECFA;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfd.RegistroItemECFD;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoCfop;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroNF;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroProduto;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.NFAnaliticoCfop_saidas;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroNFSaida;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroProdutoSaida;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

/**
 * Classe util para debug de alguns pontos dos arquivos, procurando sempre itens incorretos ou invalidos.
 * Nesta classe, são implementados métodos onde possam ser passados os objetos já carregados com as informações
 * de registros processados dos arquivos, e após aplicar as validações pertinentes sobre os valores de cada objeto, 
 * este texto vai ser salvo num arquivo de log na pasta indicada 
 */
public class LogErros {
	
	/**
	 * Path onde vai ser salvo o arquivo de log
	 */
	private String pathArquivo = "";
	
	/**
	 * Nome do arquivo onde vai ser salvo o log com os erros encontrados nos arquivos texto do EBS
	 */
	private String nomeArquivo = "";
	
	/**
	 * Indicador se o arquivo de log está pronto para ser usar (sem erros previos na criação)
	 */
	private boolean fileOk = true;
	
	/**
	 * StringBuffer para guardar o texto a ser salvo no arquivo
	 */
	private StringBuffer sb;
	
	/**
	 * Contador de linhas inseridas, usado para disparar o flush do buffer
	 */
	private int lines = 0;
	
	/**
	 * Start of the period printed in the header by resetLog. It may be null; then only dataFinal
	 * is printed, or nothing if both are null.
	 */
	private Date dataInicial;
	
	/**
	 * End of the period printed in the header by resetLog. It may be null; then only dataInicial
	 * is printed, or nothing if both are null.
	 */
	private Date dataFinal;
	
	/**
	 * Branch identifier printed in the header as "Filial: "; string concatenation turns a null
	 * value into the text "null".
	 */
	private Integer filialID;

	/**
	 * Returns the folder given to the constructor or to setPathArquivo; both resetLog and flushLog
	 * write under it.
	 */
	public String getPathArquivo() {
		return pathArquivo;
	}

	/**
	 * Changing the path after construction redirects later flushes only; the header already went
	 * to the earlier location.
	 */
	public void setPathArquivo(String pathArquivo) {
		this.pathArquivo = pathArquivo;
	}

	/**
	 * Returns the file name with the "LOG_" prefix the constructor added, or whatever
	 * setNomeArquivo stored after it.
	 */
	public String getNomeArquivo() {
		return nomeArquivo;
	}

	/**
	 * Unlike the constructor, this setter stores the name as given and adds no "LOG_" prefix, and
	 * it writes no new header.
	 */
	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	/**
	 * The file name gets a "LOG_" prefix, so an input of "ENT.txt" is stored as "LOG_ENT.txt". The
	 * header is written right away, so the dates and the branch must be set before resetLog runs.
	 */
	public LogErros(String pathSaveTo, String nomeArquivo, Date dataInicial, Date dataFinal, Integer filialID) {
		this.pathArquivo = pathSaveTo;
		this.nomeArquivo = "LOG_" + nomeArquivo;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.filialID = filialID;
		// The buffer must exist before any debug method calls insereMsg; resetLog itself builds
		// its header in a local string and does not touch sb.
		sb = new StringBuffer();
		// If the header write fails, fileOk stays false for the object's lifetime, so insereMsg
		// drops every message and flushLog writes nothing.
		fileOk = this.resetLog();
	}

	

	/**
	 * Método que aplica os testes em um objeto do tipo RegistroProduto ou do tipo RegistroProdutoSaida,
	 * ambos utilizados para representar informações do arquivo de Entradas(ENT) e Saidas(SAI)
	 * @param o - Objeto com todos os dados dos campos da linha de um registro do ENT ou do SAI
	 */
	public void debugProduto(Object o) {
		// The branch is chosen by runtime type. Any object that is neither RegistroProduto nor
		// RegistroProdutoSaida gets no check and no message. Each check sits in its own try, so an
		// exception in one check (a null value or a short CST string) is printed to standard
		// output with the item id, and the following checks still run.
		if (o instanceof RegistroProduto) {
			try {
				
				// [CF1] Verifica se o campo Situação Tributária está vazio
				if (((RegistroProduto) o).getSituacaoTributaria().isEmpty()) {
					// Entry-item messages carry the note id, item id, model identification and
					// CFOP so the line can be traced back to the source record.
					this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CFOP " + ((RegistroProduto) o).getNaturezaItem() + ", CST vazia.");
				}
				
				
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
				
			}
			
			// [VST2] The item is logged when either the main or the support ICMS rate is zero
			// while the ICMS base or value is not. For example, rate 0, base 100.00 and value 0
			// produce one message. compareTo ignores scale, so 0.00 counts as zero here, where
			// BigDecimal.equals would not.
			try {
				
				// [VST2] Verifica se cst / aliq icms zerada / base e/ou valor de icms
				if (   ((RegistroProduto) o).getAliquotaIcmsPercent().compareTo(new BigDecimal(0)) == 0 
					|| ((RegistroProduto) o).getAliquotaIcmsPercentApoio().compareTo(new BigDecimal(0)) == 0
					) {
					// Caiu nesse if, significa que possui alguma das aliquotas zerada. Porem, tem valor e/ou base icms
					
					if (   ((RegistroProduto) o).getBaseIcms().compareTo(new BigDecimal(0)) != 0 
						|| ((RegistroProduto) o).getValorIcms().compareTo(new BigDecimal(0)) != 0
						   ) {
						this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CFOP " + ((RegistroProduto) o).getNaturezaItem() + ", CST " + ((RegistroProduto) o).getSituacaoTributaria() + ", possui valor e/ou base ICMS, aliquota ICMS zerada.");
					}
				}
				
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [VST3] substring(1) drops the first character of the CST, so "000" and "200" both
			// match "00". A match with a nonzero reduction percent is logged. An empty CST makes
			// substring(1) throw StringIndexOutOfBoundsException; the catch below prints it, and
			// only the CF1 message appears for that item.
			try {
				
				// [VST3] % Redução da base de ICMS diferente de zero e Situação Tributária é tributada integralmente (terminada em 00).
				if (   ((RegistroProduto) o).getSituacaoTributaria().substring(1).equals("00")
					&& ((RegistroProduto) o).getPercRedIcms().compareTo(new BigDecimal(0)) != 0
					   ) {
					this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CFOP " + ((RegistroProduto) o).getNaturezaItem() + ", CST " + ((RegistroProduto) o).getSituacaoTributaria() + ", Aliq ICMS diferentes. Revisar forma de tributação.");
				}

			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [VST4] The comparison uses everything after the first CST character: "041" gives
			// "41" and matches, while a four-character value such as "0410" gives "410" and does
			// not. The three inner tests log separately, so one item can add up to three lines.
			try {
				
				// [VST4] Se a Situação Tributária terminar em 40, 41, 50, 60 ou 90
				// não pode ter Base de Cálculo de ICMS, Alíquota de ICMS e Valor do ICMS.
				if (   !((RegistroProduto) o).getSituacaoTributaria().isEmpty() // Para caso o [CF1] seja atendido, o campo estará em branco e esta análise dará erro
					&&((    ((RegistroProduto) o).getSituacaoTributaria().substring(1).equals("50")
						  ||((RegistroProduto) o).getSituacaoTributaria().substring(1).equals("60")
						  ||((RegistroProduto) o).getSituacaoTributaria().substring(1).equals("90")
						  ||((RegistroProduto) o).getSituacaoTributaria().substring(1).equals("40")
						  ||((RegistroProduto) o).getSituacaoTributaria().substring(1).equals("41")
					  )
					   )
					   ) {
					
					// Qualquer campo abaixo diferente de zero, quebra a validação
					if (   ((RegistroProduto) o).getBaseIcms() == null
						|| ((RegistroProduto) o).getBaseIcms().compareTo(new BigDecimal(0)) != 0
						   ) {
						// A null base is reported as "tem Base ICMS" instead of throwing. A null
						// rate or value in the next two tests throws, and the catch skips the
						// remaining inner tests.
						this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CFOP " + ((RegistroProduto) o).getNaturezaItem() + ", CST " + ((RegistroProduto) o).getSituacaoTributaria() + ", tem Base ICMS.");
					}
					// Any nonzero ICMS rate, positive or negative, is reported for these CST
					// endings.
					if (((RegistroProduto) o).getAliquotaIcmsPercent().compareTo(new BigDecimal(0)) != 0) {
						this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CFOP " + ((RegistroProduto) o).getNaturezaItem() + ", CST " + ((RegistroProduto) o).getSituacaoTributaria() + ", tem Aliq ICMS.");
					}
					// Reached only if the rate test did not throw; a nonzero ICMS value gets its
					// own line.
					if (((RegistroProduto) o).getValorIcms().compareTo(new BigDecimal(0)) != 0) {
						this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CFOP " + ((RegistroProduto) o).getNaturezaItem() + ", CST " + ((RegistroProduto) o).getSituacaoTributaria() + ", tem Valor ICMS.");
					}

				}

			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [CF2] The CFOP is numeric, so an empty field shows up as 0. The message leaves out
			// the CFOP because it would only print 0.
			try {
				// [CF2] Verifica se o campo CFOP está vazio
				if (((RegistroProduto) o).getNaturezaItem() == 0) {
					this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CST " + ((RegistroProduto) o).getSituacaoTributaria() + ", CFOP vazio.");
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [CF3] For a four-digit CFOP, a value above 3999 means a first digit of 4 to 9; for
			// example, 5102 is logged as an exit CFOP on an entry note. A CFOP of 0 passes this
			// test and is reported only by CF2.
			try {
				// [CF3] Para entrada, o primeiro digito do CFOP não deve ser maior que 3
				if (((RegistroProduto) o).getNaturezaItem() > 3999) {
					this.insereMsg("NF_ID " + ((RegistroProduto) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProduto) o).getIdentificacao() + ", CFOP " + ((RegistroProduto) o).getNaturezaItem() + ", CST " + ((RegistroProduto) o).getSituacaoTributaria() + ", CFOP de saída em nota de entrada.");
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProduto) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
		// ----------- Campos do RegistroProdutoSaida -------------
		} else if (o instanceof RegistroProdutoSaida) {
			// The exit branch repeats CF1, VST2, VST3 and VST4 from the entry branch with the same
			// rules. It adds VIPI1 and VST5, and its CF3 test uses the opposite CFOP range.
			try {
				// [CF1] Verifica se o campo Situação Tributária está vazio
				if (((RegistroProdutoSaida) o).getSituacaoTributaria().isEmpty()) {
					// A null CST throws here and is printed by the catch; only an empty string
					// produces the "CST vazia" log line.
					this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST vazia.");
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [VST2] The same zero-rate test as for entry items: a zero main or support rate
			// combined with a nonzero base or value is logged.
			try {
				
				// [VST2] Verifica se cst / aliq icms zerada / base e/ou valor de icms
				if (   ((RegistroProdutoSaida) o).getAliquotaIcmsPercent().compareTo(new BigDecimal(0)) == 0
					|| ((RegistroProdutoSaida) o).getAliquotaIcmsPercentApoio().compareTo(new BigDecimal(0)) == 0
					) {
					// Caiu nesse if, significa que possui alguma das aliquotas zerada. Porem, tem valor e/ou base icms
					if (   ((RegistroProdutoSaida) o).getBaseIcms().compareTo(new BigDecimal(0)) != 0
						|| ((RegistroProdutoSaida) o).getValorIcms().compareTo(new BigDecimal(0)) != 0
						   ) {
						this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", possui valor e/ou base ICMS, aliquota ICMS zerada.");
					}
				}

			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [VST3] As in the entry branch, an empty CST throws at substring(1), and the catch
			// prints it instead of logging.
			try {
				// [VST3] % Redução da base de ICMS diferente de zero e Situação Tributária é tributada integralmente (terminada em 00).
				if (   ((RegistroProdutoSaida) o).getSituacaoTributaria().substring(1).equals("00")
					&& ((RegistroProdutoSaida) o).getPercRedIcms().compareTo(new BigDecimal(0)) != 0
					   ) {
					this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", Aliq ICMS diferentes. Revisar forma de tributação.");
				}

			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [VST4] Same CST endings and the same three independent inner tests as the entry
			// branch, each adding its own line.
			try {
				
				// [VST4] Se a Situação Tributária terminar em 40, 41, 50, 60 ou 90
				// não pode ter Base de Cálculo de ICMS, Alíquota de ICMS e Valor do ICMS.
				if (   !((RegistroProdutoSaida) o).getSituacaoTributaria().isEmpty() // Para caso o [CF1] seja atendido, o campo estará em branco e esta análise dará erro
					&&((   ((RegistroProdutoSaida) o).getSituacaoTributaria().substring(1).equals("50")
						 ||((RegistroProdutoSaida) o).getSituacaoTributaria().substring(1).equals("60")
						 ||((RegistroProdutoSaida) o).getSituacaoTributaria().substring(1).equals("90")
						 ||((RegistroProdutoSaida) o).getSituacaoTributaria().substring(1).equals("40")
						 ||((RegistroProdutoSaida) o).getSituacaoTributaria().substring(1).equals("41")
					  )
					   )
					   ) {
					// Qualquer campo abaixo diferente de zero, quebra a validação
					if (   ((RegistroProdutoSaida) o).getBaseIcms() == null
						|| ((RegistroProdutoSaida) o).getBaseIcms().compareTo(new BigDecimal(0)) != 0
						  ) {
						this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", tem Base ICMS.");
					}
					if (((RegistroProdutoSaida) o).getAliquotaIcmsPercent().compareTo(new BigDecimal(0)) != 0) {
						this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", tem Aliq ICMS.");
					}
					if (((RegistroProdutoSaida) o).getValorIcms().compareTo(new BigDecimal(0)) != 0) {
						this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", tem Valor ICMS.");
					}

				}

			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [VIPI1] Any nonzero IPI base or value on an exit item is logged, whatever the CST or
			// CFOP.
			try {
				// [VIPI1] Se algum dos campos de IPI (Base ou Valor) não está com zero, já gera erro.
				if (   ((RegistroProdutoSaida) o).getBaseIpi().compareTo(new BigDecimal(0)) != 0
					|| ((RegistroProdutoSaida) o).getValorIpi().compareTo(new BigDecimal(0)) != 0
					   ) {
					this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", não deveria ter Base IPI nem Valor IPI.");
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [VST5] The CFOP is turned into text and its first digit is dropped: 5409 and 6409
			// both give "409" and match. A three-digit 409 gives "09" and does not. A match with a
			// nonzero ICMS value or base is logged.
			try {
				// 	[VST5]  Se CFOP termina em 409 e Situação Tributária está com Base de Cálculo de ICMS ou Valor de ICMS diferente de zero.
				if (   String.valueOf(((RegistroProdutoSaida) o).getNaturezaItem()).substring(1).equals("409")
					&& (   ((RegistroProdutoSaida) o).getValorIcms().compareTo(new BigDecimal(0)) != 0
						|| ((RegistroProdutoSaida) o).getBaseIcms().compareTo(new BigDecimal(0)) != 0
					   )
					   ) {
					this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + " tem Base ICMS ou Valor ICMS.");
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [CF2] As for entry items, the numeric value 0 stands for an empty CFOP.
			try {
				// [CF2] Verifica se o campo CFOP está vazio
				if (((RegistroProdutoSaida) o).getNaturezaItem() == 0) {
					this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", CFOP vazio.");
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
			
			// [CF3] Values from 1 to 4999 are logged, so 1102 is reported and 5102 passes. Zero is
			// excluded so that an empty CFOP is reported only once, by CF2.
			try {
				// [CF3] Para saida, o primeiro digito do CFOP não deve ser entre 1 e 4
				if (   ((RegistroProdutoSaida) o).getNaturezaItem() > 0
					&& ((RegistroProdutoSaida) o).getNaturezaItem() < 5000
					   ) {
					this.insereMsg("NF_ID " + ((RegistroProdutoSaida) o).getNF_ID() + ", NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", Modelo_ID " + ((RegistroProdutoSaida) o).getIdentificacao() + ", CFOP " + ((RegistroProdutoSaida) o).getNaturezaItem() + ", CST " + ((RegistroProdutoSaida) o).getSituacaoTributaria() + ", CFOP de entrada em nota de saída.");
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NFsItem_ID " + ((RegistroProdutoSaida) o).getITEM_ID() + ", exception:");
				System.out.println(e.toString());
			}
		}
	}
	
	/**
	 * Only an NCM equal to the empty string is logged. A null NCM makes equals throw
	 * NullPointerException, which is printed to standard output and not written to the log.
	 */
	public void debugItem(Item o) {// NCM em branco ou inválido
		try {
			 if (o.getNcm().equals("")) {
				 this.insereMsg("Modelo_ID " + o.getIdentificacao() + ", NCM vazio ou inválido.");
			 }
		} catch (Exception e) {
			System.out.println("(LogErros)Modelo_ID " + o.getIdentificacao() + ", exception:");
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Quantity and valor2 are checked independently, so one record can add two lines. If
	 * quantidade is null, the exception skips the valor2 check too.
	 */
	public void debugInventario(Inventario o) {// Quantidade ou custo vindo como zero
		try {
			if (o.quantidade.compareTo(new BigDecimal(0)) == 0) {
				 this.insereMsg("Modelo_ID " + o.codigo + ", Quantidade inválida.");
			}
			if (o.valor2.compareTo(new BigDecimal(0)) == 0) {
				 this.insereMsg("Modelo_ID " + o.codigo + ", ModCusto vazio ou inválido.");
			}
		} catch (Exception e) {
			System.out.println("(LogErros)Modelo_ID " + o.codigo + ", exception:");
			System.out.println(e.toString());
		}
	}
	
	/**
	 * For each entry note, this sums the accounting, IPI, other, exempt and ST amounts from its
	 * analytic CFOP records, and the ICMS, PIS and COFINS amounts from the product lines under
	 * those records. It then checks that the totals are consistent. Each note is counted as OK or
	 * error under its NFCFOPID, and a per-type summary is appended at the end.
	 */
	public void debugNFsEntradas(ArrayList<RegistroNF> o) {// Totalizadores dos impostos
		// TreeMap keeps the summary in ascending type order. Each value is a two-element array
		// holding the OK count at okIndex and the error count at errorIndex.
		TreeMap<Integer, Integer[]> totaisOKERRO = new TreeMap<Integer, Integer[]>();
		int okIndex = 0;
		int errorIndex = 1;
		for (RegistroNF nf : o) {
			// The try wraps a whole note. A null amount makes add throw, which abandons that note,
			// and the note is counted neither as OK nor as error.
			try {
				BigDecimal totalIPI = new BigDecimal(0);
				BigDecimal totalBaseIPI = new BigDecimal(0);
				BigDecimal totalICMS = new BigDecimal(0);
				BigDecimal totalBaseICMS = new BigDecimal(0);
				BigDecimal totalValContabil = new BigDecimal(0);
				BigDecimal totalOutrasICMS = new BigDecimal(0);
				BigDecimal totalIsentasICMS = new BigDecimal(0);
				BigDecimal totalICMSST = new BigDecimal(0);
				BigDecimal totalBaseICMSST = new BigDecimal(0);
				BigDecimal totalPIS = new BigDecimal(0);
				BigDecimal totalBasePIS = new BigDecimal(0);
				BigDecimal totalCOFINS = new BigDecimal(0);
				BigDecimal totalBaseCOFINS = new BigDecimal(0);
				// Analytic-level totals: accounting value, IPI and the ICMS other, exempt and ST
				// amounts come from the analytic CFOP records, not from the products.
				for (NFAnaliticoCfop x : nf.getNfAnaliticosCfop()) {
					totalValContabil = totalValContabil.add(x.getValorContabil());
					totalBaseIPI = totalBaseIPI.add(x.getBaseIpi());
					totalIPI = totalIPI.add(x.getValorIpi());
					totalOutrasICMS = totalOutrasICMS.add(x.getOutrasIcms());
					totalIsentasICMS = totalIsentasICMS.add(x.getIsentasIcms());
					totalICMSST = totalICMSST.add(x.getIcmsST());
					totalBaseICMSST = totalBaseICMSST.add(x.getBaseST());
					// ICMS, PIS and COFINS totals come from the product lines nested in each
					// analytic record.
					for (RegistroProduto p : x.getProdutos()) {
						totalBaseICMS = totalBaseICMS.add(p.getBaseIcms());
						totalICMS = totalICMS.add(p.getValorIcms());
						totalPIS = totalPIS.add(p.getValorPis());
						totalBasePIS = totalBasePIS.add(p.getBasePis());
						totalCOFINS = totalCOFINS.add(p.getValorCofins());
						totalBaseCOFINS = totalBaseCOFINS.add(p.getBaseCofins());
					}
				}
				// A note passes when base + exempt + other equals the summed accounting value, the
				// goods-ST amount does not exceed that sum, the note's own accounting value equals
				// the sum, and every total is non-negative. Example: accounting 100, other 20,
				// exempt 0, product base 80 gives 80 + 0 + 20 = 100, which passes if the note also
				// states 100. PIS, COFINS and the note-level ST values take no part in the test;
				// they are only printed.
				if(  totalBaseICMS.add(totalIsentasICMS.add(totalOutrasICMS)).compareTo(totalValContabil) == 0
					&& nf.getMercadoriasST().compareTo(totalValContabil) <=0
					&& nf.getValorContabil().compareTo(totalValContabil) == 0
					&& nf.getValorContabil().compareTo(new BigDecimal(0)) >= 0
					&& totalValContabil.compareTo(new BigDecimal(0)) >= 0
					&& totalBaseIPI.compareTo(new BigDecimal(0)) >= 0
					&& totalIPI.compareTo(new BigDecimal(0)) >= 0
					&& totalICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalBaseICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalOutrasICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalIsentasICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalBaseICMSST.compareTo(new BigDecimal(0)) >= 0
					&& totalICMSST.compareTo(new BigDecimal(0)) >= 0
					&& nf.getMercadoriasST().compareTo(new BigDecimal(0)) >= 0) {
					
					// The first OK note of a type creates {1, 0}; later ones increment the OK slot
					// of the same array.
					if (totaisOKERRO.get(nf.getNFCFOPID()) == null) {
						totaisOKERRO.put(nf.getNFCFOPID(), new Integer[]{1, 0});
					} else {
						totaisOKERRO.get(nf.getNFCFOPID())[okIndex]++;
					}
					
				} else {
					// A failed note writes a block of 19 lines: an identifying header followed by
					// every total, so the mismatch can be read directly from the log.
					this.insereMsg("[NF_ID " + nf.getNF_ID() + ", proc tipo " + nf.getNFCFOPID() + "]");
					this.insereMsg(" Val Contabil (Nota)...................: " + nf.getValorContabil());
					this.insereMsg(" Val Contabil (Items)..................: " + totalValContabil);
					this.insereMsg(" Base IPI..............................: " + totalBaseIPI);
					this.insereMsg(" Valor IPI.............................: " + totalIPI);
					this.insereMsg(" Valor ICMS............................: " + totalICMS);
					this.insereMsg(" Base ICMS.............................: " + totalBaseICMS);
					this.insereMsg(" Outras ICMS...........................: " + totalOutrasICMS);
					this.insereMsg(" Isentas ICMS..........................: " + totalIsentasICMS);
					this.insereMsg(" Base ICMS ST (nota)...................: " + nf.getBaseST());
					this.insereMsg(" Base ICMS ST (itens)..................: " + totalBaseICMSST);
					this.insereMsg(" Valor ICMS ST (nota)..................: " + nf.getIcmsST());
					this.insereMsg(" Valor ICMS ST (itens).................: " + totalICMSST);
					this.insereMsg(" Valor Mercadorias ST..................: " + nf.getMercadoriasST());
					this.insereMsg(" Valor PIS.............................: " + totalPIS);
					this.insereMsg(" Valor Base PIS........................: " + totalBasePIS);
					this.insereMsg(" Valor Valor COFINS....................: " + totalCOFINS);
					this.insereMsg(" Valor Base COFINS.....................: " + totalBaseCOFINS);
					// Prints the recomputed base + exempt + other sum so it can be compared with
					// the two accounting-value lines above.
					this.insereMsg(" Val Contabil = Base + Isentas + Outras: " + (totalBaseICMS.add(totalIsentasICMS.add(totalOutrasICMS))));
					
					// The first failed note of a type creates {0, 1}; later ones increment the
					// error slot.
					if (totaisOKERRO.get(nf.getNFCFOPID()) == null) {
						totaisOKERRO.put(nf.getNFCFOPID(), new Integer[]{0, 1});
					} else {
						totaisOKERRO.get(nf.getNFCFOPID())[errorIndex]++;
					}					
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NF_ID: " + nf.getNF_ID() + ", exception:");
				System.out.println(e.toString());
				
			}
		}
		
		// Runs after all notes, with one line per type in ascending key order. An empty list
		// produces no summary lines.
		for (Integer tipo : totaisOKERRO.keySet()) {
			this.insereMsg("Notas do tipo " + tipo + ": " + totaisOKERRO.get(tipo)[okIndex] + " OK, " + totaisOKERRO.get(tipo)[errorIndex] + " ERROS");
		}
	}
	
	/**
	 * Applies the same totals, consistency test, 19-line error block and per-type summary as
	 * debugNFsEntradas to exit notes, their analytic CFOP records and their exit product lines.
	 */
	public void debugNFsSaidas(ArrayList<RegistroNFSaida> o) {// Totalizadores dos impostos
		// Same layout as in debugNFsEntradas: key is NFCFOPID, slot 0 counts OK notes and slot 1
		// counts failed ones.
		TreeMap<Integer, Integer[]> totaisOKERRO = new TreeMap<Integer, Integer[]>();
		int okIndex = 0;
		int errorIndex = 1;
		for (RegistroNFSaida nf : o) {
			// An exception while summing abandons only this note, which is then left out of both
			// counts.
			try {
				BigDecimal totalIPI = new BigDecimal(0);
				BigDecimal totalBaseIPI = new BigDecimal(0);
				BigDecimal totalICMS = new BigDecimal(0);
				BigDecimal totalBaseICMS = new BigDecimal(0);
				BigDecimal totalValContabil = new BigDecimal(0);
				BigDecimal totalOutrasICMS = new BigDecimal(0);
				BigDecimal totalIsentasICMS = new BigDecimal(0);
				BigDecimal totalICMSST = new BigDecimal(0);
				BigDecimal totalBaseICMSST = new BigDecimal(0);
				BigDecimal totalPIS = new BigDecimal(0);
				BigDecimal totalBasePIS = new BigDecimal(0);
				BigDecimal totalCOFINS = new BigDecimal(0);
				BigDecimal totalBaseCOFINS = new BigDecimal(0);
				// Accounting, IPI, other, exempt and ST totals are taken from the analytic
				// records.
				for (NFAnaliticoCfop_saidas x : nf.getNfAnaliticosCfop()) {
					totalValContabil = totalValContabil.add(x.getValorContabil());
					totalBaseIPI = totalBaseIPI.add(x.getBaseIpi());
					totalIPI = totalIPI.add(x.getValorIpi());
					totalOutrasICMS = totalOutrasICMS.add(x.getOutrasIcms());
					totalIsentasICMS = totalIsentasICMS.add(x.getIsentasIcms());
					totalICMSST = totalICMSST.add(x.getIcmsST());
					totalBaseICMSST = totalBaseICMSST.add(x.getBaseST());
					// ICMS, PIS and COFINS totals are taken from the exit product lines.
					for (RegistroProdutoSaida p : x.getProdutos()) {
						
						totalBaseICMS = totalBaseICMS.add(p.getBaseIcms());
						totalICMS = totalICMS.add(p.getValorIcms());
						totalPIS = totalPIS.add(p.getValorPis());
						totalBasePIS = totalBasePIS.add(p.getBasePis());
						totalCOFINS = totalCOFINS.add(p.getValorCofins());
						totalBaseCOFINS = totalBaseCOFINS.add(p.getBaseCofins());
					}
				}
				// Example of a failure: items summing to an accounting value of 60 while the note
				// states 50 break the third condition, even if base + exempt + other equals 60.
				if(  totalBaseICMS.add(totalIsentasICMS.add(totalOutrasICMS)).compareTo(totalValContabil) == 0
					&& nf.getMercadoriasST().compareTo(totalValContabil) <= 0 // Pode ser zerado
					&& nf.getValorContabil().compareTo(totalValContabil) == 0
					&& nf.getValorContabil().compareTo(new BigDecimal(0)) >= 0
					&& totalValContabil.compareTo(new BigDecimal(0)) >= 0
					&& totalBaseIPI.compareTo(new BigDecimal(0)) >= 0
					&& totalIPI.compareTo(new BigDecimal(0)) >= 0
					&& totalICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalBaseICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalOutrasICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalIsentasICMS.compareTo(new BigDecimal(0)) >= 0
					&& totalBaseICMSST.compareTo(new BigDecimal(0)) >= 0
					&& totalICMSST.compareTo(new BigDecimal(0)) >= 0
					&& nf.getMercadoriasST().compareTo(new BigDecimal(0)) >= 0) {
					
					// Counts an OK note for this type, creating the array on first use.
					if (totaisOKERRO.get(nf.getNFCFOPID()) == null) {
						totaisOKERRO.put(nf.getNFCFOPID(), new Integer[]{1, 0});
					} else {
						totaisOKERRO.get(nf.getNFCFOPID())[okIndex]++;
					}
					
				} else {
					// Error block with the same layout and line count as the entry-note version.
					this.insereMsg("[NF_ID " + nf.getNF_ID() + ", proc tipo " + nf.getNFCFOPID() + "]");
					this.insereMsg(" Val Contabil (Nota)...................: " + nf.getValorContabil());
					this.insereMsg(" Val Contabil (Items)..................: " + totalValContabil);
					this.insereMsg(" Base IPI..............................: " + totalBaseIPI);
					this.insereMsg(" Valor IPI.............................: " + totalIPI);
					this.insereMsg(" Valor ICMS............................: " + totalICMS);
					this.insereMsg(" Base ICMS.............................: " + totalBaseICMS);
					this.insereMsg(" Outras ICMS...........................: " + totalOutrasICMS);
					this.insereMsg(" Isentas ICMS..........................: " + totalIsentasICMS);
					this.insereMsg(" Base ICMS ST (nota)...................: " + nf.getBaseST());
					this.insereMsg(" Base ICMS ST (itens)..................: " + totalBaseICMSST);
					this.insereMsg(" Valor ICMS ST (nota)..................: " + nf.getIcmsST());
					this.insereMsg(" Valor ICMS ST (itens).................: " + totalICMSST);
					this.insereMsg(" Valor Mercadorias ST..................: " + nf.getMercadoriasST());
					this.insereMsg(" Valor PIS.............................: " + totalPIS);
					this.insereMsg(" Valor Base PIS........................: " + totalBasePIS);
					this.insereMsg(" Valor Valor COFINS....................: " + totalCOFINS);
					this.insereMsg(" Valor Base COFINS.....................: " + totalBaseCOFINS);
					this.insereMsg(" Val Contabil = Base + Isentas + Outras: " + (totalBaseICMS.add(totalIsentasICMS.add(totalOutrasICMS))));
					
					// Counts a failed note for this type, creating the array on first use.
					if (totaisOKERRO.get(nf.getNFCFOPID()) == null) {
						totaisOKERRO.put(nf.getNFCFOPID(), new Integer[]{0, 1});
					} else {
						totaisOKERRO.get(nf.getNFCFOPID())[errorIndex]++;
					}					
				}
			} catch (Exception e) {
				System.out.println("(LogErros)NF_ID: " + nf.getNF_ID() + ", exception:");
				System.out.println(e.toString());
			}
		}
		
		// One summary line per type, in ascending type order.
		for (Integer tipo : totaisOKERRO.keySet()) {
			this.insereMsg("Notas do tipo " + tipo + ": " + totaisOKERRO.get(tipo)[okIndex] + " OK, " + totaisOKERRO.get(tipo)[errorIndex] + " ERROS");
		}
	}
	
	/**
	 * [CF2] A null or empty cnpjcpf is logged. There is no try here, so a null argument throws
	 * NullPointerException to the caller.
	 */
	public void debugCliforEntrada(Clifor o) {// [CF2] Verifica se CNPJ está vazio
		if ( o.cnpjcpf == null || o.cnpjcpf.isEmpty()) {
			 this.insereMsg("Clifor, NF_ID " + o.NF_ID + ", campo CNPJCPF inválido!");
		}
	}
	
	/**
	 * Each of the six base/value pairs is tested independently, and a pair is logged when both its
	 * base and its value are zero. compareTo treats "0.00" as zero. A null field throws, and the
	 * catch skips the remaining pairs.
	 */
	public void debugCupom(RegistroECF o) {// Base e valor do ICMS zerados
		try {
			if(o.baseIcms1.compareTo(new BigDecimal("0"))==0 && o.valorIcms1.compareTo(new BigDecimal("0"))==0) {
				this.insereMsg("Cupom ID "+o.ecf+", não tem Base ICMS1 nem Valor ICMS1, mas tem Aliq ICMS1 (não deveria ter Aliq ICMS1)!");
			}
			if(o.baseIcms2.compareTo(new BigDecimal("0"))==0 && o.valorIcms2.compareTo(new BigDecimal("0"))==0) {
				this.insereMsg("Cupom ID "+o.ecf+", não tem Base ICMS2 nem Valor ICMS2, mas tem Aliq ICMS2 (não deveria ter Aliq ICMS2)!");
			}
			if(o.baseIcms3.compareTo(new BigDecimal("0"))==0 && o.valorIcms3.compareTo(new BigDecimal("0"))==0) {
				this.insereMsg("Cupom ID "+o.ecf+", não tem Base ICMS3 nem Valor ICMS3, mas tem Aliq ICMS3 (não deveria ter Aliq ICMS3)!");
			}
			if(o.baseIcms4.compareTo(new BigDecimal("0"))==0 && o.valorIcms4.compareTo(new BigDecimal("0"))==0) {
				this.insereMsg("Cupom ID "+o.ecf+", não tem Base ICMS4 nem Valor ICMS4, mas tem Aliq ICMS4 (não deveria ter Aliq ICMS4)!");
			}
			if(o.baseIcms5.compareTo(new BigDecimal("0"))==0 && o.valorIcms5.compareTo(new BigDecimal("0"))==0) {
				this.insereMsg("Cupom ID "+o.ecf+", não tem Base ICMS5 nem Valor ICMS5, mas tem Aliq ICMS5 (não deveria ter Aliq ICMS5)!");
			}
			if(o.baseIcms6.compareTo(new BigDecimal("0"))==0 && o.valorIcms6.compareTo(new BigDecimal("0"))==0) {
				this.insereMsg("Cupom ID "+o.ecf+", não tem Base ICMS6 nem Valor ICMS6, mas tem Aliq ICMS6 (não deveria ter Aliq ICMS6)!");
			}

		} catch (Exception e) {
			System.out.println("(LogErros)Cupom ID " + o.ecf + ", exception:");
			System.out.println(e.toString());
		}
	}
	
	public void debugItemECFA(ArrayList<RegistroItemECFA> o) {

	}
	
	public void debugECFA(ArrayList<RegistroECFA> o) {

	}
	
	/**
	 * For each ECFD item, the operation value minus base, exempt and other ICMS must be exactly
	 * zero. Results are counted per CFOP rather than per note type. Example: 100 - 70 - 10 - 20 =
	 * 0 passes, while 100 - 70 - 10 - 10 = 10 writes a 9-line block.
	 */
	public void debugECFD(ArrayList<RegistroItemECFD> o) {
		TreeMap<Integer, Integer[]> totaisOKERRO = new TreeMap<Integer, Integer[]>();
		int okIndex = 0;
		int errorIndex = 1;
		for (RegistroItemECFD totaisECFD : o) {
			try {
				// The differences are chained in one expression, so a null in any of the four
				// amounts throws and that item goes uncounted.
				if(totaisECFD.valorOperacao.subtract(totaisECFD.baseIcms).subtract(totaisECFD.isentasIcms).subtract(totaisECFD.outrasIcms).compareTo(new BigDecimal(0)) != 0) {
					
					// The block is identified by date and item identification, since ECFD items
					// carry no note id here.
					this.insereMsg("[Data " + totaisECFD.data + ", Identificacao Item: " + totaisECFD.identificacao + "]");
					this.insereMsg(" CST / CFOP............................: " + totaisECFD.cstIcms + " / " + totaisECFD.cfop);
					this.insereMsg(" Valor Contabil........................: " + totaisECFD.valorOperacao);
					this.insereMsg(" Valor ICMS............................: " + totaisECFD.valorIcms);
					this.insereMsg(" Base ICMS.............................: " + totaisECFD.baseIcms);
					this.insereMsg(" Outras ICMS...........................: " + totaisECFD.outrasIcms);
					this.insereMsg(" Isentas ICMS..........................: " + totaisECFD.isentasIcms);
					this.insereMsg(" Saidas ST.............................: " + totaisECFD.valorSaidasST);
					this.insereMsg(" Val Contabil = Base + Isentas + Outras: " + totaisECFD.baseIcms.add(totaisECFD.isentasIcms).add(totaisECFD.outrasIcms));
					
					// The first failure for a CFOP creates {0, 1}; later failures increment the
					// error slot.
					if (totaisOKERRO.get(totaisECFD.cfop) == null) {
						totaisOKERRO.put(totaisECFD.cfop, new Integer[]{0, 1}); // CFOP como chave (TreeMap)
					} else {
						totaisOKERRO.get(totaisECFD.cfop)[errorIndex]++;
					}	
				} else {
					// The first pass for a CFOP creates {1, 0}; later passes increment the OK
					// slot.
					if (totaisOKERRO.get(totaisECFD.cfop) == null) {
						totaisOKERRO.put(totaisECFD.cfop, new Integer[]{1, 0}); // CFOP como chave (TreeMap)
					} else {
						totaisOKERRO.get(totaisECFD.cfop)[okIndex]++;
					}	
				}
			} catch (Exception e) {
				// The printed message does not identify the item, so failures here can only be
				// traced by their position in the output.
				System.out.println("(LogErros)ECFD, exception:");
				System.out.println(e.toString());
			}
		}
		
		// Printando a quantidade por tipo
		for (Integer tipo : totaisOKERRO.keySet()) {
			// Keys ascend, so CFOP 5102 is summarized before 5405.
			this.insereMsg("CFOP " + tipo + ": " + totaisOKERRO.get(tipo)[okIndex] + " OK, " + totaisOKERRO.get(tipo)[errorIndex] + " ERROS");
		}

	}
	

	/**
	 * Adiciona uma string ao final do StringBuffer do log, já inserindo uma quebra de linha.
	 * Ao atingir 1000 linhas inseridas, o método já salva o buffer no disco, 
	 * dentro do arquivo de log.
	 * 
	 * @param msg texto enviado que será armazenado no buffer.
	 * @return true se o dado foi adicionado ao StringBuffer, ou false caso o arquivo de log não esteja pronto
	 */
	public boolean insereMsg(String msg) {
		// When the header write failed, the message is discarded and the caller gets false. No
		// exception is raised.
		if(this.fileOk) {
			// Uses "\r\n" like the header from resetLog, so the file has the same line ending
			// throughout.
			sb.append(msg + "\r\n");
			lines++;
			// The flush fires only when the counter equals exactly 1000, and the flushed lines
			// leave the buffer. Only resetLog sets lines back to zero, so the rest is written at
			// the final flushLog call.
			if (lines==1000) {
				// The buffer is cleared only when the flush reports success. On failure its text
				// stays in sb and is written by the next successful flushLog.
				if (this.flushLog()) sb.delete(0, sb.length());
			}
			// true means the message was buffered, not that it has reached the file.
			return true;
		}
		else {
			return false;
		}
	}
	
	/*
	 * Método usado para resetar o conteudo do arquivo, gravando o cabeçalho do log.
	 */
	public boolean resetLog() {
		// Builds the header as a local string: generation date, period, branch and a separator
		// line. It sets the line counter to zero but leaves sb as it is, so text already buffered
		// remains.
		String text = "";
		// Dates use day-month-year with hyphens, both here and for the period.
		text = "Arquivo gerado em: " + new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
		text += "\r\n";
		text += "Periodo: ";
		// With both dates set, the header shows "start a end"; with one date, only that date; with
		// neither, "Periodo: " is followed by nothing.
		if (dataInicial != null && dataFinal != null) {
			text += new SimpleDateFormat("dd-MM-yyyy").format(dataInicial) + " a " + new SimpleDateFormat("dd-MM-yyyy").format(dataFinal);
		} else if (dataInicial != null && dataFinal == null) {
			text += new SimpleDateFormat("dd-MM-yyyy").format(dataInicial);
		} else if (dataInicial == null && dataFinal != null) {
			text += new SimpleDateFormat("dd-MM-yyyy").format(dataFinal);
		}
		text += "\r\n";
		// The branch is concatenated as is, so a null filialID prints "null".
		text += "Filial: " + filialID;
		text += "\r\n";
		text += "------------";
		text += "\r\n";
		// Zeroing the counter here means the next flush happens after 1000 new messages, counted
		// from this header.
		lines = 0;
		// This call passes three arguments, while flushLog passes an extra true. Its boolean
		// result is what the constructor stores in fileOk.
		return SysRuntime.salvaTexto2Arquivo(pathArquivo, nomeArquivo, text);
	}

	/*
	 * Salva o buffer de texto do log no arquivo do mesmo.
	 */
	public boolean flushLog() {
		// A failed header write blocks every flush, so the file never holds messages without the
		// header attempt having succeeded.
		if (!fileOk) {
			return false;
		} else if (sb.length() > 0) {
			// The result of the SysRuntime call is returned as is. The buffer is not cleared here,
			// so the same text stays in sb after the call.
			return SysRuntime.salvaTexto2Arquivo(pathArquivo, nomeArquivo, sb.toString(), true);
		}
		return true;
	}
}
