/*
 * Variant of the film list for a two-pane layout: the list sits in filmes_lista_frag and the
 * chosen film's FilmeFragment in filmes_detalhes_frag, with a YouTube trailer pane that starts
 * hidden. After the download, criarFragmentsDeLista picks the film passed in the "filme" extra, or
 * the first film, as the initial selection. Later taps swap the details pane and push it on the
 * back stack. The details fragment calls back through FuncoesFilmeListener to highlight a row,
 * show the trailer, enable the share item or open the purchase site. filmeAtual is set whenever a
 * details fragment or trailer is prepared, and it feeds analytics and trailer cueing.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaFilmesAdapter;
import br.com.ralratro.mobitsplaza.model.Filme;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.ArrayList;

public class ListarFilmesActivityLand extends ListarFilmesActivity
		implements
			YouTubePlayer.OnInitializedListener,
			FilmeFragment.FuncoesFilmeListener,
			YouTubePlayer.PlaybackEventListener
{

	/**
	 * Film requested by the caller. After the list loads it is replaced by the matching list
	 * element, or by the first film when none matches.
	 */
	private Filme filmeInicial;
	/**
	 * Row index highlighted in the list; a tap on this same row is ignored.
	 */
	private int posicaoFilmeAtualmenteSelecionado;
	/**
	 * Controls whether the share item is visible; atualizarMenu sets it and limparMenu clears it.
	 */
	private boolean podeUsarMenu;
	private Filme filmeAtual;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.podeUsarMenu = false;
		Intent it = this.getIntent();
		if (it != null)
		{
			// Stays null when the extra is missing, which makes the first film the initial
			// selection.
			this.filmeInicial = it.getParcelableExtra("filme");
		}
	}

	@Override
	public void onBackPressed() {
	    setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the one given to the YouTube error dialog in onInitializationFailure.
		// After the user resolves the error, a fresh player fragment is initialized in the trailer
		// pane.
		if(resultCode == RESULT_OK && requestCode == 1)
		{
			YouTubePlayerSupportFragment youTubeFragment = new YouTubePlayerSupportFragment();
			youTubeFragment.initialize(this
					.getResources().getString(R.string.youtube_api_key), this);
			
			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragManager.beginTransaction();

			transaction.replace(R.id.filmes_video_youtube_frag, youTubeFragment);
			transaction.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem bt = menu.findItem(R.id.menu_bt_compartilhar);
		
		// The share item is shown only after the details fragment has called atualizarMenu.
		if(podeUsarMenu)
		{
			bt.setVisible(true);
		}
		else
		{
			bt.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_bt_compartilhar)
		{
			FilmeFragment filmeFrag = (FilmeFragment) this
					.getSupportFragmentManager()
					.findFragmentById(R.id.filmes_detalhes_frag);
			
			// Sharing is delegated to the details fragment currently in filmes_detalhes_frag; if
			// none is there, the tap is still consumed.
			if(filmeFrag != null)
			{
				filmeFrag.compartilhar();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

    @Override
    public int getTipoMenu()
    {
        Intent it = this.getIntent();
        // When the activity is opened for a given film, a menu type with an up button replaces the
        // default one.
        if (it != null && it.hasExtra("filme"))
        {
            return this.getResources().getInteger(R.integer.config_sem_menu_com_up);
        }
        return super.getTipoMenu();
    }

    @Override
	public void onFilmeSelecionado(Filme filme, int posicao,
			ListaFilmesAdapter adapter)
	{
		// Tapping the highlighted row again does nothing, so no duplicate details fragment is
		// pushed on the back stack.
		if (posicao == this.posicaoFilmeAtualmenteSelecionado)
		{
			return;
		}

		this.posicaoFilmeAtualmenteSelecionado = posicao;
		adapter.setSelecionado(this.posicaoFilmeAtualmenteSelecionado);
		this.onFilmeSelecionado(filme, this.posicaoFilmeAtualmenteSelecionado);
	}

	@Override
	protected void listarFilmes()
	{
		super.listarFilmes();
		// Rebuilds the options menu after listing so onPrepareOptionsMenu applies the current
		// podeUsarMenu.
		this.supportInvalidateOptionsMenu();
	}

	@Override
	protected void criarFragmentsDeLista(ArrayList<Filme> filmes)
	{
		// posicaoFilme starts at -1 and is incremented before each comparison, so it ends at the
		// index of the match; for example, a match on the third element counts 0, 1, 2 and stops
		// at 2.
		int posicaoFilme = -1;
		if (this.filmeInicial != null)
		{
			boolean achou = false;
			for (Filme filme : filmes)
			{
				posicaoFilme++;
				if (filme.equals(filmeInicial))
				{
					// Keeps the list's own instance, which is the one passed to the details
					// fragment.
					this.filmeInicial = filme;
					achou = true;
					break;
				}
			}
			
			if(!achou)
			{
				this.filmeInicial = filmes.get(0);
				posicaoFilme = 0;
			}
		}
		else
		{
			this.filmeInicial = filmes.get(0);
			posicaoFilme = 0;
		}
		this.posicaoFilmeAtualmenteSelecionado = posicaoFilme;

		ListarFilmesFragment lista = (ListarFilmesFragment) RalratroPlazaApplication.getRoteador()
                .encontrarFragmentQueCorrespondeA(ListarFilmesFragment.class);

		Bundle params = new Bundle();
		params.putParcelableArrayList(ListarFilmesActivity.FILMES, filmes);
		// posicaoInicial tells the list fragment which row to highlight and scroll to on its first
		// resume.
		params.putInt("posicaoInicial", posicaoFilme);
		lista.setArguments(params);

		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();

		// Details and list are replaced in one transaction; this first details pane is not added
		// to the back stack.
		transaction.replace(R.id.filmes_detalhes_frag,
				this.gerarFilmeFragment(this.filmeInicial, posicaoFilme));
		transaction.replace(R.id.filmes_lista_frag, lista);

		transaction.commitAllowingStateLoss();
	}

	@Override
	public void marcarNaLista(int posicao)
	{
		ListarFilmesFragment lista = (ListarFilmesFragment)this.getSupportFragmentManager()
                .findFragmentById(R.id.filmes_lista_frag);
		if(lista != null)
		{
			// Called from the details fragment to keep the highlighted row and the scroll position
			// in step with the film it shows.
			this.posicaoFilmeAtualmenteSelecionado = posicao;
			lista.getAdapter().setSelecionado(this.posicaoFilmeAtualmenteSelecionado);
			lista.setSelection(posicao);
		}
	}

	@Override
	public void esconderViewTrailer()
	{
		this.findViewById(R.id.filmes_video_youtube_frag).setVisibility(View.GONE);
	}

	@Override
	public void limparMarcacaoNaLista()
	{
		ListarFilmesFragment lista = (ListarFilmesFragment)this.getSupportFragmentManager()
                .findFragmentById(R.id.filmes_lista_frag);
		if(lista != null)
		{
			// -1 clears the highlight; posicaoFilmeAtualmenteSelecionado is left unchanged.
			lista.getAdapter().setSelecionado(-1);
		}
	}

	@Override
	public void irParaCompra()
	{
		// Without a URL, the ticket-site address from resources is used.
		this.irParaCompra(this.getString(R.string.url_ingresso_ponto_com));
	}
	
	@Override
    public void irParaCompra(String url)
    {
        // The analytics event describes filmeAtual, the film of the details or trailer prepared
        // most recently.
        Bundle extra = new Bundle();
        extra.putString("categoria", 
                super.truncarFirebase(this.getString(R.string.ga_fidelidade)));
        extra.putString("item_nome", 
                super.truncarFirebase(this.filmeAtual.getNome()));
        extra.putString("url",
                super.truncarFirebase(this.filmeAtual.getUrlCompartilhamento()));
        extra.putString("mini_browser", 
                super.truncarFirebase(this.getString(R.string.ga_sucesso_sim)));
        getmFirebaseAnalytics().logEvent("abrir_navegador", extra);
        
        // As in the base class, only the runtime class of the router's instance is used; the URL
        // and a title string go along as extras.
        Class<?> classe = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(
                ExibirSiteActivity.class, false).getClass();
        Intent it = new Intent(getApplicationContext(), classe);
        it.putExtra("url", url);
        it.putExtra("titulo", this.getString(R.string.comprar_ingresso_site));
        startActivity(it);
    }

	@Override
	public void atualizarMenu()
	{
		this.podeUsarMenu = true;
		this.supportInvalidateOptionsMenu();
	}

	@Override
	public void limparMenu()
	{
		this.podeUsarMenu = false;
		this.supportInvalidateOptionsMenu();
	}

	private void onFilmeSelecionado(Filme filme, int posicao)
	{
		// Pushes the new details pane on the back stack, so Back returns to the previous film's
		// details before leaving the activity.
		FilmeFragment filmeFrag = this.gerarFilmeFragment(filme, posicao);

		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();

		transaction.replace(R.id.filmes_detalhes_frag, filmeFrag);

		transaction.addToBackStack(null);

		transaction.commit();
	}

	private FilmeFragment gerarFilmeFragment(Filme filme, int posicao)
	{
		// filmeAtual drives purchase analytics, trailer cueing and trailer analytics. It is set for
		// every details fragment built here, and again by inicializarTrailerYoutube for a pane
		// that Back brings back. The trailer pane is hidden on each change of film.
		this.filmeAtual = filme;
		// The router supplies the fragment instance; the film and its list position go in its
		// arguments.
		FilmeFragment filmeFrag = (FilmeFragment)RalratroPlazaApplication.getRoteador()
                .encontrarFragmentQueCorrespondeA(FilmeFragment.class);

		this.findViewById(R.id.filmes_video_youtube_frag).setVisibility(View.GONE);

		Bundle params = new Bundle();
		params.putParcelable("filme", filme);
		params.putInt("posicao", posicao);
		filmeFrag.setArguments(params);
		
		return filmeFrag;
	}

	@Override
	public void inicializarTrailerYoutube(Filme filme)
	{
		// filmeAtual is set before the player initializes, because onInitializationSuccess cues
		// this film's trailer.
		this.filmeAtual = filme;
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();
		
		YouTubePlayerSupportFragment youTubeFragment = new YouTubePlayerSupportFragment();
		youTubeFragment.initialize(this.getResources().getString(R.string.youtube_api_key), this);

		// replace, so the player of a restored or earlier details pane is not kept under it.
		transaction.replace(R.id.filmes_video_youtube_frag, youTubeFragment);
		transaction.commit();
		
		// The pane becomes visible right after the commit; gerarFilmeFragment hides it again when
		// another film is shown.
		this.findViewById(R.id.filmes_video_youtube_frag).setVisibility(View.VISIBLE);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
										YouTubeInitializationResult result)
	{
		// Only errors the user can fix get a dialog, with request code 1, which onActivityResult
		// answers; other errors are ignored.
		if(result.isUserRecoverableError())
		{
			result.getErrorDialog(this, 1).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
										YouTubePlayer player,
										boolean restaurado)
	{
		// A restored player keeps its own state, so the trailer is cued only for a new player and
		// only when the film has a trailer id. cueVideo loads the video without starting playback.
		if(!restaurado && this.filmeAtual.getIdTrailer() != null)
		{
			player.cueVideo(this.filmeAtual.getIdTrailer());
		}
	}

	/**
	 * Pause, seek, stop and buffering events are ignored.
	 */
	@Override
	public void onPaused() {}

	@Override
	public void onPlaying() 
	{
	    // Each start of playback logs a view event for filmeAtual.
	    Bundle extra = new Bundle();
	    extra.putString("categoria", 
	            super.truncarFirebase(this.getString(R.string.ga_trailer)));
	    extra.putString("item_nome", 
                super.truncarFirebase(this.filmeAtual.getNome()));
	    
	    getmFirebaseAnalytics().logEvent("ver_item", extra);
	}

	@Override
	public void onSeekTo(int tempo) {}

	@Override
	public void onStopped() {}

	@Override
	public void onBuffering(boolean bufferando) {}

}
