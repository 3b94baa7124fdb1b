/*
 * Stand-in for the host ERP, which calls IntegracaoEBS as a library: it exports the chosen files
 * of a filial for a period, and does no more than that.
 * Arguments: filial dd/MM/yyyy dd/MM/yyyy folder FILE... (NOTAENT NOTASAI ITEM CUPOM ITEMECF
 * ITEMECFA ITEMECFD ITEMECFM ESTOQUE); CLIFOR and ITEM are saved after the jobs.
 */
package erp;

import com.quadelor.integracaoebs.IntegracaoEBS;

import java.awt.GraphicsEnvironment;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Exportacao {

    private static final List<String> ARQUIVOS = List.of("NOTAENT", "NOTASAI", "ITEM", "CUPOM", "ITEMECF", "ITEMECFA", "ITEMECFD", "ITEMECFM", "ESTOQUE");

    public static void main(String[] args) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        formato.setLenient(false);
        int filial;
        Date inicio;
        Date fim;
        List<String> arquivos;
        try {
            filial = Integer.parseInt(args[0]);
            inicio = formato.parse(args[1]);
            fim = formato.parse(args[2]);
            arquivos = Arrays.asList(args).subList(4, args.length);
            if (arquivos.isEmpty() || !ARQUIVOS.containsAll(arquivos)) throw new IllegalArgumentException(String.join(" ", arquivos));
        } catch (Exception e) {
            System.out.println("uso: Exportacao filial dd/mm/aaaa dd/mm/aaaa pasta " + String.join("|", ARQUIVOS) + "...");
            System.exit(1);
            return;
        }
        IntegracaoEBS iebs = IntegracaoEBS.getIntegracaoEBS();
        if (iebs == null) System.exit(1);
        iebs.setFilialID(filial);
        iebs.setPathSaveTo(args[3]);
        IntegracaoEBS.mapearFilial(filial, filial);
        iebs.setGerarClifor(true);
        iebs.setLogErrosOnOff(true);
        for (String arquivo : arquivos) {
            boolean ok = switch (arquivo) {
                case "NOTAENT" -> iebs.geraArquivoDigitalNFEnt(inicio, fim);
                case "NOTASAI" -> iebs.geraArquivoDigitalNFSai(inicio, fim);
                case "ITEM" -> iebs.geraArquivoDigitalItemTXT(inicio, fim, null, null);
                case "CUPOM" -> iebs.geraArquivoDigitalCupom(inicio, fim, null, null, null);
                case "ITEMECF" -> iebs.geraArquivoDigitalItemECF(inicio, fim, null);
                case "ITEMECFA" -> iebs.geraArquivoDigitalItemECFA(inicio, fim, null, null, null);
                case "ITEMECFD" -> iebs.geraArquivoDigitalItemECFD(inicio, fim, null, null);
                case "ITEMECFM" -> iebs.geraArquivoDigitalItemECFM(inicio, fim, null);
                default -> iebs.geraArquivoDigitalInventario(fim, null, null);
            };
            System.out.println(arquivo + ": " + ok);
        }
        System.out.println("CLIFOR: " + iebs.salvaArquivoDigitalCliforTXT());
        System.out.println("ITEM: " + iebs.salvaArquivoDigitalItemTXT());
        iebs.posProcessamento();
        if (iebs.contemDadosRelatorioApuracao() && !GraphicsEnvironment.isHeadless()) iebs.exibeRelatoriosApuracao();
    }
}
