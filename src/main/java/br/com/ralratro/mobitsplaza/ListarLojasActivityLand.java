/*
 * Landscape two-pane store screen: the list fragment sits in lojas_lista_frag and a LojaFragment
 * with the chosen store's details sits in lojas_detalhes_frag. Intent extras are read before the
 * parent's setup, and criarFragmentsDeLista passes the area, order, search and optional starting
 * store to the list fragment. When that list loads it calls listaCarregada, which fills the detail
 * pane without a back stack entry. Later row clicks go through onLojaSelecionada, which logs an
 * analytics event and swaps the detail with a back stack entry. posicaoLojaAtualmenteSelecionada
 * is shared by these callbacks and marcarNaLista to track the highlighted row.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaLojasAdapter;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;

public class ListarLojasActivityLand extends ListarLojasActivity implements LojaFragment.FuncoesLojaListener {

	private int posicaoLojaAtualmenteSelecionada;
    protected Loja lojaInicial;
	protected boolean veioDaPromo;
	protected boolean veioDaPlanta;
	protected int idLojaVindaDaPlanta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras and the area taken from the starting store are filled in before
		// super.onCreate runs, so any use of them during the parent's setup already sees the
		// values from the intent.
		Intent intent = getIntent();
		if(intent != null) {
			veioDaPromo = intent.getBooleanExtra("veioDaPromo", false);
			veioDaPlanta = intent.getBooleanExtra("veioDaPlanta", false);
			// A default of 0 means no store came from the floor plan; irParaPlanta only treats
			// positive ids as a match.
			idLojaVindaDaPlanta = intent.getIntExtra("idLojaVindaDaPlanta", 0);

			lojaInicial = intent.getParcelableExtra("loja");
			if (lojaInicial != null)
			    area = lojaInicial.getArea();
		}
		super.onCreate(savedInstanceState);

		// The alert is shown only for a non-empty notification text.
		String textoNotificacao = intent.getStringExtra("textoNotificacao");
		if (textoNotificacao != null && !TextUtils.isEmpty(textoNotificacao))
			mostrarAlert(textoNotificacao);
	}
	
	@Override
	public void onBackPressed() {
		// -1 is the value of Activity.RESULT_OK, so the caller receives an OK result before the
		// normal back handling runs.
		setResult(-1);
		super.onBackPressed();
	}

	@Override
	public int getTipoMenu() {
		// When the screen is opened for a given store, the menu type switches to the configuration
		// with no menu and an up button.
		if (getIntent() != null && getIntent().hasExtra("loja")) {
			return getResources().getInteger(R.integer.config_sem_menu_com_up);
		}
		return super.getTipoMenu();
	}

	@Override
	public void onLojaSelecionada(Loja loja, int posicao, ListaLojasAdapter adapter) {
		// A click on the row that is already shown returns early, so it creates no duplicate
		// detail fragment, back stack entry or analytics event.
		if(posicao == posicaoLojaAtualmenteSelecionada) {
			return;
		}
		posicaoLojaAtualmenteSelecionada = posicao;
		adapter.setSelecionado(loja);
		onLojaSelecionada(loja, posicao);
	}
	
	@Override
	public void convidar(Loja loja) {
		//não implementado
	}

	@Override
	public void listaCarregada(Loja loja, int posicao, ListaLojasAdapter adapter) {
		// This is the first selection, reported by the list fragment once it loads. The
		// replacement is not added to the back stack, so back does not undo it, and
		// commitAllowingStateLoss does not throw if the activity state was already saved.
		posicaoLojaAtualmenteSelecionada = posicao;
		adapter.setSelecionado(loja);
		//Cria loja fragment
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		LojaFragment lojaFrag = gerarLojaFragment(loja, posicao);
		ft.replace(R.id.lojas_detalhes_frag, lojaFrag);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void notificarFavoritoExcluido() {
		//Não implementado
	}

	@Override
	public void marcarNaLista(int posicao, Loja loja) {
		// This keeps the list's highlight and scroll in step with the detail pane. If no list
		// fragment is attached, nothing changes, including the stored position.
		ListarLojasFragment frag = (ListarLojasFragment) getSupportFragmentManager().findFragmentById(R.id.lojas_lista_frag);
		
		if (frag!=null) {
			this.posicaoLojaAtualmenteSelecionada = posicao;
			frag.getAdapter().setSelecionado(loja);
			frag.setSelection(posicao);
		}
	}

	@Override
	protected void criarFragmentsDeLista(final int ORDEM, final String BUSCA) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// ListarLojasFragment reads these arguments in its onCreate to filter, group and preselect
		// its stores.
		ListarLojasFragment lojasFrag = (ListarLojasFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarLojasFragment.class);
		Bundle bundle = new Bundle();
		bundle.putString("area", getArea());
		bundle.putBoolean("alimentacao", isAlimentacao());
		bundle.putInt("ordenacao", ORDEM);
		bundle.putString("busca", BUSCA);
		// With no starting store, the list fragment preselects the first store of its first
		// section.
		if (lojaInicial!=null)
			bundle.putParcelable("loja", lojaInicial);
		lojasFrag.setArguments(bundle);
		ft.replace(R.id.lojas_lista_frag, lojasFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected boolean mostrarItensMenuExtrasColapsados() {
		return false;
	}

	@Override
	public void irParaVitrine(Loja loja, String area, boolean veioDaLoja) {
		Intent i = new Intent(getApplicationContext(),  RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarOfertasActivity.class, true).getClass());
		i.putExtra("loja", loja);
		i.putExtra("titulo", area);
		i.putExtra("veioDaLoja", true);
		startActivity(i);
	}

	@Override
	public void irParaPromo(Promocao promocao, Loja loja) {
		// When the screen was reached from a promotion, finishing returns to that screen instead
		// of stacking a new one.
		if(veioDaPromo) {
			finish();
		}
		else {
			Intent i = new Intent(getApplicationContext(),  RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, true).getClass());
			i.putExtra("promocao", promocao);
			i.putExtra("veioDaLoja", true);
			startActivity(i);
		}
	}

	@Override
	public void irParaPlanta(Loja loja) {
		// Only a positive id that matches the store opened from the floor plan finishes back to
		// it. Any other store starts PlantaActivity with CLEAR_TOP, which reuses an instance
		// already in the task and clears the activities above it.
		if (idLojaVindaDaPlanta > 0 && loja.getIdLoja() == idLojaVindaDaPlanta) {
			finish();
		}
		else {
			Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PlantaActivity.class, true).getClass());
			i.putExtra("loja", loja);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	
	@Override
	public void irParaCupons(Loja loja) {
		Intent intent = new Intent(getApplicationContext(),  RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarCuponsActivityLand.class, true).getClass());
		intent.putExtra("loja", loja);
		intent.putExtra("veioDaLoja", true);
		startActivity(intent);
	}

	/**
	 * Builds the detail fragment from the router with the store and its list position as
	 * arguments.
	 */
	private LojaFragment gerarLojaFragment(Loja loja, int posicao) {
		LojaFragment lojaFrag = (LojaFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(LojaFragment.class);
		Bundle b = new Bundle();
		b.putParcelable("loja", loja);
		b.putInt("posicao", posicao);
		lojaFrag.setArguments(b);
		return lojaFrag;
	}

	private void onLojaSelecionada(Loja loja, int posicao) {
		Bundle bundle = new Bundle();
		// Each analytics value goes through truncarFirebase before logging.
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
		bundle.putString("item_id", truncarFirebase(String.valueOf(loja.getIdLoja())));
		bundle.putString("item_nome", truncarFirebase(loja.getNome()));
		bundle.putString("area", truncarFirebase(loja.getArea()));
		getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
		//Cria loja fragment
		LojaFragment lojaFrag = gerarLojaFragment(loja, posicao);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.lojas_detalhes_frag, lojaFrag);
		// Unlike the initial detail, user selections go on the back stack, so back steps through
		// earlier details.
		ft.addToBackStack(null);
		ft.commit();
	}
}
