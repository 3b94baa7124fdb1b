/*
 * Accumulates ICMS base and value for one pair of rate and CFOP, adding to both through somaBase
 * and somaValor. The natural order sorts by rate first and then by CFOP.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaent;

import java.math.BigDecimal;

public class NFAnaliticoAliq implements Comparable<NFAnaliticoAliq> {

	private BigDecimal baseIcms = new BigDecimal("0");
	private BigDecimal valorIcms = new BigDecimal("0");
	private BigDecimal aliquota;
	private Integer cfop;
	
	/**
	 * The totals start at zero from the initializers, so somaBase and somaValor work right away.
	 */
	public NFAnaliticoAliq(BigDecimal aliq, Integer cfop){
		this.aliquota = aliq;
		this.cfop = cfop;
	}
	public BigDecimal getBaseIcms() {
		return baseIcms;
	}
	public void setBaseIcms(BigDecimal baseIcms) {
		this.baseIcms = baseIcms;
	}
	public BigDecimal getValorIcms() {
		return valorIcms;
	}
	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}
	public BigDecimal getAliquota() {
		return aliquota;
	}
	public void setAliquota(BigDecimal aliquota) {
		this.aliquota = aliquota;
	}
	public void somaBase(BigDecimal x){
		baseIcms = baseIcms.add(x);
	}
	public void somaValor(BigDecimal x){
		valorIcms = valorIcms.add(x);
	}
	/**
	 * Uses BigDecimal.compareTo, so 12.0 and 12.00 count as equal. A null rate or CFOP on either
	 * side throws NullPointerException.
	 */
	@Override
	public int compareTo(NFAnaliticoAliq outro){
		int compare = this.aliquota.compareTo(outro.aliquota);
		if (compare != 0)
			return compare;
		compare = this.cfop.compareTo(outro.cfop);
		if (compare != 0)
			return compare;
		return 0;
	}
}
