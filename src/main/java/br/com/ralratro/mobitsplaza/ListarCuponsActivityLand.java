package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaCuponsAdapter;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEmitirCupom;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Esta activity serve para exibir a lista de cupons aos usuários, em modo landscape.
 * Esta classe traz a lógica necessária para mostrar o layout de duas colunas na landscape, na
 * esquerda com a lista de cupons, e na direita com o detalhe do cupom selecionado.
 * Aqui rodam duas fragments: a lista (esquerda) e detalhes de um cupom (direita)
 */
public class ListarCuponsActivityLand extends ListarCuponsActivity implements ListarCuponsFragment.OnCupomSelecionadoListener, VerCupomFragment.FuncoesVerCupomListener, ListaCuponsAdapter.OnCuponsFiltrados {

    /**
     * Index in cupons of the coupon shown in the detail pane. It is set in criarFragmentsDeLista
     * and on every selection, and a tap on this same index is ignored.
     */
    private int posicaoCupomAtualmenteSelecionado;
    /**
     * Request code for the VaRapido authorization screen. It must differ from 4000, the sign-in
     * request code, because onActivityResult tells the two flows apart by this value.
     */
    public static final int AUTORIZAR_VARAPIDO_ACTIVITY = 1;

    private Cupom cupomInicial;
    private ConexaoEmitirCupom conexaoEmitirCupom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // May be null. criarFragmentsDeLista then falls back to the first coupon of the list.
            cupomInicial = intent.getParcelableExtra("cupom");

            veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);

        return true;
    }

    @Override
    public void onBackPressed() {

        // Define o resultCode como RESULT_OK (-1)
        setResult(RESULT_OK);
        // The result is set before the super call, so it is already in place whether back pops a
        // detail fragment or finishes the activity.
        super.onBackPressed();
    }

    @Override
    public int getTipoMenu() {
        // Se este intent possui o Extra "cupom"...
        if (getIntent() != null && getIntent().hasExtra("cupom")) {
            // ... Tipo Menu = Sem Menu de Navegação, com botão Up
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        }

        return super.getTipoMenu();
    }

    /**
     * Trata o evento de quando um cupom é clicado na lista com os cupons
     *
     * @param cupom O cupom que foi selecionado
     * @param posicao A posição deste cupom na lista de cupons
     * @param adapter O adapter da lista de cupons
     */
    @Override
    public void onCupomSelecionado(Cupom cupom, int posicao, ListaCuponsAdapter adapter) {
        // Tapping the row already shown does nothing. This avoids a duplicate fragment
        // transaction, a back stack entry and an analytics event.
        if (posicao == posicaoCupomAtualmenteSelecionado) {
            return;
        }

        posicaoCupomAtualmenteSelecionado = posicao;

        adapter.setSelecionada(posicao);

        onCupomSelecionado(cupom, posicao);
    }

    /**
     * Marca um cupom que é o cupom que está sendo exibido na lista de cupons
     *
     * @param cupom O cupom que está sendo visualizado
     * @param posicao A posição deste cupom na lista de cupons
     */
    @Override
    public void marcarNaLista(Cupom cupom, int posicao) {
        ListarCuponsFragment frag = (ListarCuponsFragment) getSupportFragmentManager().findFragmentById(R.id.cupons_lista_frag);
        // When the list fragment is not attached, the call is a no-op and the stored position is
        // left unchanged.
        if (frag != null) {
            posicaoCupomAtualmenteSelecionado = posicao;
            frag.getAdapter().setSelecionada(posicao);
            // Scrolls the list so the highlighted row is visible.
            frag.setSelection(posicao);
        }
    }

    /**
     * Limpa a marcação do cupom que estava sendo exibido
     */
    @Override
    public void limparMarcacaoNaLista() {
        ListarCuponsFragment frag = (ListarCuponsFragment) getSupportFragmentManager().findFragmentById(R.id.cupons_lista_frag);
        if (frag != null) {
            // -1 clears the highlight without changing posicaoCupomAtualmenteSelecionado.
            frag.getAdapter().setSelecionada(-1);
        }
    }

    /**
     * Força a recriação do menu de atualização
     */
    @Override
    public void atualizarMenu() {
        // The menu is rebuilt through onCreateOptionsMenu.
        supportInvalidateOptionsMenu();
    }

    /**
     * Força a recriação do menu
     */
    @Override
    public void limparMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Método chamado quando a conexão a um WebService trabalhar corretamente
     *
     * @param conexao A conexão atual
     */
    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // The base handling runs first. Only coupon emission gets extra handling here.
        super.conexaoRetornouComSucesso(conexao);

        if (conexao instanceof ConexaoEmitirCupom) {
            // For ConexaoEmitirCupom the result is a CupomEmitido.
            CupomEmitido cupom = (CupomEmitido) conexao.getResultado();

            // Abre a activity do cupom emitido, passando os dados do novo cupom
            Activity activityNaTrilha = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CupomActivity.class, true);
            // The router must return an activity here, or getClass() throws a
            // NullPointerException.
            Intent it = new Intent(getApplicationContext(), activityNaTrilha.getClass());
            it.putExtra("cupomEmitido", cupom);
            it.putExtra("paraRestage", true);
            startActivity(it);
        }
    }

    /**
     * Método chamado quando a conexão a um WebService retornar um erro
     *
     * @param conexao A conexão atual
     */
    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        super.conexaoRetornouComErro(conexao);

        // The loading dialog is closed for every failed connection, not only for emission.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        if (conexao instanceof ConexaoEmitirCupom) {
            // These two statuses are treated as a network failure. They are logged to analytics
            // and shown with the no-connection message.
            if (conexao.getErro().getStatus() == ErroConexaoException.SEM_INTERNET || conexao.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {

                // registra no firebase a emissão sem sucesso
                Bundle parametrosMetricasErroRede = new Bundle();

                parametrosMetricasErroRede.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
                parametrosMetricasErroRede.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                parametrosMetricasErroRede.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));

                getmFirebaseAnalytics().logEvent("emitir_item_concluido", parametrosMetricasErroRede);

                // false keeps the user on the coupon list after OK.
                exibirDialogErro(getString(R.string.sem_internet_lista), false);

                return;
            }

            // Exibe a mensagem de erro retornada pelo servidor
            if (conexao.getErro().getStatus() == ErroConexaoException.REQUISICAO_COM_ERRO) {
                // The server's own message is shown as is.
                exibirDialogErro(conexao.getErro().getMensagem(), false);
                return;
            }
            // Sessão expirada: avisa o usuário e pede para entrar novamente
            else if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
                // The cookie is cleared before sign-in, so the new session replaces the expired
                // one. Sign-in returns through request 4000, which resumes the emission.
                Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();

                // Limpa o cookie de sessão
                ContaUtil.limparCookie(this);

                irParaEntrarConta();
                return;
            }

            // exibir dialog de erro genérico
            exibirDialogErro(getString(R.string.erro_buscar_cupom), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case AUTORIZAR_VARAPIDO_ACTIVITY:
                // Any result other than OK, such as the user backing out, emits nothing.
                if (resultCode == RESULT_OK) {
                    emitirCupom();
                }

                break;

            // retorno da tela de entrar na conta
            case 4000:
                // This resumes resgatarCupom after a successful sign-in, skipping the
                // authentication check that has just passed.
                if (resultCode == RESULT_OK) {

                    // Emite o cupom se o parceiro já estiver autorizado, senão pede a autorização
                    if(verificaParceiroAutorizado()) {
                        emitirCupom();
                    }
                    else{
                        irParaAutorizacaoParceiro();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resgata o cupom
     *
     * @param cupom O cupom a ser resgatado
     */
    @Override
    public void resgatarCupom(Cupom cupom) {
        this.cupomInicial = cupom;

        // Se o usuário não estiver autenticado
        if (!ContaUtil.estaAutenticado(this)) {
            // The steps run in order: sign in, authorize the partner, emit. Each missing step
            // starts its screen and returns; onActivityResult continues the flow.
            irParaEntrarConta();

            return;
        }

        // Se o usuário ainda não autorizou parceiro
        if (!verificaParceiroAutorizado()) {
            irParaAutorizacaoParceiro();

            return;
        }

        emitirCupom();
    }


    /**
     * Cria os fragments da lista e do cupom, e coloca cada um em seu lugar
     */
    @Override
    protected void criarFragmentsDeLista() {
        // Se houver uma backstack nesta activity...
        if (getSupportFragmentManager().getBackStackEntryCount() != 0 && !getSupportFragmentManager().isStateSaved()) {
            // ... obtém o id da primeira entrada na backstack da activity
            int restoreBackstackEntryId = getSupportFragmentManager().getBackStackEntryAt(0).getId();
            // ... e remove da backstack essa entrada e todas as seguintes
            getSupportFragmentManager().popBackStack(restoreBackstackEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Verifica qual cupom devemos pegar como primeiro a ser exibido
        if (cupomInicial == null) {
            // Requires at least one coupon, because get(0) throws IndexOutOfBoundsException on an
            // empty list.
            cupomInicial = cupons.get(0);
            posicaoCupomAtualmenteSelecionado = 0;
        } else {
            boolean achouCupom = false;
            // Starts at -1 and is incremented before the comparison, so at the break it holds the
            // match's index. A match on the third coupon leaves i = 2.
            int i = -1;
            for (Cupom ccp : cupons) {
                i++;
                if (ccp.getId() == cupomInicial.getId()) {
                    // The downloaded instance replaces the one from the intent, so the detail pane
                    // shows the fresh data.
                    cupomInicial = ccp;
                    achouCupom = true;
                    break;
                }
            }
            if (!achouCupom) {
                // When the coupon is not in the list, the first coupon is shown instead.
                cupomInicial = cupons.get(0);
                posicaoCupomAtualmenteSelecionado = 0;
            } else {
                posicaoCupomAtualmenteSelecionado = i;
            }
        }

        // Obtem a instância do fragment de lista
        listaFragment = (ListarCuponsFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarCuponsFragment.class);

        // Passa os cupons para o fragment de lista
        Bundle args = new Bundle();
        // The list fragment receives the coupons, the origin flag and the row to highlight first.
        args.putParcelableArrayList("cupons", cupons);
        args.putBoolean("veioDaLoja", veioDaLoja);
        args.putInt("posicaoInicial", posicaoCupomAtualmenteSelecionado);
        // Define a instância de ListarCuponsFragment a receber as informações....
        listaFragment.setArguments(args);

        // Not added to the back stack, so the initial pair is the base state. Back from it leaves
        // the activity instead of emptying the panes.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Cria o fragment de cupom com o cupom inicial
        fragmentTransaction.replace(R.id.ver_cupom_detalhes_frag, gerarCupomFragment(cupomInicial, posicaoCupomAtualmenteSelecionado));

        // Adiciona o fragment de lista à tela
        fragmentTransaction.replace(R.id.cupons_lista_frag, listaFragment);

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Cria a instancia do fragment
     *
     * @param cupom Os dados do cupom a serem enviados para o fragment
     * @param posicao A posição do cupom na lista
     */
    protected VerCupomFragment gerarCupomFragment(Cupom cupom, int posicao){
        // Obtem a instância do fragment de cupom
        VerCupomFragment ccpFragment = (VerCupomFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(VerCupomFragment.class);

        // Passa os dados do cupom para o fragment de cupom
        Bundle args = new Bundle();
        args.putParcelable("cupom", cupom);
        args.putInt("posicao", posicao);
        ccpFragment.setArguments(args);

        return ccpFragment;
    }

    /**
     * Trata o clique em um cupom de uma lista de cupons
     *
     * @param cupom O cupom a ser exibido como detalhe
     * @param posicao A posição do cupom na lista
     */
    private void onCupomSelecionado(Cupom cupom, int posicao) {
        // Selections of "clube_cracha" coupons are not logged. getTipoCupom() must not be null, or
        // equals throws.
        if(!cupom.getTipoCupom().equals("clube_cracha")) {
            Bundle bundle = new Bundle();

            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
            bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
            bundle.putString("item_nome", truncarFirebase(cupom.getDescricao()));
            getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
        }

        // Emission and the partner checks act on cupomInicial, so it must follow the coupon shown
        // in the detail pane.
        this.cupomInicial = cupom;

        // Cria um novo fragment cupom
        VerCupomFragment newFragment = gerarCupomFragment(cupom, posicao);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Substitui o fragment do cupom
        // Ao mesmo tempo adicionamos a transação atual a backStack, de forma que o usuário
        // consiga fazer o botão voltar a funcionar no app
        transaction.replace(R.id.ver_cupom_detalhes_frag, newFragment);
        // Each selection adds an entry, so back brings the previous coupon's detail back.
        transaction.addToBackStack(null);

        transaction.commit();
    }

    /**
     * Exibe uma mensagem em um AlertDialog
     *
     * @param mensagem A mensagem a ser exibida
     * @param finalizarActivity Define se ao clicar em OK fechara a activity
     */
    private void exibirDialogErro(String mensagem, final boolean finalizarActivity) {
        // Every call in this class passes false, so OK only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(mensagem)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Oculta o diálogo
                        dialog.dismiss();

                        // Se deve finalizar a activity...
                        if (finalizarActivity) {
                            // ... finaliza a activity
                            finish();
                        }
                    }
                })
                .create().show();
    }

    /**
     * Faz a requisição para emitir o cupom ao web service
     */
    private void emitirCupom() {
        // Uses the id of cupomInicial, which must be non-null here. The session cookie goes with
        // the request.
        conexaoEmitirCupom = new ConexaoEmitirCupom(this, this, ContaUtil.getCookie(this), String.valueOf(cupomInicial.getId()));
        conexaoEmitirCupom.iniciar();

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        // Back cannot close this dialog, so the listener below runs only on an explicit cancel().
        carregando.setCancelable(false);

        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexaoEmitirCupom != null) {
                    conexaoEmitirCupom.cancelar();

                    // The reference is dropped after cancelling, so a second cancel does nothing.
                    conexaoEmitirCupom = null;
                }
            }
        });
    }

    /**
     * Faz a transição para a activity de entrar na conta, aguardando por uma resposta
     */
    private void irParaEntrarConta() {
        // Encontra a activity de entrar/cadastrar e a inicia
        // exibindo a tela de entrar na conta

        Activity activityNaTrilha = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true);
        Intent i = new Intent(getApplicationContext(), activityNaTrilha.getClass());

        i.putExtra("index_tela", CadastrarContaActivity.TELA_CUPOM);

        // 4000 is matched in onActivityResult to resume the emission after sign-in.
        startActivityForResult(i, 4000);
    }

    /**
     * Faz a transição para a activity de autorização do parceiro, aguardando por uma resposta.
     * Se o parceiro não exigir autorização, emite o cupom diretamente
     */
    private void irParaAutorizacaoParceiro() {

        // Only "va_rapido" needs the authorization screen. Calling equals on the constant
        // tolerates a null partner.
        if("va_rapido".equals(cupomInicial.getParceiro())) {
            Activity activityNaTrilha = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoVaRapidoActivity.class, true);

            Intent it = new Intent(getApplicationContext(), activityNaTrilha.getClass());
            it.putExtra("cupom", cupomInicial);
            // The result is handled under AUTORIZAR_VARAPIDO_ACTIVITY in onActivityResult.
            startActivityForResult(it, AUTORIZAR_VARAPIDO_ACTIVITY);
        }
        else {
            emitirCupom();
        }
    }


    /**
     * Verifica se o parceiro está autorizado
     * @return true se o cupom não tem parceiro ou se o cliente já autorizou a cuponagem do parceiro
     */
    private boolean verificaParceiroAutorizado() {

        // A null coupon, or a null or empty partner, counts as authorized.
        if(cupomInicial != null && cupomInicial.getParceiro() != null && !cupomInicial.getParceiro().isEmpty()) {

            Cliente cliente = new Cliente(this);

            // The file and key IntervencaoVaRapidoActivity writes: file named by the client id,
            // key per partner, e.g. "autorizouCuponagem_va_rapido". A missing key reads as false.
            SharedPreferences pref = getSharedPreferences(String.valueOf(cliente.getIdCliente()), Context.MODE_PRIVATE);
            return pref.getBoolean("autorizouCuponagem_" + cupomInicial.getParceiro(), false);
        }

        return true;
    }

    /**
     * Chamado quando os cupons foram "filtrados" pelos filtros
     */
    @Override
    public void onCuponsFiltrados() {
        // Seleciona o primeiro cupom da lista filtrada e exibe seus detalhes
        ListaCuponsAdapter adapter = listaFragment.getAdapter();

        // An empty filtered list leaves the current detail on screen.
        if (adapter.getCount() > 0) {
            // This always replaces the detail and adds a back stack entry, even when row 0 was
            // already shown.
            onCupomSelecionado((Cupom) adapter.getItem(0), 0);
            posicaoCupomAtualmenteSelecionado = 0;
            adapter.setSelecionada(0);
        }
    }
}
