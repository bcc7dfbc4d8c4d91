package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Espetaculo;

/**
 * Detalhe de um espetáculo (extra "espetaculo") no EspetaculoFragment. O botão de compartilhar
 * aparece quando o fragment avisa (atualizarMenu), e a compra abre o site de ingressos de teatro
 * no ExibirSiteActivity, como FilmeActivity faz com os filmes.
 */
public class EspetaculoActivity extends RalratroPlazaFragmentActivity implements
        EspetaculoFragment.FuncoesEspetaculoListener {

    public static final String ESPETACULO = "espetaculo";

    protected Espetaculo espetaculo;
    /** O botão de compartilhar fica escondido até o fragment chamar atualizarMenu. */
    protected boolean podeUsarMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.espetaculo);

        podeUsarMenu = false;

        Intent intent = getIntent();
        if (intent != null) {
            espetaculo = intent.getParcelableExtra(ESPETACULO);
        }

        if (espetaculo == null) {
            Toast.makeText(this, getText(R.string.indisponivel), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Depois de uma recriação, o fragment restaurado pelo FragmentManager já está na tela.
        if (getSupportFragmentManager().findFragmentById(R.id.espetaculos_detalhes_frag) == null) {
            EspetaculoFragment fragment = (EspetaculoFragment) RalratroPlazaApplication.getRoteador()
                    .encontrarFragmentQueCorrespondeA(EspetaculoFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ESPETACULO, espetaculo);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.espetaculos_detalhes_frag, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem botaoCompartilhar = menu.findItem(R.id.menu_bt_compartilhar);
        if (botaoCompartilhar != null) {
            botaoCompartilhar.setVisible(podeUsarMenu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Volta para a lista existente na pilha em vez de empilhar outra.
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                    .encontrarActivityQueCorrespondeA(ListarEspetaculosActivity.class, true).getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        } else if (id == R.id.menu_bt_compartilhar) {
            EspetaculoFragment frag = (EspetaculoFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.espetaculos_detalhes_frag);
            if (frag != null) {
                frag.compartilhar();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* ************************ FUNCOESESPETACULOLISTENER ************************** */

    @Override
    public void atualizarMenu() {
        podeUsarMenu = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void limparMenu() {
        podeUsarMenu = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void irParaCompra() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
        bundle.putString("url", truncarFirebase(getString(R.string.url_ingresso_teatro_ponto_com)));
        bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        bundle.putString("item_nome", truncarFirebase(espetaculo.getNome()));
        getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);

        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(ExibirSiteActivity.class, false).getClass());
        intent.putExtra("url", getString(R.string.url_ingresso_teatro_ponto_com));
        intent.putExtra("titulo", getString(R.string.comprar_ingresso_site));
        startActivity(intent);
    }

    /** Esta tela não tem lista. */
    @Override
    public void marcarNaLista(int posicao) {
    }

    @Override
    public void limparMarcacaoNaLista() {
    }
}
