/*
 * Downloads the mall's services and shows them in ListarServicosDoShoppingFragment, or shows an
 * empty layout or a no-internet layout instead. onCreate and the refresh menu item call
 * atualizarServicos, which leads to baixarServicos. That method shows a cancelable dialog and then
 * starts a ConexaoServicosShopping. The ConexaoListener callbacks store the result, build the
 * fragment or the empty layout, and dismiss the dialog. Back sets RESULT_OK for whoever started
 * the activity.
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

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoServicosShopping;
import br.com.ralratro.mobitsplaza.model.ServicoShopping;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;

public class ListarServicosDoShoppingActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

	/**
	 * ListarServicosDoShoppingFragment reads the list from its arguments under this key.
	 */
	public static final String SERVICOS = "servicosShopping";
	private ConexaoServicosShopping conexao;
	private ProgressDialog carregando;
	private ArrayList<ServicoShopping> servicos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicos_shopping);

		// The list starts empty and is replaced by the first successful download.
		servicos = new ArrayList<ServicoShopping>();

		preencherLayoutListaVazia();

		atualizarServicos();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_servicos_do_shopping));
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, since it must be set before
		// finishing to reach the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_bt_atualizar) {
			atualizarServicos();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public int getTipoMenu() {
		Intent intent = getIntent();
		// Only the presence of the extra is checked, not its value. When it is present the menu
		// type becomes config_sem_menu_com_up.
		if(intent!=null && intent.hasExtra("veioDaBuscaInteligente")){
			return getResources().getInteger(R.integer.config_sem_menu_com_up);
		}else{
			return super.getTipoMenu();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		servicos = (ArrayList<ServicoShopping>)conexao.getResultado();
		// A null or empty result shows the empty layout inside servicos_shopping_wrapper_layout
		// instead of a list.
		if(servicos!=null && !servicos.isEmpty()){
			listarServicosShopping();
		}else{
			exibirLayoutListaVazia(R.id.servicos_shopping_wrapper_layout, null);
		}
		// The dialog is dismissed only after the screen has been updated.
		if(carregando.isShowing()){
			carregando.dismiss();
		}
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if(carregando.isShowing()){
			carregando.dismiss();
		}
		Log.e(getClass().getSimpleName(), conexao.getErro().getMensagem());
		// -1000 e -1002: sem conexao com a internet
		if(conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE){
			exibirLayoutSemInternet(R.id.servicos_shopping_wrapper_layout);
		}else{
			Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected int idImgListaVazia() {
		return R.drawable.sem_servicos;
	}
	
	@Override
	protected int idTextoListaVazia() {
		return R.string.nao_ha_servicos_do_shopping;
	}

	private void baixarServicos(){
		// The dialog is shown before the connection is created, so carregando is already set when
		// a callback arrives.
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel (DialogInterface dialog) {
				// Clearing the field stops onDestroy from cancelling the connection a second time.
				if(conexao!=null){
					conexao.cancelar();
					conexao=null;
				}
			}
		});

		conexao = new ConexaoServicosShopping(this);
		conexao.iniciar();
	}

	private void criarFragmentServicos(ArrayList<ServicoShopping> servicos){
		// Obtained from the application router, and given fresh arguments on every refresh.
		ListarServicosDoShoppingFragment servicosDeLoja =  (ListarServicosDoShoppingFragment)RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarServicosDoShoppingFragment.class);

		Bundle args = new Bundle();
		args.putParcelableArrayList(SERVICOS, servicos);
		servicosDeLoja.setArguments(args);

		FragmentTransaction xact = getSupportFragmentManager().beginTransaction();
		xact.replace(R.id.shopping_servicos_frag, servicosDeLoja);
		// commitAllowingStateLoss is used because the method runs from a connection callback that
		// may arrive after the state has been saved.
		xact.commitAllowingStateLoss();
	}

	private void atualizarServicos(){
		esconderLayoutSemInternet(R.id.servicos_shopping_wrapper_layout);
		baixarServicos();
	}
	
	private void listarServicosShopping(){
		criarFragmentServicos(servicos);
	}

	@Override
	protected void onDestroy() {
		if(conexao!=null){
			conexao.cancelar();
			conexao = null;
		}
		if(carregando!=null && carregando.isShowing()){
			carregando.dismiss();
		}
		super.onDestroy();
	}
}
