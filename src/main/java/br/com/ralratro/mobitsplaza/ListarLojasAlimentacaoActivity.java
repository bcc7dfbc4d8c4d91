/*
 * Lists food stores by reusing ListarLojasActivity: isAlimentacao returns true, the area is
 * limited to the expansion food area or the default one, and the empty-list image and title are
 * food-specific. Connection errors for the store list caused by missing internet or the cache fall
 * back to exibirLojas(true). Other errors are logged and shown in a toast.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLojas;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPromosLoja;

/**
 * Esta classe aproveita-se da arquitetura de ListarLojasActivity para listar
 * todas as lojas de Alimentacao
 */
public class ListarLojasAlimentacaoActivity extends ListarLojasActivity {

	private ConexaoLojas conexao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		setResult(-1);
		super.onBackPressed();
	}

	/**
	 * Loga o erro e o exibe ao usuário.
	 */
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		// The loading dialog is closed first so that every error path leaves it hidden.
		if (carregando.isShowing())
			carregando.dismiss();
		
		String mensagem = conexao.getErro().getMensagem();

		if (conexao instanceof ConexaoLojas) {
			// For these two statuses, exibirLojas(true) is called with no log or toast, and the
			// method returns.
			if(conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
				exibirLojas(true);
				return;
			}

			Log.e(this.getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_lojas_alimentacao) + conexao.getErro());
			Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
		} else if (conexao instanceof ConexaoPromosLoja) {
			Log.e(this.getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_promocoes_loja) + conexao.getErro());
			Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected int idImgListaVazia() {
		return R.drawable.sem_alimentacao;
	}

	@Override
	protected void setTituloActionBarPorArea() {
		if (area != null && area.length() > 0) {
			// Only the expansion area changes the title; any other area leaves the title unchanged
			// here.
			if (getString(R.string.area_alimentacao_expansao).equals(area)) {
				setActionBarTitle(getString(R.string.actionbar_alimentacao_expansao));
			}
		}
	}

	@Override
	public String getArea() {
		// Any area other than the expansion one, including null, maps to the default food area.
		// For example, a non-food area from the intent still lists the default food stores.
		if (getString(R.string.area_alimentacao_expansao).equals(area))
			return area;
		else
			return getString(R.string.area_alimentacao_padrao);
	}

	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}

		super.onDestroy();
	}

	@Override
	protected boolean isAlimentacao() {
		return true;
	}
}
