/*
 * Builds one fixed-layout text line for a party record from public fields that callers fill
 * directly or through the two normalizing setters. The constructor zeroes the numeric fields, sets
 * inscricao to ISENTO and sets the shared record type to 4. toString then passes each field to
 * formataString with a side flag, a width and a fill character. The boolean given to the
 * constructor chooses between two line layouts and cannot be changed later.
 */
package com.quadelor.integracaoebs.fiscal.arquivoclifor;

import com.quadelor.UtilString;
import com.quadelor.integracaoebs.util.Util;

public class Clifor {

	/**
	 * Set only in the constructor; decides which of the two layouts toString returns.
	 */
	private boolean gerarClifor;
	public String cnpjcpf = "";
	public String razao = "";
	public String fantasia = "";
	public String estado = "";
	public String inscricao = "";
	public String endereco = "";
	public String bairro = "";
	public String cidade = "";
	public Integer cep;
	public Integer municipio;
	public Integer ddd;
	public String fone = "";
	public Integer contaCliente;
	public Integer historicoCliente;
	public Integer contaFornec;
	public Integer historicoFornec;
	public String produtor = "";
	public String identExterior = "";
	public String numero = "";
	public String complemento = "";
	public String suframa = "";
	public Integer codPais;
	public Integer natJur;
	public String municipioIbge = "";

	/**
	 * Static, so one value is shared by every instance; each constructor call writes 4 into it
	 * again, and only the layout used when gerarClifor is false prints it.
	 */
	public static int tipoRegistro;
	public String brancos = "";
	public String usoDaEbs = "";
	public int NF_ID;

	public Clifor(boolean gerarClifor) {
		this.gerarClifor = gerarClifor;
		Clifor.tipoRegistro = 4;
		this.cep = new Integer(0);
		this.municipio = new Integer(0);
		this.ddd = new Integer(0);
		this.contaCliente = new Integer(0);
		this.historicoCliente = new Integer(0);
		this.contaFornec = new Integer(0);
		this.historicoFornec = new Integer(0);
		this.codPais = new Integer(0);
		this.natJur = new Integer(0);
		// Default that setInscricao leaves in place when its input is marked exempt or has no
		// digits.
		this.inscricao = "ISENTO";
	}

	/**
	 * Strips the input to digits and picks a format by digit count: null leaves the field
	 * unchanged; fewer than 9 digits stores a fixed placeholder; 9 to 11 digits use the shorter
	 * mask; more than 11 use the longer one. For example, "123.456.789-01" has 11 digits and takes
	 * the shorter mask.
	 */
	public void setCnpjcpf(String cnpjcpf) {
		if (cnpjcpf != null) 
			if (Util.somenteNumero(cnpjcpf).length() < 9) 	{

				this.cnpjcpf = "99.999.999/9999-99";
			} else {	
				if (Util.somenteNumero(cnpjcpf).length() <= 11) {
					this.cnpjcpf = UtilString.formatLiteral(Util.somenteNumero(cnpjcpf), "###.###.###-##");
				} else {
					this.cnpjcpf = UtilString.formatLiteral(Util.somenteNumero(cnpjcpf), "##.###.###/####-##");
				}
			}
	}

	/**
	 * Input that contains ISENTO in any letter case keeps the current value. Otherwise its digits
	 * replace the value, so "12.345.678-9" becomes "123456789". A null argument throws
	 * NullPointerException at toUpperCase.
	 */
	public void setInscricao(String inscricao) {

		if (!inscricao.toUpperCase().contains("ISENTO"))
		{
			String s = Util.somenteNumero(inscricao);
			// An input with no digits keeps the previous value, so this setter never stores an
			// empty string.
			if (!s.isEmpty()) {
				this.inscricao = s;
			} 
		} 
	}

	public boolean isGerarClifor() {
		return gerarClifor;
	}

	public String toString() {

		// This layout has no record-type prefix and no 199-character filler, and it passes razao
		// and fantasia through removeEscapeSequences before padding.
		if (gerarClifor)
		{
			this.usoDaEbs = UtilString.formataString("", 'L', 5);
			// The width arguments add up to 281 before natJur, then 7 for municipioIbge and 5 for
			// usoDaEbs. natJur is concatenated unpadded, so it adds as many characters as it has
			// digits, which is one for the default 0.
			return 	UtilString.formataString(this.cnpjcpf, 'L', 18, ' ') +
					UtilString.formataString(Util.removeEscapeSequences(razao), 'L', 40, ' ') +
					UtilString.formataString(Util.removeEscapeSequences(this.fantasia), 'L', 20, ' ') +
					UtilString.formataString(this.estado, 'L', 2, ' ') +
					UtilString.formataString(this.inscricao, 'L', 20, ' ') +
					UtilString.formataString(this.endereco, 'L', 40, ' ') +
					UtilString.formataString(this.bairro, 'L', 20, ' ') +
					UtilString.formataString(this.cidade, 'L', 20, ' ') +
					UtilString.formataString(String.valueOf(this.cep), 	'R', 8, '0') +
					UtilString.formataString(String.valueOf(this.municipio), 	'R', 4, '0') +
					UtilString.formataString(String.valueOf(this.ddd), 	'R', 3, '0') +
					UtilString.formataString(this.fone, 'R', 10, '0') +
					UtilString.formataString(String.valueOf(this.contaCliente), 'R', 6, '0') +
					UtilString.formataString(String.valueOf(this.historicoCliente), 'R', 3, '0') +
					UtilString.formataString(String.valueOf(this.contaFornec), 'R', 6, '0') +
					UtilString.formataString(String.valueOf(this.historicoFornec), 'R', 3, '0') +
					UtilString.formataString(this.produtor, 'L', 1, ' ') +
					UtilString.formataString(this.identExterior, 'L', 18, ' ') +
					UtilString.formataString(this.numero, 'R', 5, '0') +
					UtilString.formataString(this.complemento, 'L', 20, ' ') +
					UtilString.formataString(this.suframa, 'L', 9, ' ') +
					UtilString.formataString(String.valueOf(this.codPais), 'R', 5, '0') +
					this.natJur +
		  			UtilString.formataString(this.municipioIbge, 'R', 7, '0') +
		  			this.usoDaEbs;
		}
		// The filler and trailer are rebuilt on every call, so any value a caller stored in these
		// public fields is overwritten.
		this.brancos = UtilString.formataString("", 'L', 199);
		this.usoDaEbs =  UtilString.formataString("", 'L', 5);

		// Same fields and widths as the other layout, minus the escape-sequence removal, but
		// starting with the static record type and ending with 199 blanks. With the default natJur
		// the width arguments total 494.
		return 	String.valueOf(tipoRegistro) +
				UtilString.formataString(this.cnpjcpf, 'L', 18, ' ') +
				UtilString.formataString(this.razao, 'L', 40, ' ') +
				UtilString.formataString(this.fantasia, 'L', 20, ' ') +
				UtilString.formataString(this.estado, 'L', 2, ' ') +
				UtilString.formataString(this.inscricao, 'L', 20, ' ') +
				UtilString.formataString(this.endereco, 'L', 40, ' ') +
				UtilString.formataString(this.bairro, 'L', 20, ' ') +
				UtilString.formataString(this.cidade, 'L', 20, ' ') +
				UtilString.formataString(String.valueOf(this.cep), 	'R', 8, '0') +
				UtilString.formataString(String.valueOf(this.municipio), 	'R', 4, '0') +
				UtilString.formataString(String.valueOf(this.ddd), 	'R', 3, '0') +
				UtilString.formataString(this.fone, 'R', 10, '0') +
				UtilString.formataString(String.valueOf(this.contaCliente), 'R', 6, '0') +
				UtilString.formataString(String.valueOf(this.historicoCliente), 'R', 3, '0') +
				UtilString.formataString(String.valueOf(this.contaFornec), 'R', 6, '0') +
				UtilString.formataString(String.valueOf(this.historicoFornec), 'R', 3, '0') +
				UtilString.formataString(this.produtor, 'L', 1, ' ') +
				UtilString.formataString(this.identExterior, 'L', 18, ' ') +
				UtilString.formataString(this.numero, 'R', 5, '0') +
			    UtilString.formataString(this.complemento, 'L', 20, ' ') +
				UtilString.formataString(this.suframa, 'L', 9, ' ') +
				UtilString.formataString(String.valueOf(this.codPais), 'R', 5, '0') +
				this.natJur +
				UtilString.formataString(this.municipioIbge, 'R', 7, '0') +
				 this.brancos +
				 this.usoDaEbs;
	}
	
}
