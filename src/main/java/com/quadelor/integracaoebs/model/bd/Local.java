/*
 * Hands out one shared database connection, opening it on first use or after it has closed.
 * getLocal asks init, which either reuses the live connection or sets up the runtime and opens the
 * default named one; the caller gets null on any failure.
 */
package com.quadelor.integracaoebs.model.bd;

import com.quadelor.Execucao;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;

public class Local
{
  private static SysConexao sysConexao;

  public static SysConexao getLocal()
  {
    if (!init())
      return null;

    return sysConexao;
  }

  private static boolean init()
  {
    try
    {
      // A live connection is reused, so the runtime setup below runs only when none is open.
      if ((sysConexao != null) && (!sysConexao.isClosed()))
        return true;

      System.out.println("IntegracaoEBS - abrindo conexão...");

      SysRuntime.getSysRuntime();
      Execucao.setNomePrograma("IntegracaoEBS v1.1.33");
      SysRuntime.setNomeDicionario("PT-BR");
      String nomeConexao = SysRuntime.getNomeConexaoPadrao();

      sysConexao = SysConexao.getSysConexao(nomeConexao);

      if(sysConexao.ativaConexao())
      {
	      if ((sysConexao != null) && (!sysConexao.isClosed()))
	      {
	        // Only after the connection is confirmed open is its name saved as the default and the
	        // connection registered globally.
	        SysRuntime.saveNomeConexaoPadrao(sysConexao.getNome());
	        SysConexao.setSysConexao(sysConexao);
	
	        System.out.println("IntegracaoEBS - conexão OK.");
	        return true;
	      }
	      System.out.println("IntegracaoEBS - erro na conexão.");
	      return false;
      }
      else
      {
    	  System.out.println("IntegracaoEBS - Erro na conexão.");
    	  return false;
      }
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
    return false;
  }
}
