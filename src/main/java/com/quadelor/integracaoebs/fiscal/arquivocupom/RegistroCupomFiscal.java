/*
 * Holds one header record of a receipt file and writes it as a line: record type 0, then company,
 * map number and date zero-padded, 100 characters of notes and blank filler. Instances sort by
 * dataMapa. The registrosECF list starts empty and holds the RegistroECF entries attached to this
 * header, but toString does not print them.
 */
package com.quadelor.integracaoebs.fiscal.arquivocupom;

import com.quadelor.UtilString;

import java.util.ArrayList;

public class RegistroCupomFiscal implements Comparable<RegistroCupomFiscal> {

    
	public int empresa;
	public int numeroMapa;
	public Integer dataMapa;
	public String observacoes = "";
	
	public static int tipoRegistro = 0;
    public String brancos = "";
    public String usoDaEbs = "";
    public ArrayList <RegistroECF> registrosECF = null;
    
    public RegistroCupomFiscal()
    {
    	// The width arguments in toString total 494: 1+3+6+8+100, plus 356 here and 20 below.
    	this.brancos = UtilString.formataString("", 'L', 356, ' ');
    	this.usoDaEbs = UtilString.formataString("", 'L', 20, ' ');
    	this.registrosECF = new ArrayList<RegistroECF>();
    }
    
    public int compareTo(RegistroCupomFiscal outro)
    {
    	// Sorts ascending by dataMapa; a null dataMapa on either side throws NullPointerException.
    	return dataMapa.compareTo(outro.dataMapa);
    }
    
    
    public String toString() {

	     return  String.valueOf(tipoRegistro)  +
	    		 UtilString.formataString(String.valueOf(empresa), 'R', 3, '0')	+
	    		 UtilString.formataString(String.valueOf(numeroMapa), 'R', 6, '0') +
	    		 UtilString.formataString(String.valueOf(dataMapa), 'R', 8, '0')+
	    		 UtilString.formataString(observacoes, 'L', 100, ' ') +
		         brancos +
		         usoDaEbs;
	}
}
