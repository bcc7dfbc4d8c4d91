package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

import java.util.ArrayList;

import br.com.ralratro.mobitsplaza.model.Instrucao;

/**
 * Apresentação da conta do shopping no primeiro acesso. DestaquesActivity a abre com as páginas
 * de R.array.conta_instrucoes_* em INSTRUCOES; sem o extra, as mesmas páginas são montadas aqui.
 *
 * RESULT_OK ("criar minha conta") faz DestaquesActivity abrir CadastrarContaActivity;
 * RESULT_CANCELED ("pular") faz DestaquesActivity marcar o primeiro acesso como feito. Como
 * DestaquesActivity não marca nada no caso OK, esta tela marca o primeiro acesso ao concluir, para
 * a apresentação não voltar a cada abertura do app.
 */
public class InstrucoesContaActivity extends InstrucoesActivity {

	@Override
	protected ArrayList<Instrucao> criarInstrucoesPadrao() {
		ArrayList<Instrucao> lista = new ArrayList<Instrucao>();

		TypedArray imagens = getResources().obtainTypedArray(R.array.conta_instrucoes_imagens);
		TypedArray titulos = getResources().obtainTypedArray(R.array.conta_instrucoes_titulos);
		TypedArray descricoes = getResources().obtainTypedArray(R.array.conta_instrucoes_descricoes);
		TypedArray coresFundo = getResources().obtainTypedArray(R.array.conta_instrucoes_cor_fundo);

		// Same rule as DestaquesActivity: the background-color array sets the number of pages.
		for (int i = 0; i < coresFundo.length(); i++) {
			Instrucao instrucao = new Instrucao();
			instrucao.setIndice(i);
			instrucao.setImagem(imagens.getResourceId(i, 0));
			instrucao.setTitulo(titulos.getResourceId(i, 0));
			instrucao.setDescricao(descricoes.getResourceId(i, 0));
			instrucao.setCorFundo(coresFundo.getResourceId(i, 0));
			instrucao.setCancelavel(true);
			lista.add(instrucao);
		}

		imagens.recycle();
		titulos.recycle();
		descricoes.recycle();
		coresFundo.recycle();

		return lista;
	}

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

	@Override
	protected void concluir() {
		marcarPrimeiroAcessoFeito(this);
		super.concluir();
	}

	static void marcarPrimeiroAcessoFeito(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
		editor.putBoolean(DestaquesActivity.PRIMEIRO_ACESSO, false);
		editor.commit();
	}
}
