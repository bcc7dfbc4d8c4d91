package br.com.ralratro.mobitsplaza;


import java.util.ArrayList;

import br.com.ralratro.mobitsplaza.model.Instrucao;

/**
 * Explica a quem ainda tem a sessão antiga do programa de fidelidade (FidelidadeUtil) que ela
 * passa a ser a conta do shopping. DestaquesActivity a abre sem extras (request 3001) e, em
 * RESULT_OK, copia o cookie de fidelidade para ContaUtil; em qualquer caso apaga o cookie de
 * fidelidade.
 */
public class InstrucoesMigracaoActivity extends InstrucoesActivity {

	@Override
	protected ArrayList<Instrucao> criarInstrucoesPadrao() {
		ArrayList<Instrucao> lista = new ArrayList<Instrucao>();

		int[] titulos = {R.string.instrucoes_migracao_titulo_1, R.string.instrucoes_migracao_titulo_2};
		int[] descricoes = {R.string.instrucoes_migracao_descricao_1, R.string.instrucoes_migracao_descricao_2};

		for (int i = 0; i < titulos.length; i++) {
			Instrucao instrucao = new Instrucao();
			instrucao.setIndice(i);
			instrucao.setImagem(0);
			instrucao.setTitulo(titulos[i]);
			instrucao.setDescricao(descricoes[i]);
			instrucao.setCorFundo(R.color.fundo_instrucoes);
			// No "skip": leaving without finishing drops the old session (back still does).
			instrucao.setCancelavel(false);
			lista.add(instrucao);
		}

		return lista;
	}

	@Override
	protected String getTextoConcluirPadrao() {
		return getString(R.string.instrucoes_migracao_concluir);
	}

	@Override
	protected String getNomeTelaAnalytics() {
		return getString(R.string.ga_instrucoes_migracao_fidelidade);
	}

	@Override
	protected String getCategoriaAnalytics() {
		return getString(R.string.ga_conta_shopping);
	}
}
