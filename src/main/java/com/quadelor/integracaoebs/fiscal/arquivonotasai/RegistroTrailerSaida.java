/*
 * Builds a fixed-width text record made of the type 3, then 27 money amounts and then a blank
 * filler. Callers set the tax totals through the setters, add to four ICMS base and value slots
 * with insereAnaliticos, and then call toString to get the line. Amounts are held as BigDecimal
 * and written as whole hundredths, so the text has no decimal point. The record type and the
 * filler are static, so every instance shares them, and the filler is built once when the class
 * loads.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import com.quadelor.UtilString;

import java.math.BigDecimal;

public class RegistroTrailerSaida
{	
    /**
     * Static, so all instances share one value; toString writes it first, which gives the record
     * its leading 3.
     */
    private	static int tipoRegistro = 3;		          //	 -	1	N	1	0	N
    private BigDecimal valorContabil = new BigDecimal("0");       //	 -	12	N	2	0	S
    private BigDecimal basePis = new BigDecimal("0");	          //	 -	12	N	2	0	S
    private BigDecimal baseCofins = new BigDecimal("0");	          //	 -	12	N	2	0	S
    private BigDecimal baseCsll = new BigDecimal("0");            //	 -	12	N	2	0	S	
    private BigDecimal baseIrpj = new BigDecimal("0"); 		  //	 -	12	N	2	0	S
    private BigDecimal isentasIcms = new BigDecimal("0");	  //	 -	12	N	2	0	S
    private BigDecimal outrasIcms = new BigDecimal("0"); 		  //	 -	12	N	2	0	S
    private BigDecimal baseIpi = new BigDecimal("0");	  	  //	 -	12	N	2	0	S
    private BigDecimal valorIpi = new BigDecimal("0");		  //	 -	12	N	2	0	S
    private BigDecimal isentasIpi = new BigDecimal("0");	  //	 -	12	N	2	0	S
    private BigDecimal outrasIpi =  new BigDecimal("0");  	  //	 -	12	N	2	0	S
    private BigDecimal mercadoriasST = new BigDecimal("0");	  //	 -	12	N	2	0	S
    private BigDecimal baseST = new BigDecimal("0");	  //	 -	12	N	2	0	S
    private BigDecimal icmsST = new BigDecimal("0");	  //	 -	12	N	2	0	S
    private BigDecimal diferidas = new BigDecimal("0");		  //	 -	12	N	2	0	S
    private BigDecimal baseIss = new BigDecimal("0");	  	  //	 -	12	N	2	0	S
    private BigDecimal valorIss = new BigDecimal("0"); 		  //	 -	12	N	2	0	S
    private BigDecimal isentasIss = new BigDecimal("0");  //	 -	12	N	2	0	S
    private BigDecimal irrfIss = new BigDecimal("0");	  	  //	 -	12	N	2	0	S
    /**
     * Starts empty, but the static block at the end of the class replaces it before any instance
     * exists. Static initializers run in textual order, so if that block were moved above this
     * line, this "" would overwrite the filler.
     */
    private static String brancos = "";          //	 -	169	-	-	-   S
    /**
     * Four running totals indexed 0 to 3, filled by insereAnaliticos; toString writes each base
     * directly before the value at the same index.
     */
    private BigDecimal	baseIcmsABCD[];
    private BigDecimal	valorIcmsABCD[];
    
    /**
     * Starts all four slots at zero so the first insereAnaliticos call can add to them instead of
     * calling add on a null.
     */
    public RegistroTrailerSaida()
    {
    	baseIcmsABCD = new BigDecimal[4];
    	baseIcmsABCD[0] = new BigDecimal("0");
    	baseIcmsABCD[1] = new BigDecimal("0");
    	baseIcmsABCD[2] = new BigDecimal("0");
    	baseIcmsABCD[3] = new BigDecimal("0");
    	
    	valorIcmsABCD =	new	BigDecimal[4];
		valorIcmsABCD[0] = new BigDecimal("0");
		valorIcmsABCD[1] = new BigDecimal("0");
		valorIcmsABCD[2] = new BigDecimal("0");
		valorIcmsABCD[3] = new BigDecimal("0");
    }
    
    public static int getTipoRegistro()
	{
		return tipoRegistro;
	}
	public BigDecimal getValorContabil()
	{
		return valorContabil;
	}
	/**
	 * The setters store the reference exactly as given. Every amount must be non-null when
	 * toString runs, because each one is multiplied there without a null check.
	 */
	public void setValorContabil(BigDecimal valorContabil)
	{
		this.valorContabil = valorContabil;
	}
	public BigDecimal getBasePis()
	{
		return basePis;
	}
	public void setBasePis(BigDecimal basePis)
	{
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

	public BigDecimal getBaseIss() {
		return baseIss;
	}

	public void setBaseIss(BigDecimal baseIss) {
		this.baseIss = baseIss;
	}

	public BigDecimal getValorIss() {
		return valorIss;
	}

	public void setValorIss(BigDecimal valorIss) {
		this.valorIss = valorIss;
	}

	public BigDecimal getIsentasIss() {
		return isentasIss;
	}

	public void setIsentasIss(BigDecimal isentasIss) {
		this.isentasIss = isentasIss;
	}

	public BigDecimal getIrrfIss() {
		return irrfIss;
	}

	public void setIrrfIss(BigDecimal irrfIss) {
		this.irrfIss = irrfIss;
	}

	public static String getBrancos()
	{
		return brancos;
	}
	
	/**
	 * Adds to the running totals of one slot rather than replacing them, so repeated calls
	 * accumulate. For index 1, the calls (100.00, 18.00) and then (50.00, 9.00) leave a base of
	 * 150.00 and a value of 27.00. The index must be 0 to 3 or the array access throws, and a null
	 * base or valor makes add throw.
	 */
	public void insereAnaliticos(int index, BigDecimal base, BigDecimal valor)
	{
		this.baseIcmsABCD[index]  = this.baseIcmsABCD[index].add(base);
		this.valorIcmsABCD[index] = this.valorIcmsABCD[index].add(valor);
	}
	
	/**
	 * Joins the type, the 27 amounts in a fixed order and the filler. Each amount is multiplied by
	 * 100 and cut to a long, which drops any fraction below a cent: 1234.567 becomes 123456.7 and
	 * then 123456, while -12.34 gives -1234 with its sign kept. Each digit string then goes to
	 * UtilString.formataString with 'R', width 12 and '0'. The ICMS slots are interleaved as base
	 * 0, value 0, base 1, value 1 and so on, and a null slot is written as "0".
	 */
	public String toString()
    {
		return tipoRegistro + 
			   UtilString.formataString(String.valueOf(valorContabil.multiply(new BigDecimal("100")).longValue()),'R',12,'0') +
		       UtilString.formataString(String.valueOf(basePis.multiply(new BigDecimal("100")).longValue()),'R',12,'0') +
		       UtilString.formataString(String.valueOf(baseCofins.multiply(new BigDecimal("100")).longValue()),'R',12,'0') +
		       UtilString.formataString(String.valueOf(baseCsll.multiply(new BigDecimal("100")).longValue()),'R',12,'0') +
		       UtilString.formataString(String.valueOf(baseIrpj.multiply(new BigDecimal("100")).longValue()),'R',12,'0') +
		       UtilString.formataString((this.baseIcmsABCD[0] != null) ? String.valueOf(this.baseIcmsABCD[0].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString((this.valorIcmsABCD[0] != null)? String.valueOf(this.valorIcmsABCD[0].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString((this.baseIcmsABCD[1] != null) ? String.valueOf(this.baseIcmsABCD[1].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString((this.valorIcmsABCD[1] != null)? String.valueOf(this.valorIcmsABCD[1].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString((this.baseIcmsABCD[2] != null) ? String.valueOf(this.baseIcmsABCD[2].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString((this.valorIcmsABCD[2] != null)? String.valueOf(this.valorIcmsABCD[2].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString((this.baseIcmsABCD[3] != null) ? String.valueOf(this.baseIcmsABCD[3].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString((this.valorIcmsABCD[3] != null)? String.valueOf(this.valorIcmsABCD[3].multiply(new BigDecimal("100")).longValue()) : "0",'R',12,'0') +
		       UtilString.formataString(String.valueOf(isentasIcms.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(outrasIcms.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(baseIpi.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(valorIpi.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(isentasIpi.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(outrasIpi.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(mercadoriasST.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(baseST.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(icmsST.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(diferidas.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(baseIss.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(valorIss.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(isentasIss.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       UtilString.formataString(String.valueOf(irrfIss.multiply(new BigDecimal("100")).longValue()),'R',12,'0') + 
		       brancos;
	}

	/**
	 * Runs once when the class loads, after the field initializers above, and fills brancos
	 * through UtilString.formataString with 'L', width 169 and a space.
	 */
	static
	{
		brancos = UtilString.formataString(" ",'L',169,' ');
	}
}
