/*
 * Holds one ECF record (record type 1) of a receipt file and renders it as a fixed-layout line.
 * Counters and document numbers are zero-padded. BigDecimal amounts and rates are multiplied by
 * 100 and cut to whole numbers before padding, so no decimal point is written. Text fields are
 * padded with spaces. The constructor sets every BigDecimal to zero, so toString works before any
 * amount is assigned.
 */
package com.quadelor.integracaoebs.fiscal.arquivocupom;

import com.quadelor.UtilString;

import java.math.BigDecimal;

public class RegistroECF {

	   public int ecf;
	   public int reducaoz;
	   public int operacaoInicial;
	   public int operacaoFinal;
	   /**
	    * Every BigDecimal field is public and toString calls multiply on it, so assigning null to
	    * any of them makes toString throw NullPointerException.
	    */
	   public BigDecimal gtAnterior;
	   public BigDecimal gtDia;
	   public BigDecimal totalizadorIss;
	   public BigDecimal cancelamentos;
	   public BigDecimal descontos;
	   /**
	    * Bases, rates and values come in six triples. Each rate gets 4 characters, and each base
	    * and value gets 12.
	    */
	   public BigDecimal  baseIcms1;
	   public BigDecimal  aliquotaIcms1;
	   public BigDecimal  valorIcms1;
	   public BigDecimal  baseIcms2;
	   public BigDecimal  aliquotaIcms2;
	   public BigDecimal  valorIcms2;
	   public BigDecimal  baseIcms3;
	   public BigDecimal  aliquotaIcms3;
	   public BigDecimal  valorIcms3;
	   public BigDecimal  baseIcms4;
	   public BigDecimal  aliquotaIcms4;
	   public BigDecimal  valorIcms4;
	   public BigDecimal  isentasIcms;
	   public BigDecimal  naoIncidIcms;
	   public BigDecimal  subTribut;
	   public BigDecimal  subTribut1;
	   public BigDecimal recebimentos;
	   public String serie = "";
	   public String subSerie = "";
	   /**
	    * Written as 6 zero-padded digits, the same width as the operation counters above.
	    */
	   public int  documentoFinal;
	   public String numeroSerie = "";
	   public BigDecimal  baseIcms5;
	   public BigDecimal  aliquotaIcms5;
	   public BigDecimal  valorIcms5;
	   public BigDecimal  baseIcms6;
	   public BigDecimal  aliquotaIcms6;
	   public BigDecimal  valorIcms6;
	   public String numeroSerie2 = "";
	   /**
	    * Written as 3 zero-padded digits, just before the filler.
	    */
	   public int  reinicioOperacao; 
	   
	   /**
	    * Static, so every instance shares it; it is the first character of each line.
	    */
	   public static int tipoRegistro = 1;
       public String brancos = "";
       public String usoDaEbs = "";
       
	   public RegistroECF()
	   {
		   this.gtAnterior = new BigDecimal("0");
		   this.gtDia = new BigDecimal("0");
		   this.totalizadorIss = new BigDecimal("0"); 
		   this.cancelamentos = new BigDecimal("0");
		   this.descontos = new BigDecimal("0");
		   this.baseIcms1 = new BigDecimal("0");
		   this.aliquotaIcms1 = new BigDecimal("0");
		   this.valorIcms1 = new BigDecimal("0");
		   this.baseIcms2 = new BigDecimal("0");
		   this.aliquotaIcms2 = new BigDecimal("0");
		   this.valorIcms2 = new BigDecimal("0");
		   this.baseIcms3 = new BigDecimal("0");
		   this.aliquotaIcms3 = new BigDecimal("0");
		   this.valorIcms3 = new BigDecimal("0");
		   this.baseIcms4 = new BigDecimal("0");
		   this.aliquotaIcms4 = new BigDecimal("0");
		   this.valorIcms4 = new BigDecimal("0");
		   this.isentasIcms = new BigDecimal("0");
		   this.naoIncidIcms = new BigDecimal("0");
		   this.subTribut = new BigDecimal("0");
		   this.subTribut1 = new BigDecimal("0");
		   this.recebimentos = new BigDecimal("0");
		   this.baseIcms5 = new BigDecimal("0");
		   this.aliquotaIcms5 = new BigDecimal("0");
		   this.valorIcms5 = new BigDecimal("0");
		   this.baseIcms6 = new BigDecimal("0");
		   this.aliquotaIcms6 = new BigDecimal("0");
		   this.valorIcms6 = new BigDecimal("0");
		   // The filler and trailer bring the width arguments of toString to 494: 1, then 4×6 for
		   // counters, 5×12 for totals, four triples of 28, 4×12, 12 for recebimentos, 3+3+6+15,
		   // two more triples, 20 and 3, then these 111 and 20.
		   this.brancos = UtilString.formataString("", 'L', 111, ' ');
		   this.usoDaEbs = UtilString.formataString("", 'L', 20, ' ');
	   }
	
	   /**
	    * Each amount is multiplied by 100, and longValue then drops any fraction left over instead
	    * of rounding it. Example: gtDia 1234.567 becomes 123456.700, then 123456, then
	    * 000000123456 in 12 characters. An aliquota of 17.5 becomes 1750 in 4 characters.
	    */
	   public String toString()
	   {
			// String.valueOf of a negative amount keeps its minus sign, which then goes into the
			// padded text. An amount outside the long range keeps only its low-order 64 bits after
			// longValue.
			return  String.valueOf(tipoRegistro)  +
	   		 UtilString.formataString(String.valueOf(ecf), 'R', 6, '0') +
			 UtilString.formataString(String.valueOf(reducaoz), 'R', 6, '0')  +
			 UtilString.formataString(String.valueOf(operacaoInicial), 'R', 6, '0')+
			 UtilString.formataString(String.valueOf(operacaoFinal), 'R', 6, '0')+
			 UtilString.formataString(String.valueOf(gtAnterior.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(gtDia.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(totalizadorIss.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(cancelamentos.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(descontos.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(String.valueOf(baseIcms1.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(aliquotaIcms1.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0')+
			 UtilString.formataString(String.valueOf(valorIcms1.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(String.valueOf(baseIcms2.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(aliquotaIcms2.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0')+
			 UtilString.formataString(String.valueOf(valorIcms2.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(String.valueOf(baseIcms3.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(aliquotaIcms3.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0')+
			 UtilString.formataString(String.valueOf(valorIcms3.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(String.valueOf(baseIcms4.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(aliquotaIcms4.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0')+
			 UtilString.formataString(String.valueOf(valorIcms4.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(String.valueOf(isentasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(naoIncidIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(subTribut.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(subTribut1.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(String.valueOf(recebimentos.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(serie, 'L', 3, ' ')+
			 UtilString.formataString(subSerie, 'L', 3, ' ') +
			 UtilString.formataString(String.valueOf(documentoFinal), 'R', 6, '0') +
			 UtilString.formataString(numeroSerie, 'L', 15, ' ') +
			 UtilString.formataString(String.valueOf(baseIcms5.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(aliquotaIcms5.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0')+
			 UtilString.formataString(String.valueOf(valorIcms5.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(String.valueOf(baseIcms6.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 UtilString.formataString(String.valueOf(aliquotaIcms6.multiply(new BigDecimal("100")).longValue()), 'R', 4, '0')+
			 UtilString.formataString(String.valueOf(valorIcms6.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0')+
			 
			 UtilString.formataString(numeroSerie2, 'L', 20, ' ') +
			 UtilString.formataString(String.valueOf(reinicioOperacao), 'R', 3, '0') +
			 brancos +
			 usoDaEbs; 				
	   }
}
