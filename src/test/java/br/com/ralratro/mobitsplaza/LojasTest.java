package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LojasTest {

	@BeforeClass
	public static void servidor() throws Exception {
		Apoio.garantirServidor();
	}

	@Before
	public void preparar() {
		Robolectric.setupContentProvider(PicassoProvider.class);
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(c.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putBoolean(DestaquesActivity.PRIMEIRO_ACESSO, false).commit();
	}

	private br.com.ralratro.mobitsplaza.app.DestaquesActivity inicio() {
		return Robolectric.buildActivity(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class).setup().get();
	}

	@Test
	public void listaDeLojasAbreALoja() throws Exception {
		Activity lista = Robolectric.buildActivity(ListarLojasActivity.class).setup().get();
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Livraria Ipê Amarelo"), 5000));
		System.out.println(Apoio.textos(lista));
		ListView lv = lista.findViewById(android.R.id.list);
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof br.com.ralratro.mobitsplaza.model.Loja && ((br.com.ralratro.mobitsplaza.model.Loja) o).getIdLoja() == 2) {
				lv.performItemClick(lv, i, 0);
			}
		}
		Activity loja = Apoio.abrirProxima(lista);
		Apoio.esperar(() -> false, 500);
		System.out.println(Apoio.textos(loja));
		assertTrue(Apoio.mostra(loja, "(45) 99900-1210"));
	}
}
