package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Intervencao do parceiro Onyo (as do VaRapido e do Antecipado estao em CuponsTest e PromocoesTest). */
@RunWith(RobolectricTestRunner.class)
public class ParceirosTest {

	@Test
	public void semOAppOnyoAIntervencaoLevaALojaDeApps() throws Exception {
		Activity onyo = QRCodeTest.abrirPeloMenuLateral(R.id.menu_onyo);
		assertEquals(IntervencaoOnyoActivity.class, onyo.getClass());
		assertTrue(Apoio.mostra(onyo, "nos restaurantes do Cataratas JL Shopping"));
		onyo.findViewById(R.id.instalar_onyo).performClick();
		assertEquals("market://details?id=com.onyo&referrer=", shadowOf(onyo).getNextStartedActivity().getDataString());
		assertTrue(onyo.isFinishing());

		// na loja com Onyo, o link da loja de apps leva o id do shopping
		Apoio.garantirServidor();
		Activity loja = LojasTest.loja(5);
		LojasTest.esperarTexto(loja, "Empório Sabor da Fronteira");
		loja.findViewById(R.id.botao_onyo).performClick();
		assertEquals("market://details?id=com.onyo&referrer=7", shadowOf(loja).getNextStartedActivity().getDataString());
	}
}
