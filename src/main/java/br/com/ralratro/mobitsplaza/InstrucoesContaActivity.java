package br.com.ralratro.mobitsplaza;

/**
 * Apresentação da conta do shopping no primeiro acesso. DestaquesActivity a abre com as páginas
 * de R.array.conta_instrucoes_* em INSTRUCOES.
 *
 * RESULT_OK ("criar minha conta") faz DestaquesActivity abrir CadastrarContaActivity;
 * RESULT_CANCELED ("pular") faz DestaquesActivity marcar o primeiro acesso como feito.
 */
public class InstrucoesContaActivity extends InstrucoesActivity {

	@Override
	protected String getTextoConcluirPadrao() {
		return getString(R.string.instrucoes_conta_concluir);
	}

	@Override
	protected String getNomeTelaAnalytics() {
		return getString(R.string.ga_instrucoes_conta);
	}

	@Override
	protected String getCategoriaAnalytics() {
		return getString(R.string.ga_conta_shopping);
	}
}
