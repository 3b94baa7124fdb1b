/*
 * Builds the trailer line of a fixed-width fiscal file from totals held as BigDecimal amounts.
 * Callers set most totals through setters. Callers add the four ICMS bands A to D through
 * insereAnaliticos, one base and one credited tax per band. toString then writes the record type
 * digit 3 followed by 23 numeric fields of 12 positions each, which fills positions 1 to 277 of
 * the layout below. The block of blanks comes after those fields. Each amount is written in
 * centavos: it is multiplied by 100 and any remaining fraction is dropped.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaent;

import com.quadelor.UtilString;

import java.math.BigDecimal;

public class RegistroTrailer {	
	
	/*Registro: Trailer
	POSIÇÃO			DESCRIÇÃO										PICTURE
	001-001		Tipo de Registro (fixo 3)					 9-01  
	002-013		Valor contábil em centavos					 9-12  
	014-025		Base de Cálculo PIS em centavos				 9-12  
	026-037		Base de Cálculo Cofins em centavos 			 9-12  
	038-049		Base de Cálculo CSLL em centavos			 9-12  
	050-061		Base de Cálculo IRPJ em centavos			 9-12  
	062-073		Base de Cálculo ICMS A em centavos			 9-12  
	074-085		Imposto Creditado ICMS A em centavos		 9-12  
	086-097		Base de Cálculo ICMS B em centavos			 9-12
	098-109		Imposto Creditado ICMS B em centavos		 9-12
	110-121		Base de Cálculo ICMS C em centavos			 9-12
	122-133		Imposto Creditado ICMS C em centavos		 9-12
	134-145		Base de Cálculo ICMS D em centavos			 9-12
	146-157		Imposto Creditado ICMS D em centavos		 9-12
	158-169		Isentas ou não tributadas ICMS em centavos 	 9-12
	170-181		Demais operações ICMS em centavos			 9-12
	182-193		Base de Cálculo IPI em centavos				 9-12
	194-205		Valor IPI em centavos						 9-12
	206-217		Isentas ou não tributadas IPI em centavos	 9-12
	218-229 	Demais operações IPI em centavos			 9-12
	230-241		Mercadorias sujeitas à Substituição Tributária 9-12
	242-253		Base de Cálculo de Substituição Tributária 	 9-12
	254-265		Parcelas de Substituição Tributária em centavos 9-12
	266-277		ICMS diferido em centavos					     9-12
	278-		Brancos
	*/
	
	private static int tipoRegistro = 3;
	
	/**
	 * The amounts are in currency units, not centavos; toString scales them by 100, so 1234.56 is
	 * written as 123456.
	 */
	private BigDecimal valorContabil  = new BigDecimal("0");	     
	private BigDecimal basePis 		  = new BigDecimal("0");
	private BigDecimal baseCofins     = new BigDecimal("0"); 
	/**
	 * The CSLL and IRPJ bases, like the IPI exempt and other fields and the deferred field, have
	 * no accumulator here and reach the record only through their setters.
	 */
	private BigDecimal baseCsll       = new BigDecimal("0"); 
	private BigDecimal baseIrpj       = new BigDecimal("0");
	private BigDecimal isentasIcms    = new BigDecimal("0");
	private BigDecimal outrasIcms     = new BigDecimal("0");  
	private BigDecimal baseIpi        = new BigDecimal("0");
	private BigDecimal valorIpi       = new BigDecimal("0");
	private BigDecimal isentasIpi     = new BigDecimal("0");
	private BigDecimal outrasIpi      = new BigDecimal("0");		             
	private BigDecimal mercadoriasST  = new BigDecimal("0");	           
	private BigDecimal baseST         = new BigDecimal("0");	           	           
	private BigDecimal icmsST         = new BigDecimal("0");         
	private BigDecimal diferidas      = new BigDecimal("0");
	/**
	 * Static, so it is built once for the class and shared by every instance.
	 */
	private static String brancos     = "";
	
	/**
	 * Index 0 to 3 stands for ICMS bands A to D in the layout; this array holds the bases and
	 * valorIcmsABCD at the same index holds the credited tax.
	 */
	private BigDecimal[] baseIcmsABCD = new BigDecimal[4];
	private BigDecimal[] valorIcmsABCD;
	
	static{
		// Builds the trailing filler once with width 217 and fill ' ', and toString appends it
		// after the last numeric field.
		brancos = UtilString.formataString(" ", 'L', 217, ' ');
	}
	
	/**
	 * Every slot of both arrays starts at zero so that insereAnaliticos can call add without a
	 * null check.
	 */
	public RegistroTrailer(){
		baseIcmsABCD[0] = new BigDecimal("0");
		baseIcmsABCD[1] = new BigDecimal("0");
		baseIcmsABCD[2] = new BigDecimal("0");
		baseIcmsABCD[3] = new BigDecimal("0");
		
		valorIcmsABCD = new BigDecimal[4];
		valorIcmsABCD[0] = new BigDecimal("0");
		valorIcmsABCD[1] = new BigDecimal("0");
		valorIcmsABCD[2] = new BigDecimal("0");
		valorIcmsABCD[3] = new BigDecimal("0");
		
		
	}
	
	

	public static int getTipoRegistro() {
		return tipoRegistro;
	}


	public BigDecimal getValorContabil() {
		return valorContabil;
	}


	public void setValorContabil(BigDecimal valorContabil) {
		this.valorContabil = valorContabil;
	}


	public BigDecimal getBasePis() {
		return basePis;
	}


	public void setBasePis(BigDecimal basePis) {
		this.basePis = basePis;
	}


	public BigDecimal getBaseCofins() {
		return baseCofins;
	}


	public void setBaseCofins(BigDecimal baseCofins) {
		this.baseCofins = baseCofins;
	}


	public BigDecimal getBaseCsll() {
		return baseCsll;
	}


	public void setBaseCsll(BigDecimal baseCsll) {
		this.baseCsll = baseCsll;
	}


	public BigDecimal getBaseIrpj() {
		return baseIrpj;
	}


	public void setBaseIrpj(BigDecimal baseIrpj) {
		this.baseIrpj = baseIrpj;
	}


	public BigDecimal getIsentasIcms() {
		return isentasIcms;
	}


	public void setIsentasIcms(BigDecimal isentasIcms) {
		this.isentasIcms = isentasIcms;
	}


	public BigDecimal getOutrasIcms() {
		return outrasIcms;
	}


	public void setOutrasIcms(BigDecimal outrasIcms) {
		this.outrasIcms = outrasIcms;
	}


	public BigDecimal getBaseIpi() {
		return baseIpi;
	}


	public void setBaseIpi(BigDecimal baseIpi) {
		this.baseIpi = baseIpi;
	}


	public BigDecimal getValorIpi() {
		return valorIpi;
	}


	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}


	public BigDecimal getIsentasIpi() {
		return isentasIpi;
	}


	public void setIsentasIpi(BigDecimal isentasIpi) {
		this.isentasIpi = isentasIpi;
	}


	public BigDecimal getOutrasIpi() {
		return outrasIpi;
	}


	public void setOutrasIpi(BigDecimal outrasIpi) {
		this.outrasIpi = outrasIpi;
	}


	public BigDecimal getMercadoriasST() {
		return mercadoriasST;
	}


	public void setMercadoriasST(BigDecimal mercadoriasST) {
		this.mercadoriasST = mercadoriasST;
	}


	public BigDecimal getBaseST() {
		return baseST;
	}


	public void setBaseST(BigDecimal baseST) {
		this.baseST = baseST;
	}


	public BigDecimal getIcmsST() {
		return icmsST;
	}


	public void setIcmsST(BigDecimal icmsST) {
		this.icmsST = icmsST;
	}


	public BigDecimal getDiferidas() {
		return diferidas;
	}


	public void setDiferidas(BigDecimal diferidas) {
		this.diferidas = diferidas;
	}
	
	
	

	public static String getBrancos() {
		return brancos;
	}

	

	/**
	 * posicao must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException, and a null
	 * base or icms makes add throw NullPointerException. The two adds run in order, so if the
	 * second throws, the base has already grown. For example, calling with (1, 100.00, 18.00)
	 * twice leaves band B at base 200.00 and tax 36.00. Those values are written as the centavo
	 * values 20000 and 3600.
	 */
	public void insereAnaliticos(int posicao, BigDecimal base, BigDecimal icms){
		
		baseIcmsABCD[posicao] = baseIcmsABCD[posicao].add(base);
		valorIcmsABCD[posicao] = valorIcmsABCD[posicao].add(icms);
	}
	
	
	/**
	 * The field order must follow the layout comment at the top of the class, because the file
	 * reader locates each value by position. Moving or dropping one call shifts every later field.
	 */
	public String toString(){
		
		// longValue truncates toward zero after scaling, so 12.345 becomes 1234.5 and then 1234.
		// Each amount is passed to UtilString.formataString with width 12 and fill '0' to fit the
		// layout's 9-12 fields. A null slot in either ICMS array is written as 0 instead of being
		// read.
		return tipoRegistro + UtilString.formataString(String.valueOf(valorContabil.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(baseCsll.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(baseIrpj.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(((baseIcmsABCD[0] != null) ? String.valueOf(baseIcmsABCD[0].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(((valorIcmsABCD[0] != null) ? String.valueOf(valorIcmsABCD[0].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(((baseIcmsABCD[1] != null) ? String.valueOf(baseIcmsABCD[1].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(((valorIcmsABCD[1] != null) ? String.valueOf(valorIcmsABCD[1].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(((baseIcmsABCD[2] != null) ? String.valueOf(baseIcmsABCD[2].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(((valorIcmsABCD[2] != null) ? String.valueOf(valorIcmsABCD[2].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(((baseIcmsABCD[3] != null) ? String.valueOf(baseIcmsABCD[3].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(((valorIcmsABCD[3] != null) ? String.valueOf(valorIcmsABCD[3].multiply(new BigDecimal("100")).longValue()) : "0"), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(isentasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(outrasIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(baseIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(valorIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(isentasIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(outrasIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(mercadoriasST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(baseST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(icmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') +
		UtilString.formataString(String.valueOf(diferidas.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0') + 
		brancos;
	}
	
}
