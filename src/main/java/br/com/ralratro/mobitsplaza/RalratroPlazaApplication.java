/*
 * Application subclass whose onCreate runs app startup: it starts the Facebook SDK, stores the
 * application context in a static field, and builds the router and the active-module map. It may
 * also start beacon monitoring, always tries to install an HTTP response cache, and starts the
 * antecipado service when its resources are present. Static accessors then give the rest of the
 * app the context, the router, a lazily cached base URL and API key, and boolean flags read from
 * resources or meta-data. Most of these accessors need onCreate to have run first, because
 * context, roteador and listaModulosAtivos are assigned only there. Beacon handling chains service
 * connect, then region monitoring, then ranging only while inside the region.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorAntecipado;
import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorBeaconsFullLab;
import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.RalratroPlazaMenu;
import br.com.ralratro.mobitsplaza.util.RalratroPlazaRoteador;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A classe principal que extende a classe Application e que representa todo o aplicativo.
 */
public class RalratroPlazaApplication extends Application {

	public final static String TEXTO_NOTIFICACAO = "textoNotificacao";
	public final static String VEIO_DE_DEEP = "veioDeDeep";
	public final static String VEIO_DE_PUSH = "veioDePush";
	public static int THEME = R.style.Theme_Mobitsplaza;

	public final static long DELAY_DESTROY_WEBVIEWS = 1000;
	public final static String DIRETORIO_DOS_ARQUIVOS_TEMP = "temp";

	private static final String DIRETORIO_DOS_ARQUIVOS_CACHE = "files";

	/**
	 * Assigned only by setAppContext in onCreate; every accessor that goes through getAppContext
	 * or context needs onCreate to have run first.
	 */
	private static Context context;
	protected static RalratroPlazaRoteador roteador;
	/**
	 * Cache for ehLargeScreenOuMaior; null means not computed yet.
	 */
	private static Boolean ehLandscape = null;
	/**
	 * BASE_URL and SERVER_API_KEY are filled from string resources on first access and reused
	 * afterwards.
	 */
	private static String BASE_URL;
	private static String SERVER_API_KEY;
	public static String PACOTE_PADRAO_APP;
	private static final String PACKAGE_PARA_REPLACE = "package";

	/**
	 * Filled in onCreate from the overridable gerarHashModulosAtivos and read by moduloAtivo.
	 */
	private static HashMap<String, Boolean> listaModulosAtivos;

	/**
	 * Created only when beacons are available in onCreate; otherwise it stays null.
	 */
	private static Region regionFullLab;
	/**
	 * Stays null until monitoring starts; the null check in iniciarMonitoramentoDosBeacons uses it
	 * to avoid creating a second manager.
	 */
	private BeaconManager beaconManager;

	@Override
	public void onCreate() {
		super.onCreate();
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_id));
		setAppContext(getApplicationContext());
		MetodosCompartilhados.gerarIdentificadorUnicoAparelho(this);
		try {
	         // Class.forName loads and statically initializes AsyncTask here, during onCreate on
	         // the main thread.
	         Class.forName("android.os.AsyncTask");
	      } catch(ClassNotFoundException e) {
	         e.printStackTrace();
	      }

		// Package.toString() gives, for example, "package br.com.ralratro.mobitsplaza"; removing
		// "package" and trimming leaves "br.com.ralratro.mobitsplaza".
		PACOTE_PADRAO_APP = RalratroPlazaApplication.class.getPackage().toString().replace(PACKAGE_PARA_REPLACE, "").trim();

		// The router receives the package name, so PACOTE_PADRAO_APP must be computed on the line
		// above first.
		roteador = new RalratroPlazaRoteador(getAppContext(), PACOTE_PADRAO_APP);

		listaModulosAtivos = gerarHashModulosAtivos();

		//gerenciador fulllab
		if(GerenciadorFullLab.beaconEstaDisponivel(this)){
			// The beacon list is requested and the region is built from a name and UUID in string
			// resources. Null major and minor leave those fields unconstrained, so any beacon with
			// that UUID matches. UUID.fromString throws if the resource is not a valid UUID.
			GerenciadorFullLab.baixarESalvarListaBeacons(this);

			regionFullLab = new Region(
					context.getString(R.string.region_beacon_fulllab),
					UUID.fromString(context.getString(R.string.uuid_beacon_fulllab)), null, null);

			// This call still checks aceitouOfertasGerais, so a device with beacons may not start
			// monitoring here.
			iniciarMonitoramentoDosBeacons();
		}

		enableHttpResponseCache();

		// The antecipado service starts only when both the app id and the secret resources are
		// non-empty.
		if (getString(R.string.antecipado_app_id).length() > 0 &&
				getString(R.string.antecipado_app_secret).length() > 0) {
			IntegradorAntecipado.iniciaServicoAntecipado(this);
		}
	}

	/**
	 * Installs the platform HTTP response cache in getCacheDir()/http with a 15 MiB limit (15 *
	 * 1024 * 1024 = 15728640 bytes). The class is found and invoked through reflection. Any
	 * exception is swallowed, so startup continues without a cache.
	 */
	@SuppressLint("NewApi")
	private void enableHttpResponseCache() {
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				long httpCacheSize = 15 * 1024 * 1024; // 15 MiB
				File httpCacheDir  = new File(getCacheDir(), "http");

				// invoke receives null as its target because install is a static method.
				Class.forName("android.net.http.HttpResponseCache")
						.getMethod("install", File.class, long.class)
						.invoke(null, httpCacheDir, httpCacheSize);
			} catch (Exception httpResponseCacheNotAvailable) {

			}
		}
	}

	/**
	 * Returns null until onCreate has stored the context.
	 */
	public static Context getAppContext() {
		return RalratroPlazaApplication.context;
	}

	private static void setAppContext(Context context) {
		RalratroPlazaApplication.context = context;
	}

	public static RalratroPlazaRoteador getRoteador() {
		return RalratroPlazaApplication.roteador;
	}

	/**
	 * The first call reads R.string.base_url; later calls return the cached string without
	 * touching resources.
	 */
	public static String getBaseURL() {
		if (BASE_URL == null) {
			BASE_URL = getAppContext().getResources().getString(R.string.base_url);
		}

		return BASE_URL;
	}

	public static String getAPIKey() {
		if (SERVER_API_KEY == null) {
			SERVER_API_KEY = getAppContext().getResources().getString(R.string.server_api_key);
		}

		return SERVER_API_KEY;
	}

	/**
	 * Returns false when there is no active network, and otherwise returns whatever isConnected
	 * reports for it.
	 */
	public static boolean temInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		return isConnected;
	}

	/**
	 * Verifica se o device é ou não um tablet ou maior
	 *
	 * @return true se o device for um tablet ou maior
	 */
	public static boolean ehLargeScreenOuMaior() {

		// Computed once per process from R.bool.ehTablet; later configuration changes do not
		// refresh the cached value.
		if (ehLandscape == null) {
			if (getAppContext().getResources().getBoolean(R.bool.ehTablet)) {
				ehLandscape = true;
			} else {
				ehLandscape = false;
			}

		}

		return ehLandscape;
	}

	public RalratroPlazaMenu getMenu(RalratroPlazaFragmentActivity activity, Class<?> classe) {
		return new RalratroPlazaMenu(activity, classe);
	}

	/**
	 * The default enables only "favoritos"; being protected, it can be overridden to enable more
	 * keys.
	 */
	protected HashMap<String, Boolean> gerarHashModulosAtivos() {
		HashMap<String, Boolean> lista = new HashMap<>();

		lista.put("favoritos", true);

		return lista;
	}

	/**
	 * A key not present in the map returns false.
	 */
	public static boolean moduloAtivo(String moduloKey) {
		if (listaModulosAtivos.containsKey(moduloKey)) {
			return listaModulosAtivos.get(moduloKey);
		}

		return false;
	}

	/**
	 * Recupera o ID do dispositivo para envio de notificação.
	 */
	public static String getTokenNotificacao(Context context){
		// Reads from the preferences file named by R.string.shared_pref_prefix; returns null if no
		// token has been saved.
		SharedPreferences savedSession =
				context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		return savedSession.getString("gcmToken", null);
	}

	/**
	 * Salva o token de registro de notificações
	 *
	 * @param gcmToken
	 */
	public static boolean setTokenNotificacao(String gcmToken){
		// Unlike the getter, this uses the static context, so onCreate must have run.
		SharedPreferences savedSession = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = savedSession.edit();
		editor.putString("gcmToken", gcmToken);

		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * Monitorar os beacons que estão próximos
	 */
	public synchronized void iniciarMonitoramentoDosBeacons(){
		// Together, synchronized and the null check allow at most one BeaconManager per
		// Application instance. If the user has not accepted offers, nothing is set up and a later
		// call can try again.
		if(beaconManager == null && GerenciadorFullLab.aceitouOfertasGerais(this)){
			beaconManager = new BeaconManager(this);

			// Monitoring of regionFullLab starts only once the beacon service reports it is ready.
			beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
				@Override
				public void onServiceReady() {
					Log.d("", "beacon iniciar monitoramento dos beacons");
					beaconManager.startMonitoring(regionFullLab);
				}
			});

			// Ranging starts on entering the region and stops on leaving it, so discovery
			// callbacks arrive only while inside the region.
			beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
				@Override
				public void onEnteredRegion(Region region, List<Beacon> beacons) {
					beaconManager.startRanging(regionFullLab);
				}
				@Override
				public void onExitedRegion(Region region) {
					beaconManager.stopRanging(regionFullLab);
				}
			});

			beaconManager.setRangingListener(new BeaconManager.RangingListener() {
				@Override
				public void onBeaconsDiscovered(Region region, List<Beacon> list) {
					// Each ranging callback creates a fresh GerenciadorBeaconsFullLab and hands it
					// the discovered list.
					new GerenciadorBeaconsFullLab(getAppContext()).tratarBeaconsEncontrados(list);
				}
			});
		}
	}

	/**
	 * The feature flags below read their resource on every call, with no caching.
	 */
	public static boolean isCupomHabilitado() {
		return getAppContext().getResources().getBoolean(R.bool.cupom_habilitado);
	}

	public static boolean isComprovanteFidelidadeExigido() {
		return getAppContext().getResources().getBoolean(R.bool.fidelidade_comprovante_cartao_exigido);
	}

	public static boolean isBeneficiosFidelidadeHabilitado() {
		return getAppContext().getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado);
	}

	public static boolean isCuponsFidelidadeHabilitado() {
		return getAppContext().getResources().getBoolean(R.bool.cupons_fidelidade_habilitado);
	}

	/**
	 * Reads POSSUI_FIDELIDADE from the application's manifest meta-data, defaulting to false; a
	 * NameNotFoundException is logged and also yields false.
	 */
	public static boolean isFidelidadeHabilitado() {
		boolean possuiFidelidade = false;

		try {
			possuiFidelidade = getAppContext().getPackageManager()
					.getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("POSSUI_FIDELIDADE", false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return possuiFidelidade;
	}
	public static boolean isLoginSomenteCPF() {
		return getAppContext().getResources().getBoolean(R.bool.login_somente_cpf);
	}
	public static boolean isLoginSomenteEmail() {
		return getAppContext().getResources().getBoolean(R.bool.login_somente_email);
	}

	public static String getAPIKeyCabecalho() {
		return "MP_API_KEY";
	}
}
