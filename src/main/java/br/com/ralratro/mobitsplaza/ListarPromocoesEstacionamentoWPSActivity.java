package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaPromocoesEstacionamentoAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPromocoesEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.PromocaoEstacionamento;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Promoções de desconto no estacionamento (WPS) disponíveis para o ticket que está sendo pago.
 * Aberta por PagarTicketWPSActivity com o extra "ticket" (request 108).
 *
 * As promoções vêm de ConexaoPromocoesEstacionamentoWPS (tipos em
 * R.array.tipos_promocao_estacionamento_wps) e aparecem em uma ListView com
 * ListaPromocoesEstacionamentoAdapter. Escolher uma mostra o PromocaoEstacionamentoWPSFragment: no
 * telefone no lugar da lista (voltar retorna à lista), no tablet ao lado dela. Quando o fragment
 * envia o desconto (enviarDesconto), a tela devolve RESULT_OK com o ticket atualizado no extra
 * "ticket" e se encerra.
 */
public class ListarPromocoesEstacionamentoWPSActivity extends RalratroPlazaFragmentActivity implements
        ConexaoListener, PromocaoEstacionamentoWPSFragment.FuncoesPromocaoListener,
        AdapterView.OnItemClickListener {

    public static final String TICKET = "ticket";

    protected Ticket ticket;
    protected ArrayList<PromocaoEstacionamento> promocoes;
    protected ListaPromocoesEstacionamentoAdapter adapter;
    protected ListView lista;
    protected ProgressDialog carregando;
    /** Lista e detalhe lado a lado (tablet). */
    protected boolean doisPaineis;
    protected int posicaoSelecionada = -1;

    private ConexaoPromocoesEstacionamentoWPS conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_promocoes_estacionamento);

        Intent intent = getIntent();
        if (intent != null) {
            ticket = intent.getParcelableExtra(TICKET);
        }

        promocoes = new ArrayList<PromocaoEstacionamento>();
        doisPaineis = RalratroPlazaApplication.ehLargeScreenOuMaior();

        lista = (ListView) findViewById(R.id.promocoes_estacionamento_lista);
        lista.setOnItemClickListener(this);
        lista.setScrollingCacheEnabled(false);
        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        findViewById(R.id.promocoes_estacionamento_detalhes_frag)
                .setVisibility(doisPaineis ? View.VISIBLE : View.GONE);

        // No telefone o detalhe ocupa o lugar da lista; esvaziada a pilha, a lista volta.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (!doisPaineis && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    exibirLista();
                }
            }
        });

        View tentarNovamente = findViewById(R.id.promocoes_estacionamento_bt_tentar_novamente);
        if (tentarNovamente != null) {
            tentarNovamente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    atualizarListaPromocoes();
                }
            });
        }

        preencherLayoutListaVazia();
        atualizarListaPromocoes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_desconto_estacionamento));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            getmFirebaseAnalytics().logEvent("recarregar_lista", params);

            atualizarListaPromocoes();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        super.onDestroy();
    }

    /* ****************************** CONEXAOLISTENER ****************************** */

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        this.conexao = null;

        Log.e(getClass().getSimpleName(), getString(R.string.erro_conexao_promocoes_estacionamento) + conexao.getErro());

        if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
            exibirLayoutSemInternet(R.id.promocoes_estacionamento_wrapper_layout);
        } else {
            String mensagem = conexao.getErro().getMensagem();
            if (TextUtils.isEmpty(mensagem)) {
                mensagem = getString(R.string.erro_conexao_inesperado);
            }
            Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void conexaoRetornouComSucesso(Conexao conexao) {
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        this.conexao = null;

        promocoes = new ArrayList<PromocaoEstacionamento>((List<PromocaoEstacionamento>) conexao.getResultado());
        listarPromocoes();
    }

    /* ****************************** LISTA ****************************** */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posicao, long id) {
        // No tablet, tocar na promoção já mostrada não faz nada.
        if (doisPaineis && posicao == posicaoSelecionada) {
            return;
        }

        PromocaoEstacionamento promocao = adapter.getItem(posicao);

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
        params.putString("item_id", truncarFirebase(String.valueOf(promocao.getIdPromocao())));
        params.putString("item_nome", truncarFirebase(promocao.getTitulo()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);

        exibirPromocao(promocao, posicao, true);
    }

    /* ********************** FUNCOESPROMOCAOLISTENER ****************************** */

    @Override
    public void marcarNaLista(int posicao) {
        if (adapter != null && posicao >= 0 && posicao < adapter.getCount()) {
            posicaoSelecionada = posicao;
            adapter.setSelecionada(posicao);
            lista.setSelection(posicao);
        }
    }

    @Override
    public void limparMarcacaoNaLista() {
        if (adapter != null) {
            adapter.setSelecionada(-1);
        }
    }

    /**
     * Desconto aplicado: devolve o ticket atualizado para PagarTicketWPSActivity.
     */
    @Override
    public void enviarDesconto(Ticket ticketComDesconto) {
        Intent resultado = new Intent();
        resultado.putExtra(TICKET, ticketComDesconto);
        setResult(RESULT_OK, resultado);
        finish();
    }

    /* ******************************* MÉTODOS INTERNOS **************************** */

    protected void atualizarListaPromocoes() {
        esconderLayoutSemInternet(R.id.promocoes_estacionamento_wrapper_layout);
        esconderLayoutListaVazia();
        baixarPromocoes();
    }

    protected void baixarPromocoes() {
        String numeroTicket = ticket != null ? ticket.getNumeroTicket() : null;
        conexao = new ConexaoPromocoesEstacionamentoWPS(this, this, numeroTicket, new Cliente(this).getUUId());
        conexao.iniciar();

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });
    }

    protected void listarPromocoes() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Uma recarga descarta o detalhe mostrado.
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        exibirLista();

        if (promocoes.isEmpty()) {
            lista.setAdapter(null);
            esconderLayoutSemInternet(null);
            exibirLayoutListaVazia(R.id.promocoes_estacionamento_wrapper_layout, null);
            return;
        }

        esconderLayoutListaVazia();
        esconderLayoutSemInternet(R.id.promocoes_estacionamento_wrapper_layout);

        posicaoSelecionada = -1;
        adapter = new ListaPromocoesEstacionamentoAdapter(this, promocoes);
        lista.setAdapter(adapter);

        // No tablet a primeira promoção já aparece ao lado.
        if (doisPaineis) {
            exibirPromocao(promocoes.get(0), 0, false);
        }
    }

    /**
     * Mostra o detalhe da promoção. Cada fragment recebe uma cópia do ticket, que ele altera ao
     * juntar as notas fiscais.
     */
    protected void exibirPromocao(PromocaoEstacionamento promocao, int posicao, boolean empilhar) {
        posicaoSelecionada = posicao;
        adapter.setSelecionada(posicao);

        PromocaoEstacionamentoWPSFragment fragment = (PromocaoEstacionamentoWPSFragment) RalratroPlazaApplication
                .getRoteador().encontrarFragmentQueCorrespondeA(PromocaoEstacionamentoWPSFragment.class);
        Bundle args = new Bundle();
        args.putParcelable(PromocaoEstacionamento.PROMOCAO_ESTACIONAMENTO, promocao);
        args.putParcelable(TICKET, copiarTicket(ticket));
        args.putInt("posicao", posicao);
        fragment.setArguments(args);

        if (!doisPaineis) {
            findViewById(R.id.promocoes_estacionamento_lista_layout).setVisibility(View.GONE);
            findViewById(R.id.promocoes_estacionamento_detalhes_frag).setVisibility(View.VISIBLE);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.promocoes_estacionamento_detalhes_frag, fragment);
        // No telefone, voltar sempre retorna à lista; no tablet, desfaz a troca de detalhe.
        if (empilhar || !doisPaineis) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * No telefone, volta a mostrar a lista no lugar do detalhe.
     */
    protected void exibirLista() {
        findViewById(R.id.promocoes_estacionamento_lista_layout).setVisibility(View.VISIBLE);
        if (!doisPaineis) {
            findViewById(R.id.promocoes_estacionamento_detalhes_frag).setVisibility(View.GONE);
        }
    }

    /**
     * Cópia independente do ticket (ida e volta por um Parcel). Null continua null.
     */
    protected static Ticket copiarTicket(Ticket original) {
        if (original == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(original, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(Ticket.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    protected int idImgListaVazia() {
        return R.drawable.ico_estacionamento;
    }

    @Override
    protected int idTextoListaVazia() {
        return R.string.nao_ha_promocoes_estacionamento;
    }
}
