/*
 * Builds fixed-width text records for an item-level fiscal file: one header record and any number
 * of item detail records. NotaItem holds a single Header and a TreeMap of Detalhes, which iterates
 * in ascending Integer key order. Callers fill fields through setters and take each record line
 * from toString. Both inner classes are non-static, so each instance needs an enclosing NotaItem,
 * as in notaItem.new Detalhes(). The document-number setters of both records keep only the digits
 * and choose a mask by how many digits remain.
 */
package com.quadelor.integracaoebs.fiscal.arquivonotaitem;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

import java.math.BigDecimal;
import java.util.TreeMap;

public class NotaItem {

	/**
	 * Created eagerly, so getHeader returns a usable Header until setHeader replaces it; setHeader
	 * stores whatever it is given, including null.
	 */
	private Header header = new Header();

	/**
	 * A put with a key that is already present replaces the earlier Detalhes, so each key holds at
	 * most one detail record.
	 */
	private TreeMap<Integer, Detalhes> treeDetalhes = new TreeMap<Integer, Detalhes>();

	/**
	 * Static and built once when the class loads, then shared by every Detalhes line as its
	 * 200-character filler, just before the 5-character trailing field.
	 */
	private static String detalhesBrancos = UtilString.formataString(" ",
			'L', 200, ' ');
	/**
	 * This 5-character filler is the last field of each detail line, and the static getter below
	 * also exposes it.
	 */
	private static String detalhesUsoDaEbs = UtilString.formataString(" ", 'L',
			5, ' ');
	
	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	

	public static String getDetalhesUsoDaEbs() {
		return detalhesUsoDaEbs;
	}

	public TreeMap<Integer, Detalhes> getTreeDetalhes() {
		return treeDetalhes;
	}

	public void setTreeDetalhes(TreeMap<Integer, Detalhes> treeDetalhes) {
		this.treeDetalhes = treeDetalhes;
	}

	/**
	 * One item record, built through setters and written out as one line by toString, which reads
	 * the 200-character and 5-character fillers from the enclosing class.
	 */
	public class Detalhes {

		/**
		 * toString writes this first with no padding, so its length shifts the column of every
		 * later field.
		 */
		private String tipoNota = "";
		private int numeroNota;
		private int modelo;
		private String serie = "";
		private int cfop;
		/**
		 * Holds the masked form produced by setCnpjcpf, or the empty string if that setter was
		 * never called with a non-null value.
		 */
		private String cnpjcpf = "";
		private int item;
		/**
		 * The amount fields start at zero because toString calls multiply on every one of them.
		 * Their setters store the argument as given, so each must be non-null by the time toString
		 * runs.
		 */
		private BigDecimal valor = new BigDecimal("0");
		private BigDecimal quantidade = new BigDecimal("0");
		private BigDecimal desconto = new BigDecimal("0");
		private BigDecimal baseICMS = new BigDecimal("0");
		private BigDecimal aliquotaICMS = new BigDecimal("0");
		private BigDecimal valorIpi = new BigDecimal("0");
		private BigDecimal baseIcmsST = new BigDecimal("0");
		private BigDecimal aliquotaIpi = new BigDecimal("0");
		private BigDecimal percRedIcms = new BigDecimal("0");
		private int situacaoTributaria;
		/**
		 * Unlike the other numeric fields this is a boxed Integer with no default. toString calls
		 * identificacao.toString(), so it must be set before a line is built.
		 */
		private Integer identificacao;
		private int situacaoTributariaIpi;
		private BigDecimal baseIpi = new BigDecimal("0");
		private int situacaoTributariaPis;
		private BigDecimal basePis = new BigDecimal("0");
		private BigDecimal aliquotaPisPercent = new BigDecimal("0");
		private BigDecimal quantidadeBasePis = new BigDecimal("0");
		private BigDecimal aliquotaPisReais = new BigDecimal("0");
		private BigDecimal valorPis = new BigDecimal("0");
		private int situacaoTributariaCofins;
		private BigDecimal baseCofins = new BigDecimal("0");
		private BigDecimal aliquotaCofinsPercent = new BigDecimal("0");
		private BigDecimal quantidadeBaseCofins = new BigDecimal("0");
		private BigDecimal aliquotaCofinsReais = new BigDecimal("0");
		private BigDecimal valorCofins = new BigDecimal("0");
		private BigDecimal valorIcmsST = new BigDecimal("0");

		public String getTipoNota() {
			return tipoNota;
		}

		public void setTipoNota(String tipoNota) {
			this.tipoNota = tipoNota;
		}

		public int getNumeroNota() {
			return numeroNota;
		}

		public void setNumeroNota(int numeroNota) {
			this.numeroNota = numeroNota;
		}

		public int getModelo() {
			return modelo;
		}

		public void setModelo(int modelo) {
			this.modelo = modelo;
		}

		public String getSerie() {
			return serie;
		}

		public void setSerie(String serie) {
			this.serie = serie;
		}

		public int getCfop() {
			return cfop;
		}

		public void setCfop(int cfop) {
			this.cfop = cfop;
		}

		public String getCnpjcpf() {
			return cnpjcpf;
		}

		/**
		 * A null argument is ignored and the previous value stays. Otherwise non-digits are
		 * stripped and the digit count picks the mask. "123.456.789-01" leaves 11 digits and takes
		 * "###.###.###-##", while 14 digits take "##.###.###/####-##". The digits are counted once
		 * for the test and stripped again for formatting.
		 */
		public void setCnpjcpf(String cnpjcpf) {
			if (cnpjcpf != null) {
				if (Util.somenteNumero(cnpjcpf).length() <= 11) {
					this.cnpjcpf = UtilString.formatLiteral(Util
							.somenteNumero(cnpjcpf), "###.###.###-##");
				} else {
					this.cnpjcpf = UtilString.formatLiteral(Util
							.somenteNumero(cnpjcpf), "##.###.###/####-##");
				}
			}
		}

		public int getItem() {
			return item;
		}

		public void setItem(int item) {
			this.item = item;
		}

		public BigDecimal getValor() {
			return valor;
		}

		public void setValor(BigDecimal valor) {
			this.valor = valor;
		}

		public BigDecimal getQuantidade() {
			return quantidade;
		}

		public void setQuantidade(BigDecimal quantidade) {
			this.quantidade = quantidade;
		}

		public BigDecimal getDesconto() {
			return desconto;
		}

		public void setDesconto(BigDecimal desconto) {
			this.desconto = desconto;
		}

		public BigDecimal getBaseICMS() {
			return baseICMS;
		}

		public void setBaseICMS(BigDecimal baseICMS) {
			this.baseICMS = baseICMS;
		}

		public BigDecimal getAliquotaICMS() {
			return aliquotaICMS;
		}

		public void setAliquotaICMS(BigDecimal aliquotaICMS) {
			this.aliquotaICMS = aliquotaICMS;
		}

		public BigDecimal getValorIpi() {
			return valorIpi;
		}

		public void setValorIpi(BigDecimal valorIpi) {
			this.valorIpi = valorIpi;
		}

		public BigDecimal getBaseIcmsST() {
			return baseIcmsST;
		}

		public void setBaseIcmsST(BigDecimal baseIcmsST) {
			this.baseIcmsST = baseIcmsST;
		}

		public BigDecimal getAliquotaIpi() {
			return aliquotaIpi;
		}

		public void setAliquotaIpi(BigDecimal aliquotaIpi) {
			this.aliquotaIpi = aliquotaIpi;
		}

		public BigDecimal getPercRedIcms() {
			return percRedIcms;
		}

		public void setPercRedIcms(BigDecimal percRedIcms) {
			this.percRedIcms = percRedIcms;
		}

		public int getSituacaoTributaria() {
			return situacaoTributaria;
		}

		public void setSituacaoTributaria(int situacaoTributaria) {
			this.situacaoTributaria = situacaoTributaria;
		}

		public int getSituacaoTributariaIpi() {
			return situacaoTributariaIpi;
		}

		public Integer getIdentificacao() {
			return identificacao;
		}

		public void setIdentificacao(Integer identificacao) {
			this.identificacao = identificacao;
		}

		public void setSituacaoTributariaIpi(int situacaoTributariaIpi) {
			this.situacaoTributariaIpi = situacaoTributariaIpi;
		}

		public BigDecimal getBaseIpi() {
			return baseIpi;
		}

		public void setBaseIpi(BigDecimal baseIpi) {
			this.baseIpi = baseIpi;
		}

		public int getSituacaoTributariaPis() {
			return situacaoTributariaPis;
		}

		public void setSituacaoTributariaPis(int situacaoTributariaPis) {
			this.situacaoTributariaPis = situacaoTributariaPis;
		}

		public BigDecimal getBasePis() {
			return basePis;
		}

		public void setBasePis(BigDecimal basePis) {
			this.basePis = basePis;
		}

		public BigDecimal getAliquotaPisPercent() {
			return aliquotaPisPercent;
		}

		public void setAliquotaPisPercent(BigDecimal aliquotaPisPercent) {
			this.aliquotaPisPercent = aliquotaPisPercent;
		}

		public BigDecimal getQuantidadeBasePis() {
			return quantidadeBasePis;
		}

		public void setQuantidadeBasePis(BigDecimal quantidadeBasePis) {
			this.quantidadeBasePis = quantidadeBasePis;
		}

		public BigDecimal getAliquotaPisReais() {
			return aliquotaPisReais;
		}

		public void setAliquotaPisReais(BigDecimal aliquotaPisReais) {
			this.aliquotaPisReais = aliquotaPisReais;
		}

		public BigDecimal getValorPis() {
			return valorPis;
		}

		public void setValorPis(BigDecimal valorPis) {
			this.valorPis = valorPis;
		}

		public int getSituacaoTributariaCofins() {
			return situacaoTributariaCofins;
		}

		public void setSituacaoTributariaCofins(int situacaoTributariaCofins) {
			this.situacaoTributariaCofins = situacaoTributariaCofins;
		}

		public BigDecimal getBaseCofins() {
			return baseCofins;
		}

		public void setBaseCofins(BigDecimal baseCofins) {
			this.baseCofins = baseCofins;
		}

		public BigDecimal getAliquotaCofinsPercent() {
			return aliquotaCofinsPercent;
		}

		public void setAliquotaCofinsPercent(BigDecimal aliquotaCofinsPercent) {
			this.aliquotaCofinsPercent = aliquotaCofinsPercent;
		}

		public BigDecimal getQuantidadeBaseCofins() {
			return quantidadeBaseCofins;
		}

		public void setQuantidadeBaseCofins(BigDecimal quantidadeBaseCofins) {
			this.quantidadeBaseCofins = quantidadeBaseCofins;
		}

		public BigDecimal getAliquotaCofinsReais() {
			return aliquotaCofinsReais;
		}

		public void setAliquotaCofinsReais(BigDecimal aliquotaCofinsReais) {
			this.aliquotaCofinsReais = aliquotaCofinsReais;
		}

		public BigDecimal getValorCofins() {
			return valorCofins;
		}

		public void setValorCofins(BigDecimal valorCofins) {
			this.valorCofins = valorCofins;
		}

		public BigDecimal getValorIcmsST() {
			return valorIcmsST;
		}

		public void setValorIcmsST(BigDecimal valorIcmsST) {
			this.valorIcmsST = valorIcmsST;
		}

		/**
		 * Fields are joined in a fixed order at fixed widths, so each field's column depends on
		 * the widths of all the fields before it, and reordering or resizing one shifts the rest.
		 * Numeric fields use 'R' with '0' fill, and the text fields serie, cnpjcpf and
		 * identificacao use 'L' with space fill. After tipoNota the widths add up to 493, so a
		 * one-character tipoNota gives a 494-character line, the same width as the header line.
		 * Unlike quantidade, quantidadeBasePis and quantidadeBaseCofins are scaled by 100, not
		 * 1000.
		 */
		@Override
		public String toString() {

			// Amounts are written as implied-decimal integers: multiplied by 100 (by 1000 for
			// quantidade), then truncated by longValue, which drops the fraction without rounding.
			// For example, valor 12.345 gives 1234, written as "000000001234", quantidade 2.5
			// gives "0000000002500", and an aliquota of 18.00 gives "01800".
			return (tipoNota
					+ UtilString.formataString(
							String.valueOf(this.numeroNota), 'R', 6, '0')
					+ UtilString.formataString(String.valueOf(this.modelo),
							'R', 2, '0')
					+ UtilString.formataString(this.serie, 'L', 3, ' ')
					+ UtilString.formataString(String.valueOf(this.cfop), 'R',
							4, '0')
					+ UtilString.formataString(this.cnpjcpf, 'L', 18, ' ')
					+ UtilString.formataString(String.valueOf(this.item), 'R',
							10, '0')
					+ UtilString.formataString(String.valueOf(valor.multiply(
							new BigDecimal("100")).longValue()), 'R', 12, '0')
					+ UtilString.formataString(String.valueOf(quantidade
							.multiply(new BigDecimal("1000")).longValue()), 'R',
							13, '0')
					+ UtilString.formataString(String.valueOf(desconto
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String.valueOf(baseICMS
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String.valueOf(aliquotaICMS
							.multiply(new BigDecimal("100")).longValue()), 'R',
							5, '0')
					+ UtilString.formataString(String.valueOf(valorIpi
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String.valueOf(baseIcmsST
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String.valueOf(aliquotaIpi
							.multiply(new BigDecimal("100")).longValue()), 'R',
							5, '0')
					+ UtilString.formataString(String.valueOf(percRedIcms
							.multiply(new BigDecimal("100")).longValue()), 'R',
							5, '0')
					+ UtilString.formataString(String
							.valueOf(situacaoTributaria), 'R', 3, '0')
					+ UtilString.formataString(identificacao.toString(), 'L',
							15, ' ')
					+ UtilString.formataString(String
							.valueOf(situacaoTributariaIpi), 'R', 3, '0')
					+ UtilString.formataString(String.valueOf(baseIpi
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String
							.valueOf(situacaoTributariaPis), 'R', 3, '0')
					+ UtilString.formataString(String.valueOf(basePis
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String
							.valueOf(aliquotaPisPercent.multiply(
									new BigDecimal("100")).longValue()), 'R', 5,
							'0')
					+ UtilString.formataString(String
							.valueOf(quantidadeBasePis.multiply(
									new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String.valueOf(aliquotaPisReais
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String.valueOf(valorPis
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String
							.valueOf(situacaoTributariaCofins), 'R', 3, '0')
					+ UtilString.formataString(String.valueOf(baseCofins
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString.formataString(String
							.valueOf(aliquotaCofinsPercent.multiply(
									new BigDecimal("100")).longValue()), 'R', 5,
							'0')
					+ UtilString.formataString(String
							.valueOf(quantidadeBaseCofins.multiply(
									new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ UtilString
							.formataString(String.valueOf(aliquotaCofinsReais
									.multiply(new BigDecimal("100")).longValue()),
									'R', 12, '0')
					+ UtilString
							.formataString(String.valueOf(valorCofins
									.multiply(new BigDecimal("100")).longValue()),
									'R', 12, '0')
					+ UtilString.formataString(String.valueOf(valorIcmsST
							.multiply(new BigDecimal("100")).longValue()), 'R',
							12, '0')
					+ detalhesBrancos + detalhesUsoDaEbs);
		}

	}

	/**
	 * The header record of the file, written as a single line by toString. Its record type and
	 * filler fields are fixed by the constructor.
	 */
	public class Header {

		private String tipoRegistro = "";
		/**
		 * Kept as an int and written in an 8-character field with '0' fill, so a value with fewer
		 * digits is padded to 8 characters.
		 */
		private int dataGeracao;
		private String cnpjEmpresa = "";
		/**
		 * brancos and usoDaEbs have no setters, so the constructor's space fillers are the only
		 * values they ever hold.
		 */
		private String brancos = "";
		private String usoDaEbs = "";

		public int getDataGeracao() {
			return dataGeracao;
		}

		public void setDataGeracao(int dataGeracao) {
			this.dataGeracao = dataGeracao;
		}

		public String getCnpjEmpresa() {
			return cnpjEmpresa;
		}

		/**
		 * Follows the same rule as Detalhes.setCnpjcpf: null leaves the value unchanged, and 11 or
		 * fewer digits take the shorter mask while more digits take the longer one.
		 */
		public void setCnpjEmpresa(String cnpjEmpresa) {
			if (cnpjEmpresa != null) {
				if (Util.somenteNumero(cnpjEmpresa).length() <= 11) {
					this.cnpjEmpresa = UtilString.formatLiteral(Util
							.somenteNumero(cnpjEmpresa), "###.###.###-##");
				} else {
					this.cnpjEmpresa = UtilString.formatLiteral(Util
							.somenteNumero(cnpjEmpresa), "##.###.###/####-##");
				}
			}
		}

		public String getTipoRegistro() {
			return tipoRegistro;
		}

		public String getBrancos() {
			return brancos;
		}

		public String getUsoDaEbs() {
			return usoDaEbs;
		}

		/**
		 * Fixes the record type at "0" and builds the 447-character and 20-character space fillers
		 * once for each Header.
		 */
		public Header() {
			this.tipoRegistro = "0";
			this.brancos = UtilString.formataString(" ", 'L', 447, ' ');
			this.usoDaEbs = UtilString.formataString(" ", 'L', 20, ' ');
		}

		@Override
		public String toString() {
			// Joins the fields as type (1) + dataGeracao (8) + cnpjEmpresa (18) + brancos (447) +
			// usoDaEbs (20), a 494-character line, provided formataString returns exactly the
			// requested widths.
			return (tipoRegistro
					+ UtilString.formataString(String.valueOf(this.dataGeracao),
							'R', 8, '0') + UtilString.formataString(
					this.cnpjEmpresa, 'L', 18, ' ') + brancos + usoDaEbs);
		}
	}

}
