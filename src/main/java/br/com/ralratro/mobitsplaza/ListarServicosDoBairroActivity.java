/*
 * Downloads the neighbourhood service categories and shows them in a list fragment, or shows an
 * empty layout or a no-internet layout instead. onCreate and the refresh menu item both call
 * atualizarServicos, which clears earlier state layouts and calls baixarServicos. That method
 * starts a ConexaoServicosDoBairro with the account cookie and shows a cancelable progress dialog.
 * The connection answers through the ConexaoListener callbacks, which store the categories, build
 * the list and dismiss the dialog. Taps arrive through OnServicoSelecionadoListener and open
 * ServicoActivity. ListarServicosDoBairroActivityLand overrides both the tap handling and the
 * fragment creation.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaServicosAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoServicosDoBairro;
import br.com.ralratro.mobitsplaza.model.CategoriaServico;
import br.com.ralratro.mobitsplaza.model.Servico;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;

public class ListarServicosDoBairroActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, ListarServicosDoBairroFragment.OnServicoSelecionadoListener{


	/**
	 * ListarServicosDoBairroFragment reads the categories from its arguments under this key.
	 */
	public static final String SERVICOS = "servicos";

	private ArrayList<CategoriaServico> categorias;
	private ConexaoServicosDoBairro conexao;
	protected ProgressDialog carregando;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_servicos);
		
		preencherLayoutListaVazia();

		atualizarServicos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_servicos_do_bairro));
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending download so its callbacks don't reach a destroyed activity. It also
		// dismisses the dialog, because a dialog still showing when its activity is destroyed
		// leaks its window.
		if(conexao!=null){
			conexao.cancelar();
			conexao=null;
		}
		if(carregando!=null && carregando.isShowing()){
			carregando.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.menu_bt_atualizar){
			
			Bundle params = new Bundle();
			// The screen name is passed through truncarFirebase before it is logged as the refresh
			// event's category.
			params.putString("categoria", truncarFirebase(getString(R.string.ga_servicos_do_bairro)));
			getmFirebaseAnalytics().logEvent("recarregar_lista", params);
			
			atualizarServicos();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_servicos_bairro) + conexao.getErro());
		// carregando is assigned in baixarServicos, so both callbacks rely on the download having
		// been started there.
		if(carregando.isShowing()){
			carregando.dismiss();
		}
		// -1000 e -1002: sem conexao com a internet
		if(conexao.getErro().getStatus()==ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus()==ErroConexaoException.ERRO_CACHE){
			// Only these two statuses switch servicos_wrapper_layout to the no-internet layout.
			// Any other error leaves the screen as it is and shows the server message in a toast.
			exibirLayoutSemInternet(R.id.servicos_wrapper_layout);
		}else{
			Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// The result is cast without a check. A null or empty list goes to the empty layout in
		// listarServicos.
		categorias = (ArrayList<CategoriaServico>)conexao.getResultado();
		listarServicos();
		if(carregando.isShowing()){
			carregando.dismiss();
		}
	}

	@Override
	public void onServicoSelecionado(Servico servico, int pos, ListaServicosAdapter adapter) {
		
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_servicos_do_bairro)));
		params.putString("item_nome", truncarFirebase(servico.getNome()));
		getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);
		
		Intent intent = new Intent(getApplicationContext(), ServicoActivity.class);
		// The service travels as an extra under the key servico.
		intent.putExtra("servico", servico);
		startActivity(intent);
	}

	protected void baixarServicos(){
		conexao = new ConexaoServicosDoBairro(this, ContaUtil.getCookie(this));
		conexao.iniciar();
		// The dialog appears after the connection has started. Cancelling it, for example with
		// back, cancels the download and clears the field, so onDestroy does not cancel it a
		// second time.
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel (DialogInterface dialog) {
				if(conexao!=null){
					conexao.cancelar();
					conexao=null;
				}
			}
		});
	}
	
	@Override
	protected int idImgListaVazia() {
		return R.drawable.sem_servicos_bairro;
	}
	
	@Override
	protected int idTextoListaVazia() {
		return R.string.nao_ha_servicos_do_bairro;
	}

	/**
	 * This method is protected so ListarServicosDoBairroActivityLand can replace it.
	 * commitAllowingStateLoss is used because the method runs from a connection callback that can
	 * arrive after the activity has saved its state, when a plain commit would throw.
	 */
	protected void criarFragmentsDeLista(ArrayList<CategoriaServico> categorias){
		ListarServicosDoBairroFragment listaDeServicos = new ListarServicosDoBairroFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList(SERVICOS, categorias);
		listaDeServicos.setArguments(args);

        FragmentTransaction xact = getSupportFragmentManager().beginTransaction();
        xact.replace(R.id.servicos_lista_frag, listaDeServicos);
        xact.commitAllowingStateLoss();
	}
	
	private void atualizarServicos(){
		// Hides the layouts left by the previous attempt before the new download starts, so a
		// refresh begins from a blank screen.
		esconderLayoutSemInternet(R.id.servicos_wrapper_layout);
		esconderLayoutListaVazia();
		baixarServicos();
	}
	
	private void listarServicos(){
		// A fragment is built only for a non-empty list. That guarantees subclasses that read
		// categorias.get(0) at least one category.
		if(categorias!=null && categorias.size()!=0){
			criarFragmentsDeLista(categorias);
		}else{
			esconderLayoutSemInternet(null);
			exibirLayoutListaVazia(R.id.servicos_wrapper_layout, null);
		}
	}
	
}
