/*
 * Checks the router's fallback: when a menu item names a class that is not an activity, the router
 * opens the DialogFragment of matching name on the current screen and reports no screen change.
 */
package br.com.ralratro.mobitsplaza.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.AlertaFullLabDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoteadorTest {

	/** Nome de uma area sem activity: o roteador cai no DialogFragment de mesmo nome. */
	static class AlertaFullLabActivity {
	}

	@Test
	public void semActivityAbreODialogFragmentDeMesmoNome() {
		RalratroPlazaFragmentActivity origem = (RalratroPlazaFragmentActivity) Robolectric
				.buildActivity(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class).setup().get();
		// The item names the stub class above; the returned false means no new screen was started.
		boolean trocouDeTela = RalratroPlazaApplication.getRoteador().definirProximaActivity(origem,
				new ItemMenu("", 0, 0, AlertaFullLabActivity.class));
		// The dialog is added through a pending transaction, so it is only findable by tag once
		// executed.
		origem.getSupportFragmentManager().executePendingTransactions();
		assertFalse(trocouDeTela);
		assertTrue(origem.getSupportFragmentManager().findFragmentByTag(RalratroPlazaRoteador.DIALOG_FRAG_VIEW_TAG)
				instanceof AlertaFullLabDialogFragment);
	}
}
