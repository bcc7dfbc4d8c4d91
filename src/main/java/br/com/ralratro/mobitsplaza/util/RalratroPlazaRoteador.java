/*
 * Resolves menu targets to activity or dialog-fragment classes by simple name and opens them.
 * Class lookup starts in a package read from a string resource, or the app package when that is
 * empty, and climbs parent packages until it reaches pacotePadrao, so a class in a more specific
 * package shadows one of the same name higher up. Activity lookup prefers a name ending in Land on
 * large screens. definirProximaActivity tries that activity first, then a dialog fragment, then
 * the plain activity, and tells its caller whether an activity was started.
 */
package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaDialogFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.R;

public class RalratroPlazaRoteador {
	public static final String DIALOG_FRAG_VIEW_TAG = "frag_dialog";
	/**
	 * Stripped from an activity name before SUFIXO_DIALOG_FRAGMENT is appended:
	 * ListarLojasActivity maps to ListarLojasDialogFragment.
	 */
	public static final String SUFIXO_ACTIVITY_MAIUSCULA = "Activity";
	/**
	 * Appended to an activity's simple name on large screens: DestaquesActivity becomes
	 * DestaquesActivityLand.
	 */
	public static final String SUFIXO_ACTIVITY_LAND= "Land";
	public static final String SUFIXO_DIALOG_FRAGMENT = "DialogFragment";
	/**
	 * Entry for the home screen, resolved like any other target, so it may carry the Land class on
	 * large screens.
	 */
	ItemMenu itemPadrao;
	private Context context;
	private Class<?> areaAtual;
	private String pacotePadrao;

	public RalratroPlazaRoteador(Class<?> areaAtual, Context appContext, String pacoteProjeto) {
		this.areaAtual = areaAtual;
		this.context = appContext;
		this.pacotePadrao = pacoteProjeto;
		itemPadrao = new ItemMenu("", 0, 0, encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass());
	}

	/**
	 * Leaves areaAtual null, so a router built this way never finishes the calling activity.
	 */
	public RalratroPlazaRoteador(Context context, String pacoteProjeto) {
		this.context = context;
		this.pacotePadrao = pacoteProjeto;
		itemPadrao = new ItemMenu("", 0, 0, encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass());
	}

	protected void chamarProximaActivity(Intent intent, RalratroPlazaFragmentActivity activityCaller, ItemMenu itemSelecionado) {
		// For the home entry, CLEAR_TOP with SINGLE_TOP brings back an existing home instance and
		// drops the activities above it instead of stacking a new copy.
		if (itemSelecionado.equals(itemPadrao)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// Screens other than home close themselves before the next one starts, so menu jumps do
		// not pile up on the back stack; simple names are compared, not classes.
		if ((areaAtual != null) && (!this.areaAtual.getSimpleName().equals(itemPadrao.getClasse().getSimpleName()))) {
			activityCaller.finish();
		}
		activityCaller.startActivity(intent);
	}

	protected void chamarDialogFragment(RalratroPlazaDialogFragment dialogFragment, RalratroPlazaFragmentActivity activityCaller, String tag) {
		dialogFragment.show(activityCaller.getSupportFragmentManager(), tag);
	}

	protected boolean definirProximaActivity(RalratroPlazaFragmentActivity activityCaller, ItemMenu itemSelecionado) {
		Class<?> classeEncontrada = null;
		RalratroPlazaFragmentActivity activityEncontrada = encontrarActivityQueCorrespondeA(itemSelecionado.getClasse(),true);
		boolean deveChamarDialog = false, deveChamarActivity = false;
		if (activityEncontrada == null) { // se nao encontrou a (nova) activity
			// replace removes every occurrence of Activity before the dialog suffix is added, and
			// the result goes through the same package climb as activities.
			classeEncontrada = encontrarClasse(itemSelecionado.getClasse().getSimpleName().replace(SUFIXO_ACTIVITY_MAIUSCULA, "") + RalratroPlazaRoteador.SUFIXO_DIALOG_FRAGMENT); // verifique se existe um dialogFragment com o mesmo nome da classe selecionada
			deveChamarDialog = (classeEncontrada != null);
		} else {
			deveChamarActivity = true;
		}

		if (deveChamarDialog) {
			RalratroPlazaDialogFragment ralratroPlazaDialogFragment = null;
			try {
				ralratroPlazaDialogFragment = (RalratroPlazaDialogFragment) classeEncontrada.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				Log.e(this.getClass().getSimpleName(), "N\u00e2o foi possivel instanciar o dialog fragment com o nome fornecido: " + itemSelecionado.getClasse().getSimpleName());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e(this.getClass().getSimpleName(), "N\u00e2o foi possivel instanciar o dialog fragment com o nome fornecido: " + itemSelecionado.getClasse().getSimpleName());
			}
			chamarDialogFragment(ralratroPlazaDialogFragment, activityCaller, DIALOG_FRAG_VIEW_TAG);
			// false tells the menu that no activity was started, so it restores the current
			// selection.
			return false;
		} else {
			Intent intent;
			if (deveChamarActivity) {
				intent = new Intent(activityCaller.getApplicationContext(), activityEncontrada.getClass());
			} else { // se nao encontrou a activity nem um DialogFragment correspondente, procure a activity sem o sufixo Land
				// Reached only when neither the Land-preferred activity nor a dialog fragment was
				// found; false skips the Land suffix and searches the plain name.
				RalratroPlazaFragmentActivity activityPadrao = encontrarActivityQueCorrespondeA(itemSelecionado.getClasse(),false);
				intent = new Intent(activityCaller.getApplicationContext(), activityPadrao.getClass());
			}
			chamarProximaActivity(intent, activityCaller, itemSelecionado);
			return true;
		}
	}

	private Class<?> encontrarClasse(String nomeClasse) {
		String nomePacoteProjeto = this.context.getString(R.string.package_name_ralratro_plaza);
		// An empty resource value falls back to the application's package name.
		if (nomePacoteProjeto.isEmpty()) {
			nomePacoteProjeto = this.context.getPackageName();
		}
		Class<?> classeEncontrada = null;
		boolean classeEncontradaComSucesso = false;
		while (!classeEncontradaComSucesso) {
			try {
				classeEncontrada = Class.forName(nomePacoteProjeto + "." + nomeClasse);
			} catch (ClassNotFoundException e2) {
				// se nao encontrou, procure no pacote pai ate chegar ao pacote padrao
				if (nomePacoteProjeto.equals(pacotePadrao)) {
					Log.e(this.getClass().getSimpleName(), "Classe n\u00e3o encontrada no pacote padr\u00e3o.");
					return null;
				}
				// Drops the last package segment: starting at a.b.c with pacotePadrao a.b, it
				// tries a.b.c.X, then a.b.X, then returns null. The start must be pacotePadrao or
				// lie inside it, or the dots run out and substring throws.
				nomePacoteProjeto = nomePacoteProjeto.substring(0, nomePacoteProjeto.lastIndexOf("."));

				continue;
			}
			classeEncontradaComSucesso = true;
		}

		return classeEncontrada;
	}

	public RalratroPlazaFragmentActivity encontrarActivityQueCorrespondeA(Class<?> classeProcurada,boolean modoLandscapeEhDesejado) {
		Class<?> activityEncontrada = null;
		// A name already ending in Land is not suffixed again; on smaller screens, or with
		// modoLandscapeEhDesejado false, the name is used as given.
		if (RalratroPlazaApplication.ehLargeScreenOuMaior() && !classeProcurada.getSimpleName().endsWith(SUFIXO_ACTIVITY_LAND) && modoLandscapeEhDesejado) {
			activityEncontrada = encontrarClasse(classeProcurada.getSimpleName() + SUFIXO_ACTIVITY_LAND);
		}else {
			activityEncontrada = encontrarClasse(classeProcurada.getSimpleName());
		}
		if (activityEncontrada == null) {
			return null;
		}
		RalratroPlazaFragmentActivity resposta = null;
		try {
			// Creates an instance only so callers can take its class; null is returned when the
			// class is missing or cannot be instantiated.
			resposta = (RalratroPlazaFragmentActivity) activityEncontrada.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Erro ao instanciar a activity encontrada.");
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Erro ao instanciar a activity encontrada.");
			return null;
		}
		return resposta;
	}

	public Fragment encontrarFragmentQueCorrespondeA(Class<? extends Fragment> classeFragment) {
		// Uses the plain simple name with no Land variant; instantiation failures are logged and
		// yield null.
		Class<?> fragmentEncontrado = encontrarClasse(classeFragment.getSimpleName());
		Fragment resposta = null;
		try {
			resposta = (Fragment) fragmentEncontrado.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Erro ao instanciar o fragment encontrado.");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "Erro ao instanciar o fragment encontrado.");
		}
		return resposta;
	}

}
