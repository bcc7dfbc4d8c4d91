/*
 * Opens one news item. The Noticia arrives as an intent extra and is passed in the arguments of a
 * NoticiaFragment obtained from the router, which is added only while the container is empty. The
 * fragment drives the share button through the listener callbacks, which set podeCompartilhar and
 * rebuild the menu. Choosing share logs an analytics event and then asks the fragment to share. A
 * missing extra shows an error toast and closes the screen.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Noticia;

/**
 * Mostra uma notícia (extra "noticia") no NoticiaFragment. O botão de compartilhar aparece
 * enquanto o fragment oferece o link (atualizarLinkCompartilhamento).
 */
public class NoticiaActivity extends RalratroPlazaFragmentActivity implements
        NoticiaFragment.FuncoesNoticiaListener {

    /**
     * Uses the same key as the fragment, so the value read from the intent goes unchanged into the
     * fragment arguments.
     */
    public static final String NOTICIA = NoticiaFragment.NOTICIA;

    protected Noticia noticia;
    protected boolean podeCompartilhar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts false, so no share button exists until the fragment calls
        // atualizarLinkCompartilhamento.
        podeCompartilhar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticia);

        Intent intent = getIntent();
        if (intent != null) {
            noticia = intent.getParcelableExtra(NOTICIA);
        }

        if (noticia == null) {
            Toast.makeText(this, getText(R.string.erro_conexao_noticias), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Depois de uma recriação, o fragment restaurado pelo FragmentManager já está na tela.
        if (getSupportFragmentManager().findFragmentById(R.id.noticias_detalhes_frag) == null) {
            NoticiaFragment fragment = (NoticiaFragment) RalratroPlazaApplication.getRoteador()
                    .encontrarFragmentQueCorrespondeA(NoticiaFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(NOTICIA, noticia);
            // The arguments must be set before the commit, because NoticiaFragment.onCreate reads
            // the notícia from getArguments() without a null check.
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.noticias_detalhes_frag, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // O botão só é inflado enquanto há o que compartilhar.
        if (podeCompartilhar) {
            getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Volta para a lista existente na pilha em vez de empilhar outra.
            Intent upIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                    .encontrarActivityQueCorrespondeA(ListarNoticiasActivity.class, true).getClass());
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(upIntent);
            // Finishing here removes this screen from the stack even when the list activity was
            // not directly below it.
            finish();
            return true;
        } else if (id == R.id.menu_bt_compartilhar) {
            // Uses the same flag that controls inflation, so a share request is ignored once the
            // fragment has withdrawn the link.
            if (podeCompartilhar) {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
                params.putString("item_nome", truncarFirebase(noticia.getTitulo()));
                params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
                getmFirebaseAnalytics().logEvent("compartilhar", params);

                NoticiaFragment frag = (NoticiaFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.noticias_detalhes_frag);
                // The analytics event is logged before this lookup, so it is recorded even when no
                // fragment is found in the container.
                if (frag != null) {
                    frag.compartilharNoticia();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* ************************* FUNCOESNOTICIALISTENER **************************** */

    @Override
    public void atualizarLinkCompartilhamento() {
        podeCompartilhar = true;
        // supportInvalidateOptionsMenu makes the system call onCreateOptionsMenu again, which now
        // inflates the share button.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void retirarLinkCompartilhamento() {
        podeCompartilhar = false;
        // The same rebuild, now without the button, because the flag is false.
        supportInvalidateOptionsMenu();
    }

    /** Esta tela não tem lista. */
    @Override
    public void marcarNaLista(int posicao) {
    }

    /**
     * Nothing to clear, since this screen has no list.
     */
    @Override
    public void limparMarcacaoNaLista() {
    }
}
