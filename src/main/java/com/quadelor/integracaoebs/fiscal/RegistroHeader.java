/*
 * Builds the header line of a fiscal export from a generation date and a company tax number,
 * joined in toString with fixed fields. Record type, origin, filler and the reserved field are
 * class-wide values. opcaoBases and opcaoRetencao are static and settable, so a change made
 * through their setters applies to every header that toString renders afterwards.
 */
package com.quadelor.integracaoebs.fiscal;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

public class RegistroHeader {

	private static int tipoRegistro = 0;
	
	private int dataGeracao;
	
	private String cnpjEmpresa;
	
	private static int opcaoBases = 0; 
	
	private static String origem    = "   ";
	
	private static int opcaoRetencao = 0;
	
	private static String brancos = UtilString.formataString(" ", 'L', 442, ' ');
	
	private static String usoDaEbs = UtilString.formataString(" ", 'L', 20, ' ');
	
	public int getTipoRegistro() {
		return tipoRegistro;
	}
	
	public int getDataGeracao() {
		return dataGeracao;
	}
	public void setDataGeracao(int dataGeracao) {
		this.dataGeracao = dataGeracao;
	}
	
	public String getCnpjEmpresa() {
		return cnpjEmpresa;
	}
	// Up to 11 digits is masked as a CPF, otherwise as a CNPJ
	public void setCnpjEmpresa(String cnpjEmpresa) {
		// A null argument is ignored, which leaves any earlier value in place.
		if (cnpjEmpresa != null) {
			// An 11-digit number takes the 3-3-3-2 mask, and a 14-digit number takes the 2-3-3-4-2
			// mask.
			if (Util.somenteNumero(cnpjEmpresa).length() <= 11) {
				this.cnpjEmpresa = UtilString.formatLiteral(Util.somenteNumero(cnpjEmpresa), "###.###.###-##");
			} else {
				this.cnpjEmpresa = UtilString.formatLiteral(Util.somenteNumero(cnpjEmpresa), "##.###.###/####-##");
			}
		}
	}

	public static int getOpcaoBases() {
		return opcaoBases;
	}
	public static void setOpcaoBases(int x) {
		opcaoBases = x;
	}
	
	public String getOrigem() {
		return origem;
	}
	
	public static int getOpcaoRetencao() {
		return opcaoRetencao;
	}
	public static void setOpcaoRetencao(int x) {
		opcaoRetencao = x;
	}

	public String getBrancos() {
		return brancos;
	}

	public String getUsoDaEbs() {
		return usoDaEbs;
	}
	
	@Override
	public String toString(){
		
		String strDataGeracao = String.valueOf(dataGeracao);
		
		// The date is held as an int and is rendered at width 8 with '0' fill.
		strDataGeracao = UtilString.formataString(strDataGeracao, 'R', 8, '0');
		
		String strCnpjEmpresa = cnpjEmpresa;
		
		strCnpjEmpresa = UtilString.formataString(strCnpjEmpresa, 'L', 18, ' ');
	
		// The int fields concatenate as their decimal text, so tipoRegistro adds "0", and
		// opcaoBases adds "0" unless its setter changed it.
		return tipoRegistro + strDataGeracao + strCnpjEmpresa + opcaoBases + origem + opcaoRetencao + brancos + usoDaEbs;
	}
}
