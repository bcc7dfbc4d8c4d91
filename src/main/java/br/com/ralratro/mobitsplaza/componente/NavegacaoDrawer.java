/*
 * Builds the side navigation drawer for a screen of type RalratroPlazaFragmentActivity, extending
 * the base Navegacao. configurar binds the toolbar, navigation view and drawer layout, styles the
 * menu titles, fills the header and marks the current screen's item. Later taps go through
 * selecionouItem, which either runs a helper (map, social apps, sites, Onyo, loyalty) or asks the
 * router for the concrete activity class and starts it. posicaoNoMenu is shared state between
 * acharPosicaoAtual, selecionarPosicaoAtual and the tap listener, so the listener can ignore a tap
 * on the screen already shown. atualizar refreshes the header and the selection after the account
 * state may have changed.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.ConsultarCartaoPrePagoWPSActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarDesejosActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoBairroActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.BlurBuilder;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener;

public class NavegacaoDrawer extends Navegacao {
	protected DrawerLayout drawerLayout;
	protected NavigationView navigationView;
	protected ActionBarDrawerToggle drawerToggle;
	private Toolbar toolbar;

	/**
	 * Index of the current screen's item among the top-level menu items, or -1 when no item
	 * matches; it stays 0 until configurar runs selecionarPosicaoAtual.
	 */
	private int posicaoNoMenu = 0;

	protected NavegacaoDrawer() {
		super();
	}

	protected NavegacaoDrawer(RalratroPlazaFragmentActivity activity) {
		super(activity);
	}

	/**
	 * Request codes passed to startActivityForResult by irParaMinhaConta: 1 for the registration
	 * screen, 2 for the account screen.
	 */
	private static final int CADASTRAR_ACTIVITY_ID = 1;
	private static final int MINHA_CONTA_ACTIVITY_ID = 2;

	@Override
	public void configurar() {
		// Views are looked up by resource name rather than by R.id constant, and the toolbar must
		// be installed as the support action bar before its home flags are set and before
		// super.configurar runs.
		int toolbarId = activity.getResources()
				.getIdentifier("toolbar", "id", activity.getPackageName());
		toolbar = (Toolbar) activity.findViewById(toolbarId);
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		super.configurar();
		int navigationViewId = activity.getResources()
				.getIdentifier("navigation_view", "id", activity.getPackageName());
		// The navigation view must be found before the header, the menu styling and the selection
		// below, since all three read it.
		navigationView = (NavigationView) activity.findViewById(navigationViewId);
		configuraHeaderView();
		configurarStyleMenuNavigationView();
		selecionarPosicaoAtual();
		navigationView.setNavigationItemSelectedListener(
				new OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						// The drawer is closed on every tap, even when the tap is ignored. If the
						// tapped item is the one at posicaoNoMenu, the method returns false so
						// nothing opens and the item is not shown as newly selected. drawerLayout
						// is assigned further down but is only read here once a tap happens.
						drawerLayout.closeDrawers();
						if (posicaoNoMenu >= 0 &&
								navigationView.getMenu().getItem(posicaoNoMenu).getItemId() ==
										menuItem.getItemId()) {
							return false;
						}
						selecionouItem(menuItem);
						return true;
					}
				});
		int drawerLayoutId = activity.getResources()
				.getIdentifier("drawer_layout", "id", activity.getPackageName());
		drawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutId);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		drawerToggle = new ActionBarDrawerToggle(activity,
				drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		// The toggle ties the drawer's open and close state to the toolbar's navigation icon;
		// syncState sets the icon to match the drawer's current state.
		drawerToggle.setDrawerIndicatorEnabled(isDrawerIndicatorEnabled());
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();
		// When the theme supplies a custom icon, the hamburger indicator is turned off and the
		// icon is used as the up indicator. Because that icon no longer toggles the drawer by
		// itself, a click listener opens it from the start edge.
		if (getCustomNavigationIcon() > 0) {
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawerToggle.setHomeAsUpIndicator(getCustomNavigationIcon());
			drawerToggle.setToolbarNavigationClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawerLayout.openDrawer(GravityCompat.START);
				}
			});
		}
	}

	@Override
	public void atualizar() {
		// Runs after the base refresh; re-reads login state for the header and recomputes the
		// checked item, for example after returning from the account screen.
		super.atualizar();
		atualizarHeaderView();
		selecionarPosicaoAtual();
	}

	@Override
	public boolean onBackPressed() {
		// With the drawer open, Back only closes it and reports the press as handled. Otherwise
		// the screen first navigates up to its declared parent, if there is one, and then returns
		// whatever the base class decides.
		if (drawerLayout.isDrawerOpen(navigationView)) {
			drawerLayout.closeDrawer(navigationView);
			return true;
		} else
		  voltarParaTopoPilha();
			return super.onBackPressed();
	}

	/**
	 * Reads the custom_navigation_icon attribute from the activity's theme; 0 means the theme sets
	 * none. The TypedArray is recycled before returning, as the framework requires.
	 */
	protected int getCustomNavigationIcon() {
		TypedArray typedArray = activity.obtainStyledAttributes(
				R.styleable.NavegacaoDrawer);
		int resourceId = typedArray.getResourceId(
				R.styleable.NavegacaoDrawer_custom_navigation_icon, 0);
		typedArray.recycle();
		return resourceId;
	}

	/**
	 * Only top-level items and the items of their submenus are styled. Submenu items get the font
	 * only, while top-level items also get the capitalization rule.
	 */
	private void configurarStyleMenuNavigationView() {
		for (int i = 0; i < navigationView.getMenu().size(); i++) {
			String fontePath = activity.getString(R.string.fonte_menu_lateral);
			MenuItem menuItem = navigationView.getMenu().getItem(i);
			SubMenu subMenu = menuItem.getSubMenu();
			// A submenu that is null or empty is skipped.
			if(subMenu != null && subMenu.size() >0 ){
				for (int j =0; j < subMenu.size(); j++) {
					MenuItem subMenuItem = subMenu.getItem(j);
					SpannableString s = new SpannableString(subMenuItem.getTitle());
					s.setSpan(new TypefaceSpan(activity, fontePath), 0, s.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					subMenuItem.setTitle(s);
				}
			}
			String texto = menuItem.getTitle().toString();
            // The resource value is compared with the lowercase and uppercase resource constants;
            // any other value keeps the title as written. For example, if it equals
            // capitalization_uppercase, a title "Stores" becomes "STORES" before the font span is
            // applied.
            Integer capitalizacao = activity.getResources().
                    getInteger(R.integer.capitalization_title_menu_item_drawer);

            if (capitalizacao ==
                    activity.getResources().getInteger(R.integer.capitalization_lowercase)){
                texto = texto.toLowerCase();
            } else if (capitalizacao ==
                    activity.getResources().getInteger(R.integer.capitalization_uppercase)){
                texto = texto.toUpperCase();
            }
            // The span runs from 0 to the full length, so the whole title uses the font named by
            // fonte_menu_lateral.
            SpannableString s = new SpannableString(texto);
			s.setSpan(new TypefaceSpan(activity, fontePath), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			menuItem.setTitle(s);
		}
	}

	private void configuraHeaderView() {
		// Expects the navigation view to have at least one header view and uses the first one
		// (index 0).
		ViewGroup headerView = (ViewGroup) navigationView.getHeaderView(0);
		Button button = (Button) headerView.findViewById(R.id.entrar_minha_conta_button);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				irParaMinhaConta();
			}
		});
		// getIdentifier returns 0 when the layout has no background_imageview id, so the blurred
		// background is only built for layouts that declare one.
		int backgroundImageviewId = activity.getResources()
					.getIdentifier("background_imageview", "id", activity.getPackageName());
		if (backgroundImageviewId > 0) {
			Bitmap bitmap =
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.foto_destaque);
			// The featured photo is decoded and blurred on every configurar call; if BlurBuilder
			// returns null, the header keeps its default background.
			bitmap = BlurBuilder.blur(activity, bitmap);
			if (bitmap != null) {
				ImageView imageView = (ImageView) headerView.findViewById(R.id.background_imageview);
				imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
			}
		}
		atualizarHeaderView();
	}

	/**
	 * Called both from configuraHeaderView and from atualizar, so the header text always follows
	 * the current login state.
	 */
	private void atualizarHeaderView() {
		ViewGroup headerView = (ViewGroup) navigationView.getHeaderView(0);
		TextView subTitulo = (TextView) headerView.findViewById(R.id.subtitulo_cliente_conta);
		TextView nome = (TextView) headerView.findViewById(R.id.nome_cliente_conta);
		Button button = (Button) headerView.findViewById(R.id.entrar_minha_conta_button);
		// Logged in: the button shows the logged-in label, the subtitle is hidden and the client's
		// stored name is shown. Logged out: the subtitle is shown and the name slot shows a
		// placeholder string formatted with the mall nickname.
		if (ContaUtil.estaAutenticado(activity)) {
			Cliente cliente = new Cliente(activity);
			button.setText(activity.getResources()
					.getString(R.string.botao_logado_view_header_menu_lateral));
			subTitulo.setVisibility(View.GONE);
			nome.setText(cliente.getNome());
		} else {
			button.setText(activity.getResources()
					.getString(R.string.botao_deslogado_view_header_menu_lateral));
			subTitulo.setVisibility(View.VISIBLE);
			subTitulo.setText(
					activity.getResources().getString(R.string.subtitulo_view_header_menu_lateral));
			nome.setText(activity.getResources().getString(
					R.string.conta_view_header_placeholder,
					activity.getResources().getString(R.string.apelido_shopping)));
		}
	}

	private void voltarParaTopoPilha() {
		// The parent intent comes from the activity's declared parent; with none declared, nothing
		// happens.
		Intent upIntent = NavUtils.getParentActivityIntent(activity);
		if (upIntent != null) {
			// CLEAR_TOP together with SINGLE_TOP brings an existing parent instance forward and
			// removes the screens above it, instead of stacking a new copy.
			upIntent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			NavUtils.navigateUpTo(activity, upIntent);
		}
	}

	private void selecionarPosicaoAtual() {
		// With a valid index the matching item is checked by id. With -1 every top-level item is
		// unchecked, so no stale highlight remains from an earlier screen.
		posicaoNoMenu = acharPosicaoAtual();
		if (posicaoNoMenu >= 0) {
			navigationView.setCheckedItem(navigationView.getMenu().getItem(posicaoNoMenu).getItemId());
		} else {
			for (int i = 0; i < navigationView.getMenu().size(); i++) {
				navigationView.getMenu().getItem(i).setChecked(false);
			}
		}
	}

	/**
	 * Maps the current activity to a menu item id, then returns that item's position among the
	 * top-level items, not its id. The default is menu_destaques, so an unmatched activity selects
	 * that item when it is a top-level entry. Example: with destaques at index 0 and lojas at
	 * index 1, a ListarLojasActivity whose area differs from area_loja_expansao returns 1. An id
	 * not found among the top-level items gives -1.
	 */
	private int acharPosicaoAtual() {
		try {
			int selecao = R.id.menu_destaques;
			if (activity instanceof ListarLojasActivity) {
				// This local variable hides the field, which is why the lines below use
				// this.activity for resource strings and the class check.
				ListarLojasActivity activity = (ListarLojasActivity) this.activity;
				String areaPesquisada = activity.getArea();
				selecao = R.id.menu_lojas;
				if (this.activity.getString(R.string.area_loja_expansao).equals(areaPesquisada)) {
					selecao = R.id.menu_lojas_expansao;
				}
			 // The food-court check runs only inside the store-list branch. It compares the exact
			 // runtime class with the class the router resolves for
			 // ListarLojasAlimentacaoActivity, and when they match it replaces the store
			 // selection. The area string then picks between the regular and the expansion food
			 // item.
			 if (this.activity.getClass() == RalratroPlazaApplication.getRoteador()
	 			 .encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true)
			     .getClass()){
				 selecao = R.id.menu_alimentacao;
				 if (this.activity.getString(R.string.area_alimentacao_expansao).equals(areaPesquisada)) {
					 selecao = R.id.menu_alimentacao_expansao;
				 }
			   }
			} else if (activity instanceof LoginFidelidadeActivity ||
					activity instanceof ProgramaDeFidelidadeActivity) {
				selecao = R.id.menu_fidelidade;
			} else if (activity instanceof ListarFilmesActivity) {
				selecao = R.id.menu_filmes;
			} else if (activity instanceof ListarEspetaculosActivity) {
				selecao = R.id.menu_espetaculos;
			} else if (activity instanceof EstacionamentoActivity) {
				selecao = R.id.menu_estacionamento;
			} else if (activity instanceof ShoppingActivity) {
				selecao = R.id.menu_shopping;
			} else if (activity instanceof ListarServicosDoShoppingActivity) {
				selecao = R.id.menu_servicos_shopping;
			} else if (this.activity.getClass() == RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(PlantaActivity.class, true)
					.getClass()) {
				selecao = R.id.menu_planta;
			} else if (activity instanceof ListarEventosActivity) {
				selecao = R.id.menu_eventos;
			} else if (activity instanceof ListarPromocoesActivity) {
				selecao = R.id.menu_promocoes;
			} else if (activity instanceof ListarNoticiasActivity) {
				selecao = R.id.menu_noticias;
			} else if (activity instanceof ListarFavoritosActivity) {
				selecao = R.id.menu_favoritos;
			} else if (activity instanceof ListarDesejosActivity) {
				selecao = R.id.menu_desejos;
			} else if (activity instanceof ListarServicosDoBairroActivity) {
				selecao = R.id.menu_servicos_bairro;
			} else if (activity instanceof QRCodeActivity) {
				selecao = R.id.menu_qrcode;
			} else if (activity instanceof SobreActivity) {
				selecao = R.id.menu_sobre;
			} else if (activity instanceof ExibirSiteActivity) {
				selecao = R.id.menu_site;
			} else if (activity instanceof ListarMeusCuponsActivity) {
				selecao = R.id.menu_meus_cupons;
			} else if (activity instanceof ListarCuponsActivity) {
				selecao = R.id.menu_cupons;
			} else if (activity instanceof ConsultarCartaoPrePagoWPSActivity) {
				selecao = R.id.menu_cartao_estacionamento;
			}
			for (int i = 0; i < navigationView.getMenu().size(); i++) {
				if (navigationView.getMenu().getItem(i).getItemId() == selecao) {
					return i;
				}
			}
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Compares the tapped id with ids looked up by name; a name with no matching resource yields
	 * 0. Items that start an activity fall through to the shared start-and-finish code at the end.
	 * Items served by a helper (Onyo, map, social apps, sites) return early, so the current screen
	 * stays open. Any unmatched id navigates up to the parent instead.
	 */
	@SuppressWarnings("rawtypes")
	private void selecionouItem(MenuItem menuItem) {
		int id = menuItem.getItemId();
		Intent intent = new Intent();
		Class activity2Abrir;
		if (id == activity.getResources()
				.getIdentifier("menu_lojas", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_lojas_expansao", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
			// Both store entries open the same router-resolved list screen. The expansion entry
			// adds an area extra, which acharPosicaoAtual later reads back through getArea to
			// check the expansion item.
			intent.putExtra("area", activity.getString(R.string.area_loja_expansao));
		} else if (id == activity.getResources()
				.getIdentifier("menu_onyo", "id", activity.getPackageName())) {
			irParaOnyo();
			return;
		} else if (id == activity.getResources()
				.getIdentifier("menu_alimentacao", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_alimentacao_expansao", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
			intent.putExtra("area", activity.getString(R.string.area_alimentacao_expansao));
		} else if (id == activity.getResources()
				.getIdentifier("menu_fidelidade", "id", activity.getPackageName())) {
			// The loyalty target depends on the session and is chosen in obterIntentFidelidade.
			intent = obterIntentFidelidade();
		} else if (id == activity.getResources()
				.getIdentifier("menu_filmes", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarFilmesActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_espetaculos", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarEspetaculosActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_estacionamento", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(EstacionamentoActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_cartao_estacionamento", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ConsultarCartaoPrePagoWPSActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_shopping", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ShoppingActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_servicos_shopping", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarServicosDoShoppingActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_planta", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(PlantaActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_como_chegar", "id", activity.getPackageName())) {
			irParaMaps();
			return;
		} else if (id == activity.getResources()
				.getIdentifier("menu_eventos", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarEventosActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_promocoes", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_noticias", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarNoticiasActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_favoritos", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarFavoritosActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_desejos", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarDesejosActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_servicos_bairro", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarServicosDoBairroActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_meus_cupons", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarMeusCuponsActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_cupons", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarCuponsActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_facebook", "id", activity.getPackageName())) {
			irParaFacebook();
			return;
		} else if (id == activity.getResources()
				.getIdentifier("menu_instagram", "id", activity.getPackageName())) {
			irParaInstagram();
			return;
		} else if (id == activity.getResources()
				.getIdentifier("menu_twitter", "id", activity.getPackageName())) {
			irParaTwitter();
			return;
		} else if (id == activity.getResources()
				.getIdentifier("menu_youtube", "id", activity.getPackageName())) {
			irParaYoutube();
			return;
		} else if (id == activity.getResources()
				.getIdentifier("menu_site", "id", activity.getPackageName())) {
			irParaSite();
			return;
		} else if (id == activity.getResources()
				.getIdentifier("menu_site_2", "id", activity.getPackageName())){
            irParaSite2();
            return;
        }else if (id == activity.getResources()
				.getIdentifier("menu_qrcode", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(QRCodeActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else if (id == activity.getResources()
				.getIdentifier("menu_sobre", "id", activity.getPackageName())) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(SobreActivity.class, true)
					.getClass();
			intent = new Intent(activity, activity2Abrir);
		} else {
			voltarParaTopoPilha();
			return;
		}

		// The current screen is finished after the new one starts, unless it is the highlights
		// screen or the target's manifest theme is the dialog action-bar style. In both cases the
		// current screen stays in the back stack, as the root screen or as the screen beneath the
		// dialog.
		activity.startActivity(intent);
		if (!(activity instanceof DestaquesActivity)
			&& intent.resolveActivityInfo(activity.getPackageManager(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).theme !=
					R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
			activity.finish();
		}
	}

	/**
	 * Without a login the header button opens registration with request code 1; with a login it
	 * opens the account screen with code 2. Both intents use the application context, and as in
	 * selecionouItem the current screen is then finished unless it is the highlights screen.
	 */
	private void irParaMinhaConta() {
		@SuppressWarnings("rawtypes")
		Class activity2Abrir;
		if (ContaUtil.estaAutenticado(activity)) {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(MinhaContaActivity.class, true)
					.getClass();
			activity.startActivityForResult(
					new Intent(activity.getApplicationContext(),
							activity2Abrir), MINHA_CONTA_ACTIVITY_ID);
		} else {
			activity2Abrir = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true)
					.getClass();
			activity.startActivityForResult(
					new Intent(activity.getApplicationContext(),
							activity2Abrir), CADASTRAR_ACTIVITY_ID);
		}
		if (!(activity instanceof DestaquesActivity)) {
			activity.finish();
		}
	}

	@SuppressWarnings("rawtypes")
	protected Intent obterIntentFidelidade() {
		Class intentFidelidade;
		Cliente cliente = new Cliente(activity);
		if (ContaUtil.getCookie(activity).equalsIgnoreCase("")
			|| cliente.getCodigoModalidade().equalsIgnoreCase("")) {
			intentFidelidade = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(LoginFidelidadeActivity.class, true)
					.getClass();
		} else {
			intentFidelidade = RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ProgramaDeFidelidadeActivity.class, true)
					.getClass();
		}
		return new Intent(activity, intentFidelidade);
	}

	/**
	 * Hook read once in configurar; subclasses can return false to hide the drawer indicator on
	 * the toolbar.
	 */
	protected boolean isDrawerIndicatorEnabled() {
		return true;
	}

	private void irParaMaps() {
		// Coordinates are parsed from string resources, so a value that is not a valid decimal
		// makes parseDouble throw NumberFormatException before the map opens.
		double lat = Double.parseDouble(activity.getResources().getString(R.string.latitude_shopping));
		double lng = Double.parseDouble(activity.getResources().getString(R.string.longitude_shopping));
		activity.abrirMapa(lat, lng, activity.getString(R.string.endereco_shopping));
	}

	/**
	 * Each social-network helper logs an abrir_aplicativo analytics event, with the home-screen
	 * category and the network name, both truncated, and then asks the activity to open that
	 * network.
	 */
	private void irParaFacebook() {
		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
		bundle.putString("aplicativo",
				activity.truncarFirebase(activity.getString(R.string.ga_facebook)));
		activity.getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		activity.abrirFacebook();
	}

	private void irParaInstagram() {
		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
		bundle.putString("aplicativo",
				activity.truncarFirebase(activity.getString(R.string.ga_instagram)));
		activity.getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		activity.abrirInstagram();
	}

	private void irParaTwitter() {
		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
		bundle.putString("aplicativo",
				activity.truncarFirebase(activity.getString(R.string.ga_twitter)));
		activity.getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		activity.abrirTwitter();
	}

	private void irParaYoutube() {
		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
		bundle.putString("aplicativo",
				activity.truncarFirebase(activity.getString(R.string.ga_youtube)));
		activity.getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
		activity.abrirYoutube();
	}

	/**
	 * The site_url_externo flag picks between the device browser (mini_browser set to the no
	 * label) and the in-app view titled with the menu label (yes label). The abrir_navegador event
	 * is logged after the page is opened in both branches.
	 */
	private void irParaSite() {
		final Bundle bundle = new Bundle();
		bundle.putString("categoria",
				activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
		bundle.putString("item_nome",
				activity.truncarFirebase(activity.getString(R.string.ga_site)));
		if (RalratroPlazaApplication.getAppContext().getResources().getBoolean(R.bool.site_url_externo)) {
			activity.abrirUrlNavegador(activity.getString(R.string.site_url));
			bundle.putString("mini_browser",
					activity.truncarFirebase(activity.getString(R.string.ga_sucesso_nao)));
		} else {
			bundle.putString("mini_browser",
					activity.truncarFirebase(activity.getString(R.string.ga_sucesso_sim)));
			activity.abrirUrl(activity.getString(R.string.site_url), activity.getString(R.string.menu_site));
		}
		activity.getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
	}

    /**
     * Same flow as irParaSite, but it uses the second URL, its own external flag and the
     * menu_site_2 title. The analytics item name is still ga_site.
     */
    private void irParaSite2() {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria",
                activity.truncarFirebase(activity.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_nome",
                activity.truncarFirebase(activity.getString(R.string.ga_site)));
        if (RalratroPlazaApplication.getAppContext().getResources().getBoolean(R.bool.site_url_2_externo)) {
            bundle.putString("mini_browser",
                    activity.truncarFirebase(activity.getString(R.string.ga_sucesso_nao)));
            activity.abrirUrlNavegador(activity.getString(R.string.site_url_2));
        } else {
            bundle.putString("mini_browser",
                    activity.truncarFirebase(activity.getString(R.string.ga_sucesso_sim)));
            activity.abrirUrl(activity.getString(R.string.site_url_2), activity.getString(R.string.menu_site_2));
        }
        activity.getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
    }

	private void irParaOnyo() {
		// The id comes from an integer resource; a zero value is reported in the log only, and the
		// flow continues with it.
		int onyoId = activity.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
		if (onyoId == 0) {
			Log.e(getClass().getSimpleName(), "OnyoId não pode ser 0. Verifique as configurações");
		}
		String onyoIdStr = String.valueOf(onyoId);
		// When the Onyo app package is installed, each deep-link URL is built by appending the id
		// as text. For example, an id of 123 gives url_onyo_app followed by "123". Without the
		// app, the router-resolved intervention screen is started and the current screen stays
		// open.
		if (activity.existePackageApp(activity.getString(R.string.onyo_package))) {
			activity.abrirAppViaDeepLink(
					activity.getString(R.string.url_onyo_app).concat(onyoIdStr),
					activity.getString(R.string.url_onyo_market).concat(onyoIdStr),
					activity.getString(R.string.url_onyo_google_play).concat(onyoIdStr));
		} else {
			Intent intent = new Intent(
					activity, RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(IntervencaoOnyoActivity.class, true).getClass());
			activity.startActivity(intent);
		}
	}
}
