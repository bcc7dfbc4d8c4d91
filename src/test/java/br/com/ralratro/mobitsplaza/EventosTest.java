/*
 * Exercises the events screens in Robolectric against the local test server: the list opens a
 * detail screen, and its calendar button writes an event through the content resolver. Each test
 * reads the recorded insert to check the title, start and end. Other tests cover events with no
 * start date and a provider that refuses the insert. Two tests cover work that finishes while the
 * screen is stopped or recreated. AsyncTask work is held back through ShadowPausedAsyncTask and
 * later released on plain threads, so the result arrives after the state was saved.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import br.com.ralratro.mobitsplaza.model.Evento;

@RunWith(RobolectricTestRunner.class)
public class EventosTest {

	@Before
	public void preparar() throws Exception {
		Apoio.garantirServidor();
		// Picasso takes its context from this provider, which Robolectric does not create by
		// itself, so image loading in the list would fail without it.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		// With the permission already granted, the calendar button goes straight to the insert
		// instead of stopping at a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
	}

	@Test
	public void listaAbreEventoEAdicionaNaAgenda() throws Exception {
		Activity lista = PromocoesTest.abrirPeloMenu(R.id.menu_eventos);
		// Waits up to ten seconds for the server's event to appear, since the list is filled
		// asynchronously.
		assertTrue(Apoio.esperar(() -> Apoio.mostra(lista, "Festival de Inverno das Cataratas"), 10000));
		ListView lv = lista.findViewById(android.R.id.list);
		// Clicks row 0, so the festival is expected to be the first item the server returns.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity evento = Apoio.abrirProxima(lista);
		// The condition never holds, so the call only gives the detail screen 200 ms to bind
		// before the text is checked.
		Apoio.esperar(() -> false, 200);
		assertTrue(Apoio.mostra(evento, "Shows acústicos e gastronomia típica todas as noites na praça central."));

		evento.findViewById(R.id.evento_bt_calendario).performClick();
		// Reads the values of the first insert made through the detail screen's resolver.
		ContentValues valores = insercaoNaAgenda(evento);
		assertEquals("Festival de Inverno das Cataratas", valores.getAsString(Events.TITLE));
		Calendar inicio = Calendar.getInstance();
		// The server's sample event is expected to start two days before the test's own date, so
		// only the day is compared, not the time.
		inicio.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(inicio.getTime()),
				new SimpleDateFormat("yyyy-MM-dd").format(valores.getAsLong(Events.DTSTART)));
		// Expects a fourteen-day span, 14 × 24 × 3600 × 1000 = 1,209,600,000 ms, within one hour,
		// so a daylight-saving change inside the span still passes.
		assertEquals(14L * 24 * 3600 * 1000, valores.getAsLong(Events.DTEND) - valores.getAsLong(Events.DTSTART), 3600 * 1000);
		assertEquals("Evento adicionado à sua agenda.", ShadowToast.getTextOfLatestToast());
	}

	/** Sem data de início (push, alerta), o evento entra na agenda no dia do fim, com duração zero. */
	@Test
	public void eventoSemInicioComecaNaDataDoFim() throws Exception {
		// The JSON has termina_em but no inicia_em, so the screen has to take its start from the
		// end date.
		Evento semInicio = new Evento(new JSONObject("{\"id\":9,\"nome\":\"Feira\",\"descricao\":\"Artesanato\",\"termina_em\":\"2027-03-10\"}"));
		Activity tela = Robolectric.buildActivity(EventoActivity.class, new Intent().putExtra("evento", semInicio)).setup().get();
		Apoio.esperar(() -> false, 200);
		tela.findViewById(R.id.evento_bt_calendario).performClick();
		ContentValues valores = insercaoNaAgenda(tela);
		// The expected start is midnight of the termina_em day in the default time zone, parsed
		// the same way the date string is read here.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2027-03-10").getTime(), (long) valores.getAsLong(Events.DTSTART));
		assertEquals(valores.getAsLong(Events.DTSTART), valores.getAsLong(Events.DTEND));
	}

	/** Girar a tela não empilha um segundo evento sobre o que foi restaurado. */
	@Test
	public void girarATelaMostraOEventoUmaVez() throws Exception {
		Evento feira = new Evento(new JSONObject("{\"id\":9,\"nome\":\"Feira\",\"descricao\":\"Artesanato\",\"termina_em\":\"2027-03-10\"}"));
		// recreate() destroys the activity and builds it again from saved state, as a rotation
		// does.
		Activity tela = Robolectric.buildActivity(EventoActivity.class, new Intent().putExtra("evento", feira)).setup().recreate().get();
		Apoio.esperar(() -> false, 200);
		// If both the restored fragment and a newly added one were present, the container would
		// have two children.
		assertEquals(1, ((ViewGroup) tela.findViewById(R.id.eventos_detalhes_frag)).getChildCount());
	}

	/** A lista que chega com a tela já no fundo (estado salvo) entra sem derrubar o app. */
	@Test
	public void listaQueChegaComATelaNoFundoApareceAoVoltar() throws Exception {
		List<Runnable> retidas = new ArrayList<>();
		// AsyncTask runnables are added to the list instead of running, so the list load cannot
		// finish while the screen is visible.
		ShadowPausedAsyncTask.overrideExecutor(retidas::add);
		ActivityController<ListarEventosActivity> tela = Robolectric.buildActivity(ListarEventosActivity.class).setup();
		// Pausing, saving state and stopping puts the activity in the state where committing a
		// fragment transaction normally throws.
		tela.pause().saveInstanceState(new Bundle()).stop();
		// Passing null restores the default executor, so later tasks are not held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Releases the held loads on fresh threads, so their results arrive after the state was
		// saved.
		retidas.forEach(r -> new Thread(r).start());
		// The list fragment must be attached to its container even though the activity is still
		// stopped.
		assertTrue(Apoio.esperar(() -> tela.get().getSupportFragmentManager().findFragmentById(R.id.eventos_lista_frag) != null, 10000));
		// Bringing the screen back to the front must then show the loaded events.
		tela.start().resume();
		assertTrue(Apoio.esperar(() -> Apoio.mostra(tela.get(), "Festival de Inverno das Cataratas"), 5000));
	}

	/** Sem agenda de id 1 o provedor devolve null: a tela avisa em vez de fechar. */
	@Test
	public void agendaQueRecusaOEventoMostraAviso() throws Exception {
		// Registers the refusing provider under the calendar authority, so the screen's insert
		// goes to it instead of the shadow resolver.
		Robolectric.setupContentProvider(AgendaSemCalendario.class, "com.android.calendar");
		Evento feira = new Evento(new JSONObject("{\"id\":9,\"nome\":\"Feira\",\"descricao\":\"Artesanato\",\"inicia_em\":\"2027-03-08\",\"termina_em\":\"2027-03-10\"}"));
		Activity tela = Robolectric.buildActivity(EventoActivity.class, new Intent().putExtra("evento", feira)).setup().get();
		Apoio.esperar(() -> false, 200);
		tela.findViewById(R.id.evento_bt_calendario).performClick();
		assertEquals("Não foi possível adicionar o evento à agenda.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Provider whose query and insert both return null, so the screen receives no Uri back from
	 * the insert.
	 */
	public static class AgendaSemCalendario extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] colunas, String selecao, String[] args, String ordem) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues valores) { return null; }
		@Override public int delete(Uri uri, String selecao, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues valores, String selecao, String[] args) { return 0; }
	}

	private static ContentValues insercaoNaAgenda(Activity activity) {
		// Takes insert 0 from the shadow resolver's log; if the click inserted nothing, get(0)
		// throws and the test fails.
		return shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
	}
}
