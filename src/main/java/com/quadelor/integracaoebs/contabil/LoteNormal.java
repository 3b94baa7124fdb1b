/*
 * Builds fixed-layout text lines for an accounting batch: a header line tagged "C", posting lines
 * tagged "L" and special-history lines tagged "H". The tags and filler strings are static and set
 * once in the static initializer, and the three nested classes read them in their toString
 * methods. The nested classes are inner classes, so instances are created through a LoteNormal
 * object. Callers fill the public fields and then call toString to get the line. Each field is run
 * through UtilString.formataString with a fixed width and fill character.
 */
package com.quadelor.integracaoebs.contabil;

import com.quadelor.UtilString;

import java.math.BigDecimal;

public class LoteNormal {
	
	private static String headerTipoRegistro = "", headerBrancos = "";
	private static String registroLancamentoTipoRegistro = "";
	/**
	 * Public, unlike the other constants; a posting line uses it twice, once between sequencia and
	 * observacoes and once as its last character.
	 */
	public static String registroLancamentoDelimitador = "";
	private static String registroLancamentoBrancos = "";
	private static String registroHistoricoEspecialTipoRegistro = "", registroHistoricoEspecialBrancos = "";

	static{
		headerTipoRegistro = "C";
		// Header filler is built once here with width 37 and appended to the end of every header
		// line.
		headerBrancos = UtilString.formataString("", 'L', 37, ' ');
		registroLancamentoTipoRegistro = "L";
		registroLancamentoDelimitador = "|";
		registroLancamentoBrancos = "  ";
		registroHistoricoEspecialTipoRegistro = "H";
	}
	
	public class Header{
		
		public String tipoLote = "", 
				descricao = "", 
				origem = "", 
				identificador = "";
		public int dataLote;
		/**
		 * Must be set before toString runs, since toString multiplies it and a null value throws
		 * NullPointerException.
		 */
		public BigDecimal totalLote = null;
		
		@Override
		public String toString(){

			// The total is written in cents with no decimal point: 12.345 times 100 gives
			// 1234.500, and longValue drops the fraction to 1234 before the width-17 zero fill.
			return headerTipoRegistro						 +
			UtilString.formataString(tipoLote, 'L', 1, ' ')  +						
			UtilString.formataString(String.valueOf(dataLote)											   , 'R', 8, '0') +
			UtilString.formataString(String.valueOf(totalLote.multiply(new BigDecimal("100")).longValue()) , 'R', 17, '0') +
			UtilString.formataString(descricao, 'L', 20, ' ')  +						
			UtilString.formataString(origem, 'L', 3, ' ')  +						
			UtilString.formataString(identificador, 'L', 10, ' ')  +						
			headerBrancos;
		}
	}
	
	public class RegistroLancamento{
		
		/**
		 * Numeric fields are written as their decimal text with '0' fill, so each value must fit
		 * its width (for example 6 for the accounts).
		 */
		public  int  dataLcto		  ,
			    contaDebito	  		  ,
				contaCredito  		  ,
				historico	  		  ,
				centroCustos 		  ,
				sequencia			  ,  
			 	centroCustos2	      ;
		public String complemento  = "",
				classifDebito = "",
				classifCredito = "",
				observacoes = "";
		/**
		 * Uses the same cents conversion as the header total; if it is left null, toString throws
		 * NullPointerException.
		 */
		public BigDecimal valorLcto = null;
		
		@Override
		public String toString(){
			
			// Columns come in a fixed order, so changing one width or moving one field shifts
			// every later column of the line.
			return registroLancamentoTipoRegistro																							   			 +
			UtilString.formataString(  String.valueOf(dataLcto), 'R', 8, '0'	)	 	                               +
			UtilString.formataString(  String.valueOf(contaDebito), 'R', 6, '0'	)	 	                               +
			UtilString.formataString(  String.valueOf(contaCredito), 'R', 6, '0') 				                       +
			UtilString.formataString(   String.valueOf(historico), 'R', 3, '0')  			                           +
			UtilString.formataString(  complemento, 'L', 25, ' ')	 		                                       +
			UtilString.formataString(   String.valueOf(valorLcto.multiply(new BigDecimal("100")).longValue()), 'R', 17, '0') +
			UtilString.formataString(   String.valueOf(centroCustos), 'R', 3, '0') 		                   +
			UtilString.formataString(  classifDebito, 'L', 14, ' ') 	                                       +
			UtilString.formataString( classifCredito, 'L', 14, ' ')	               +
			UtilString.formataString(  String.valueOf(sequencia), 'R', 5, '0')			+
			registroLancamentoDelimitador																				+
			UtilString.formataString(  observacoes, 'L', 90, ' ')+
			UtilString.formataString(  String.valueOf(centroCustos2), 'R', 6, '0')		+
			registroLancamentoBrancos																					+                                  
			registroLancamentoDelimitador;			                                                                  
		}
	}

	public class RegistroHistoricoEspecial{
		
		public String historico = "";
		
		@Override
		public String toString(){
			
			// The history text goes in a width-50 field after the "H" tag.
			return registroHistoricoEspecialTipoRegistro               +
			UtilString.formataString(historico, 'L', 50, ' ')  +
			registroHistoricoEspecialBrancos;
		}
	}
	
}
