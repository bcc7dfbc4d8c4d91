/*
 * Drives the app under Robolectric from its splash screen to the home screen, then checks what the
 * home shows and which screens its controls start. The local server is made ready once per class.
 * Before each test the Picasso content provider is registered and fine location is granted.
 * abrirHome is shared by both tests: it polls until the splash has started the home and the
 * highlight title has text, so each test begins with server data on screen.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@BeforeClass
	public static void servidor() throws Exception {
		Apoio.garantirServidor();
	}

	@Before
	public void preparar() {
		Robolectric.setupContentProvider(PicassoProvider.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Abre o app pela splash e devolve a home, ja com o destaque do servidor na tela. */
	private Activity abrirHome() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A one-element array lets the polling lambda keep the home it found, since a plain local
		// could not be assigned inside the lambda.
		final Activity[] home = new Activity[1];
		Apoio.esperar(() -> {
			try {
				// Once the home is found it is kept, so later polls do not ask the splash for yet
				// another started screen.
				home[0] = home[0] != null ? home[0] : Apoio.abrirProxima(splash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return home[0] != null;
		}, 20000);
		TextView titulo = home[0].findViewById(R.id.destaque_titulo);
		assertTrue(Apoio.esperar(() -> titulo.getText().length() > 0, 15000));
		return home[0];
	}

	@Test
	public void splashAbreODestaqueDoServidor() throws Exception {
		Activity home = abrirHome();
		assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class, home.getClass());
		assertTrue(Apoio.mostra(home, "Festival de Inverno das Cataratas"));

		// o menu lateral lista as areas e abre a escolhida pelo roteador
		NavigationView menu = home.findViewById(R.id.navigation_view);
		assertEquals(home.getString(R.string.mainmenu_lojas), menu.getMenu().findItem(R.id.menu_lojas).getTitle().toString());
		// Drains any screen already queued on the home, so the next read sees only the screen the
		// menu item starts.
		shadowOf(home).getNextStartedActivity();
		menu.getMenu().performIdentifierAction(R.id.menu_lojas, 0);
		assertEquals(ListarLojasActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void noTabletAHomeLandAbreODestaqueNaLista() throws Exception {
		// Screen state is reset before and after this tablet test so the sw600dp setup does not
		// leak into other tests.
		Apoio.redefinirTela();
		Activity home = abrirHome();
		assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivityLand.class, home.getClass());
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.destaque_bt_ver_mais).performClick();
		Intent lista = shadowOf(home).getNextStartedActivity();
		assertEquals(ListarEventosActivityLand.class.getName(), lista.getComponent().getClassName());
		assertTrue(lista.hasExtra("evento"));
		Apoio.redefinirTela();
	}
}
