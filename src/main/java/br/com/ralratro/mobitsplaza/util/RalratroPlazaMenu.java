/*
 * Builds the action-bar drop-down navigation for a screen and turns each selection into navigation
 * through a router. The constructor stores the calling activity and its area class and creates the
 * router. iniciar must then run to fill listaMenu, move the current area to position 0, and
 * register this object as the list callback. onNavigationItemSelected compares each selection with
 * that position and hands other items to the router, putting the spinner back on the current area
 * when the router opens a dialog instead of an activity. Subclasses shape the menu by overriding
 * getItensInclusosNoMenu, getItensExcluidosNoMenu and getRoteador.
 */
package br.com.ralratro.mobitsplaza.util;

import android.content.res.Resources;
import android.util.Log;

import androidx.appcompat.app.ActionBar;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ListarDesejosActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoBairroActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.exceptions.AreaAtualNaoEscolhidaException;

import java.util.ArrayList;
import java.util.List;

public class RalratroPlazaMenu implements ActionBar.OnNavigationListener {
	/**
	 * Screen hosting the menu; it supplies the action bar, resources and contexts, and is the
	 * activity the router starts from or finishes.
	 */
	protected RalratroPlazaFragmentActivity activityCaller;
	RalratroPlazaRoteador roteador;
	/**
	 * Null until iniciar runs; after criar it holds the current area first whenever that area has
	 * an entry.
	 */
	private List<ItemMenu> listaMenu;
	private SpinnerListMenu adapter;
	/**
	 * Activity class of the screen showing the menu; a null value makes criar throw, which leaves
	 * the menu empty.
	 */
	private Class<?> areaAtual;
	private ActionBar actionBar;

	/**
	 * getRoteador is called from the constructor, so an override runs before any subclass field
	 * initialisers.
	 */
	public RalratroPlazaMenu(RalratroPlazaFragmentActivity activityCaller, Class<?> telaAtual) {
		this.activityCaller = activityCaller;
		this.areaAtual = telaAtual;
		actionBar = activityCaller.getSupportActionBar();
		roteador = getRoteador(areaAtual, activityCaller, RalratroPlazaApplication.PACOTE_PADRAO_APP);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Selecting the current area's position does nothing and reports the event as not handled.
		if (itemPosition == positionAreaAtual()) {
			return false;
		}
		// A false result means the router opened a dialog rather than a new activity, so the
		// spinner is put back on the current area instead of showing the dialog's item as
		// selected.
		if (!roteador.definirProximaActivity(activityCaller, listaMenu.get(itemPosition))) {
			actionBar.setSelectedNavigationItem(positionAreaAtual());
		}
		return true;
	}

	/**
	 * Must run before any selection arrives, since onNavigationItemSelected reads listaMenu. If
	 * criar throws, the error is logged and the menu is still attached, but with the empty list
	 * created here.
	 */
	public void iniciar() {
		listaMenu = new ArrayList<ItemMenu>();
		try {
			criar();
		} catch (AreaAtualNaoEscolhidaException e) {
			Log.e(RalratroPlazaMenu.class.getSimpleName(),
					"Voce deve escolher uma area atual da aplicacao antes de chamar o metodo onCreate de BPSListActivity.");
			e.printStackTrace();
		}
		adapter = new SpinnerListMenu(activityCaller.getApplicationContext(), listaMenu);
		
		// List mode turns the action bar into a drop-down fed by the adapter, and this object
		// receives its selections.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, this);
	}

	/**
	 * Rebuilds listaMenu from scratch on each call, replacing the list iniciar assigned.
	 */
	public void criar() throws AreaAtualNaoEscolhidaException {
		if (areaAtual == null) {
			throw new AreaAtualNaoEscolhidaException();
		}
		listaMenu = criarListBase();
		// Probe item with empty text and zero icons; finding a match depends on ItemMenu.equals
		// treating it as equal to the real entry for areaAtual.
		ItemMenu itemAreaAtual = new ItemMenu("", 0, 0, areaAtual);
		ItemMenu itemAreaAtualNaLista = null;
		for (ItemMenu item : listaMenu) {
			if (item.equals(itemAreaAtual)) {
				itemAreaAtualNaLista = item;
				break;
			}
		}
		// Moving the match to index 0 makes the drop-down open on the current screen; if nothing
		// matches, the built order stays and positionAreaAtual logs an error.
		if (itemAreaAtualNaLista != null) {
			listaMenu.remove(itemAreaAtualNaLista);
			listaMenu.add(0, itemAreaAtualNaLista);
		}
	}

	/**
	 * Este metodo deve incluir na lista retornada a área atual, ou seja, a classe da tela em que o menu está contido.
	 * 
	 * @return uma lista de ItemMenu a ser preenchida de acordo com as classes de activity que respresentam as telas nas quais o menu será usado.
	 */
	protected List<ItemMenu> getItensInclusosNoMenu() {
		// Each class comes from an instance the application-wide router resolves, so on large
		// screens an entry may point at a Land variant rather than the class named here.
		List<ItemMenu> itensInclusosNoMenu = new ArrayList<ItemMenu>();
		Resources res = activityCaller.getResources();
		itensInclusosNoMenu
				.add(new ItemMenu(res.getString(R.string.mainmenu_destaques), R.drawable.ico_destaques_actionbar, R.drawable.ico_destaques, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_lojas), R.drawable.ico_lojas_actionbar, R.drawable.ico_lojas, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true).getClass()));
		 // This expansion entry routes to the same activity class as the store entry above it and
		 // differs only in its label.
		 itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_lojas_expansao),
		 R.drawable.ico_lojas_actionbar, R.drawable.ico_lojas,
		 RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true)
		 .getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_alimentacao), R.drawable.ico_alimentacao_actionbar, R.drawable.ico_alimentacao, RalratroPlazaApplication
				.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true).getClass()));
		 // Like the store pair, this expansion entry shares its activity class with the food entry
		 // before it.
		 itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_alimentacao_expansao),
		R.drawable.ico_alimentacao_actionbar, R.drawable.ico_alimentacao,
		 RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(
		 ListarLojasAlimentacaoActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_teatro), R.drawable.ico_teatro_actionbar, R.drawable.ico_teatro, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarEspetaculosActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_cinema), R.drawable.ico_cinema_actionbar, R.drawable.ico_cinema, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarFilmesActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_shopping), R.drawable.ico_shopping_actionbar, R.drawable.ico_shopping, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ShoppingActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_estacionamento), R.drawable.ico_estacionamento_actionbar, R.drawable.ico_estacionamento, RalratroPlazaApplication
				.getRoteador().encontrarActivityQueCorrespondeA(EstacionamentoActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_favoritos), R.drawable.ico_favorito_actionbar, R.drawable.ico_favorito, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarFavoritosActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_o_bairro), R.drawable.ico_servicos_actionbar, R.drawable.ico_servicos, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarServicosDoBairroActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_eventos), R.drawable.ico_evento_actionbar, R.drawable.ico_evento, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarEventosActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_qrcode), R.drawable.ico_qrcode_actionbar, R.drawable.ico_qrcode, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(QRCodeActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_planta), R.drawable.ico_planta_actionbar, R.drawable.ico_planta, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(PlantaActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_noticias), R.drawable.ico_noticias_actionbar, R.drawable.ico_noticias, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarNoticiasActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_desejos), R.drawable.ico_desejos_actionbar, R.drawable.ico_desejos, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarDesejosActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_promocoes), R.drawable.ico_promocao_actionbar, R.drawable.ico_promocao, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_social), R.drawable.ico_social_actionbar, R.drawable.ico_social, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ListarMidiasSociaisActivity.class, true).getClass()));
		itensInclusosNoMenu.add(new ItemMenu(res.getString(R.string.mainmenu_sobre), R.drawable.ico_sobre_actionbar, R.drawable.ico_sobre, RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(SobreActivity.class, true).getClass()));
		return itensInclusosNoMenu;
	}

	/**
	 * Este metodo tem a utilidade de substituir com menos esforco o metodo getItensInclusosNoMenu, retornando uma lista com descricao de apenas os itens que devem ser removidos
	 */
	protected ArrayList<ItemMenu> getItensExcluidosNoMenu() {
		// Empty by default, so criarListBase removes nothing; an override lists items to drop, and
		// removeAll removes every entry equal to one of them.
		ArrayList<ItemMenu> itensExcluidosNoMenu = new ArrayList<ItemMenu>();
		return itensExcluidosNoMenu;
	}

	/**
	 * Factory hook so subclasses can supply another router; the default binds it to the current
	 * area and the application context.
	 */
	protected RalratroPlazaRoteador getRoteador(Class<?> areaAtual, RalratroPlazaFragmentActivity activityCaller, String pacotePadrao) {
		return new RalratroPlazaRoteador(areaAtual, activityCaller.getApplicationContext(), pacotePadrao);
	}

	private int positionAreaAtual() {
		// Returns -1 when areaAtual has no entry; after criar a found area is at index 0, because
		// indexOf returns the first equal item.
		int resposta = listaMenu.indexOf(new ItemMenu("", 0, 0, areaAtual));
		if (resposta == -1) {
			Log.e(RalratroPlazaMenu.class.getSimpleName(), "A area (classe) atualmente selecionada para o menu nao foi colocada no metodo getItensInclusosNoMenu()!!!");
		}
		return resposta;
	}

	private List<ItemMenu> criarListBase() {
		// The default getItensInclusosNoMenu builds a new list on each call, so removing from it
		// here changes no other list.
		List<ItemMenu> resposta = getItensInclusosNoMenu();
		resposta.removeAll(getItensExcluidosNoMenu());
		return resposta;
	}

}
