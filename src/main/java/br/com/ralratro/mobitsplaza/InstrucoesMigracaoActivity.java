package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.ArrayList;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoObterConta;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Instrucao;
import br.com.ralratro.mobitsplaza.util.FidelidadeUtil;

/**
 * Explica a quem ainda tem a sessão antiga do programa de fidelidade (FidelidadeUtil) que ela
 * passa a ser a conta do shopping. DestaquesActivity a abre sem extras (request 3001) e, em
 * RESULT_OK, copia o cookie de fidelidade para ContaUtil; em qualquer caso apaga o cookie de
 * fidelidade.
 *
 * Ao concluir, o cookie antigo é conferido em /conta/me.json (ConexaoObterConta) e o Cliente
 * devolvido é salvo, para o menu já mostrar o nome. Um 401 (cookie sem validade) devolve
 * RESULT_CANCELED: não há sessão a migrar e o cliente entra de novo pela conta. Sem internet ou
 * com outro erro a migração segue (RESULT_OK) com o Cliente que já estava salvo.
 */
public class InstrucoesMigracaoActivity extends InstrucoesActivity implements ConexaoListener {

	private ProgressDialog carregando;
	private ConexaoObterConta conexaoObterConta;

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

	@Override
	protected void concluir() {
		String cookieFidelidade = FidelidadeUtil.getCookie(this);
		if (cookieFidelidade.equalsIgnoreCase("")) {
			// Nothing to check; DestaquesActivity only opens this screen with a cookie.
			migracaoConcluida();
			return;
		}

		if (carregando != null && carregando.isShowing()) {
			return;
		}
		carregando = ProgressDialog.show(this, null, getString(R.string.aguarde), true);
		carregando.setCancelable(false);

		conexaoObterConta = new ConexaoObterConta(this, cookieFidelidade);
		conexaoObterConta.iniciar();
	}

	@Override
	protected void onDestroy() {
		if (conexaoObterConta != null) {
			conexaoObterConta.cancelar();
			conexaoObterConta = null;
		}
		esconderCarregando();
		super.onDestroy();
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		esconderCarregando();
		conexaoObterConta = null;

		Cliente cliente = (Cliente) conexao.getResultado();
		cliente.salvar(this);

		migracaoConcluida();
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		esconderCarregando();
		conexaoObterConta = null;

		if (conexao.getErro().getStatus() == -401) {
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_LONG).show();
			new Cliente().salvar(this);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		migracaoConcluida();
	}

	/**
	 * RESULT_OK; the cookie itself is moved by DestaquesActivity. The first access is marked as done
	 * so the general account introduction does not follow on the next launch.
	 */
	private void migracaoConcluida() {
		InstrucoesContaActivity.marcarPrimeiroAcessoFeito(this);
		super.concluir();
	}

	private void esconderCarregando() {
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
	}
}
