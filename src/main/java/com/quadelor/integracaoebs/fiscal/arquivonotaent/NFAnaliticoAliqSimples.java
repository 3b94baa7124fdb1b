/*
 * Groups ICMS totals and the matching RegistroProduto items under a single rate. The totals grow
 * through somaBase and somaValor, and the natural order is by rate alone.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaent;

import java.math.BigDecimal;
import java.util.ArrayList;

public class NFAnaliticoAliqSimples implements Comparable<NFAnaliticoAliqSimples> {

	private BigDecimal baseIcms;
	private BigDecimal valorIcms;
	private BigDecimal aliquota;
	private ArrayList<RegistroProduto> produtos = null;
	
	/**
	 * Zeroes both totals and creates an empty product list, so adding to them needs no null
	 * checks.
	 */
	public NFAnaliticoAliqSimples(BigDecimal aliq){
		baseIcms = new BigDecimal("0");
		valorIcms = new BigDecimal("0");
		this.aliquota = aliq;
		produtos = new ArrayList<RegistroProduto>();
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
	 * Returns the stored list itself, so products added through it go straight into this group.
	 */
	public ArrayList<RegistroProduto> getProdutos() {
		return produtos;
	}
	public void setProdutos(ArrayList<RegistroProduto> produtos) {
		this.produtos = produtos;
	}
	/**
	 * Compares by rate only, so groups with 12.0 and 12.00 compare as equal; a null rate throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(NFAnaliticoAliqSimples outro){
		return this.aliquota.compareTo(outro.aliquota);
	}
}
