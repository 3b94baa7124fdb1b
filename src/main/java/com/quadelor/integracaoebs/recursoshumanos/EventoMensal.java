/*
 * Builds fixed-layout text lines for a monthly payroll event record. Callers fill the public
 * fields of the Header or Detalhe inner classes, which need an enclosing EventoMensal instance,
 * and toString joins the shared type digit with each field passed to UtilString.formataString at a
 * set width with '0' fill.
 */
package com.quadelor.integracaoebs.recursoshumanos;

import com.quadelor.UtilString;

import java.math.BigDecimal;

/**
 * Classe responsável por armazenar dados de eventos financeiros referentes à folha mensal dos funcionários.
 * 
 */
public class EventoMensal {

    /**
     * Type digit that starts each header line; detalheTipo plays the same role for detail lines.
     */
    private static int   headerTipo  = 0;
    private static int   detalheTipo = 1;

      /**
       * Sub-Classe para o HEADER de um Evento mensal
       */
      public class Header {

            public int    sequencia = 0;
            public String reservado = "";

            public Header(){
                  super();

                  reservado = UtilString.formataString("", 'L', 10, ' ');
            }

            public String toString(){

                  return String.valueOf(headerTipo) + UtilString.formataString(String.valueOf(sequencia), 'R', 6, '0') + reservado;
            }
      }

      /**
       * Sub-Classe para o DETALHE de um Evento mensal
       */
      public class Detalhe {

            public int        sequencia     = 0;
            public int        funcionario   = 0;
            public int        mes           = 0;
            public int        ano           = 0;
            public int        processamento = 0;
            public int        evento        = 0;
            public BigDecimal referencia    = null;
            public BigDecimal valor         = null;

            public Detalhe(){
                  super();

                  // Zero defaults let toString multiply the amounts without the caller setting
                  // them first.
                  referencia = new BigDecimal("0");
                  valor = new BigDecimal("0");
            }

            public String toString(){

                  // Amounts carry two implied decimals: referencia 1.5 becomes 150, and valor
                  // 12.345 becomes 1234.5, then 1234, because longValue drops the fraction. The
                  // requested widths sum to 43 characters.
                  return String.valueOf(detalheTipo) + UtilString.formataString(String.valueOf(sequencia), 'R', 6, '0') + UtilString.formataString(String.valueOf(funcionario), 'R', 5, '0') + UtilString.formataString(String.valueOf(mes), 'R', 2, '0') + UtilString.formataString(String.valueOf(ano), 'R', 4, '0') + UtilString.formataString(String.valueOf(processamento), 'R', 1, '0') + UtilString.formataString(String.valueOf(evento), 'R', 3, '0') + UtilString.formataString(String.valueOf(referencia.multiply(new BigDecimal("100")).longValue()), 'R', 7, '0') + UtilString.formataString(String.valueOf(valor.multiply(new BigDecimal("100")).longValue()), 'R', 14, '0');
            }
      }
}
