/*
 * Shows a film's details in a FilmeFragment and hosts that film's YouTube trailer player. onCreate
 * reads the Filme from the intent extra and, only on first creation, adds the fragment with the
 * film as its argument. Fragment requests arriving through FuncoesFilmeListener are handled here:
 * inicializarTrailerYoutube shows and initializes the player, and irParaCompra logs an event and
 * opens ExibirSiteActivity with a purchase URL. A player that starts cues the trailer in
 * onInitializationSuccess, while a recoverable failure shows a dialog whose OK result makes
 * onActivityResult build a fresh player. The filme field feeds the player and the analytics
 * events.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Filme;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class FilmeActivity extends RalratroPlazaFragmentActivity implements FilmeFragment.FuncoesFilmeListener,
		YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener {

	public static final String FILME = "filme";
	/**
	 * Request code given to the recovery dialog and matched in onActivityResult.
	 */
	public static final int RECOVERY_DIALOG_REQUEST = 1;
	/**
	 * Read from the intent in onCreate, then used by the player callbacks and the analytics
	 * events.
	 */
	private Filme filme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filme);

		Intent intent = getIntent();
		if (intent != null) {
			filme = (Filme) intent.getParcelableExtra(FILME);

			// On recreation the fragment manager restores the fragment, so adding it again would
			// stack a second copy.
			if (savedInstanceState == null) {
				FilmeFragment fragment = (FilmeFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(FilmeFragment.class);

				Bundle bundle = new Bundle();
				// The literal "filme" is the same key as FILME.
				bundle.putParcelable("filme", filme);
				fragment.setArguments(bundle);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.filmes_detalhes_frag, fragment);
				ft.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Backing out always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only after the user resolves the player error; a new player replaces whatever the
		// trailer container holds and is initialized with the same key.
		if (resultCode == RESULT_OK && requestCode == RECOVERY_DIALOG_REQUEST) {

			YouTubePlayerSupportFragment youTubePlayerFragment = new YouTubePlayerSupportFragment();
			youTubePlayerFragment.initialize(getResources().getString(R.string.youtube_api_key), this);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.filmes_video_youtube_frag, youTubePlayerFragment);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_compartilhar, menu);

		// Returns true without calling super, so the menu holds only the share button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
					.encontrarActivityQueCorrespondeA(ListarFilmesActivity.class, true).getClass());
			// Together these flags bring back an existing list activity and close the screens
			// above it instead of starting another copy, and this screen finishes itself as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			this.finish();

			return true;
		} else if (id == R.id.menu_bt_compartilhar) {

			// Sharing is delegated to the details fragment; if no fragment is found, the tap is
			// consumed and nothing happens.
			FilmeFragment frag = (FilmeFragment) getSupportFragmentManager().findFragmentById(R.id.filmes_detalhes_frag);

			if (frag != null) {
				frag.compartilhar();
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
		// Errors the user cannot recover from are ignored, leaving the visible trailer container
		// without a player.
		if (error.isUserRecoverableError()) {
			error.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		player.setPlaybackEventListener(this);

		// A restored player keeps its video, so the trailer is cued only on a fresh start;
		// cueVideo loads the video without playing it.
		if (!wasRestored) {
			player.cueVideo(filme.getIdTrailer());
		}
	}

	@Override
	public void inicializarTrailerYoutube(Filme filme) {

		// Makes the trailer container visible before any player is attached to it.
		findViewById(R.id.filmes_video_youtube_frag).setVisibility(View.VISIBLE);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A player restored with the recreated screen is initialized again instead of adding a
		// second one.
		YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) fm.findFragmentById(R.id.filmes_video_youtube_frag);
		if (youTubePlayerFragment == null) {
			youTubePlayerFragment = new YouTubePlayerSupportFragment();
			ft.add(R.id.filmes_video_youtube_frag, youTubePlayerFragment);
			// The transaction is committed only when a new player was added; for a restored
			// player, nothing is committed.
			ft.commit();
		}
		// The video id is later taken from the filme field in onInitializationSuccess, not from
		// this method's parameter.
		youTubePlayerFragment.initialize(getResources().getString(R.string.youtube_api_key), this);
	}

	@Override
	public void onPlaying() {
		// Logs an event every time playback starts, so resuming after a pause logs again.
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_trailer)));
		bundle.putString("item_nome", truncarFirebase(filme.getNome()));

		getmFirebaseAnalytics().logEvent("ver_item", bundle);
	}

	@Override
	public void onBuffering(boolean arg0) {
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onSeekTo(int arg0) {
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void irParaCompra() {
		// Falls back to the default purchase URL stored as a string resource.
		irParaCompra(getString(R.string.url_ingresso_ponto_com));
	}

	@Override
	public void irParaCompra(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
		bundle.putString("url", truncarFirebase(url));
		bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		bundle.putString("item_nome", truncarFirebase(filme.getNome()));

		getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);

		// The router resolves the browser activity class; the page title comes from a string
		// resource.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ExibirSiteActivity.class, false).getClass());

		intent.putExtra("url", url);
		intent.putExtra("titulo", getString(R.string.comprar_ingresso_site));

		startActivity(intent);
	}

	@Override
	public void marcarNaLista(int position) {
	}

	@Override
	public void limparMarcacaoNaLista() {
	}

	@Override
	public void atualizarMenu() {
	}

	@Override
	public void limparMenu() {
	}

	@Override
	public void esconderViewTrailer() {
	}
}
