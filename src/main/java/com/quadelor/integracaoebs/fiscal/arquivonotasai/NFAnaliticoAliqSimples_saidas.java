/*
 * Accumulates the ICMS base and ICMS value for one rate on outgoing invoices, together with the
 * product records that fall under it. The owner adds amounts through somaBase and somaValor, and
 * the type sorts by rate.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import java.math.BigDecimal;
import java.util.ArrayList;

public class NFAnaliticoAliqSimples_saidas implements Comparable<NFAnaliticoAliqSimples_saidas >{
	private BigDecimal baseIcms;
	private BigDecimal valorIcms;
	private BigDecimal aliquota;
	private ArrayList<RegistroProdutoSaida> produtos = null;
	
	public NFAnaliticoAliqSimples_saidas(BigDecimal aliq){
		this.baseIcms = new BigDecimal("0");
		this.valorIcms = new BigDecimal("0");
		this.aliquota = aliq;
		this.produtos = new ArrayList<RegistroProdutoSaida>();
	}

	public BigDecimal getBaseIcms() {
		return this.baseIcms;
	}

	public void setBaseIcms(BigDecimal baseIcms) {
		this.baseIcms = baseIcms;
	}

	public BigDecimal getValorIcms() {
		return this.valorIcms;
	}

	public void setValorIcms(BigDecimal valorIcms) {
		this.valorIcms = valorIcms;
	}

	public BigDecimal getAliquota() {
		return this.aliquota;
	}

	public void setAliquota(BigDecimal aliquota) {
		this.aliquota = aliquota;
	}
	
	/**
	 * Adds to the running total; passing null throws from BigDecimal.add.
	 */
	public void somaBase(BigDecimal x){
		this.baseIcms = this.baseIcms.add(x);
	}
	
	public void somaValor(BigDecimal x){
		this.valorIcms = this.valorIcms.add(x);
	}

	public ArrayList<RegistroProdutoSaida> getProdutos() {
		return this.produtos;
	}

	public void setProdutos(ArrayList<RegistroProdutoSaida> produtos) {
		this.produtos = produtos;
	}

	@Override
	public int compareTo(NFAnaliticoAliqSimples_saidas outra) {
		// BigDecimal.compareTo ignores scale, so rates 18.0 and 18.00 compare as equal and share a
		// single place in any sorted set.
		return this.aliquota.compareTo(outra.aliquota);
	}
	
}
