package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

	@Test
	public void splashAbreODestaqueDoServidor() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Activity[] home = new Activity[1];
		Apoio.esperar(() -> {
			try {
				home[0] = home[0] != null ? home[0] : Apoio.abrirProxima(splash);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return home[0] != null;
		}, 20000);
		assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class, home[0].getClass());
		TextView titulo = home[0].findViewById(R.id.destaque_titulo);
		assertTrue(Apoio.esperar(() -> titulo.getText().length() > 0, 15000));

		// o menu lateral lista as areas e abre a escolhida pelo roteador
		NavigationView menu = home[0].findViewById(R.id.navigation_view);
		assertEquals(home[0].getString(R.string.mainmenu_lojas), menu.getMenu().findItem(R.id.menu_lojas).getTitle().toString());
		shadowOf(home[0]).getNextStartedActivity();
		menu.getMenu().performIdentifierAction(R.id.menu_lojas, 0);
		assertEquals(ListarLojasActivity.class.getName(), shadowOf(home[0]).getNextStartedActivity().getComponent().getClassName());
	}
}
