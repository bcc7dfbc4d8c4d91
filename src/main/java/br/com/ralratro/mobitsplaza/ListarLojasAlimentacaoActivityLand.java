/*
 * Landscape two-pane version of the food store list, built on ListarLojasActivityLand, with the
 * same fallback for missing-internet and cache errors as the portrait version. It turns the invite
 * action into a dialog that chooses e-mail or SMS, and each choice logs an analytics event before
 * sending. Unlike the portrait version, getArea keeps any non-empty area and falls back to the
 * default food area only when the area is null or empty.
 */
package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLojas;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPromosLoja;
import br.com.ralratro.mobitsplaza.model.Loja;

public class ListarLojasAlimentacaoActivityLand extends ListarLojasActivityLand {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		// The loading dialog is dismissed before any branch so that no error path leaves it
		// visible.
		if (carregando.isShowing())
			carregando.dismiss();
		
		String mensagem = conexao.getErro().getMensagem();

		if (conexao instanceof ConexaoLojas) {
			// A store-list failure caused by missing internet or the cache shows the list through
			// exibirLojas(true) with no toast. Other failures are logged and toasted.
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
	public void convidar(final Loja loja) {
		// The parent leaves convidar empty; here it opens the invite chooser.
		escolherConvite(loja);
	}
	
	@Override
	protected void setTituloActionBarPorArea() {
		if (area != null && area.length() > 0) {
			if (getString(R.string.area_alimentacao_expansao).equals(area)) {
				setActionBarTitle(getString(R.string.actionbar_alimentacao_expansao));
			}
		}
	}
	
	@Override
	public String getArea() {
		// Any non-empty area is returned as is, including areas other than the expansion one, so
		// this differs from the portrait food screen.
		if (area != null && !area.isEmpty())
            return area;
        else
            return getString(R.string.area_alimentacao_padrao);
	}
	
	private void escolherConvite(final Loja loja) {
		// The choice is made by index: 0 is e-mail and every other index is SMS, so the order of
		// the items in this array matters.
		String[] items = getResources().getStringArray(R.array.escolher_convite);

		AlertDialog.Builder chooseEmail = new AlertDialog.Builder(this);
		chooseEmail.setTitle(R.string.convidar);
		chooseEmail.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					//E-mail
					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					bundle.putString("item_nome", truncarFirebase(loja.getNome()));
					bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
					// The analytics event is logged before the e-mail app is opened. The subject
					// is formatted with the store name and the app name.
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                    enviarEmail("", getString(R.string.assunto_email_convite, loja.getNome(), getString(R.string.app_name)), getString(R.string.mensagem_email_convite));
				}
				else { 
					//SMS
					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					bundle.putString("item_nome", truncarFirebase(loja.getNome()));
					bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_sms)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
					// The SMS text is formatted with the store name and the shopping center's full
					// name.
					enviarSMS(getString(R.string.mensagem_sms_convite, loja.getNome(), getString(R.string.nome_extenso_shopping)));
				}
			}
		});
		AlertDialog alert = chooseEmail.create();
		alert.show();
	}

	@Override
	protected boolean isAlimentacao() {
		return true;
	}
}
