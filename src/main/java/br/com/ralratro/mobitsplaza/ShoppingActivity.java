package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoShopping;
import br.com.ralratro.mobitsplaza.model.Shopping;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;

/**
 * Screen that downloads the shopping data through ConexaoShopping and shows it in
 * ShoppingFragment. It is registered as the connection's listener, so both callbacks below land
 * here.
 */
public class ShoppingActivity extends RalratroPlazaFragmentActivity implements ConexaoListener{

	/**
	 * A new dialog is created for every download in baixarShopping. Both connection callbacks
	 * dismiss it, so a download must have been started before either callback runs.
	 */
	protected ProgressDialog carregando;

	/**
	 * Conexão responsável por baixar as informações do Shopping
	 */
	ConexaoShopping conexaoShopping;
	
	/**
	 * Holds the last list received from the server. It is handed to the fragment under the
	 * SHOPPING key.
	 */
	private ArrayList<Shopping> listaShopping;
	/**
	 * Bundle key shared with ShoppingFragment. Both sides must use this constant for the shopping
	 * list.
	 */
	public static final String SHOPPING = "shopping";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping);
		// A download starts on every creation, including after a configuration change, because
		// nothing is restored from savedInstanceState.
		atualizarShopping();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getApplication().getString(R.string.ga_shopping));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_bt_compartilhar, menu);
	    // Both menu resources are inflated into the same Menu, share first and refresh second.
	    inflater.inflate(R.menu.menu_bt_atualizar, menu);
	    return true;
	}
	
	
	
	/**
	 * Método responsável por tratar os clicks dos botões do Menu de Opções.
	 * 
	 * @param menuItem - Botão do Menu que foi acionado.
	 * @return Caso queira tratar o click do botão e a aplicação não continue
	 * dando sequência ao tratamento, você deve retornar {@code true}. Caso
	 * contrário, retornar {@code false}.
	 */
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		if(menuItem.getItemId() == R.id.menu_bt_compartilhar) {
				this.compartilharShopping();
				return true;
		}else if(menuItem.getItemId() == android.R.id.home) {
	        finish();
	        return true;
		}
		else if(menuItem.getItemId() == R.id.menu_bt_atualizar) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
			getmFirebaseAnalytics().logEvent("recarregar_dados", bundle);
			// Refreshing hides the no-internet layout and opens a new progress dialog and
			// connection, the same as the first load.
			atualizarShopping();
			return true;
		}
		else {
			return super.onOptionsItemSelected(menuItem);
		}
	}
	
	/**
	 * Método chamado quando a comunicação com o servidor retornou com sucesso.
	 */
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// The cast assumes the result is an ArrayList of Shopping, which the fragment later reads
		// back with getParcelableArrayList.
		listaShopping = (ArrayList<Shopping>)conexaoShopping.getResultado();
		
		exibirFragment();
		
		// The user may already have cancelled the dialog, so it is only dismissed if still
		// visible.
		if(carregando.isShowing()) {
			carregando.dismiss();
		}
	}

	/**
	 * Método chamado quando algum erro ocorreu na comunicação com o servidor.
	 */
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		
		if(carregando.isShowing()) {
			carregando.dismiss();
		}
		
		// Only these two status codes swap the fragment container for the no-internet layout. Any
		// other error shows a toast and leaves the current content in place.
		if(conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE)
		{
			exibirLayoutSemInternet(R.id.shopping_principal_frag);
		}
		else
		{
			Toast.makeText(this, getString(R.string.erro_carregar_shopping), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Método responsável por chamar o aplicativo de Telefone do Android.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void ligar(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
		bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
		getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		// The button's tag holds the phone number, set by ShoppingFragment from the shopping's
		// phone.
		ligarParaNumero(view.getTag().toString());
	}

	
	
	/**
	 * Método responsável por chamar o aplicativo de Email do Android.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void enviarEmail(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
		bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
		getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		// The tag holds the e-mail address. Subject and body are left empty.
		enviarEmail(view.getTag().toString(), "", "");
	}	
	
	/**
	 * Vai para a activity que mostra detalhes dos serviços. 
	 * @param view
	 */
	public void irParaDetalheServicos(View view){
		// The router resolves which concrete activity class answers for
		// ListarServicosDoShoppingActivity.
		Intent intent = new Intent(this, 
				RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarServicosDoShoppingActivity.class, false).getClass());
		startActivity(intent);
	}
	
	
	/**
	 * Método responsável por chamar o aplicativo de Mapas do Android.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void irParaMapa(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
		bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_mapa)));
		getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		// The coordinates come from string resources, not from the downloaded shopping.
		// parseDouble throws NumberFormatException if they are malformed.
		double latitude = Double.parseDouble(getResources().getString(R.string.latitude_shopping));
		double longitude =  Double.parseDouble(getResources().getString(R.string.longitude_shopping));
		// The tag is the address ShoppingFragment set. It is null if the shopping had no address.
		String localShopping = (String) view.getTag();
		abrirMapa(latitude, longitude, localShopping);
	}
	
	
	
	/**
	 * Método responsável por ir para o site do shopping.
	 * @param view {@code View} correspondente a {@code Button} que fora
	 * pressionado.
	 */
	public void irParaSite(View view) {
		// The site opens only when the fragment stored a String tag, that is, when the shopping
		// has a site. Otherwise the click does nothing.
		if(view.getTag() instanceof String) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
			bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
			abrirUrl((String)view.getTag());
		}
	}
	
	/**
	 * Compartilha Shopping.
	 */
	protected void compartilharShopping() {
		escolherCompartilhamento();
	}
	
	
	/**
	 * Abre uma caixa de diálogo solicitando por qual meio o usuário
	 * gostaria de compartilhar.
	 */
	private void escolherCompartilhamento() {
		
        // Index 0 of this array is Facebook and every other index uses the system share, so the
        // array order must match the branch below.
        final String[] items = getResources().getStringArray(R.array.escolher_compartilhamento);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.compartilhar);
        builder.setItems(items, new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int item) {
		        if (item == 0) {
		        	Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
					bundle.putString("meio", truncarFirebase(getString(R.string.ga_facebook)));
					getmFirebaseAnalytics().logEvent("compartilhar", bundle);
		        	compartilharNoFacebook(getString(R.string.url_google_play, getPackageName()));
		        }else {
		        	Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
					bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
					getmFirebaseAnalytics().logEvent("compartilhar", bundle);
		        	String estabelecimentoTexto = getResources().getString(R.string.mensagem_compartilhar_shopping) + 
												"\n" + getString(R.string.url_google_play, getPackageName());
		        	compartilhar(getResources().getString(R.string.nome_extenso_shopping), estabelecimentoTexto);
		        }
		    }
		});

	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Exibe um diálogo de erro ao usuário
	 * @param mensagem mensagem
	 */
	private void exibirDialogErro(String mensagem)
	{
		// Pressing OK also finishes the activity, not just the dialog.
		new AlertDialog.Builder(this).setMessage(mensagem).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).create().show();
	}
		
	/**
	 * Exibe o fragment
	 */
	private void exibirFragment()
	{
		// The router may return a subclass of ShoppingFragment, so the hook below receives the
		// actual instance.
		ShoppingFragment primeiroFragment = (ShoppingFragment)RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ShoppingFragment.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(SHOPPING, listaShopping);
		// Arguments are set before the hook so an override can add to or replace this bundle.
		primeiroFragment.setArguments(bundle);
		
		decidirSeColocaBundlePraShoppingFragment(primeiroFragment);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// This uses the same container as the no-internet layout, so a successful load replaces
		// whatever is shown there.
		ft.replace(R.id.shopping_principal_frag, primeiroFragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Decide se coloca ou não o bundle pra ShoppingFragment. Subclasses podem sobrescrever.
	 * @param shoppingFragment shoppingFragment
	 */
	protected void decidirSeColocaBundlePraShoppingFragment(ShoppingFragment shoppingFragment)
	{
		/**
		 * Não faz nada
		 */
	}
	
	/**
	 * Chama a conexão pra baixar as informações do shopping
	 */
	private void baixarShopping()
	{
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		// Cancelling by back or by an outside touch aborts the download through the listener
		// below.
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != conexaoShopping) {
					conexaoShopping.cancelar();
					conexaoShopping = null;
				}
			}
		});
		// The account cookie from ContaUtil is sent with the request.
		conexaoShopping = new ConexaoShopping(this, ContaUtil.getCookie(this));
		conexaoShopping.iniciar();
	}
	
	@Override
	protected void onDestroy() {
		if (null != conexaoShopping) {
			conexaoShopping.cancelar();
			conexaoShopping = null;
		}
		if (null != carregando && carregando.isShowing()) {
			carregando.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Método para controlar que esconde o layout sem Internet (se estiver sendo exibido),
	 * dispara a barra de progresso e a conexão para baixar as informações do shopping.
	 */
	private void atualizarShopping()
	{
		// The no-internet layout is hidden first so the progress dialog and the new result are not
		// shown over it.
		esconderLayoutSemInternet(R.id.shopping_principal_frag);
		baixarShopping();
	}
}
