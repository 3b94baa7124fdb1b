/*
 * Holds the values of one item line and turns them into a fixed-width text record whose type digit
 * is 2. Callers fill the fields through setters. The constructor starts every BigDecimal at zero
 * and every String at a non-null value, so toString and getValorContabilItem can run on an item
 * with only some fields set. toString writes the fields in a fixed order, each through
 * UtilString.formataString with a width and pad character. It turns decimals into whole numbers by
 * multiplying by a power of ten and dropping the rest, then appends a filler built once per class
 * and a five-space trailer. getValorContabilItem is a separate sum of the item value and charges,
 * and toString does not use it.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotasai;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;

public class RegistroProdutoSaida
{
    private int NF_ID;
    private int ITEM_ID;
    /**
     * Written as the first character of each line by toString; being static, it is the same for
     * all instances and has no setter.
     */
    private static int tipoRegistro = 2;

    static {
        // Builds the filler once at class load by asking formataString for a 183-wide field padded
        // with spaces; toString appends this same string to every record.
        RegistroProdutoSaida.brancos = UtilString.formataString(" ", 'L', 183, ' ');
    }
    private int codigo;
    private BigDecimal quantidade1;
    private BigDecimal valor;
    private BigDecimal quantidade2;
    private BigDecimal desconto;
    private BigDecimal baseIcms;
    private BigDecimal aliquotaIcmsPercent;
    private BigDecimal valorIpi;
    private BigDecimal baseIcmsST;
    private BigDecimal aliquotaIpiPercent;
    private BigDecimal aliquotaIpin;
    private BigDecimal percRedIcms;
    /**
     * Kept as a String, unlike the int tax codes below, so toString writes it as given with no
     * String.valueOf step, padded to width 3 with '0'.
     */
    private String situacaoTributaria = "";
    

    private String identificacao = "";
    private int situacaoTributariaIpi;
    private BigDecimal baseIpi;
    private int situacaoTributariaPis;
    private BigDecimal basePis;
    private BigDecimal aliquotaPisPercent;
    private BigDecimal quantidadeBasePis;
    private BigDecimal aliquotaPisReais;
    private BigDecimal valorPis;
    private int situacaoTributariaCofins;
    private BigDecimal baseCofins;
    private BigDecimal aliquotaCofinsPercent;
    private BigDecimal quantidadeBaseCofins;
    private BigDecimal aliquotaCofinsReais;
    private BigDecimal valorCofins;
    private BigDecimal valorIcmsST;
    private BigDecimal aliquotaIcmsST;
    private BigDecimal valorIcms;
    private int naturezaItem;
    private String unidade = "";
    private int codServicoTelecom;
    private int tipoReceitaTelecom;
    private String cstSimplesNacional;
    /**
     * Freight and seguro below are only summed in getValorContabilItem; toString does not write
     * them to the line.
     */
    private BigDecimal frete;
    private BigDecimal seguro;
    // filled by the static block above; no initializer here so it is not reset
    private static String brancos;
    /**
     * Five-space trailer that toString appends after the filler, shared by all instances.
     */
    private static String usoDaEBS = "     ";
    private BigDecimal acresDesc;
    private BigDecimal outrasDespesas;
    private boolean isServico;
    private BigDecimal aliquotaIcmsPercentApoio;
    
    {
        this.isServico = false;
    }
    
    
    /**
     * Zeroes each BigDecimal because toString calls multiply and getValorContabilItem calls add on
     * them; a setter given null later makes those calls throw NullPointerException.
     */
    public RegistroProdutoSaida() {
    	super();
        this.quantidade1 = new BigDecimal("0");
        this.valor = new BigDecimal("0");
        this.quantidade2 = new BigDecimal("0");
        this.desconto = new BigDecimal("0");
        this.baseIcms = new BigDecimal("0");
        this.aliquotaIcmsPercent = new BigDecimal("0");
        this.valorIpi = new BigDecimal("0");
        this.baseIcmsST = new BigDecimal("0");
        this.aliquotaIpiPercent = new BigDecimal("0");
        this.aliquotaIpin = new BigDecimal("0");
        this.percRedIcms = new BigDecimal("0");
        this.situacaoTributaria = "";
        this.baseIpi = new BigDecimal("0");
        this.basePis = new BigDecimal("0");
        this.aliquotaPisPercent = new BigDecimal("0");
        this.quantidadeBasePis = new BigDecimal("0");
        this.aliquotaPisReais = new BigDecimal("0");
        this.valorPis = new BigDecimal("0");
        this.baseCofins = new BigDecimal("0");
        this.aliquotaCofinsPercent = new BigDecimal("0");
        this.quantidadeBaseCofins = new BigDecimal("0");
        this.aliquotaCofinsReais = new BigDecimal("0");
        this.valorCofins = new BigDecimal("0");
        this.valorIcmsST = new BigDecimal("0");
        this.aliquotaIcmsST = new BigDecimal("0");
        this.valorIcms = new BigDecimal("0");
        this.frete = new BigDecimal("0");
        this.seguro = new BigDecimal("0");
        this.acresDesc = new BigDecimal("0");
        this.outrasDespesas = new BigDecimal("0");
        this.aliquotaIcmsPercentApoio = new BigDecimal("0");
        // Default that toString writes into its width-1 slot when the caller never sets a Simples
        // Nacional code.
        this.cstSimplesNacional = "N";
    }
    
    public int getNF_ID() {
        return this.NF_ID;
    }
    
    public void setNF_ID(final int nF_ID) {
        this.NF_ID = nF_ID;
    }
    
    public int getITEM_ID() {
        return this.ITEM_ID;
    }
    
    public BigDecimal getFrete() {
        return this.frete;
    }
    
    public void setFrete(final BigDecimal frete) {
        this.frete = frete;
    }
    
    public BigDecimal getSeguro() {
        return this.seguro;
    }
    
    public void setSeguro(final BigDecimal seguro) {
        this.seguro = seguro;
    }
    
    public void setITEM_ID(final int iTEM_ID) {
        this.ITEM_ID = iTEM_ID;
    }
    
    /**
     * Exposes the static type digit, so callers can read it without building the line.
     */
    public int getTipoRegistro() {
        return RegistroProdutoSaida.tipoRegistro;
    }
    
    public int getCodigo() {
        return this.codigo;
    }
    
    public void setCodigo(final int codigo) {
        this.codigo = codigo;
    }
    
    public BigDecimal getQuantidade1() {
        return this.quantidade1;
    }
    
    public void setQuantidade1(final BigDecimal quantidade1) {
        this.quantidade1 = quantidade1;
    }
    
    public BigDecimal getValor() {
        return this.valor;
    }
    
    public void setValor(final BigDecimal valor) {
        this.valor = valor;
    }
    
    public BigDecimal getQuantidade2() {
        return this.quantidade2;
    }
    
    public void setQuantidade2(final BigDecimal quantidade2) {
        this.quantidade2 = quantidade2;
    }
    
    public BigDecimal getDesconto() {
        return this.desconto;
    }
    
    public void setDesconto(final BigDecimal desconto) {
        this.desconto = desconto;
    }
    
    public BigDecimal getBaseIcms() {
        return this.baseIcms;
    }
    
    public void setBaseIcms(final BigDecimal baseIcms) {
        this.baseIcms = baseIcms;
    }
    
    public BigDecimal getAliquotaIcmsPercent() {
        return this.aliquotaIcmsPercent;
    }
    
    public void setAliquotaIcmsPercent(final BigDecimal aliquotaIcmsPercent) {
        this.aliquotaIcmsPercent = aliquotaIcmsPercent;
    }
    
    public BigDecimal getAliquotaIcmsPercentApoio() {
        return this.aliquotaIcmsPercentApoio;
    }
    
    public void setAliquotaIcmsPercentApoio(final BigDecimal aliquotaIcmsPercentApoio) {
        this.aliquotaIcmsPercentApoio = aliquotaIcmsPercentApoio;
    }
    
    public BigDecimal getValorIpi() {
        return this.valorIpi;
    }
    
    public void setValorIpi(final BigDecimal valorIpi) {
        this.valorIpi = valorIpi;
    }
    
    public BigDecimal getBaseIcmsST() {
        return this.baseIcmsST;
    }
    
    public void setBaseIcmsST(final BigDecimal baseIcmsST) {
        this.baseIcmsST = baseIcmsST;
    }
    
    public BigDecimal getAliquotaIpiPercent() {
        return this.aliquotaIpiPercent;
    }
    
    public void setAliquotaIpiPercent(final BigDecimal aliquotaIpiPercent) {
        this.aliquotaIpiPercent = aliquotaIpiPercent;
    }
    
    public BigDecimal getAliquotaIpin() {
        return this.aliquotaIpin;
    }
    
    public void setAliquotaIpin(final BigDecimal aliquotaIpin) {
        this.aliquotaIpin = aliquotaIpin;
    }
    
    public BigDecimal getPercRedIcms() {
        return this.percRedIcms;
    }
    
    public void setPercRedIcms(final BigDecimal percRedIcms) {
        this.percRedIcms = percRedIcms;
    }
    
    public String getIdentificacao() {
        return this.identificacao;
    }
    
    public String getSituacaoTributaria() {
        return this.situacaoTributaria;
    }
    
    public void setSituacaoTributaria(final String situacaoTributaria) {
        this.situacaoTributaria = situacaoTributaria;
    }
    
    public void setIdentificacao(final String identificacao) {
        this.identificacao = identificacao;
    }
    
    public int getSituacaoTributariaIpi() {
        return this.situacaoTributariaIpi;
    }
    
    public void setSituacaoTributariaIpi(final int situacaoTributariaIpi) {
        this.situacaoTributariaIpi = situacaoTributariaIpi;
    }
    
    public BigDecimal getBaseIpi() {
        return this.baseIpi;
    }
    
    public void setBaseIpi(final BigDecimal baseIpi) {
        this.baseIpi = baseIpi;
    }
    
    public int getSituacaoTributariaPis() {
        return this.situacaoTributariaPis;
    }
    
    public void setSituacaoTributariaPis(final int situacaoTributariaPis) {
        this.situacaoTributariaPis = situacaoTributariaPis;
    }
    
    public BigDecimal getBasePis() {
        return this.basePis;
    }
    
    public void setBasePis(final BigDecimal basePis) {
        this.basePis = basePis;
    }
    
    public BigDecimal getAliquotaPisPercent() {
        return this.aliquotaPisPercent;
    }
    
    public void setAliquotaPisPercent(final BigDecimal aliquotaPisPercent) {
        this.aliquotaPisPercent = aliquotaPisPercent;
    }
    
    public BigDecimal getQuantidadeBasePis() {
        return this.quantidadeBasePis;
    }
    
    public void setQuantidadeBasePis(final BigDecimal quantidadeBasePis) {
        this.quantidadeBasePis = quantidadeBasePis;
    }
    
    public BigDecimal getAliquotaPisReais() {
        return this.aliquotaPisReais;
    }
    
    public void setAliquotaPisReais(final BigDecimal aliquotaPisReais) {
        this.aliquotaPisReais = aliquotaPisReais;
    }
    
    public BigDecimal getValorPis() {
        return this.valorPis;
    }
    
    public void setValorPis(final BigDecimal valorPis) {
        this.valorPis = valorPis;
    }
    
    public int getSituacaoTributariaCofins() {
        return this.situacaoTributariaCofins;
    }
    
    public void setSituacaoTributariaCofins(final int situacaoTributariaCofins) {
        this.situacaoTributariaCofins = situacaoTributariaCofins;
    }
    
    public BigDecimal getBaseCofins() {
        return this.baseCofins;
    }
    
    public void setBaseCofins(final BigDecimal baseCofins) {
        this.baseCofins = baseCofins;
    }
    
    public BigDecimal getAliquotaCofinsPercent() {
        return this.aliquotaCofinsPercent;
    }
    
    public void setAliquotaCofinsPercent(final BigDecimal aliquotaCofinsPercent) {
        this.aliquotaCofinsPercent = aliquotaCofinsPercent;
    }
    
    public BigDecimal getQuantidadeBaseCofins() {
        return this.quantidadeBaseCofins;
    }
    
    public void setQuantidadeBaseCofins(final BigDecimal quantidadeBaseCofins) {
        this.quantidadeBaseCofins = quantidadeBaseCofins;
    }
    
    public BigDecimal getAliquotaCofinsReais() {
        return this.aliquotaCofinsReais;
    }
    
    public void setAliquotaCofinsReais(final BigDecimal aliquotaCofinsReais) {
        this.aliquotaCofinsReais = aliquotaCofinsReais;
    }
    
    public BigDecimal getValorCofins() {
        return this.valorCofins;
    }
    
    public void setValorCofins(final BigDecimal valorCofins) {
        this.valorCofins = valorCofins;
    }
    
    public BigDecimal getValorIcmsST() {
        return this.valorIcmsST;
    }
    
    public void setValorIcmsST(final BigDecimal valorIcmsST) {
        this.valorIcmsST = valorIcmsST;
    }
    
    public BigDecimal getAliquotaIcmsST() {
        return this.aliquotaIcmsST;
    }
    
    public void setAliquotaIcmsST(final BigDecimal aliquotaIcmsST) {
        this.aliquotaIcmsST = aliquotaIcmsST;
    }
    
    public BigDecimal getValorIcms() {
        return this.valorIcms;
    }
    
    public void setValorIcms(final BigDecimal valorIcms) {
        this.valorIcms = valorIcms;
    }
    
    public int getNaturezaItem() {
        return this.naturezaItem;
    }
    
    public void setNaturezaItem(final int naturezaItem) {
        this.naturezaItem = naturezaItem;
    }
    
    public String getUnidade() {
        return this.unidade;
    }
    
    public void setUnidade(final String unidade) {
        this.unidade = unidade;
    }
    
    public int getCodServicoTelecom() {
        return this.codServicoTelecom;
    }
    
    public void setCodServicoTelecom(final int codServicoTelecom) {
        this.codServicoTelecom = codServicoTelecom;
    }
    
    public int getTipoReceitaTelecom() {
        return this.tipoReceitaTelecom;
    }
    
    public void setTipoReceitaTelecom(final int tipoReceitaTelecom) {
        this.tipoReceitaTelecom = tipoReceitaTelecom;
    }
    
    public String getCstSimplesNacional() {
        return this.cstSimplesNacional;
    }
    
    public void setCstSimplesNacional(final String cstSimplesNacional) {
        this.cstSimplesNacional = cstSimplesNacional;
    }
    
    /**
     * Returns the shared filler built in the static block, identical for all instances.
     */
    public String getBrancos() {
        return RegistroProdutoSaida.brancos;
    }
    
    public String getUsoDaEBS() {
        return RegistroProdutoSaida.usoDaEBS;
    }
    
    public BigDecimal getAcresDesc() {
        return this.acresDesc;
    }
    
    public void setAcresDesc(final BigDecimal acresDesc) {
        this.acresDesc = acresDesc;
    }
    
    public BigDecimal getOutrasDespesas() {
        return this.outrasDespesas;
    }
    
    public void setOutrasDespesas(final BigDecimal outrasDespesas) {
        this.outrasDespesas = outrasDespesas;
    }
    
    public boolean isServico() {
        return this.isServico;
    }
    
    public void setServico(final boolean isServico) {
        this.isServico = isServico;
    }
    
    /**
     * Adds valor, frete, valorIpi, seguro, outrasDespesas, valorIcmsST and acresDesc in that
     * order; desconto is not read. A negative acresDesc lowers the total, for example 100.00 +
     * 10.00 + 5.00 + 0 + 0 + 0 + (-2.50) = 112.50. BigDecimal.add keeps the larger scale of its
     * two operands, so no rounding happens.
     */
    public BigDecimal getValorContabilItem() {
        BigDecimal total = this.getValor();
        total = total.add(this.getFrete());
        total = total.add(this.getValorIpi());
        total = total.add(this.getSeguro());
        total = total.add(this.getOutrasDespesas());
        total = total.add(this.getValorIcmsST());
        total = total.add(this.getAcresDesc());
        return total;
    }
    
    /**
     * The field order and the widths passed to formataString set the column layout, so inserting,
     * removing or resizing a field shifts every column after it. Decimals are scaled by 100 (money
     * and most rates), 1000 (quantities) or 10000 (PIS/COFINS rates), and longValue then cuts off
     * any digits still after the point.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Appended as a plain int with no padding, giving a single character for the value 2.
        sb.append(RegistroProdutoSaida.tipoRegistro);
        // The product code goes into a width-10 field padded with '0'.
        sb.append(UtilString.formataString(String.valueOf(this.codigo), 'R', 10, '0'));
        // Quantity with three implied decimals: 2.5 times 1000 gives 2500, and 1.2345 gives
        // 1234.5, which longValue truncates to 1234.
        sb.append(UtilString.formataString(String.valueOf(this.quantidade1.multiply(new BigDecimal("1000")).longValue()), 'R', 9, '0'));
        // Item value in cents: 123.45 becomes 12345 in a width-12 field.
        sb.append(UtilString.formataString(String.valueOf(this.valor.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // The second quantity uses the same three implied decimals as the first, but in a wider
        // width-13 field.
        sb.append(UtilString.formataString(String.valueOf(this.quantidade2.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0'));
        // Only a negative acresDesc is written here, as its absolute value in cents: -2.50 gives
        // 250. A zero or positive acresDesc writes "0", so an addition shows up only in
        // getValorContabilItem. This slot is filled from acresDesc; the desconto field is not
        // read.
        sb.append(UtilString.formataString((this.acresDesc.compareTo(new BigDecimal("0")) < 0) ? String.valueOf(this.acresDesc.multiply(new BigDecimal("100")).abs().longValue()) : "0", 'R', 12, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.baseIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // Rate with two implied decimals: 18 becomes 1800 and 12.5 becomes 1250. Width 5 leaves
        // room for values up to 999.99.
        sb.append(UtilString.formataString(String.valueOf(this.aliquotaIcmsPercent.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.valorIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.baseIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // IPI rate, scaled by 100 into width 5 in the same way as the ICMS rate.
        sb.append(UtilString.formataString(String.valueOf(this.aliquotaIpiPercent.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0'));
        // Reduction percentage, also scaled by 100 into width 5: 33.33 becomes 3333.
        sb.append(UtilString.formataString(String.valueOf(this.percRedIcms.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0'));
        // A String field that is passed through unchanged, padded with '0' to width 3 like the
        // numeric fields.
        sb.append(UtilString.formataString(this.situacaoTributaria, 'R', 3, '0'));
        // Text field passed with 'L' and space padding to width 15, unlike the numeric fields,
        // which use 'R' and '0'.
        sb.append(UtilString.formataString(this.identificacao, 'L', 15, ' '));
        // IPI tax code is an int, converted with String.valueOf and padded with '0' to width 3.
        sb.append(UtilString.formataString(String.valueOf(this.situacaoTributariaIpi), 'R', 3, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.baseIpi.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // PIS code gets width 2, one less than the IPI code above.
        sb.append(UtilString.formataString(String.valueOf(this.situacaoTributariaPis), 'R', 2, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.basePis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // PIS percentage with four implied decimals: 1.65 times 10000 gives 16500 in a width-7
        // field.
        sb.append(UtilString.formataString(String.valueOf(this.aliquotaPisPercent.multiply(new BigDecimal("10000")).longValue()), 'R', 7, '0'));
        // PIS base quantity has three implied decimals, like the item quantities.
        sb.append(UtilString.formataString(String.valueOf(this.quantidadeBasePis.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0'));
        // PIS rate in reais per unit, also with four implied decimals but in a width-14 field:
        // 0.1234 becomes 1234.
        sb.append(UtilString.formataString(String.valueOf(this.aliquotaPisReais.multiply(new BigDecimal("10000")).longValue()), 'R', 14, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.valorPis.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // The COFINS block below mirrors the PIS block, with the same scales and widths.
        sb.append(UtilString.formataString(String.valueOf(this.situacaoTributariaCofins), 'R', 2, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.baseCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // COFINS percentage with four implied decimals: 7.6 becomes 76000.
        sb.append(UtilString.formataString(String.valueOf(this.aliquotaCofinsPercent.multiply(new BigDecimal("10000")).longValue()), 'R', 7, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.quantidadeBaseCofins.multiply(new BigDecimal("1000")).longValue()), 'R', 13, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.aliquotaCofinsReais.multiply(new BigDecimal("10000")).longValue()), 'R', 14, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.valorCofins.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // Substitution tax value in cents, followed by its rate, which is scaled by 100 into width
        // 5.
        sb.append(UtilString.formataString(String.valueOf(this.valorIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.aliquotaIcmsST.multiply(new BigDecimal("100")).longValue()), 'R', 5, '0'));
        sb.append(UtilString.formataString(String.valueOf(this.valorIcms.multiply(new BigDecimal("100")).longValue()), 'R', 12, '0'));
        // Writes 0 in place of naturezaItem whenever Util.isCFOPServico returns true for it;
        // otherwise the int is written into width 4.
        sb.append(UtilString.formataString(String.valueOf(Util.isCFOPServico(this.naturezaItem) ? 0 : this.naturezaItem), 'R', 4, '0'));
        // Unit text padded with spaces to width 6; starts as an empty string, so it is never null
        // unless a caller sets it to null.
        sb.append(UtilString.formataString(this.unidade, 'L', 6, ' '));
        sb.append(UtilString.formataString(String.valueOf(this.codServicoTelecom), 'R', 4, '0'));
        // Width 1, so only a single-digit value fits the slot.
        sb.append(UtilString.formataString(String.valueOf(this.tipoReceitaTelecom), 'R', 1, '0'));
        // Single-character slot that holds "N" unless a caller sets another value.
        sb.append(UtilString.formataString(this.cstSimplesNacional, 'L', 1, ' '));
        // The shared filler and then the five-space trailer end each line, in that order.
        sb.append(RegistroProdutoSaida.brancos);
        sb.append(RegistroProdutoSaida.usoDaEBS);
        return sb.toString();
    }
}
