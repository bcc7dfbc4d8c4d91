/*
 * Downloads the customer's statement of ReciboWPS receipts, keyed by the customer's UUID, and
 * shows it in an ExtratoWPSFragment or in the empty-list layout. onCreate and the refresh menu
 * item both run atualizarListaExtrato, which hides the layouts and starts a ConexaoExtratoWPS
 * behind a cancelable progress dialog. Success replaces the list fragment, and an error only shows
 * the empty layout. A tapped receipt returns through onReciboSelecionado and opens the receipt
 * activity resolved by the router. The dialog and the connection are fields shared with the cancel
 * listener and onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ExtratoWPSAdapter;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoExtratoWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboWPS;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ExtratoWPSActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
		ExtratoWPSFragment.OnReciboSelecionadoListener {

	/**
	 * Key under which ExtratoWPSFragment reads the list from its arguments.
	 */
	public static final String EXTRATO = "extrato";

	/**
	 * Set to null after a cancel, so the cancel listener and onDestroy never cancel the same
	 * download twice.
	 */
	protected ConexaoExtratoWPS conexaoWPS;
	protected ProgressDialog carregando;
	private Cliente cliente;
	private ArrayList<ReciboWPS> extrato;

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
	protected int idImgListaVazia() {
		return R.drawable.sem_notas;
	}

	@Override
	protected int idTextoListaVazia() {
		return R.string.nao_ha_pagamento_extrato;
	}

	@Override
	public void onReciboSelecionado(ReciboWPS wps, int posicao, ExtratoWPSAdapter adapter) {

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);

		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ReciboWPSActivity.class, true).getClass());

		// The receipt is passed to the detail screen as a Parcelable extra under "recibo".
		intent.putExtra("recibo", wps);

		startActivity(intent);
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		// The connection result must be an ArrayList of ReciboWPS; the unchecked cast throws
		// otherwise.
		extrato = (ArrayList<ReciboWPS>) conexao.getResultado();
		listarExtrato();
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		// Any error only shows the empty layout; no message is shown and the screen stays open.
		exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
	}

	private void atualizarListaExtrato() {
		// Clears layouts left by an earlier load before the new download starts.
		esconderLayoutSemInternet(R.id.extrato_wrapper_layout);
		esconderLayoutListaVazia();

		baixarExtrato();
	}

	private void baixarExtrato() {
		// Unlike the NTK screen, no user check is made; the request is built from the customer's
		// UUID.
		conexaoWPS = new ConexaoExtratoWPS(this, cliente.getUUId());
		conexaoWPS.iniciar();

		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		carregando.setCancelable(true);
		// Backing out of the dialog cancels the download and nulls the field.
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (conexaoWPS != null) {
					conexaoWPS.cancelar();
					conexaoWPS = null;
				}
			}
		});
	}

	private void listarExtrato() {
		// With no receipts, the empty layout is shown and the fragment container keeps whatever an
		// earlier load put there.
		if (extrato.size() == 0) {
			esconderLayoutSemInternet(null);
			exibirLayoutListaVazia(R.id.extrato_wrapper_layout, null);
			return;
		}

		ExtratoWPSFragment frag = (ExtratoWPSFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ExtratoWPSFragment.class);

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(EXTRATO, extrato);
		frag.setArguments(bundle);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.extrato_lista_frag, frag);
		// Tolerates a result that arrives after state saving, where commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		// Closes the dialog and cancels any download still held before the activity goes away.
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
		if (conexaoWPS != null) {
			conexaoWPS.cancelar();
			conexaoWPS = null;
		}
		super.onDestroy();
	}
}
