package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPromocaoUnica;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Mostra uma promoção no PromocaoFragment. Quando a promoção chega sem descrição (notificação ou
 * alerta de proximidade, que trazem só id e nome), ela é antes baixada com ConexaoPromocaoUnica.
 *
 * Extras: "promocao" (model.Promocao), "veioDePush", "textoNotificacao" e "veioDaLoja".
 */
public class PromocaoActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
        PromocaoFragment.FuncoesPromocaoListener {

    public static final String PROMOCAO = PromocaoFragment.PROMOCAO;

    protected Promocao promocao;
    protected ProgressDialog carregando;
    protected boolean veioDePush;
    protected boolean veioDaLoja;

    private ConexaoPromocaoUnica conexao;
    private IntegradorCadastroAntecipado integradorAntecipado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promocao);

        Intent intent = getIntent();
        if (intent != null) {
            promocao = intent.getParcelableExtra(PROMOCAO);
            veioDePush = intent.getBooleanExtra("veioDePush", false);
            veioDaLoja = intent.getBooleanExtra(LojaActivity.VEIO_DA_LOJA, false);

            String textoNotificacao = intent.getStringExtra("textoNotificacao");
            // Como em EventoActivity: só antes do Jelly Bean o texto da notificação vira alerta.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(textoNotificacao)) {
                mostrarAlert(textoNotificacao);
            }
        }

        if (veioDePush) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
            getmFirebaseAnalytics().logEvent("abrir_notificacao", params);
        }

        if (promocao == null) {
            Toast.makeText(this, getText(R.string.erro_ao_buscar_promocao), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Depois de uma recriação, o fragment restaurado pelo FragmentManager já está na tela.
        if (getSupportFragmentManager().findFragmentById(R.id.promocoes_detalhes_frag) == null) {
            exibirPromocao();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Aberta pela loja, o Up volta para ela.
            if (veioDaLoja) {
                finish();
                return true;
            }
            // Volta para a lista existente na pilha em vez de empilhar outra.
            Intent upIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                    .encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, false).getClass());
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(upIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super entrega ao PromocaoFragment os resultados que ele pediu (login, código 4000).
        super.onActivityResult(requestCode, resultCode, data);
        if (integradorAntecipado != null) {
            integradorAntecipado.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        if (integradorAntecipado != null) {
            integradorAntecipado.onDestroy();
        }
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
    }

    /* ************************** FUNCOESPROMOCAOLISTENER ************************** */

    @Override
    public void irParaAntecipado() {
        if (integradorAntecipado != null) {
            integradorAntecipado.onDestroy();
        }
        integradorAntecipado = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this,
                IntegradorCadastroAntecipado.ANTECIPADO_PROMOCAO);
        integradorAntecipado.iniciar();
    }

    @Override
    public void irParaLoja(Loja loja) {
        if (veioDaLoja) {
            finish();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(LojaActivity.class, false).getClass());
        intent.putExtra("loja", loja);
        // A LojaActivity fecha em vez de reabrir esta promoção.
        intent.putExtra("veioDaPromo", true);
        startActivity(intent);
    }

    @Override
    public boolean isVeioDaLoja() {
        return veioDaLoja;
    }

    /** Esta tela não tem lista. */
    @Override
    public void limparMarcacaoNaLista() {
    }

    @Override
    public void marcarNaLista(int posicao) {
    }

    /* ****************************** CONEXAOLISTENER ****************************** */

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        this.conexao = null;

        Promocao baixada = (Promocao) conexao.getResultado();
        // /promos/{id}.json não traz a loja; mantém a que veio com o extra.
        if (baixada.getLoja() == null && promocao.getLoja() != null) {
            baixada.setLoja(promocao.getLoja());
        }
        promocao = baixada;
        exibirFragment();
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        this.conexao = null;

        Toast.makeText(this, getText(R.string.erro_ao_buscar_promocao), Toast.LENGTH_LONG).show();
        // Sem promoção para mostrar, a tela fecha.
        finish();
    }

    /* ******************************* MÉTODOS INTERNOS **************************** */

    /**
     * Só uma descrição nula dispara o download; uma vazia conta como promoção completa.
     */
    protected void exibirPromocao() {
        if (promocao.getDescricao() != null) {
            exibirFragment();
        } else {
            baixarPromocao();
        }
    }

    protected void exibirFragment() {
        PromocaoFragment fragment = (PromocaoFragment) RalratroPlazaApplication.getRoteador()
                .encontrarFragmentQueCorrespondeA(PromocaoFragment.class);
        Bundle args = new Bundle();
        args.putParcelable(PromocaoFragment.PROMOCAO, promocao);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.promocoes_detalhes_frag, fragment);
        // O download pode terminar com a tela em segundo plano.
        transaction.commitAllowingStateLoss();
    }

    protected void baixarPromocao() {
        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
                // Sem a promoção completa não há o que mostrar.
                finish();
            }
        });

        conexao = new ConexaoPromocaoUnica(this, promocao, ContaUtil.getCookie(this));
        conexao.iniciar();
    }
}
