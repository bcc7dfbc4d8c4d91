package br.com.ralratro.mobitsplaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Apoio aos testes e ao hospede: sobe o servidor substituto (stubs/server) quando ninguem responde
 * na porta de base_url, espera as conexoes e le o que a tela mostra.
 */
public final class Apoio {

	public static final int PORTA = 8089;
	private static Process servidor;

	private Apoio() {
	}

	public static synchronized void garantirServidor() throws Exception {
		if (portaAberta()) {
			return;
		}
		File log = new File("target/servidor.log");
		servidor = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(PORTA))
				.redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> servidor.destroy()));
		long fim = System.currentTimeMillis() + 15000;
		while (!portaAberta()) {
			if (System.currentTimeMillis() > fim) {
				throw new IllegalStateException("servidor substituto nao subiu; veja target/servidor.log");
			}
			Thread.sleep(100);
		}
	}

	private static boolean portaAberta() {
		try (Socket s = new Socket("127.0.0.1", PORTA)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * O app guarda num campo estatico se a tela e de tablet (R.bool.ehTablet) e o Robolectric reaproveita
	 * as classes entre testes: quem roda com qualifiers de tablet chama isto antes e depois.
	 */
	public static void redefinirTela() throws Exception {
		java.lang.reflect.Field campo = RalratroPlazaApplication.class.getDeclaredField("ehLandscape");
		campo.setAccessible(true);
		campo.set(null, null);
	}

	/** POST de estado ao servidor substituto (rotas /_estado/...), para preparar um cenario. */
	public static void estado(String caminho, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORTA + caminho).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes("UTF-8"));
		}
		c.getResponseCode();
		c.disconnect();
	}

	/** Roda o looper principal ate a condicao valer (as conexoes terminam em outras threads). */
	public static boolean esperar(BooleanSupplier condicao, long milis) {
		long fim = System.currentTimeMillis() + milis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > fim) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Abre a proxima activity que a dada pediu, como o sistema faria. */
	@SuppressWarnings("unchecked")
	public static Activity abrirProxima(Activity origem) throws Exception {
		Intent proxima = shadowOf(origem).getNextStartedActivity();
		if (proxima == null || proxima.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(proxima.getComponent().getClassName());
		return Robolectric.buildActivity(classe, proxima).setup().get();
	}

	/** Textos visiveis da tela, na ordem da arvore de views. */
	public static List<String> textos(Activity activity) {
		List<String> textos = new ArrayList<>();
		coletar(activity.getWindow().getDecorView(), textos);
		return textos;
	}

	private static void coletar(View v, List<String> textos) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				textos.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				coletar(g.getChildAt(i), textos);
			}
		}
	}

	public static boolean mostra(Activity activity, String texto) {
		for (String t : textos(activity)) {
			if (t.contains(texto)) {
				return true;
			}
		}
		return false;
	}
}
