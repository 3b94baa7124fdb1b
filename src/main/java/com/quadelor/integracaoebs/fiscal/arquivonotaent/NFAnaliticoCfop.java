/*
 * Accumulates the fiscal totals for one CFOP code on an incoming-invoice file. Each running total
 * starts at zero, and the soma methods add an amount to it. Instances order themselves by their
 * integer CFOP, so a sorted collection keeps them in code order. The rate set and product list are
 * created with each instance and handed out by reference, so callers fill them in place.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Two instances with equal CFOP compare as equal, so a TreeSet of them keeps only the first one
 * added for each code.
 */
public class NFAnaliticoCfop implements Comparable<NFAnaliticoCfop>{
	
	/**
	 * The sort key for compareTo; it must be non-null before the object is compared, or the
	 * comparison throws NullPointerException.
	 */
	private Integer cfop;
	
	/**
	 * Ordered by the compareTo of NFAnaliticoAliq; the getter returns this same set, so additions
	 * made through it land here.
	 */
	private TreeSet<NFAnaliticoAliq> aliquotas = new TreeSet<NFAnaliticoAliq>();
	private ArrayList<RegistroProduto> produtos = new ArrayList<RegistroProduto>();
	
	/**
	 * Zero has scale 0, and BigDecimal.add keeps the larger scale, so 0 plus 10.00 gives 10.00 and
	 * the totals keep the scale of the amounts fed in.
	 */
	private BigDecimal valorContabil = new BigDecimal("0");
	private BigDecimal valorIpi = new BigDecimal("0");
	
	private BigDecimal baseIpi = new BigDecimal("0");
	private BigDecimal basePis = new BigDecimal("0");
	private BigDecimal baseCofins = new BigDecimal("0");
	/**
	 * Unlike its neighbours, this is set in the constructor rather than at declaration; no soma
	 * method feeds it, so it changes only through setOutrasDespesas.
	 */
	private BigDecimal outrasDespesas;
	
	private BigDecimal isentasIcms = new BigDecimal("0");
	private BigDecimal outrasIcms = new BigDecimal("0");
	
	private BigDecimal mercadoriasST = new BigDecimal("0");
	private BigDecimal baseST = new BigDecimal("0");
	private BigDecimal icmsST = new BigDecimal("0");
	
	
	
	public NFAnaliticoCfop(Integer cfop) {
		this.cfop = cfop;
		
		this.outrasDespesas = new BigDecimal("0");
	}
	
	
	public Integer getCfop() {
		return cfop;
	}
	public void setCfop(Integer cfop) {
		this.cfop = cfop;
	}


	public TreeSet<NFAnaliticoAliq> getAliquotas() {
		return aliquotas;
	}

	/**
	 * Replaces the shared set outright; references obtained earlier from getAliquotas still point
	 * to the old set.
	 */
	public void setAliquotas(TreeSet<NFAnaliticoAliq> aliquotas) {
		this.aliquotas = aliquotas;
	}
	
	/**
	 * BigDecimal is immutable, so the result of add must be stored back; a null argument makes add
	 * throw NullPointerException and leaves the total unchanged.
	 */
	public void somaValorContabil(BigDecimal valorContabil){
		this.valorContabil = this.valorContabil.add(valorContabil);
	}
	
	public void somaIsentasIcms(BigDecimal isentas){
		this.isentasIcms = this.isentasIcms.add(isentas);
	}
	
	public void somaOutrasIcms(BigDecimal outras){
		this.outrasIcms = this.outrasIcms.add(outras);
	}

	public void somaBaseST(BigDecimal base){
		this.baseST = this.baseST.add(base);
	}
	
	public void somaBaseIPI(BigDecimal base){
		this.baseIpi = this.baseIpi.add(base);
	}
	
	public void somaMercadoriasST(BigDecimal mercadorias){
		this.mercadoriasST = this.mercadoriasST.add(mercadorias);
	}
	
	public void somaIcmsST(BigDecimal icmsST){
		this.icmsST = this.icmsST.add(icmsST);
	}
	
	/**
	 * The only subtracting accumulator, e.g. somaOutrasIcms(10.00) then subtraiOutrasIcms(2.50)
	 * leaves 7.50; the total can go below zero.
	 */
	public void subtraiOutrasIcms(BigDecimal outrasIcms){
		this.outrasIcms = this.outrasIcms.subtract(outrasIcms);
	}
	
	
	public void somaValorIpi(BigDecimal ipi){
		this.valorIpi = this.valorIpi.add(ipi);
	}
	
	public void somaBasePis(BigDecimal basePis){
		this.basePis = this.basePis.add(basePis);
	}
	
	public void somaBaseCofins(BigDecimal baseCofins){
		this.baseCofins = this.baseCofins.add(baseCofins);
	}
	
	public BigDecimal getValorContabil() {
		return valorContabil;
	}


	/**
	 * Overwrites the running total, so later somaValorContabil calls add on top of this value;
	 * passing null makes those later calls throw.
	 */
	public void setValorContabil(BigDecimal valorContabil) {
		this.valorContabil = valorContabil;
	}


	public ArrayList<RegistroProduto> getProdutos() {
		return produtos;
	}


	public void setProdutos(ArrayList<RegistroProduto> produtos) {
		this.produtos = produtos;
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


	public BigDecimal getValorIpi() {
		return valorIpi;
	}


	public void setValorIpi(BigDecimal valorIpi) {
		this.valorIpi = valorIpi;
	}


	public BigDecimal getBaseIpi() {
		return baseIpi;
	}


	public void setBaseIpi(BigDecimal baseIpi) {
		this.baseIpi = baseIpi;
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


	public BigDecimal getOutrasDespesas() {
		return outrasDespesas;
	}


	public void setOutrasDespesas(BigDecimal outrasDespesas) {
		this.outrasDespesas = outrasDespesas;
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


	public void setBaseST(BigDecimal baseIcmsST) {
		baseST = baseIcmsST;
	}


	public BigDecimal getIcmsST() {
		return icmsST;
	}


	public void setIcmsST(BigDecimal icmsST) {
		this.icmsST = icmsST;
	}


	/**
	 * Delegates to Integer.compareTo, giving ascending CFOP order, e.g. 1102 sorts before 2102.
	 */
	public int compareTo(NFAnaliticoCfop analitico) {
		return cfop.compareTo(analitico.getCfop());
	}
	
	

}
