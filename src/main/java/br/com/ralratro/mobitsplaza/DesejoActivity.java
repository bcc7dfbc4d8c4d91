/*
 * Hosts a DesejoFragment that shows one saved wish, chosen by the id in the launching intent, and
 * implements the fragment's callbacks. It opens the wish's store, and it deletes the wish through
 * DesejoDataSource after the user confirms in a dialog. The list-marking callbacks do nothing
 * because this screen has no list.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.bd.DesejoDataSource;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.model.Loja;

public class DesejoActivity extends RalratroPlazaFragmentActivity implements DesejoFragment.FuncoesDesejoListener {

    /** Id do desejo intent */
    public static final String ID_DO_DESEJO = "idDoDesejo";

    /** Provider para operações com o BD do desejos */
    private DesejoDataSource provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desejo);

        final Intent intent = getIntent();
        // The fragment is only added on first creation, because on recreation the FragmentManager
        // restores the existing fragment and adding it again would show a duplicate.
        if (intent != null && savedInstanceState == null) {
            // A missing extra yields id 0.
            long idDesejo = intent.getLongExtra(ID_DO_DESEJO, 0L);

            // The router supplies the fragment instance. Its arguments must be set before the
            // commit, because DesejoFragment.onCreate reads the "idDoDesejo" key, which matches
            // ID_DO_DESEJO.
            DesejoFragment desejoFragment = (DesejoFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(DesejoFragment.class);

            Bundle arguments = new Bundle();
            arguments.putLong(ID_DO_DESEJO, idDesejo);
            desejoFragment.setArguments(arguments);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.desejos_detalhes_frag, desejoFragment);
            fragmentTransaction.commit();
        }

        // The provider is created on every onCreate, including recreations, since excluirDesejo
        // depends on it.
        provider = new DesejoDataSource(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP with SINGLE_TOP returns to an existing list activity and removes the
                // screens above it, instead of stacking a new list.
                Intent newIntent = new Intent(getApplicationContext(), ListarDesejosActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(newIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void irParaLoja(final Loja loja) {
        // cria a intent para iniciar a activity da loja
        Activity activity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LojaActivity.class, false);
        // The router returns an Activity object, but only its class is used as the intent target.
        final Intent intent = new Intent(getApplicationContext(), activity.getClass());
        intent.putExtra("loja", loja);
        startActivity(intent);
    }

    @Override
    public void excluirDesejo(final long idDesejo) {
        // Registra no analytics a exclusão do desejo.
        final Bundle analyticsBundle = new Bundle();
        // The analytics event is logged before the confirmation, so it is recorded even when the
        // user cancels.
        analyticsBundle.putString("categoria", truncarFirebase(getString(R.string.ga_desejo)));
        getmFirebaseAnalytics().logEvent("excluir_item", analyticsBundle);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.excluir))
                .setMessage(getResources().getString(R.string.confirmar_excluir_desejo))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If deletion fails, the user sees a toast and the error is logged.
                            // The activity still finishes below in either case.
                            provider.excluir(idDesejo);

                        } catch (ErroAoExcluirEntidadeException e) {
                            Toast.makeText(DesejoActivity.this, getResources().getText(R.string.erro_excluir_desejo_tente_novamente), Toast.LENGTH_LONG).show();

                            // erro ao excluir desejo
                            Log.e(DesejoActivity.class.getSimpleName(), getResources().getString(R.string.erro_excluir_desejo));

                            e.printStackTrace();
                        }
                        // Encerra a activity
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                }).create();
        dialog.show();
    }

	/**
	 * DesejoFragment calls this from onDestroy, so the method must exist even though this screen
	 * has no list to clear.
	 */
	@Override
	public void limparMarcacaoNaLista() {
		// Não faz nada
	}

	/**
	 * DesejoFragment calls this from onStart after returning from background, so a no-op is needed
	 * here.
	 */
	@Override
	public void marcarNaLista(int posicao) {
		// Não faz nada
	}
}
