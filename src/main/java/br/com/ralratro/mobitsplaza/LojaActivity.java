/*
 * Shows the details of one store in a LojaFragment and handles the actions that fragment requests.
 * The store comes from the "loja" intent extra. When it has no segment, it is looked up in the
 * local database by id, and if that fails it is downloaded with ConexaoLojaUnica, whose callbacks
 * set the store and add the fragment. The FuncoesLojaListener methods open the showcase,
 * promotion, map or coupons screens, or an email/SMS invite chooser that logs to Firebase. The
 * options menu offers invites only for food stores, and Up returns to the matching list activity
 * for the store's area.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.bd.LojaDataSource;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoLojaUnica;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Activity que exibe os detalhes de uma loja.
 */
public class LojaActivity extends RalratroPlazaFragmentActivity
		implements ConexaoListener, LojaFragment.FuncoesLojaListener {

	/**
	 * Key both for the store parcelable in intents and for the LojaFragment argument.
	 */
	public static final String LOJA = "loja";
	/**
	 * Flag put on intents started from this screen.
	 */
	public static final String VEIO_DA_LOJA = "veioDaLoja";
	
	protected Loja loja;
	/**
	 * Origin flags from the intent; veioDaPlanta and veioDaPromo make irParaPlanta and irParaPromo
	 * just finish, returning to the screen that opened this one.
	 */
	protected boolean veioDaPlanta;
	protected boolean veioDaPromo;
	protected boolean veioDePush;
	
	protected int posicaoNaLista;
	
	protected ProgressDialog carregando;
	
	private LojaFragment.FuncoesLojaListener mListener;
	
	/**
	 * Kept so the progress dialog's cancel listener and onDestroy can cancel the download.
	 */
	private ConexaoLojaUnica conexao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loja);
		
		Intent extras = getIntent();
		
		if(extras != null){
			loja = extras.getParcelableExtra(LOJA);
			veioDaPlanta = extras.getBooleanExtra("veioDaPlanta", false);
			veioDaPromo = extras.getBooleanExtra("veioDaPromo", false);
			veioDePush = extras.getBooleanExtra("veioDePush", false);
			
			LojaFragment restaurado = (LojaFragment) getSupportFragmentManager().findFragmentById(R.id.lojas_detalhes_frag);
			if(restaurado != null){
				// Recreated: the restored fragment stays, and the store it shows is kept.
				loja = restaurado.getArguments().getParcelable(LOJA);
			}
			else if(loja != null){
				// A new fragment is added only when nothing was restored and the intent carried a
				// store; with a null extra the screen stays empty.
				exibirLoja();
			}

			String msg = extras.getStringExtra("textoNotificacao");
			// The notification text is shown as an alert only below JELLY_BEAN.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && msg != null && !TextUtils.isEmpty(msg)) {
				this.mostrarAlert(msg);
			}
		}

		if (veioDePush) {
			Bundle params = new Bundle();
			params.putString("categoria", this.truncarFirebase(this.getString(R.string.ga_notificacao)));
			getmFirebaseAnalytics().logEvent("abrir_notificacao", params);
		}
	}

	@Override
	public void onBackPressed () {
		// Going back always reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);

		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_opcoes_convidar, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_bt_convidar);
		
		// Needs loja to be non-null; the invite item is shown only for food stores.
		if(loja.isAlimentacao())
			item.setVisible(true);
		else
			item.setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if(!loja.isAlimentacao()){
				// Up opens the store list or the food list, depending on the store type, for the
				// store's area; CLEAR_TOP with SINGLE_TOP reuses an instance already in the back
				// stack, and this activity then finishes.
				Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, false).getClass());
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("area", loja.getArea());
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, false).getClass());
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("area", loja.getArea());
				startActivity(intent);
			}
			
			finish();
			return true;
		}
		else if(item.getItemId() == R.id.menu_bt_convidar){
			escolherConvite();
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// Only baixarLoja starts this connection, and it always creates carregando first, so the
		// dialog exists here.
		if(carregando.isShowing())
			carregando.dismiss();
		
		// The downloaded store replaces the intent's partial store before the fragment is built
		// from it.
		this.loja = (Loja)conexao.getResultado();
		exibirFragment();
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if(carregando.isShowing())
			carregando.dismiss();
		
		// Without store data there is nothing to show, so the activity closes after the toast.
		Toast.makeText(this, this.getResources().getText(R.string.erro_buscar_dados_lojas), Toast.LENGTH_LONG).show();
		this.finish();
	}

	@Override
	public void irParaVitrine(Loja loja, String segmento, boolean alimentacao) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarOfertasActivity.class, false).getClass());
		intent.putExtra("loja", loja);
		intent.putExtra("titulo", segmento);
		intent.putExtra(LojaActivity.VEIO_DA_LOJA, true);
		startActivity(intent);
	}

	@Override
	public void convidar(Loja loja) {
		escolherConvite();
	}

	@Override
	public void irParaPromo(Promocao promo, Loja loja) {
		if(veioDaPromo){
			finish();
		}
		else {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class, false).getClass());
			intent.putExtra("promocao", promo);
			intent.putExtra(LojaActivity.VEIO_DA_LOJA, true);
			startActivity(intent);
		}
	}

	@Override
	public void irParaPlanta(Loja loja) {
		if(veioDaPlanta){
			finish();
		}
		else {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PlantaActivity.class, false).getClass());
			intent.putExtra(LOJA, loja);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void irParaCupons(Loja loja) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarCuponsActivity.class, false).getClass());
		intent.putExtra(LOJA, loja);
		intent.putExtra(VEIO_DA_LOJA, true);
		startActivity(intent);
	}

	@Override
	public void notificarFavoritoExcluido()
	{

	}

	@Override
	public void marcarNaLista(int position, Loja loja)
	{

	}

	protected void exibirFragment(){
		// The router supplies the fragment instance, and the current loja goes in as its argument
		// under LOJA.
		LojaFragment fragmentDetalhes = (LojaFragment)RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(LojaFragment.class);
		
		Bundle params = new Bundle();
		params.putParcelable(LOJA, loja);
		
		fragmentDetalhes.setArguments(params);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.lojas_detalhes_frag, fragmentDetalhes);
		// commitAllowingStateLoss lets the add go through even when it runs after the activity
		// state was saved, as can happen in a download callback.
		ft.commitAllowingStateLoss();
	}
	
	private void exibirLoja(){
		// A store that already has a segment is shown as is; otherwise a fuller copy is looked up
		// by id.
		if(loja.getSegmento() != null){
			exibirFragment();
		}
		else{
			LojaDataSource dsLoja = new LojaDataSource(getApplicationContext());
			Loja lojaDb = null;
			
			try {
				lojaDb = dsLoja.buscar(loja.getIdLoja());
			} catch (ErroAoBuscarEntidadeException e) {
				e.printStackTrace();
			}
			
			if(lojaDb != null){
				// Coming from the map, the intent's coordinates are copied into the database
				// record and saved before it replaces loja.
				if(veioDaPlanta){
					lojaDb.setLatitude(loja.getLatitude());
					lojaDb.setLongitude(loja.getLongitude());
					
					dsLoja.salvar(lojaDb);
				}
				
				loja = lojaDb;
				exibirFragment();
			}
			else{
				baixarLoja();
			}
		}
	}
	
	private void baixarLoja(){
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		// The dialog can be cancelled; cancelling stops and clears the download, leaving the
		// activity open with no fragment.
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(conexao != null){
                    conexao.cancelar();
                    conexao = null;
                }
            }
		});
		
		conexao = new ConexaoLojaUnica(this, loja, ContaUtil.getCookie(this));
		conexao.iniciar();
	}
	
	private void escolherConvite(){
		// Index 0 of the chooser array sends the invite by email; any other index sends it by SMS.
		final String[] formaEnvio = getResources().getStringArray(R.array.escolher_convite);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.convidar);
		builder.setItems(formaEnvio, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					params.putString("item_nome", truncarFirebase(loja.getNome()));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));

					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);

					// The email opens with no recipient; the subject is formatted with the store
					// name and the shopping centre name.
					enviarEmail("", getString(R.string.assunto_email_convite, loja.getNome(), getString(R.string.nome_extenso_shopping)),
							getString(R.string.mensagem_email_convite));
				} 
				else {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					params.putString("item_nome", truncarFirebase(loja.getNome()));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_sms)));

					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);

					enviarSMS(getString(R.string.mensagem_sms_convite, loja.getNome(), getString(R.string.nome_extenso_shopping)));
				}
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		// The dialog and the download exist only if baixarLoja ran, hence both null checks before
		// cleanup.
		if(carregando != null && carregando.isShowing())
			carregando.dismiss();
		
		if(conexao != null){
			conexao.cancelar();
			conexao = null;
		}
		
		super.onDestroy();
	}

}
