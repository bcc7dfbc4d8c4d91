/*
 * Exercises the wish-list flow end to end under Robolectric. Each test builds a wish through
 * guardarEAbrir, which runs four steps in order: read the first offer from the local test server,
 * open its gallery, fill and save the new-wish form, then open the saved wish from the list. The
 * tests then check what the opened wish screen shows, or act on it. The @Before step starts the
 * server, registers the Picasso provider and empties FileProvider's static cache, so that every
 * test starts with the same setup.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import br.com.ralratro.mobitsplaza.bd.DesejoDataSource;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Oferta;

@RunWith(RobolectricTestRunner.class)
public class DesejosTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		// o FileProvider guarda as pastas num campo estatico, que o Robolectric mantem entre testes
		java.lang.reflect.Field pastas = FileProvider.class.getDeclaredField("sCache");
		// The field is not public, so reflection has to open it before get(null) can read the
		// static map and clear it.
		pastas.setAccessible(true);
		((java.util.Map<?, ?>) pastas.get(null)).clear();
	}

	@Test
	public void desejoDaGaleriaEGuardadoListadoCompartilhadoEExcluido() throws Exception {
		Activity desejo = guardarEAbrir("189,90");
		assertTrue(Apoio.mostra(desejo, "Presente para o Pedro"));
		assertTrue(Apoio.mostra(desejo, "Livraria Ipê Amarelo"));

		// The permission is granted beforehand, so the share step does not stop at a runtime
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		desejo.findViewById(R.id.desejo_bt_compatilhar).performClick();
		AlertDialog escolha = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 picks the second entry of the share choice dialog. That entry is the one
		// expected to attach the image stream checked below.
		escolha.getListView().performItemClick(null, 1, 1);
		// The started activity is a chooser. The actual send intent travels inside it as
		// EXTRA_INTENT, which is why the text and stream extras are read from there.
		Intent enviar = shadowOf(desejo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).contains("Box Clássicos da Fronteira na loja Livraria Ipê Amarelo"));
		assertTrue(enviar.hasExtra(Intent.EXTRA_STREAM));

		desejo.findViewById(R.id.desejo_bt_excluir).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Apoio.esperar(desejo::isFinishing, 2000));
		// A fresh data source on the same context reads the same database. An empty list proves
		// the confirmed delete removed the only wish.
		assertEquals(0, new DesejoDataSource(desejo).listar().size());
	}

	@Test
	public void desejoSemPrecoAbreSemOPrecoESeuDivisor() throws Exception {
		Activity desejo = guardarEAbrir("");
		assertEquals(View.GONE, desejo.findViewById(R.id.desejo_preco).getVisibility());
		assertEquals(View.GONE, desejo.findViewById(R.id.desejo_divisor_preco).getVisibility());
		assertTrue(Apoio.mostra(desejo, "Presente para o Pedro"));
	}

	/** Guarda a primeira oferta da livraria como desejo com o preco dado e abre o desejo pela lista. */
	private static Activity guardarEAbrir(String preco) throws Exception {
		String json = new String(new URL("http://127.0.0.1:" + Apoio.PORTA + "/lojas/1/ofertas.json").openStream().readAllBytes(), "UTF-8");
		JSONObject item = new JSONArray(json).getJSONObject(0).getJSONObject("oferta");
		Oferta oferta = new Oferta(item);
		oferta.setLoja(new Loja(item.getJSONObject("loja")));
		Activity galeria = Robolectric.buildActivity(GaleriaFotosOfertaActivity.class, new Intent()
				.putExtra("oferta", oferta).putExtra("veioDaListaOfertas", true)).setup().get();
		galeria.findViewById(R.id.oferta_bt_novo_desejo).performClick();

		Activity novo = Apoio.abrirProxima(galeria);
		assertTrue(Apoio.mostra(novo, "Box Clássicos da Fronteira"));
		// Before the price is overwritten, the form is checked to be prefilled with the offer's
		// own price.
		assertEquals("189,90", ((EditText) novo.findViewById(R.id.novo_desejo_preco)).getText().toString());
		((EditText) novo.findViewById(R.id.novo_desejo_preco)).setText(preco);
		((EditText) novo.findViewById(R.id.novo_desejo_descricao)).setText("Presente para o Pedro");
		novo.findViewById(R.id.novo_desejo_bt_salvar).performClick();
		assertTrue(Apoio.esperar(novo::isFinishing, 10000));

		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_desejos);
		// An empty price short-circuits this check, because the list is then not expected to show
		// any "R$ " amount.
		assertTrue(preco.isEmpty() || Apoio.mostra(lista, "R$ " + preco));
		ListView lv = lista.findViewById(R.id.desejos_lista);
		// Row 0 is used because each test starts with an empty database, so the wish just saved is
		// the only row.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity desejo = Apoio.abrirProxima(lista);
		// Because the condition never holds, esperar just waits out its 200 ms limit. This gives
		// the wish screen time to load before the callers assert on it.
		Apoio.esperar(() -> false, 200);
		return desejo;
	}
}
