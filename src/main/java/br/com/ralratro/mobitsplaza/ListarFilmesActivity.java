/*
 * Downloads the film list over a ConexaoFilmes connection and shows it in a ListarFilmesFragment
 * placed in filmes_lista_frag, or shows an empty or offline layout instead. onCreate and the
 * refresh menu item both go through atualizarListaFilmes, which hides those layouts and calls
 * baixarFilmes. The connection answers through the ConexaoListener callbacks, which close the
 * progress dialog and then either list the films or handle the error. The fields conexao and
 * carregando are shared between the download, the dialog's cancel listener and onDestroy. A tap on
 * a film comes back from the fragment through OnFilmeSelecionadoListener, logs an analytics event
 * and opens the details activity that the router picks.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaFilmesAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoFilmes;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import java.util.ArrayList;

public class ListarFilmesActivity extends RalratroPlazaFragmentActivity
        implements ConexaoListener, ListarFilmesFragment.OnFilmeSelecionadoListener
{

    /**
     * Bundle key under which the film list is handed to ListarFilmesFragment, which reads it with
     * this same constant.
     */
    public static final String FILMES = "filmes";
    /**
     * Connection in flight; it is set to null once it is cancelled from the dialog or in
     * onDestroy.
     */
    protected ConexaoFilmes conexao;
    protected ProgressDialog carregando;
    /**
     * Starts empty and is replaced by the download result; listarFilmes and temFilmes read it.
     */
    private ArrayList<Filme> filmes;
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_filmes);
        this.filmes = new ArrayList<Filme>();
        // Sets up the empty-list layout before the first download; atualizarListaFilmes hides it
        // again right away.
        preencherLayoutListaVazia();
        atualizarListaFilmes();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsUtils.sendScreenView(this,
                this.getString(R.string.ga_filmes));
    }
    
    @Override
    public void onBackPressed() {
        // RESULT_OK is reported to the caller whenever the user leaves with Back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_bt_atualizar)
        {
            Bundle extra = new Bundle();
            extra.putString("categoria",
                    super.truncarFirebase(this.getString(R.string.ga_filme)));
            // The analytics event is logged before the reload, with its category truncated by the
            // base class helper.
            getmFirebaseAnalytics().logEvent("recarregar_lista", extra);
            this.atualizarListaFilmes();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao)
    {
        if (this.carregando.isShowing())
        {
            this.carregando.dismiss();
        }
        Log.e(this.getClass().getSimpleName(), this.getResources()
                .getString(R.string.erro_conexao_filmes));
        
        // No connectivity and cache failure both show the offline layout in place; any other
        // status is only reported as a long toast with the error's message.
        if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || 
                conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE)
        {
            this.exibirLayoutSemInternet(R.id.filmes_wrapper_layout);
        }
        else
        {
            Toast.makeText(this, conexao.getErro().getMensagem(), 
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao)
    {
        // The connection result is cast to the film list; listarFilmes then chooses between the
        // empty layout and the list fragment.
        this.filmes = (ArrayList<Filme>) conexao.getResultado();
        this.listarFilmes();
        if (this.carregando.isShowing())
        {
            this.carregando.dismiss();
        }
    }
    
    protected void atualizarListaFilmes()
    {
        // Clears both the offline and the empty layouts left by an earlier attempt before
        // downloading again.
        this.esconderLayoutSemInternet(R.id.filmes_wrapper_layout);
        this.esconderLayoutListaVazia();
        this.baixarFilmes();
    }

    protected void baixarFilmes()
    {
        // The connection is built with the stored session cookie and started before the progress
        // dialog is shown.
        this.conexao = new ConexaoFilmes(this, 
                ContaUtil.getCookie(this));
        this.conexao.iniciar();
        this.carregando = ProgressDialog.show(this, null,
                this.getString(R.string.carregando), true);

        // Cancelling the dialog, for example with Back, cancels the running connection and nulls
        // the field, so onDestroy does not cancel it a second time.
        this.carregando.setCancelable(true);
        this.carregando.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface arg0)
            {
                if (conexao != null)
                {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });
    }

    @Override
    protected int idImgListaVazia()
    {
        return R.drawable.sem_filmes;
    }

    @Override
    protected int idTextoListaVazia()
    {
        return R.string.nao_ha_programacao;
    }

    protected void listarFilmes()
    {
        // An empty result never reaches criarFragmentsDeLista, so the override in
        // ListarFilmesActivityLand can read filmes.get(0) without a check.
        if (this.filmes.size() == 0)
        {
            this.esconderLayoutSemInternet(null);
            this.exibirLayoutListaVazia(R.id.filmes_wrapper_layout, null);
        }
        else
        {
            this.criarFragmentsDeLista(this.filmes);
        }
    }

    protected void criarFragmentsDeLista(ArrayList<Filme> filmes2)
    {
        // The router returns the fragment instance to use for this class; it receives the films
        // under FILMES and replaces whatever is in filmes_lista_frag.
        ListarFilmesFragment lista = (ListarFilmesFragment) RalratroPlazaApplication.getRoteador()
                .encontrarFragmentQueCorrespondeA(ListarFilmesFragment.class);
        
        Bundle params = new Bundle();
        params.putParcelableArrayList(ListarFilmesActivity.FILMES, filmes2);
        lista.setArguments(params);

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.filmes_lista_frag, lista);
        // commitAllowingStateLoss does not throw when the download finishes after the activity
        // state has been saved.
        transaction.commitAllowingStateLoss();
    }
    
    protected boolean temFilmes()
    {
        return !this.filmes.isEmpty();
    }
    
    @Override
    protected void onDestroy()
    {
        // The pending download is cancelled and the dialog closed, so neither outlives the
        // activity.
        if(this.conexao != null)
        {
            this.conexao.cancelar();
            this.conexao = null;
        }
        if (this.carregando != null && this.carregando.isShowing())
        {
            this.carregando.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onFilmeSelecionado(Filme filme, int posicao, 
            ListaFilmesAdapter adapter)
    {
        Bundle extra = new Bundle();
        extra.putString("categoria", 
                super.truncarFirebase(this.getString(R.string.ga_filme)));
        extra.putString("item_nome",
                super.truncarFirebase(filme.getNome()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", extra);

        // The router is handed FilmeActivity.class and returns an instance; only that instance's
        // runtime class is used, so the router may pick another activity type. The film travels as
        // the "filme" extra.
        Class<?> classe = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(
                FilmeActivity.class, true).getClass();

        Intent it = new Intent(getApplicationContext(),
                classe);
        it.putExtra("filme", filme);
        startActivity(it);
    }
}
