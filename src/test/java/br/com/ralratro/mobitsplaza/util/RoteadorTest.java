package br.com.ralratro.mobitsplaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.ralratro.mobitsplaza.Apoio;
import br.com.ralratro.mobitsplaza.ContatoActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.LojaFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.AlertaFullLabDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RoteadorTest {

	/** Nome de uma area sem activity: o roteador cai no DialogFragment de mesmo nome. */
	static class AlertaFullLabActivity {
	}

	@Test
	public void procuraDoPacoteDoProdutoAteORaiz() {
		RalratroPlazaRoteador roteador = RalratroPlazaApplication.getRoteador();
		assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class,
				roteador.encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass());
		assertEquals(br.com.ralratro.mobitsplaza.app.cataratasjlshopping.EstacionamentoActivity.class,
				roteador.encontrarActivityQueCorrespondeA(EstacionamentoActivity.class, true).getClass());
		assertEquals(ContatoActivity.class,
				roteador.encontrarActivityQueCorrespondeA(ContatoActivity.class, true).getClass());
		assertEquals(br.com.ralratro.mobitsplaza.app.cataratasjlshopping.LojaFragment.class,
				roteador.encontrarFragmentQueCorrespondeA(LojaFragment.class).getClass());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void noTabletEscolheAVarianteLandQuandoPedida() throws Exception {
		Apoio.redefinirTela();
		RalratroPlazaRoteador roteador = RalratroPlazaApplication.getRoteador();
		assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivityLand.class,
				roteador.encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass());
		assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class,
				roteador.encontrarActivityQueCorrespondeA(DestaquesActivity.class, false).getClass());
		Apoio.redefinirTela();
	}

	@Test
	public void semActivityAbreODialogFragmentDeMesmoNome() {
		RalratroPlazaFragmentActivity origem = (RalratroPlazaFragmentActivity) Robolectric
				.buildActivity(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class).setup().get();
		boolean trocouDeTela = RalratroPlazaApplication.getRoteador().definirProximaActivity(origem,
				new ItemMenu("", 0, 0, AlertaFullLabActivity.class));
		origem.getSupportFragmentManager().executePendingTransactions();
		assertFalse(trocouDeTela);
		assertTrue(origem.getSupportFragmentManager().findFragmentByTag(RalratroPlazaRoteador.DIALOG_FRAG_VIEW_TAG)
				instanceof AlertaFullLabDialogFragment);
	}
}
