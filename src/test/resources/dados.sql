-- Example data for the jobs (filial 1, March 2024), used by the tests and by the README's run.
INSERT INTO Empresas VALUES (1, '12.345.678/0001-90');
INSERT INTO Filials VALUES (1, 1, 'SC');
INSERT INTO CFOPs VALUES (1, 'Venda de mercadoria'), (2, 'Compra para comercializacao');
INSERT INTO Cidades VALUES (1, 'Florianopolis', 'SC', 4205407), (2, 'Joinville', 'SC', 4209102);
INSERT INTO CEPs VALUES (1, '88010-000');
INSERT INTO TelSetors VALUES (1, '(48) 3333-4444');
INSERT INTO Enderecos VALUES (1, '100', 'Sala 2', 'Centro', 1, 1);
INSERT INTO Setors VALUES (1, 1, 1);
INSERT INTO Fornecedors VALUES (1, 1);
INSERT INTO Transportadoras VALUES (1, 1);
INSERT INTO Unidades VALUES (1, 'UN'), (2, 'KG');
INSERT INTO NCMs VALUES (1, '7318.16.00');
INSERT INTO Modelos (Modelo_ID, Modelo, ModTipo, UnidSigla, ModUnidadeID, ModClFiscal, ModNCMID, PesoBruto, ModCusto, ModCustoSC) VALUES
 (1, 'Parafuso', 0, 'UN', 1, '7318.15.00', 1, 0.5, 2.50, 2.75),
 (2, 'Arruela', 0, '', 2, NULL, 1, 0.1, 1.00, 1.20),
 (3, 'Porca', 0, 'UN', 1, '7318.16.00', 1, 0.2, 0.80, NULL);

INSERT INTO NFs (NF_ID, NFFilialID, NFtipoNF, NFSituacaoDocumento, NFDescricao, NFProcessoID, NFCFOPID, NFFormProp, NFNumNota,
    NFModeloNota, NFSerieNota, NFSubserieNota, NFCodCFOP, NFDataEmissao, NFDataEntrega, NFCNPJCPF, NFRazSocial, NFUF, NFIERG,
    NFLogradouro, NFNumero, NFBairro, NFCidade, NFCep, NFFone, NFCPais, NFValorNota, NFPrazo, NFIPI, NFBaseICMS, NFAliqICMS, NFICMS,
    NFPIS, NFCOF, NFTranspID, NFTranspCNPJCPF, NFTranspRazSocial, NFTranspUF, NFTranspIERG, NFTranspEndereco, NFTranspCidade) VALUES
 (1, 1, 'E', '00', 'Compra', 100, 2, 0, 1001, '55', '1', '', '1102', '2024-03-04', '2024-03-05', '98.765.432/0001-10',
  'Fornecedor Ltda', 'SC', '254.000.001', 'Rua A', '10', 'Centro', 'Joinville', '89200-000', '(47) 3030-3030', '1058', 150, 30, 0,
  150, 17, 23, 2.48, 11.40, 1, '11.222.333/0001-44', 'Transportes SA', 'SC', '255.111.222', 'Rua B, 100', 'Florianopolis'),
 (2, 1, 'E', '00', 'Compra', 101, 2, 0, 1002, '55', '1', '', '1102', '2024-03-06', '2024-03-07', '123.456.789-09',
  'Produtor Rural', 'SC', NULL, 'Estrada C', '0', 'Interior', 'Joinville', '89200-100', NULL, '1058', 30, 0, 0,
  0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (10, 1, 'S', '00', 'Venda', 200, 1, 1, 429612, '55', '1', '', '5102', '2024-03-08', NULL, '55.666.777/0001-88',
  'Cliente SA', 'SC', '256.333.444', 'Rua D', '20', 'Centro', 'Florianopolis', '88010-000', '48999990000', '1058', 200, 0, 0,
  200, 17, 34, 3.30, 15.20, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (11, 1, 'S', '00', 'Venda', 201, 1, 1, 429613, '55', '1', '', '5102,5405', '2024-03-09', NULL, '987.654.321-00',
  'Consumidor', 'SC', NULL, 'Rua E', '30', 'Centro', 'Florianopolis', '88010-000', NULL, '1058', 80, 0, 0,
  50, 17, 8.5, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (20, 1, 'S', '00', 'Cupom Fiscal', 500, 1, 1, 5001, '2D', '', '', '5102', '2024-03-10', NULL, NULL,
  NULL, 'SC', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 25, 0, 0, 20, 17, 3.4, 0.41, 1.90, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
 (21, 1, 'S', '00', 'Cupom Fiscal', 501, 1, 1, 5002, '2D', '', '', '5102', '2024-03-11', NULL, '111.222.333-96',
  'Cliente Cupom', 'SC', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 10, 0, 0, 10, 17, 1.7, 0.17, 0.76, NULL, NULL, NULL, NULL, NULL, NULL, NULL);

INSERT INTO NFsItems (NFsItem_ID, NFsItemNFID, NFsItemModeloID, NFsItemCodCFOP, NFsItemUnidade, NFsItemQuant, NFsItemTotalUnit,
    NFsItemCST, NFsItemBaseICMS, NFsItemAliqICM, NFsItemAliqICMN, NFsItemICMS, NFsItemCSTIPI, NFsItemCSTPIS, NFsItemBasePIS,
    NFsItemAliqPIS, NFsItemPIS, NFsItemCSTCOFINS, NFsItemBaseCOFINS, NFsItemAliqCOFINS, NFsItemCOFINS) VALUES
 (101, 1, 1, '1102', 'UN', 10, 100, '000', 100, 17, 17, 17, '49', '50', 100, 1.65, 1.65, '50', 100, 7.6, 7.60),
 (102, 1, 2, '1102', 'KG', 5, 50, '000', 50, 12, 12, 6, '49', '50', 50, 1.65, 0.83, '50', 50, 7.6, 3.80),
 (103, 2, 1, '1102', 'UN', 3, 30, '040', 0, 0, 0, 0, '02', '70', 0, 0, 0, '70', 0, 0, 0),
 (110, 10, 1, '5102', 'UN', 20, 200, '000', 200, 17, 17, 34, '53', '01', 200, 1.65, 3.30, '01', 200, 7.6, 15.20),
 (111, 11, 1, '5102', 'UN', 5, 50, '000', 50, 17, 17, 8.5, '53', '01', 50, 1.65, 0.83, '01', 50, 7.6, 3.80),
 (112, 11, 2, '5405', 'KG', 3, 30, '060', 0, 0, 0, 0, '53', '04', 0, 0, 0, '04', 0, 0, 0),
 (120, 20, 1, '5102', 'UN', 2, 20, '000', 20, 17, 17, 3.4, NULL, '01', 20, 1.65, 0.33, '01', 20, 7.6, 1.52),
 (121, 20, 2, '5405', 'KG', 1, 5, '060', 0, 0, 0, 0, NULL, '04', 0, 0, 0, '04', 0, 0, 0),
 (122, 21, 1, '5102', 'UN', 1, 10, '000', 10, 17, 17, 1.7, NULL, '01', 10, 1.65, 0.17, '01', 10, 7.6, 0.76);

INSERT INTO ECFs VALUES (1, 1, 'BE0910101000112345');
INSERT INTO ECFsTEFs VALUES (1, 500), (1, 501);
INSERT INTO ECFsReducaos (ERECFID, ERDataMov, ERNumReducaoZ, ERNumReinicioOperacao, ERCupomInicio, ERCupomFim, ERGrandeTotal,
    ERVendaBruta, ERCancelamentos, ERDescontos, ERIsentas, EROutras, ERSubTrib, ERBaseICMS1, ERAliqICMS1, ERICMS1) VALUES
 (1, '2024-03-10', 41, 1, 5001, 5001, 1025, 25, 0, 0, 0, 0, 5, 20, 17, 3.4),
 (1, '2024-03-11', 42, 1, 5002, 5002, 1035, 10, 0, 0, 0, 0, 0, 10, 17, 1.7);

INSERT INTO MovEstoquesStatus VALUES (1, 1), (2, 0);
INSERT INTO EstoqueSaldos VALUES
 (1, 4, 1, 1, 2023, 99, 99, 10, 0), (1, 4, 1, 1, 2024, 2, 99, 5, -3), (1, 4, 1, 1, 2024, 3, 10, 2, 0),
 (1, 4, 1, 1, 2024, 3, 20, 100, 0), (1, 4, 1, 2, 2024, 3, 5, 50, 0), (1, 4, 2, 1, 2024, 1, 99, 4, 0), (1, 4, 3, 1, 2024, 1, 99, 2, -2);
