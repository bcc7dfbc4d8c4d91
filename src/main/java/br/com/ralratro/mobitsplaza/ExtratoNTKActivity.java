/*
 * Downloads the current customer's statement of ReciboNTK receipts and shows it in an
 * ExtratoNTKFragment, or shows the empty-list layout. onCreate and the refresh menu item both go
 * through atualizarListaExtrato, which hides the no-internet and empty layouts and then starts a
 * ConexaoExtratoNTK behind a cancelable progress dialog. The connection reports back through the
 * ConexaoListener callbacks: success replaces the list fragment, and an error shows the empty
 * layout plus status-specific toasts. A tapped receipt comes back from the fragment through
 * onReciboSelecionado and opens the receipt activity that the app's router resolves. The dialog
 * and the connection are fields shared with the cancel listener and onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ExtratoNTKAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoExtratoNTK;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboNTK;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ExtratoNTKActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
		ExtratoNTKFragment.OnReciboSelecionadoListener {

	/**
	 * Bundle key under which the list is handed to ExtratoNTKFragment, which reads it back through
	 * this same constant.
	 */
	public static final String EXTRATO = "extrato";

	/**
	 * Replaced on every download and set to null once cancelled, so the cancel listener and
	 * onDestroy cancel it at most once.
	 */
	protected ConexaoExtratoNTK conexaoNTK;
	/**
	 * Created by baixarExtrato, and dismissed by both connection callbacks and by onDestroy.
	 */
	protected ProgressDialog carregando;
	private Cliente cliente;
	private ArrayList<ReciboNTK> extrato;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.extrato_estacionamento);

		cliente = new Cliente(this);
		extrato = new ArrayList<>();

		preencherLayoutListaVazia();
		atualizarListaExtrato();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_lista_extrato));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_bt_atualizar) {

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));

			getmFirebaseAnalytics().logEvent("recarregar_lista", bundle);

			atualizarListaExtrato();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		// Unchecked cast: the connection's result must be an ArrayList of ReciboNTK, or this line
		// throws ClassCastException.
		extrato = (ArrayList<ReciboNTK>) conexao.getResultado();
		listarExtrato();
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		// Every error shows the empty layout first; the two status checks below only add messages
		// on top of it.
		exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);

		if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
			// A validation error with an empty message falls back to the generic connection-error
			// text.
			if (conexao.getErro().getMensagem().equalsIgnoreCase("")) {
				Toast.makeText(this, R.string.erro_conexao_generico, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_SHORT).show();
			}
		}
		// An unauthorized status shows a centered session-expired toast, logs the failure and
		// closes the screen.
		if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
			Toast msg = Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT);
			msg.setGravity(Gravity.CENTER, 0, 0);
			msg.show();

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			bundle.putString("mensagem", truncarFirebase(getString(R.string.ga_sessao_expirada)));

			// Uses the same event name as a manual refresh; only the extra sucesso and mensagem
			// keys tell the two apart.
			getmFirebaseAnalytics().logEvent("recarregar_lista", bundle);

			finish();
		}
	}

	@Override
	protected int idImgListaVazia() {
		return R.drawable.sem_notas;
	}

	@Override
	protected int idTextoListaVazia() {
		return R.string.nao_ha_pagamento_extrato;
	}

	@Override
	public void onReciboSelecionado(ReciboNTK ntk, int posicao, ExtratoNTKAdapter adapter) {

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);

		// The router picks the concrete activity class to open for ReciboNTKActivity.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ReciboNTKActivity.class, true).getClass());

		// The receipt travels as a Parcelable extra under "recibo".
		intent.putExtra("recibo", ntk);
		startActivity(intent);
	}

	private void atualizarListaExtrato() {
		// Both layouts are hidden before downloading, so a layout from an earlier load does not
		// cover the screen while the new one runs.
		esconderLayoutSemInternet(R.id.extrato_wrapper_layout);
		esconderLayoutListaVazia();

		baixarExtrato();
	}

	private void baixarExtrato() {
		// A user id of 0 returns before any connection or dialog, so the screen stays blank with
		// both layouts hidden.
		if (cliente.getIdUsuario() == 0) {
			return;
		}
		conexaoNTK = new ConexaoExtratoNTK(this, cliente);
		conexaoNTK.iniciar();

		// Cancelling the dialog with back cancels the download and clears the field, so onDestroy
		// does not cancel it again.
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (conexaoNTK != null) {
					conexaoNTK.cancelar();
					conexaoNTK = null;
				}
			}
		});
	}

	private void listarExtrato() {
		// An empty result shows the empty layout and returns before any fragment transaction, so a
		// list fragment from an earlier load stays in its container.
		if (extrato.size() == 0) {
			esconderLayoutSemInternet(null);
			exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
			return;
		}

		ExtratoNTKFragment frag = (ExtratoNTKFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ExtratoNTKFragment.class);

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(EXTRATO, extrato);
		frag.setArguments(bundle);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.extrato_lista_frag, frag);
		// The result can arrive after the activity's state has been saved; plain commit would
		// throw IllegalStateException there, while this accepts that the change may be lost.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the window, and a download still held is
		// cancelled.
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
		if (conexaoNTK != null) {
			conexaoNTK.cancelar();
			conexaoNTK = null;
		}
		super.onDestroy();
	}
}
