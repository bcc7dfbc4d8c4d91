/*
 * Robolectric tests for how the app starts: SplashActivity is opened with a link or with a plain
 * launch intent. The intents it starts show which screens open, with home first. The version check
 * is driven by setting the required and recommended versions on the test server, then restored at
 * the end.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.model.Cupom;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A abertura do app por links (do site, de campanhas e do Firebase Dynamic Links) e a versao obrigatoria. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

	@Before
	public void preparar() throws Exception {
		// Runs before each test; location permission is granted up front for the splash flow.
		Apoio.garantirServidor();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Abre o app por um link e devolve as telas que a abertura empilha. */
	private List<Intent> abrir(String link) {
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		// The splash must finish on its own before the started intents are read.
		assertTrue(Apoio.esperar(splash::isFinishing, 8000));
		List<Intent> telas = new ArrayList<>();
		// Each intent taken out is inserted at the front, reversing the order it came out in, so
		// the home screen ends up at index 0.
		for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
			telas.add(0, i);
		}
		return telas;
	}

	private static String nome(Intent i) {
		// Uses the simple class name for explicit intents and "action data" for implicit ones,
		// such as the browser.
		return i.getComponent() != null ? i.getComponent().getClassName().replaceAll(".*\\.", "") : i.getAction() + " " + i.getData();
	}

	@Test
	public void linksAbremSiteNavegadorOuCupomSobreAHome() {
		// The URL-encoded url parameter opens the site screen on top of home with the decoded
		// address.
		List<Intent> telas = abrir("cataratasjlshopping://abrir?url=http%3A%2F%2F127.0.0.1%3A8089%2Fsite%2Fnatal");
		assertEquals("DestaquesActivity", nome(telas.get(0)));
		assertEquals("ExibirSiteActivity", nome(telas.get(1)));
		assertEquals("http://127.0.0.1:8089/site/natal", telas.get(1).getStringExtra("url"));

		// modo=browser hands the address to an outside VIEW intent instead of the in-app site
		// screen.
		telas = abrir("cataratasjlshopping://abrir?url=http%3A%2F%2F127.0.0.1%3A8089%2Fsite&modo=browser");
		assertEquals("android.intent.action.VIEW http://127.0.0.1:8089/site", nome(telas.get(1)));

		telas = abrir("cataratasjlshopping://abrir?t=cupom&cf=padrao&ccv=LIVRO1");
		assertEquals("VerCupomActivity", nome(telas.get(1)));
		assertEquals("LIVRO1", ((Cupom) telas.get(1).getParcelableExtra("cupom")).getChave());

		// Firebase Dynamic Link: o link de verdade vem no parametro "link".
		telas = abrir("https://cataratas.page.link/?link=" + Uri.encode("https://127.0.0.1:8089/app?t=cupom&cf=padrao&ccv=VIPGAROA"));
		assertEquals("VerCupomActivity", nome(telas.get(1)));
		assertEquals("VIPGAROA", ((Cupom) telas.get(1).getParcelableExtra("cupom")).getChave());

		// Sem chave do cupom, ou sem link reconhecido, abre so a home.
		assertEquals(1, abrir("cataratasjlshopping://abrir?t=cupom&cf=padrao").size());
		assertEquals(1, abrir("cataratasjlshopping://abrir?url=ftp%3A%2F%2Fexemplo").size());
	}

	@Test
	public void versaoObrigatoriaMaisNovaParaNoAvisoDeAtualizacao() throws Exception {
		// A required version far above the installed one must block on the update dialog.
		Apoio.estado("/_estado/versao", "{\"obrigatoria\":\"99.0\"}");
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			assertTrue(Apoio.esperar(() -> ShadowDialog.getLatestDialog() != null, 8000));
			AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Esta versão não é mais suportada. Atualize o aplicativo.",
					((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
			// Obrigatoria: nao ha "Cancelar", so "Atualizar", que leva a loja de apps sem sair do aviso.
			assertEquals(View.GONE, aviso.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("market://details?id=br.com.ralratro.mobitsplaza.app.cataratasjlshopping",
					shadowOf(splash).getNextStartedActivity().getDataString());
			// The store intent is the only one started, and the dialog stays open.
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertTrue(aviso.isShowing());

			// So recomendada: "Cancelar" segue para a home.
			Apoio.estado("/_estado/versao", "{\"obrigatoria\":\"1.0\",\"recomendada\":\"99.0\"}");
			Activity outra = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			// Waits for a new dialog, different from the previous test's one still recorded.
			assertTrue(Apoio.esperar(() -> ShadowDialog.getLatestDialog() != aviso, 8000));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertTrue(Apoio.esperar(outra::isFinishing, 8000));
			assertEquals("DestaquesActivity", nome(shadowOf(outra).getNextStartedActivity()));
		} finally {
			// Brings both versions back down so the other tests go past the splash.
			Apoio.estado("/_estado/versao", "{\"obrigatoria\":\"1.0\",\"recomendada\":\"1.0\"}");
		}
	}
}
