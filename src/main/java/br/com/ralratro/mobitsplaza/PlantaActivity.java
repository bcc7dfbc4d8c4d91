/*
 * Shows the mall floor plan on a Google map with no base tiles, driven by the map's indoor levels.
 * Once the map is ready it downloads the floors through ConexaoPlanta, builds the filter list,
 * picks a starting floor (the store's floor when opened with a "loja" extra, otherwise the default
 * floor) and activates the matching indoor level. Activation needs both the focused building and
 * pisos, so whichever arrives last, the download or an indoor callback, triggers it. addPins
 * rebuilds all markers of the current floor whenever the floor, the filters or the text-zoom
 * threshold change. The camera is kept inside the floor's bounds and at or above a minimum zoom.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPlanta;
import br.com.ralratro.mobitsplaza.model.FiltroDaPlanta;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Piso;
import br.com.ralratro.mobitsplaza.model.PontoInteresse;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class PlantaActivity extends RalratroPlazaFragmentActivity implements OnMapReadyCallback, ConexaoListener {

	/**
	 * Request code used to match the result of the filter screen in onActivityResult.
	 */
	public static final int FILTRO_REQUEST = 1502;
	/**
	 * Sentinel returned by indicePrimeiroPisoDaLoja when pisos is null; used as an index it
	 * exceeds the list, so atualizarPisos falls into its IndexOutOfBoundsException branch.
	 */
	public static final int ERRO_SEM_PISO = 404;
	/**
	 * Building last reported as focused by the map; null until the map focuses one, and while null
	 * no level can be activated.
	 */
	private IndoorBuilding indoor;

	/**
	 * Direction codes for trocarPiso; any value other than PISO_ACIMA moves down.
	 */
	private static final int PISO_ABAIXO = 0;
	private static final int PISO_ACIMA = 1;
	/**
	 * Background alpha of an enabled floor button, out of 255.
	 */
	private static final int MAX_OPACITY = 255;
	/**
	 * Background alpha of a disabled floor button, roughly half of MAX_OPACITY.
	 */
	private static final int ESMAECER_OPACITY = 125;
	public static final String VEIO_DA_PLANTA = "veioDaPlanta";

	//carregar
	private ConexaoPlanta conexao;
	/**
	 * Floors from the download, ordered so that index 0 is the lowest; null until the download
	 * succeeds, which several methods check before using it.
	 */
	protected ArrayList<Piso> pisos;
	private ImageView btSubir;
	private ImageView btDescer;

	protected ProgressDialog carregando;
	/**
	 * Index into pisos of the floor on screen; the floor buttons keep it between 0 and
	 * pisos.size() - 1.
	 */
	private int indicePisoAtual;

	//Mapa
	private GoogleMap map;
	/**
	 * Zoom floor enforced by updateZoom; the camera is animated back when zoomed out past it.
	 */
	private final float MIN_ZOOM = 17.5f;
	/**
	 * At or above this zoom, store pins are drawn with the store name; crossing it in either
	 * direction redraws the pins.
	 */
	private final float TEXT_ZOOM = 19.0f;
	private final float DEFAULT_ZOOM = 18.0f;
	/**
	 * Bounds of the current floor, set by setLocalizacao; null until then, which disables clamping
	 * in getLatLngCorrection.
	 */
	private LatLngBounds bounds;
	/**
	 * Previous camera position, compared in updateMarkers to detect a crossing of TEXT_ZOOM.
	 */
	private CameraPosition camera;
	/**
	 * Single info window view reused for every marker; reset to null by addPins so it is inflated
	 * again.
	 */
	private TextView infoWindow;
	/**
	 * Maps each drawn marker back to its store; replaced with new maps on every addPins because
	 * map.clear() removes the old markers.
	 */
	private HashMap<Marker, Loja> lojaMarkerMap;
	private HashMap<Marker, PontoInteresse> pontoInteresseMarkerMap;
	/**
	 * Filter entries with an on/off status; addPinsLojas reads entry 0 for non-food stores and
	 * entry 1 for food stores.
	 */
	private ArrayList<FiltroDaPlanta> filtros;

	//Loja
	protected boolean veioDaLoja;
	protected Loja loja;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.planta);
		camera = null;
		infoWindow = null;
		pisos = null;
		lojaMarkerMap = new HashMap<Marker, Loja>();
		pontoInteresseMarkerMap = new HashMap<Marker, PontoInteresse>();
		veioDaLoja = false;
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

		Intent intent = getIntent();
		if(intent != null) {
			loja = intent.getParcelableExtra("loja");
			if (loja != null) {
				veioDaLoja = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_mapa_do_shopping));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILTRO_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<FiltroDaPlanta> tmp =
					data.getParcelableArrayListExtra(ListarFiltrosDaPlantaActivity.FILTROS_SELECIONADOS);
			if (tmp != null && tmp.size() != 0) {
				filtros.clear();
				filtros.addAll(tmp);
				popularMapa();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return filtros != null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_filtrar_planta, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_filtro_planta) {
			irParaFiltros();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public int getTipoMenu() {
		if(getIntent() != null && getIntent().hasExtra("loja")) {
			return getResources().getInteger(R.integer.config_sem_menu_com_up);
		}
		return super.getTipoMenu();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		Log.e(PlantaActivity.class.getSimpleName(), "onMapReady");
		map = googleMap;
		if (map != null) {
			baixarLojasPlanta();
		}
		map.setMapType(GoogleMap.MAP_TYPE_NONE);
		indicePisoAtual = 0;

		map.getUiSettings().setIndoorLevelPickerEnabled(false);
		map.getUiSettings().setTiltGesturesEnabled(false);
		map.getUiSettings().setMapToolbarEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setScrollGesturesEnabled(true);
		map.setBuildingsEnabled(true);
		map.setIndoorEnabled(true);

		map.setInfoWindowAdapter(new PlantaInfoWindowAdapter());
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			// Clamps zoom and position on every move, then compares against the previous position
			// to decide whether pins need redrawing; the first callback only records the camera.
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				updateZoom(cameraPosition);
				if (camera != null) {
					updateMarkers(cameraPosition);
				}
				camera = cameraPosition;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Loja loja = lojaMarkerMap.get(marker);
				if (loja != null) {
					abrirLoja(loja);
				}
			}
		});

		map.setOnIndoorStateChangeListener(indoorListener());
	}

	/**
	 * Builds the listener that activates the current floor once the building is focused. It
	 * removes itself after a successful activation so later indoor events do not redraw pins
	 * again; trocaIndoorLevel registers a fresh one on each floor change.
	 */
	private GoogleMap.OnIndoorStateChangeListener indoorListener() {
		return new GoogleMap.OnIndoorStateChangeListener() {
			@Override
			public void onIndoorBuildingFocused() {
				indoor = map.getFocusedBuilding();
				Log.e(PlantaActivity.class.getSimpleName(), "onIndoorBuildingFocused " + indoor);
				if (indoor != null && pisos != null) {
					ativarIndoorLevel();
					map.setOnIndoorStateChangeListener(null);
				}
			}

			@Override
			public void onIndoorLevelActivated(IndoorBuilding building) {
				indoor = map.getFocusedBuilding();
				Log.e(PlantaActivity.class.getSimpleName(), "onIndoorLevelActivated: " + indoor);
				esconderCarregando();
				if (indoor != null && pisos != null) {
					mostrarCarregando();
					ativarIndoorLevel();
					map.setOnIndoorStateChangeListener(null);
				}
			}
		};
	}

	// Conexao Planta
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
		esconderBarraBotoesParaMudarPiso();
		Log.e(PlantaActivity.class.getSimpleName(), (getResources().getString(R.string.erro_conexao_planta) + conexao.getErro()));
		dialogRecarregar(conexao.getErro().getMensagem());
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		btSubir = (ImageView) findViewById(R.id.planta_bt_subir);
		btDescer = (ImageView) findViewById(R.id.planta_bt_descer);
		pisos = (ArrayList<Piso>) conexao.getResultado();
		if (pisos.size()>0) {
			gerarListaDeFiltro();
			atualizarPisos();
		} else {
			esconderCarregando();
			dialogRecarregar(getResources().getString(R.string.erro_conexao_inesperado));
		}
	}

	//Botões
	public void minhaLocalizacao(View view) {
		try {
			map.setMyLocationEnabled(true);
			Location myLocation = map.getMyLocation();
			if (myLocation != null) {
				moverParaMinhaLocalizacao(myLocation);
			} else {
				Toast.makeText(this, R.string.buscando_posicao, Toast.LENGTH_SHORT).show();
			}
		} catch (SecurityException ex) {
			Toast.makeText(this, R.string.sem_permissao_buscar_posicao, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picks the starting floor, logs the viewed floor, shows the floor bar, sets the button states
	 * and moves to the floor. An index past the list, such as ERRO_SEM_PISO, ends in the reload
	 * dialog.
	 */
	protected void atualizarPisos() {
		try {
			if (veioDaLoja) {
				indicePisoAtual = indicePrimeiroPisoDaLoja();
			} else {
				indicePisoAtual = indicePisoInicial();
			}
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_planta)));
			bundle.putString("item_nome", truncarFirebase(pisos.get(indicePisoAtual).getNome()));
			getmFirebaseAnalytics().logEvent("ver_item", bundle);
			mostrarBarraBotoesParaMudarPiso();
			inicializarbotoes();
			supportInvalidateOptionsMenu();
			trocaIndoorLevel();
		} catch (IndexOutOfBoundsException ex) {
			dialogRecarregar(getResources().getString(R.string.erro_conexao_inesperado));
		}
	}

	protected void abrirLoja(Loja loja) {
		irParaLoja(loja);
	}

	protected void irParaLoja(Loja loja) {
		// When this screen was opened from the same store, finishing returns to that store screen
		// instead of opening another copy of it.
		if (veioDaLoja && loja.getIdLoja() == this.loja.getIdLoja()) {
			finish();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LojaActivity.class,
							false).getClass());
			intent.putExtra("loja", loja);
			intent.putExtra(VEIO_DA_PLANTA, true);
			startActivity(intent);
		}
	}

	//pins
	protected void updateMarkers(CameraPosition cameraPosition) {
		if (cameraPosition.zoom < TEXT_ZOOM && this.camera.zoom >= TEXT_ZOOM) {
			camera = cameraPosition ;
			addPins();
		} else if (cameraPosition.zoom >= TEXT_ZOOM && this.camera.zoom < TEXT_ZOOM) {
			camera = cameraPosition ;
			addPins();
		}
	}

	private void baixarLojasPlanta() {
		// Each call creates a new connection; retrying from dialogRecarregar goes through here
		// too.
		mostrarCarregando();
		conexao = new ConexaoPlanta(this, ContaUtil.getCookie(this));
		conexao.iniciar();
	}

	private void esconderBarraBotoesParaMudarPiso(){
		findViewById(R.id.planta_barra_com_botoes_piso).setVisibility(View.GONE);
	}

	/**
	 * Does nothing until floors exist; otherwise shows the bar and the current floor's name.
	 */
	private void mostrarBarraBotoesParaMudarPiso(){
		if(pisos == null || pisos.size()==0){
			return;
		}
		findViewById(R.id.planta_barra_com_botoes_piso).setVisibility(View.VISIBLE);
		final TextView nivelPlanta = (TextView) findViewById(R.id.planta_nome_piso);
		nivelPlanta.setText(pisos.get(indicePisoAtual).getNome());
	}

	private void updateZoom(CameraPosition cameraPosition) {
		// 0 marks "no zoom correction"; it cannot clash with a real value since MIN_ZOOM is
		// positive. Zoom 16 with a target inside bounds animates to 17.5 at the same target. Once
		// the camera is back within limits, neither correction applies, so the animation does not
		// repeat.
		float zoom = cameraPosition.zoom < MIN_ZOOM ? MIN_ZOOM : 0;
		LatLng position = getLatLngCorrection(cameraPosition.target);
		if (zoom != 0 || position != null) {
			zoom = zoom == 0 ? cameraPosition.zoom : zoom;
			position = position == null ? cameraPosition.target : position;
			map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, zoom,
					cameraPosition.tilt, cameraPosition.bearing)));
		}
	}

	/**
	 * Returns null when no correction is needed, otherwise the target clamped to the bounds on
	 * each axis independently. With latitudes 10 to 11 and longitudes 20 to 21, a target (12,
	 * 20.5) becomes (11, 20.5).
	 */
	private LatLng getLatLngCorrection(LatLng target) {
		if (bounds == null || bounds.contains(target)) {
			return null;
		}
		double lat;
		double lng;
		if (target.latitude > bounds.northeast.latitude) {
			lat = bounds.northeast.latitude;
		} else if (target.latitude < bounds.southwest.latitude) {
			lat = bounds.southwest.latitude;
		} else {
			lat = target.latitude;
		}
		if (target.longitude > bounds.northeast.longitude) {
			lng = bounds.northeast.longitude;
		} else if (target.longitude < bounds.southwest.longitude) {
			lng = bounds.southwest.longitude;
		} else {
			lng = target.longitude;
		}
		return new LatLng(lat, lng);
	}

	public class PlantaInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * Store markers get the store name on a food or store callout background, points of
		 * interest get their type name and callout. Markers in neither map get null, which lets
		 * the map use its default window.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			if (infoWindow == null) {
				infoWindow = (TextView) getLayoutInflater().inflate(R.layout.info_window_mapa, new LinearLayout(getApplicationContext()), false);
			}
			Loja loja = lojaMarkerMap.get(marker);
			if (loja != null) {
				infoWindow.setText(loja.getNome());

				if(loja.isAlimentacao()) {
					infoWindow.setBackgroundResource(R.drawable.planta_callout_restaurante_normal);
				} else {
					infoWindow.setBackgroundResource(R.drawable.planta_callout_loja_normal);
				}

				return infoWindow;
			}

			PontoInteresse pontoInteresse = pontoInteresseMarkerMap.get(marker);
			if (pontoInteresse != null) {
				infoWindow.setText(pontoInteresse.getTipo().getNomeRes());

				infoWindow.setBackgroundResource(pontoInteresse.getTipo().getImageCallOutRes());
				return infoWindow;
			}

			return null;
		}

		@Override
		public View getInfoContents(Marker marker) { return null; }
	}

	/**
	 * Not cancelable, so the user must either retry the download or leave the screen.
	 */
	private void dialogRecarregar(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.erro)).setMessage(msg)
				.setPositiveButton(getString(R.string.tentar_novamente), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						baixarLojasPlanta();
					}
				})
				.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	// Filtros

	private void gerarListaDeFiltro(){
		filtros = new ArrayList<FiltroDaPlanta>();
		FiltroDaPlanta filtroPraca = new FiltroDaPlanta("alimentacao");
		filtros.add(filtroPraca);
		FiltroDaPlanta filtroLoja = new FiltroDaPlanta("loja");
		filtros.add(filtroLoja);
		for (int j = 0; j < pisos.size(); j++) {
			Piso piso = pisos.get(j);
			for (int i = 0; i < piso.getPontosDeInteresse().size(); i++) {
				FiltroDaPlanta filtro = new FiltroDaPlanta(piso.getPontosDeInteresse().get(i).getTipoString());
				filtros.add(filtro);
			}
		}
		FiltroDaPlanta filtroComparator = new FiltroDaPlanta();
		Set<FiltroDaPlanta> set = new TreeSet<FiltroDaPlanta>(filtroComparator);
		set.addAll(filtros);
		filtros.clear();
		filtros.addAll(set);

	}

	private void irParaFiltros() {
		// Clears the store focus so later floor moves center on the floor, not on the store.
		veioDaLoja = false;
		Intent it = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarFiltrosDaPlantaActivity.class,
						true).getClass());

		it.putExtra(ListarFiltrosDaPlantaActivity.FILTRAR, filtros);
		startActivityForResult(it, PlantaActivity.FILTRO_REQUEST);
	}

	public void popularMapa() {
		// Does nothing until floors have been downloaded.
		synchronized (PlantaActivity.this) {
			if (pisos == null) {
				return;
			}
			addPins();
		}
	}

	private void addPins() {
		// Clears every marker on the map, so both marker maps and the cached info window are
		// rebuilt from scratch. Points of interest are drawn after stores, and the loading dialog
		// is dismissed at the end.
		map.clear();
		Log.e(PlantaActivity.class.getSimpleName(), "map.clear()");
		infoWindow = null;
		lojaMarkerMap = new HashMap<Marker, Loja>();
		pontoInteresseMarkerMap = new HashMap<Marker, PontoInteresse>();
		if (pisos.get(indicePisoAtual).getLojas() != null) {
			addPinsLojas(pisos.get(indicePisoAtual));
		}

		if (pisos.get(indicePisoAtual).getPontosDeInteresse() != null) {
			addPinsPontosDeInteresse(pisos.get(indicePisoAtual));
		}
		esconderCarregando();
	}

	private void addPinsPontosDeInteresse(Piso piso) {
		for (PontoInteresse pontoInteresse : piso.getPontosDeInteresse()) {

			boolean visible = false;
			// A point is shown when any active filter has the same type string, ignoring case;
			// with no match it stays hidden.
			for (FiltroDaPlanta filtro : filtros) {
				if (filtro.isStatus() && pontoInteresse.getTipoString().equalsIgnoreCase(filtro.getTipoString())) {
					visible = true;
				}
			}

			// Points without coordinates are skipped; the anchor of 0.5, 0.5 centers the icon on
			// the position.
			if (pontoInteresse.getLatitude() != null && pontoInteresse.getLongitude() != null && visible) {
				LatLng posicao = new LatLng(pontoInteresse.getLatitude(), pontoInteresse.getLongitude());

				BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(pontoInteresse.getTipo().getImageRes());
				Marker marker = map.addMarker(new MarkerOptions().
						title(getString(pontoInteresse.getTipo().getNomeRes())).
						position(posicao).icon(icon).
						anchor(0.5f, 0.5f));
				pontoInteresseMarkerMap.put(marker, pontoInteresse);
			}
		}
	}

	private void addPinsLojas(Piso piso) {
		// A coordinate of 0 means the store has no position and gets no pin. A store matches at
		// most one of the two tests, since the food flag differs, so it is drawn at most once.
		for (Loja loja : piso.getLojas()) {
			if (filtros.get(0).isStatus() && loja.getLatitude() != 0 && loja.getLongitude() != 0 && !loja.isAlimentacao()) {
				criarPinLoja(loja);
			}
			if (filtros.get(1).isStatus() && loja.getLatitude() != 0 && loja.getLongitude() != 0 && loja.isAlimentacao()) {
				criarPinLoja(loja);
			}
		}
	}

	/**
	 * Renders the pin layout into a bitmap and uses it as the marker icon, so the name can appear
	 * under the icon.
	 */
	private void criarPinLoja(Loja loja) {
		LatLng posicao = new LatLng(loja.getLatitude(), loja.getLongitude());

		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.icone_loja, new LinearLayout(this), false);

		ImageView imagem = (ImageView) layout.findViewById(R.id.imagem_icone_loja);
		TextView nome = (TextView) layout.findViewById(R.id.nome_icone_loja);

		if (loja.isAlimentacao()) {
			imagem.setImageResource(R.drawable.planta_pin_restaurante);
		} else {
			imagem.setImageResource(R.drawable.planta_pin_loja);
		}
		nome.setText(loja.getNome());
		nome.measure(0, 0);

		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The image's layout parameters take the name's measured width and height.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imagem.getLayoutParams();
		layoutParams.width = nome.getMeasuredWidth();
		layoutParams.height = nome.getMeasuredHeight();
		layout.setLayoutParams(layoutParams);

		// The name is drawn only at or above TEXT_ZOOM; with no camera recorded yet it is hidden.
		if (camera != null && camera.zoom >= TEXT_ZOOM) {
			nome.setVisibility(View.VISIBLE);
		} else {
			nome.setVisibility(View.GONE);
		}
		nome.setGravity(Gravity.CENTER);
		Bitmap imageBitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imageBitmap);
		layout.layout(0, 0, 0, 0);
		layout.draw(canvas);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(imageBitmap);

		// Places the anchor at the middle of the pin image. For example a 40 px image in a 100 px
		// tall bitmap gives 40 / 2 / 100 = 0.2.
		float yAnchor = imagem.getDrawable().getIntrinsicHeight() / 2f / layout.getMeasuredHeight();
		Marker marker = map.addMarker(new MarkerOptions().title(loja.getNome()).
				position(posicao).icon(icon).
				anchor(0.5f, yAnchor));
		lojaMarkerMap.put(marker, loja);

		// Opens the info window of the store this screen was opened for, so it is highlighted on
		// arrival.
		if (veioDaLoja && this.loja.getIdLoja() == loja.getIdLoja()) {
			marker.showInfoWindow();
		}
	}

	/**
	 * Moves the camera and sets bounds first, then reattaches the indoor listener. If no building
	 * is focused yet, it returns and the listener activates the level when the map reports one.
	 */
	private void trocaIndoorLevel() {
		setLocalizacao();
		map.setOnIndoorStateChangeListener(indoorListener());
		Log.e(PlantaActivity.class.getSimpleName(), "trocaIndoorLevel: " + indoor);
		if (indoor == null) {
			indoor = map.getFocusedBuilding();
			Log.e(PlantaActivity.class.getSimpleName(), "map.getFocusedBuilding(): "+ indoor);
			if(indoor == null) return;
		}
		ativarIndoorLevel();
	}

	private void ativarIndoorLevel() {
		Log.e(PlantaActivity.class.getSimpleName(), "ativarIndoorLevel: " + indoor);
		// Matches the floor's Google Maps id against each level's short name, ignoring case. Pins
		// are drawn before the level is activated; if no level matches, nothing is redrawn.
		for (IndoorLevel level : indoor.getLevels()) {
			if (level.getShortName().equalsIgnoreCase(pisos.get(indicePisoAtual).getIdPisoGoogleMaps())) {
				popularMapa();
				level.activate();
			}
		}
	}

	/**
	 * Enables both buttons, then disables those at the ends. With three floors and index 0, only
	 * the down button is disabled; with one floor both are.
	 */
	private void inicializarbotoes() {
		if(pisos == null || pisos.size()==0){
			return;
		}
		ligarBt(btDescer);
		ligarBt(btSubir);
		if (indicePisoAtual == 0) {
			desligarBt(btDescer);
		}
		if (indicePisoAtual == pisos.size() - 1) {
			desligarBt(btSubir);
		}
	}

	/**
	 * Returns the first floor whose id equals the store's floor id, 0 if none matches, and
	 * ERRO_SEM_PISO when pisos is null.
	 */
	protected int indicePrimeiroPisoDaLoja(){
		int indice = 0;

		if (pisos == null) {
			indice = ERRO_SEM_PISO;
		} else {
			for (int i = 0; i < pisos.size(); i++) {
				if (pisos.get(i).getIdPiso() == loja.getIdPisoLocalizacao()) {
					indice = i;
					break;
				}
			}
		}
		return indice;
	}

	/**
	 * Returns the first floor marked as default, or 0 when none is.
	 */
	private int indicePisoInicial(){
		int indice = 0;
		for (int i = 0; i < pisos.size(); i++) {
			if(pisos.get(i).isPadrao()) {
				return i;
			}
		}
		return indice;
	}

	/**
	 * Without internet the floor stays unchanged. At the top or bottom floor the call returns
	 * without effect. Each step re-enables the opposite button and disables the one in the moving
	 * direction when the new index reaches an end.
	 */
	private void trocarPiso(int direcao) {
		if(!RalratroPlazaApplication.temInternet()) {
			Toast.makeText(this, getResources().getText(R.string.sem_internet_lista),
					Toast.LENGTH_LONG).show();
			return;
		}

		veioDaLoja = false;
		if (direcao == PISO_ACIMA){
			if (indicePisoAtual == pisos.size() - 1) {
				return;
			}
			ligarBt(btDescer);
			indicePisoAtual++;
			if (indicePisoAtual == pisos.size() - 1) {
				desligarBt(btSubir);
			}
		} else {
			if (indicePisoAtual == 0) {
				return;
			}
			ligarBt(btSubir);
			indicePisoAtual--;
			if (indicePisoAtual == 0) {
				desligarBt(btDescer);
			}
		}

		trocaIndoorLevel();
		final TextView nivelPlanta = (TextView) findViewById(R.id.planta_nome_piso);
		nivelPlanta.setText(pisos.get(indicePisoAtual).getNome());
	}

	private void desligarBt(ImageView imageView){
		imageView.setEnabled(false);
		imageView.getBackground().setAlpha(ESMAECER_OPACITY);
	}

	private void ligarBt(ImageView imageView){
		imageView.setEnabled(true);
		imageView.getBackground().setAlpha(MAX_OPACITY);
	}

	public void subirPiso(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_planta)));
		bundle.putString("item_nome", truncarFirebase("piso superior"));
		getmFirebaseAnalytics().logEvent("selecionar_item", bundle);
		trocarPiso(PISO_ACIMA);
	}

	public void descerPiso(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_planta)));
		bundle.putString("item_nome", truncarFirebase("piso inferior"));
		getmFirebaseAnalytics().logEvent("selecionar_item", bundle);
		trocarPiso(PISO_ABAIXO);
	}

	//MostrarEsconder
	private void mostrarCarregando() {
		if(carregando != null && carregando.isShowing()){
			return;
		}
		carregando = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		carregando.setCancelable(false);
	}

	private void esconderCarregando(){
		if(carregando.isShowing()) {
			carregando.dismiss();
		}
	}

	/**
	 * A location outside the floor bounds on either axis is rejected with a message; without
	 * bounds any location is accepted.
	 */
	private void moverParaMinhaLocalizacao(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		if (bounds != null) {
			if (latitude < bounds.southwest.latitude || latitude > bounds.northeast.latitude) {
				Toast.makeText(this, R.string.erro_fora_da_planta, Toast.LENGTH_SHORT).show();
				return;
			} else if (longitude < bounds.southwest.longitude || longitude > bounds.northeast.longitude) {
				Toast.makeText(this, R.string.erro_fora_da_planta, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
	}

	/**
	 * Centers on the floor's center and stores its bounds for updateZoom and
	 * moverParaMinhaLocalizacao. While the store focus is on and the store has nonzero
	 * coordinates, the store's position is used instead.
	 */
	private void setLocalizacao() {
		if(pisos == null || pisos.size()==0){
			return;
		}
		//Pega valor default
		double lat = pisos.get(indicePisoAtual).getLatitudeCentro();
		double longi = pisos.get(indicePisoAtual).getLongitudeCentro();

		//Bounds
		double latSW = pisos.get(indicePisoAtual).getLatitudeSW();
		double lngSW = pisos.get(indicePisoAtual).getLongitudeSW();
		double latNE = pisos.get(indicePisoAtual).getLatitudeNE();
		double lngNE = pisos.get(indicePisoAtual).getLongitudeNE();
		bounds = new LatLngBounds(new LatLng(latSW, lngSW), new LatLng(latNE, lngNE));

		//Caso tenho loja ela tem prioridade
		if (veioDaLoja) {
			if (loja.getLatitude() != 0 && loja.getLongitude() != 0) {
				lat = loja.getLatitude();
				longi = loja.getLongitude();
			}
		}
		LatLng ultimaTempLatLng= new LatLng(lat, longi);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(ultimaTempLatLng, DEFAULT_ZOOM));
	}

	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}
		if(carregando != null) {
			esconderCarregando();
		}
		super.onDestroy();
	}
}
