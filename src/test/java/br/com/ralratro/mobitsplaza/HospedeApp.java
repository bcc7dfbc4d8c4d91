package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * O hospede do app: abre a activity de entrada declarada no manifesto contra o servidor substituto
 * em execucao e imprime cada tela que alcanca (classe e textos). Roda com:
 * mvn -B -q test -Dtest=HospedeApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HospedeApp {

	@Test
	public void executar() throws Exception {
		Apoio.garantirServidor();
		Intent principal = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entradas = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(principal, PackageManager.GET_META_DATA);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(entradas.get(0).activityInfo.name);
		Activity tela = Robolectric.buildActivity(classe, principal.setClassName(
				entradas.get(0).activityInfo.packageName, entradas.get(0).activityInfo.name)).setup().get();
		for (int passo = 0; tela != null && passo < 10; passo++) {
			final Activity atual = tela;
			Apoio.esperar(() -> false, 3000);
			System.out.println("== " + atual.getClass().getName());
			for (String texto : Apoio.textos(atual)) {
				System.out.println("   " + texto.replace('\n', ' '));
			}
			// o usuario aceita o pedido de permissao que a tela fizer
			org.robolectric.shadows.ShadowActivity.PermissionsRequest pedido = shadowOf(atual).getLastRequestedPermission();
			if (pedido != null) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
				int[] concedidas = new int[pedido.requestedPermissions.length];
				atual.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidas);
				Apoio.esperar(() -> false, 3000);
			}
			tela = Apoio.abrirProxima(atual);
		}
	}
}
