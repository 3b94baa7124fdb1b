/*
 * Accumulates, for one CFOP code of outgoing invoices, the accounting value and the IPI, PIS,
 * COFINS, ICMS-exempt, other-ICMS and ICMS-ST amounts, along with the products and the per-rate
 * breakdowns that belong to that code. The owner creates one instance per code and adds to the
 * totals through the soma methods; these add to the current value and do not replace it. The type
 * sorts by CFOP code, so sorted collections list codes in ascending order.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import com.quadelor.integracaoebs.fiscal.arquivonotaent.NFAnaliticoAliq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TreeSet;

public class NFAnaliticoCfop_saidas implements Comparable<NFAnaliticoCfop_saidas>{
	private Integer cfop;
	/**
	 * The sorted set uses the ordering of NFAnaliticoAliq, a type from the incoming-invoice
	 * package, so duplicates are decided by that type's compareTo.
	 */
	private TreeSet<NFAnaliticoAliq> aliquotas = null;
	private ArrayList<RegistroProdutoSaida> produtos = null;
	private BigDecimal valorContabil;
	private BigDecimal valorIpi;
	private BigDecimal baseIpi;
	private BigDecimal basePis;
	private BigDecimal baseCofins;
	/**
	 * No soma method exists for this total, so it only changes through setOutrasDespesas and
	 * otherwise stays at the zero set in the constructor.
	 */
	private BigDecimal outrasDespesas;
	private BigDecimal isentasIcms;
	private BigDecimal outrasIcms;
	private BigDecimal mercadoriasST;
	private BigDecimal baseST;
	private BigDecimal icmsST;
	
	/**
	 * Every total starts at zero, and both collections start empty, so the soma methods can add to
	 * them without null checks.
	 */
	public NFAnaliticoCfop_saidas(Integer cfop){
		this.aliquotas = new TreeSet<NFAnaliticoAliq>();
		this.produtos = new ArrayList<RegistroProdutoSaida>();
		this.valorContabil = new BigDecimal("0");
		this.valorIpi = new BigDecimal("0");
		this.baseIpi = new BigDecimal("0");
		this.basePis = new BigDecimal("0");
		this.baseCofins = new BigDecimal("0");
		this.outrasIcms = new BigDecimal("0");
		this.isentasIcms = new BigDecimal("0");
		this.outrasDespesas = new BigDecimal("0");
		this.mercadoriasST = new BigDecimal("0");
		this.baseST = new BigDecimal("0");
		this.icmsST = new BigDecimal("0");
		this.cfop = cfop;
	}
	
	public Integer getCfop() {
		return this.cfop;
	}

	public void setCfop(Integer cfop) {
		this.cfop = cfop;
	}
	
	public TreeSet<NFAnaliticoAliq> getAliquotas() {
		return this.aliquotas;
	}

	public void setAliquotas(TreeSet<NFAnaliticoAliq> aliquotas) {
		this.aliquotas = aliquotas;
	}
	
	public void somaValorContabil(BigDecimal x){
		this.valorContabil = this.valorContabil.add(x);
	}
	
	public void somaIsentasIcms(BigDecimal x){
		this.isentasIcms = this.isentasIcms.add(x);
	}
	
	public void somaOutrasIcms(BigDecimal x){
		this.outrasIcms = this.outrasIcms.add(x);
	}
	
	public void somaBaseST(BigDecimal x){
		this.baseST = this.baseST.add(x);
	}
	
	public void somaBaseIPI(BigDecimal base){
		this.baseIpi = this.baseIpi.add(base);
	}
	
	public void somaMercadoriasST(BigDecimal mercadorias){
		this.mercadoriasST = this.mercadoriasST.add(mercadorias);
	}
	
	public void somaIcmsST(BigDecimal x){
		this.icmsST = this.icmsST.add(x);
	}
	
	/**
	 * Lets the owner move an amount out of the other-ICMS total after adding it there; the total
	 * can go below zero if more is subtracted than was added.
	 */
	public void subtraiOutrasIcms(BigDecimal x){
		this.outrasIcms = this.outrasIcms.subtract(x);
	}
	
	public void somaValorIpi(BigDecimal x){
		this.valorIpi = this.valorIpi.add(x);
	}
	
	public void somaBasePis(BigDecimal x){
		this.basePis = this.basePis.add(x);
	}
	
	public void somaBaseCofins(BigDecimal x){
		this.baseCofins = this.baseCofins.add(x);
	}

	public BigDecimal getValorContabil() {
		return this.valorContabil;
	}

	public void setValorContabil(BigDecimal valorContabil) {
		this.valorContabil = valorContabil;
	}

	public ArrayList<RegistroProdutoSaida> getProdutos() {
		return this.produtos;
	}

	public void setProdutos(ArrayList<RegistroProdutoSaida> produtos) {
		this.produtos = produtos;
	}

	public BigDecimal getIsentasIcms() {
		return this.isentasIcms;
	}

	public void setIsentasIcms(BigDecimal isentasIcms) {
		this.isentasIcms = isentasIcms;
	}

	public BigDecimal getOutrasIcms() {
		return this.outrasIcms;
	}

	public void setOutrasIcms(BigDecimal outrasIcms) {
		this.outrasIcms = outrasIcms;
	}

	public BigDecimal getValorIpi() {
		return this.valorIpi;
	}

	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}

	public BigDecimal getBaseIpi() {
		return this.baseIpi;
	}

	public void setBaseIpi(BigDecimal baseIpi) {
		this.baseIpi = baseIpi;
	}

	public BigDecimal getBasePis() {
		return this.basePis;
	}

	public void setBasePis(BigDecimal basePis) {
		this.basePis = basePis;
	}

	public BigDecimal getBaseCofins() {
		return this.baseCofins;
	}

	public void setBaseCofins(BigDecimal baseCofins) {
		this.baseCofins = baseCofins;
	}

	public BigDecimal getOutrasDespesas() {
		return this.outrasDespesas;
	}

	public void setOutrasDespesas(BigDecimal outrasDespesas) {
		this.outrasDespesas = outrasDespesas;
	}

	public BigDecimal getMercadoriasST() {
		return this.mercadoriasST;
	}

	public void setMercadoriasST(BigDecimal mercadoriasST) {
		this.mercadoriasST = mercadoriasST;
	}

	public BigDecimal getBaseST() {
		return this.baseST;
	}

	public void setBaseST(BigDecimal baseIcmsST) {
		this.baseST = baseIcmsST;
	}

	public BigDecimal getIcmsST() {
		return this.icmsST;
	}

	public void setIcmsST(BigDecimal icmsST) {
		this.icmsST = icmsST;
	}

	@Override
	public int compareTo(NFAnaliticoCfop_saidas x) {
		// Compares Integer values, so two instances with the same CFOP are equal in a sorted set,
		// and a null code on either side throws NullPointerException.
		return this.cfop.compareTo(x.getCfop());
	}
}
