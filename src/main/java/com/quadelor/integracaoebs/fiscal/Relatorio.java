/*
 * Builds fiscal summary grids of entry notes, exit notes, ECFD items and inventory, and shows them
 * in one window. The setters fill in-memory lists; each geraRelatorio method then checks its list,
 * creates a temporary table through the shared static connection, inserts aggregated rows and
 * returns a grid bound to that table. Note-based and ECFD reports group values by CFOP in a
 * TreeMap, so rows are inserted in ascending CFOP order; the inventory report inserts a single
 * total row. setSysConexao must run before any report is generated, and exibeRelatoriosApuracao
 * calls all four generators and stacks whichever grids come back.
 */
package com.quadelor.integracaoebs.fiscal;

import com.quadelor.integracaoebs.fiscal.arquivoestoque.Inventario;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroECFA;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfa.RegistroItemECFA;
import com.quadelor.integracaoebs.fiscal.arquivoitemecfd.RegistroItemECFD;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoCfop;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroNF;
import com.quadelor.integracaoebs.fiscal.arquivonotaent.RegistroProduto;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.NFAnaliticoCfop_saidas;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroNFSaida;
import com.quadelor.integracaoebs.fiscal.arquivonotasai.RegistroProdutoSaida;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.escopo.SysEscopo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Relatorio {
	
	/**
	 * Each list stays null until its setter runs; the report methods treat null and empty alike
	 * and return no grid for them.
	 */
	private ArrayList<RegistroNF> 		nfEntradas;
	private ArrayList<RegistroNFSaida>	nfSaidas;
	private ArrayList<RegistroECFA> 	ECFAs;
	private ArrayList<RegistroItemECFA>	itemECFAs;
	private ArrayList<RegistroItemECFD>	itemECFDs;
	private ArrayList<Inventario>		inventarios;
	/**
	 * filialID and dataInventario are only set together with the inventory list and are only
	 * written into the single inventory total row.
	 */
	private Integer						filialID;
	private Date						dataInventario;
	
	/**
	 * Static, so one connection is shared by every instance; if it was never set, the first table
	 * creation throws a NullPointerException.
	 */
	private static SysConexao				sysConexao;

	/**
	 * Must be called before any geraRelatorio method or exibeRelatoriosApuracao that has data to
	 * process.
	 */
	public static void setSysConexao(SysConexao sysConexao) {
		Relatorio.sysConexao = sysConexao;
	}

	public void setNFEntradas(ArrayList<RegistroNF> nfEntradas) {
		this.nfEntradas = nfEntradas;
	}
	
	public void setNFSaidas(ArrayList<RegistroNFSaida> nfSaidas) {
		this.nfSaidas = nfSaidas;
	}
	
	public void setItemECFDs(ArrayList<RegistroItemECFD> itemECFDs) {
		this.itemECFDs = itemECFDs;
	}
	
	/**
	 * The three values arrive together because the inventory report pairs the computed total with
	 * this branch and position date.
	 */
	public void setInventarios(ArrayList<Inventario> inventarios,Integer filialID, Date dataInventario) {
		this.inventarios 	= inventarios;
		this.filialID		= filialID;
		this.dataInventario	= dataInventario;
	}
	
	/**
	 * True as soon as any of the four report sources holds at least one element; it checks the
	 * same four lists that the four report generators read.
	 */
	public boolean contemDados() {
		if ((nfEntradas != null && !nfEntradas.isEmpty()) 
			|| (nfSaidas != null && !nfSaidas.isEmpty())
			|| (itemECFDs != null && !itemECFDs.isEmpty())
			|| (inventarios != null && !inventarios.isEmpty())) {
			return true;
		} else {
			return false;
		}
	}
	
	/** <p> Exibe os relatórios dos itens da apuração fiscal referentes a entradas, saídas, itens de ECFD
	 *  e inventários.</p>
	 */
	public void exibeRelatoriosApuracao() {
		
		// Se não há dados não há o que exibir.
		if (!contemDados()) {
			return;
		}
		
		CadastroNavegacaoGrade 	gridEntradas 	= geraRelatorioEntradas();
		CadastroNavegacaoGrade 	gridSaidas 		= geraRelatorioSaidas();
		CadastroNavegacaoGrade 	gridECFDs 		= geraRelatorioItemECFDs();
		CadastroNavegacaoGrade 	gridInventarios	= geraRelatorioInventarios();
		
		// se nenhuma grid foi gerada, não há valores a exibir e o método encerra sem erros.
		if (gridEntradas == null && gridSaidas == null
				&& gridECFDs == null && gridInventarios == null) {
			// Reached when lists were non-empty but no generator returned a grid; the window is
			// then never created.
			System.out.println("[Relatórios] Não há valores a exibir!");
			return;
		}
		
		// The inner panel holds all sections and sits inside a scroll pane, so long grids can
		// scroll instead of growing the frame past the screen.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
        JScrollPane sPane = new JScrollPane(panel);
        JFrame f = new JFrame("IntegracaoEBS (v1.1.33) Apuração");
        
        f.getContentPane().setLayout(new GridBagLayout());
        // One constraints object is reused for every add; GridBagLayout stores a copy per
        // component, so changing gridy afterwards does not move components already added.
        GridBagConstraints cons = new GridBagConstraints();
        
        // fill BOTH with both weights at 1.0 lets the scroll pane and every section stretch with
        // the window.
        cons.fill = GridBagConstraints.BOTH;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.insets = new Insets(1, 1, 1, 1);
        
        f.getContentPane().add(sPane, cons);
        
        // gridY counts rows in use: each present section takes a label row and then a grid row, so
        // skipped sections leave no gaps. With only entries and inventory present, the rows are 0
        // and 1 for entries and 2 and 3 for inventory.
        int gridY = 0;
        if (gridEntradas != null) {
        	cons.gridy = gridY++;
        	JLabel jLabelEntradas = new JLabel("ENTRADAS");
        	panel.add(jLabelEntradas, cons);
            cons.gridy = gridY++;
            panel.add(gridEntradas, cons);
        }
        if (gridSaidas != null) {
            cons.gridy = gridY++;
            JLabel jLabelSaidas = new JLabel("SAIDAS");
        	panel.add(jLabelSaidas, cons);
            cons.gridy = gridY++;
        	panel.add(gridSaidas, cons);
        }
        if (gridECFDs != null) {
            cons.gridy = gridY++;
            JLabel jLabelECFDs = new JLabel("ITENS ECFD");
        	panel.add(jLabelECFDs, cons);
            cons.gridy = gridY++;
        	panel.add(gridECFDs, cons);
        }
        if (gridInventarios != null) {
            cons.gridy = gridY++;
            JLabel jLabelInventarios = new JLabel("TOTAL INVENTÁRIO");
        	panel.add(jLabelInventarios, cons);
            cons.gridy = gridY++;
        	panel.add(gridInventarios, cons);
        }
        
        // Closing disposes only this window, so the rest of the application keeps running.
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setVisible(true);
        f.pack();
	}
	
	/**<p> Gera um grid de navegação com os valores referentes aos itens de entrada. </p>
	 * 
	 * @return Uma referência para o grid criado.
	 */
	public CadastroNavegacaoGrade geraRelatorioEntradas() {
		// No entry notes means no temporary table is created and the caller receives null, which
		// exibeRelatoriosApuracao uses to skip this section.
		if (nfEntradas == null || nfEntradas.isEmpty()) {
			return null;
		}

		// The column order below must match the order of the eleven placeholders in the insert and
		// of the values bound to them.
		String tabelaTemporaria = "#RelatorioEntradas";
        String[] campos = {  "CFOP_ID INT"
                ,"ValContabil DECIMAL(12,4)"
                ,"BaseICMS DECIMAL(12,4)"
                ,"ValorICMS DECIMAL(12,4)"
                ,"IsentasICMS DECIMAL(12,4)"
                ,"OutrasICMS DECIMAL(12,4)"
                ,"BasePIS DECIMAL(12,4)"
                ,"ValorPIS DECIMAL(12,4)"
                ,"BaseCOFINS DECIMAL(12,4)"
                ,"ValorCOFINS DECIMAL(12,4)"
                ,"Diferenca DECIMAL(12,4)"
        };
        
        // A failed table creation ends the whole process with status 1 rather than returning to
        // the caller.
        if (!sysConexao.criaTabelaAuxiliar(tabelaTemporaria, campos)) {
        	System.exit(1);
        }
        
		// Keyed by CFOP; each array holds nine running sums in the order valor contábil, base
		// ICMS, ICMS, isentas, outras, base PIS, PIS, base COFINS, COFINS.
		TreeMap<Integer, BigDecimal[]> totais = new TreeMap<Integer, BigDecimal[]>();
		
		// Only notes whose situação is exactly "00" are counted; any other code is skipped
		// silently, and a null situação throws.
		for (RegistroNF nf : nfEntradas) {
			// analisa o registro da tabela de notas
			if (nf.getSituacaoDocumento().compareTo("00") != 0) {
				continue;
			}
			// Notes with no analytic CFOP lines are logged by ID and skipped, adding nothing to
			// the totals.
			if (nf.getNfAnaliticosCfop() == null || nf.getNfAnaliticosCfop().isEmpty()) {
				System.out.println("NF ID "+nf.getNF_ID()+" sem items!");
				continue;
			}

			for (NFAnaliticoCfop nfAnaliticoCfop : nf.getNfAnaliticosCfop()) {

				// Sums are reset for each analytic line, so each line contributes once before
				// merging into its CFOP total.
				BigDecimal valorContabil 	= new BigDecimal("0");
				BigDecimal baseIcms 		= new BigDecimal("0");
				BigDecimal valorIcms 		= new BigDecimal("0");
				BigDecimal isentasIcms 		= new BigDecimal("0");
				BigDecimal outrasIcms 		= new BigDecimal("0");
				BigDecimal basePis 			= new BigDecimal("0");
				BigDecimal valorPis 		= new BigDecimal("0");
				BigDecimal baseCofins 		= new BigDecimal("0");
				BigDecimal valorCofins 		= new BigDecimal("0");
				
				// Valor contábil, isentas and outras come from the analytic line itself, while
				// ICMS, PIS and COFINS bases and values are summed from its products.
				Integer cfop = nfAnaliticoCfop.getCfop();
				valorContabil = valorContabil.add(nfAnaliticoCfop.getValorContabil());
				isentasIcms = isentasIcms.add(nfAnaliticoCfop.getIsentasIcms());
				outrasIcms = outrasIcms.add(nfAnaliticoCfop.getOutrasIcms());
				
				for (RegistroProduto prod : nfAnaliticoCfop.getProdutos()) {
					baseIcms = baseIcms.add(prod.getBaseIcms());
					valorIcms = valorIcms.add(prod.getValorIcms());
					basePis = basePis.add(prod.getBasePis());
					valorPis = valorPis.add(prod.getValorPis());
					baseCofins = baseCofins.add(prod.getBaseCofins());
					valorCofins = valorCofins.add(prod.getValorCofins());
				}
				
				// The first line for a CFOP stores its sums as a new array; later lines with the
				// same CFOP add into that array in place, so two notes with CFOP 1102 yield one
				// row.
				if (totais.get(cfop) == null) {
					totais.put(cfop, new BigDecimal[]{	valorContabil,
						baseIcms,
						valorIcms,
						isentasIcms,
						outrasIcms,
						basePis,
						valorPis,
						baseCofins,
						valorCofins
					});
					
				} else {
					totais.get(cfop)[0] = totais.get(cfop)[0].add(valorContabil);
					totais.get(cfop)[1] = totais.get(cfop)[1].add(baseIcms);
					totais.get(cfop)[2] = totais.get(cfop)[2].add(valorIcms);
					totais.get(cfop)[3] = totais.get(cfop)[3].add(isentasIcms);
					totais.get(cfop)[4] = totais.get(cfop)[4].add(outrasIcms);
					totais.get(cfop)[5] = totais.get(cfop)[5].add(basePis);
					totais.get(cfop)[6] = totais.get(cfop)[6].add(valorPis);
					totais.get(cfop)[7] = totais.get(cfop)[7].add(baseCofins);
					totais.get(cfop)[8] = totais.get(cfop)[8].add(valorCofins);
				}
			}
		}
		
		// insere todos os valores calculados na tabela temporária
		for (Integer key : totais.keySet()) {
			// One insert per CFOP; the last bound value is the difference valor contábil minus
			// base ICMS minus isentas minus outras. For 100, 70, 20 and 5 it stores 5.
			String insertQuery = "INSERT INTO "+tabelaTemporaria+" \n" +
					"SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
			
			// Any failed insert terminates the process, so a partly filled table is never shown.
			if (!sysConexao.executaSQL(insertQuery,
					new Object[]{key,
					totais.get(key)[0],
					totais.get(key)[1],
					totais.get(key)[2],
					totais.get(key)[3],
					totais.get(key)[4],
					totais.get(key)[5],
					totais.get(key)[6],
					totais.get(key)[7],
					totais.get(key)[8],
					totais.get(key)[0].subtract(totais.get(key)[1]).subtract(totais.get(key)[3]).subtract(totais.get(key)[4]),
			})) {
				System.exit(1);
			}
		}
		
        // Points the grid at the temporary table just filled, selecting all columns with no
        // filter.
        SysEscopo escopo = new SysEscopo(   tabelaTemporaria,
                "X",       // Acoes
                null,           // Atributos chaves
                "*",       // Atributos a pesquisar
                tabelaTemporaria, // Table name
                "1=1",          // JoinClause
                null,           // WhereClause
                "1"             // UseCache
        );

        CadastroNavegacaoGrade grid = new CadastroNavegacaoGrade();
        grid.setSysEscopo(escopo);
        return grid;
	}
	
	/**<p> Gera um grid de navegação com os valores referentes aos itens de saída. </p>
	 * 
	 * @return Uma referência para o grid criado.
	 */
	public CadastroNavegacaoGrade geraRelatorioSaidas() {
		// Same flow as the entry report, but over exit notes and into a separate table, so both
		// grids can exist together.
		if (nfSaidas == null || nfSaidas.isEmpty()) {
			return null;
		}

		String tabelaTemporaria = "#RelatorioSaidas";
        String[] campos = {  "CFOP_ID INT"
                ,"ValContabil DECIMAL(12,4)"
                ,"BaseICMS DECIMAL(12,4)"
                ,"ValorICMS DECIMAL(12,4)"
                ,"IsentasICMS DECIMAL(12,4)"
                ,"OutrasICMS DECIMAL(12,4)"
                ,"BasePIS DECIMAL(12,4)"
                ,"ValorPIS DECIMAL(12,4)"
                ,"BaseCOFINS DECIMAL(12,4)"
                ,"ValorCOFINS DECIMAL(12,4)"
                ,"Diferenca DECIMAL(12,4)"
        };
        
        if (!sysConexao.criaTabelaAuxiliar(tabelaTemporaria, campos)) {
        	System.exit(1);
        }
        
		TreeMap<Integer, BigDecimal[]> totais = new TreeMap<Integer, BigDecimal[]>();
		
		// As with entries, only situação "00" is summed and notes without analytic lines are
		// logged and skipped.
		for (RegistroNFSaida nf : nfSaidas) {
			// analisa o registro da tabela de notas
			if (nf.getSituacaoDocumento().compareTo("00") != 0) {
				continue;
			}

			if (nf.getNfAnaliticosCfop() == null || nf.getNfAnaliticosCfop().isEmpty()) {
				System.out.println("NF ID "+nf.getNF_ID()+" sem items!");
				continue;
			}

			// Per-line totals merge into the CFOP map exactly as for entries, with the same
			// nine-element order and the same difference column.
			for (NFAnaliticoCfop_saidas nfAnaliticoCfop : nf.getNfAnaliticosCfop()) {

				BigDecimal valorContabil 	= new BigDecimal("0");
				BigDecimal baseIcms 		= new BigDecimal("0");
				BigDecimal valorIcms 		= new BigDecimal("0");
				BigDecimal isentasIcms 		= new BigDecimal("0");
				BigDecimal outrasIcms 		= new BigDecimal("0");
				BigDecimal basePis 			= new BigDecimal("0");
				BigDecimal valorPis 		= new BigDecimal("0");
				BigDecimal baseCofins 		= new BigDecimal("0");
				BigDecimal valorCofins 		= new BigDecimal("0");
				
				Integer cfop = nfAnaliticoCfop.getCfop();
				valorContabil = valorContabil.add(nfAnaliticoCfop.getValorContabil());
				isentasIcms = isentasIcms.add(nfAnaliticoCfop.getIsentasIcms());
				outrasIcms = outrasIcms.add(nfAnaliticoCfop.getOutrasIcms());
				
				for (RegistroProdutoSaida prod : nfAnaliticoCfop.getProdutos()) {
					baseIcms = baseIcms.add(prod.getBaseIcms());
					valorIcms = valorIcms.add(prod.getValorIcms());
					basePis = basePis.add(prod.getBasePis());
					valorPis = valorPis.add(prod.getValorPis());
					baseCofins = baseCofins.add(prod.getBaseCofins());
					valorCofins = valorCofins.add(prod.getValorCofins());
				}
				
				if (totais.get(cfop) == null) {
					totais.put(cfop, new BigDecimal[]{	valorContabil,
						baseIcms,
						valorIcms,
						isentasIcms,
						outrasIcms,
						basePis,
						valorPis,
						baseCofins,
						valorCofins
					});
					
				} else {
					totais.get(cfop)[0] = totais.get(cfop)[0].add(valorContabil);
					totais.get(cfop)[1] = totais.get(cfop)[1].add(baseIcms);
					totais.get(cfop)[2] = totais.get(cfop)[2].add(valorIcms);
					totais.get(cfop)[3] = totais.get(cfop)[3].add(isentasIcms);
					totais.get(cfop)[4] = totais.get(cfop)[4].add(outrasIcms);
					totais.get(cfop)[5] = totais.get(cfop)[5].add(basePis);
					totais.get(cfop)[6] = totais.get(cfop)[6].add(valorPis);
					totais.get(cfop)[7] = totais.get(cfop)[7].add(baseCofins);
					totais.get(cfop)[8] = totais.get(cfop)[8].add(valorCofins);
				}
			}
		}
		
		// insere todos os valores calculados na tabela temporária
		for (Integer key : totais.keySet()) {
			String insertQuery = "INSERT INTO "+tabelaTemporaria+" \n" +
					"SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
			
			if (!sysConexao.executaSQL(insertQuery,
					new Object[]{key,
					totais.get(key)[0],
					totais.get(key)[1],
					totais.get(key)[2],
					totais.get(key)[3],
					totais.get(key)[4],
					totais.get(key)[5],
					totais.get(key)[6],
					totais.get(key)[7],
					totais.get(key)[8],
					totais.get(key)[0].subtract(totais.get(key)[1]).subtract(totais.get(key)[3]).subtract(totais.get(key)[4]),
			})) {
				System.exit(1);
			}
		}
		
        SysEscopo escopo = new SysEscopo(   tabelaTemporaria,
                "X",       // Acoes
                null,           // Atributos chaves
                "*",       // Atributos a pesquisar
                tabelaTemporaria, // Table name
                "1=1",          // JoinClause
                null,           // WhereClause
                "1"             // Em cache
        );

        CadastroNavegacaoGrade grid = new CadastroNavegacaoGrade();
        grid.setSysEscopo(escopo);
        return grid;
	}
	
	/**<p> Gera um grid de navegação com os valores referentes aos itens de ECFD. </p>
	 * 
	 * @return Uma referência para o grid criado.
	 */
	public CadastroNavegacaoGrade geraRelatorioItemECFDs() {
		// ECFD items are summed directly per CFOP, with no note situação check and no product
		// level.
		if (itemECFDs == null || itemECFDs.isEmpty()) {
			return null;
		}

		String tabelaTemporaria = "#RelatorioECFDs";
        // This table has no PIS or COFINS base columns, so each CFOP array holds seven sums and
        // the insert binds nine values.
        String[] campos = {  "CFOP_ID INT"
                ,"ValContabil DECIMAL(12,4)"
                ,"BaseICMS DECIMAL(12,4)"
                ,"ValorICMS DECIMAL(12,4)"
                ,"IsentasICMS DECIMAL(12,4)"
                ,"OutrasICMS DECIMAL(12,4)"
                ,"ValorPIS DECIMAL(12,4)"
                ,"ValorCOFINS DECIMAL(12,4)"
                ,"Diferenca DECIMAL(12,4)"
        };
        
        if (!sysConexao.criaTabelaAuxiliar(tabelaTemporaria, campos)) {
        	System.exit(1);
        }
        
		TreeMap<Integer, BigDecimal[]> totais = new TreeMap<Integer, BigDecimal[]>();

		// Each item is one aggregation unit; a null in any of its amounts throws when a later item
		// with the same CFOP is added to it.
		for (RegistroItemECFD itemEcfd : itemECFDs) {
			
			Integer cfop = itemEcfd.cfop;
			// The item's own amounts seed a new CFOP entry; BigDecimal is immutable, so later
			// additions create new objects and leave the item unchanged.
			BigDecimal valorContabil	= itemEcfd.valorOperacao;
			BigDecimal	baseIcms 		= itemEcfd.baseIcms;
			BigDecimal valorIcms 		= itemEcfd.valorIcms;
			BigDecimal isentasIcms		= itemEcfd.isentasIcms;
			BigDecimal outrasIcms		= itemEcfd.outrasIcms;
			BigDecimal valorPis			= itemEcfd.valorPis;
			BigDecimal valorCofins		= itemEcfd.valorCofins;
			
			// Array order is valor operação, base ICMS, ICMS, isentas, outras, PIS, COFINS,
			// matching the columns after CFOP_ID.
			if (totais.get(cfop) == null) {
				totais.put(cfop, new BigDecimal[]{	valorContabil,
						baseIcms,
						valorIcms,
						isentasIcms,
						outrasIcms,
						valorPis,
						valorCofins
					});			
			} else {
				totais.get(cfop)[0] = totais.get(cfop)[0].add(valorContabil);
				totais.get(cfop)[1] = totais.get(cfop)[1].add(baseIcms);
				totais.get(cfop)[2] = totais.get(cfop)[2].add(valorIcms);
				totais.get(cfop)[3] = totais.get(cfop)[3].add(isentasIcms);
				totais.get(cfop)[4] = totais.get(cfop)[4].add(outrasIcms);
				totais.get(cfop)[5] = totais.get(cfop)[5].add(valorPis);
				totais.get(cfop)[6] = totais.get(cfop)[6].add(valorCofins);
			}
						
		}

		// insere todos os valores calculados na tabela temporária
		for (Integer key : totais.keySet()) {
			// The difference uses indexes 0, 1, 3 and 4, the same formula as the note reports:
			// valor operação 50 with base 40, isentas 6 and outras 4 gives 0.
			String insertQuery = "INSERT INTO "+tabelaTemporaria+" \n" +
					"SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?";
			
			if (!sysConexao.executaSQL(insertQuery,
					new Object[]{key,
					totais.get(key)[0],
					totais.get(key)[1],
					totais.get(key)[2],
					totais.get(key)[3],
					totais.get(key)[4],
					totais.get(key)[5],
					totais.get(key)[6],
					totais.get(key)[0].subtract(totais.get(key)[1]).subtract(totais.get(key)[3]).subtract(totais.get(key)[4]),
			})) {
				System.exit(1);
			}
		}
		
        SysEscopo escopo = new SysEscopo(   tabelaTemporaria,
                "X",       // Acoes
                null,           // Atributos chaves
                "*",       // Atributos a pesquisar
                tabelaTemporaria, // Table name
                "1=1",          // JoinClause
                null,           // WhereClause
                "1"             // Em cache
        );

        CadastroNavegacaoGrade grid = new CadastroNavegacaoGrade();
        grid.setSysEscopo(escopo);
        return grid;
	}
	
	/**<p> Gera um grid de navegação com os valores referentes aos itens de inventário. </p>
	 * 
	 * @return Uma referência para o grid criado.<br />
	 */
	public CadastroNavegacaoGrade geraRelatorioInventarios() {
		// Without inventory items no table or row is created and the caller gets null.
		if (inventarios == null || inventarios.isEmpty()) {
			return null;
		}
		
		String tabelaTemporaria = "#RelatorioInventarios";
        // Inventario_ID is filled by the database, so the insert names only the other three
        // columns.
        String[] campos = {  "Inventario_ID  INT IDENTITY"
                ,"Filial         INT"
                ,"DataPosicao    DATETIME"
                ,"ValorTotal     DECIMAL(20,5)"
        };
        
        if (!sysConexao.criaTabelaAuxiliar(tabelaTemporaria, campos)) {
        	System.exit(1);
        }
		
        // Starts at zero so that the sum over the list is the total of valor2 times quantidade for
        // every item.
        BigDecimal custoTotal = new BigDecimal(0);
        for (Inventario inventario : inventarios) {
        	custoTotal = custoTotal.add(inventario.valor2.multiply(inventario.quantidade));
        }
        // Truncates toward zero to five decimal places, the scale of ValorTotal; 6.370368 becomes
        // 6.37036.
        custoTotal = custoTotal.setScale(5, BigDecimal.ROUND_DOWN);
		
        String insertQuery = null;
		insertQuery = "INSERT INTO "+tabelaTemporaria+" (Filial, DataPosicao, ValorTotal) \n" +
				"SELECT ?, ?, ?";
		
		// Exactly one row is written, carrying the branch, the position date and the truncated
		// total; failure ends the process.
		if (!sysConexao.executaSQL(insertQuery,
				new Object[]{	filialID, 
				dataInventario,
				custoTotal})) {
			System.exit(1);
		}

        SysEscopo escopo = new SysEscopo(   tabelaTemporaria,
                "X",       // Acoes
                null,           // Atributos chaves
                "*",       // Atributos a pesquisar
                tabelaTemporaria, // Table name
                "1=1",          // JoinClause
                null,           // WhereClause
                "1"             // Em cache
        );

        CadastroNavegacaoGrade grid = new CadastroNavegacaoGrade();
        grid.setSysEscopo(escopo);
        return grid;
	}
}
