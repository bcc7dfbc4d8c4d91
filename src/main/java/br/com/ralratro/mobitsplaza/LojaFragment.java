/*
 * Shows one store's details, read from the "loja" Parcelable argument, and sends every navigation
 * action to the host activity through FuncoesLojaListener. onCreate reads the arguments, and
 * onCreateView inflates the layout and hands it to preencherTelaComLoja, which fills each section
 * and hides or disables the parts the store lacks. The promotion button starts a ConexaoPromosLoja
 * request under a cancellable progress dialog; the ConexaoListener callbacks close the dialog and
 * then navigate or report the error. Toggling a favorite writes to the local FavoritoDataSource
 * and then pushes the full favorites list to the server, or queues it for the registration
 * service. onStop and onStart together re-mark the store in the host's list when the user comes
 * back to this screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.bd.FavoritoBDModel;
import br.com.ralratro.mobitsplaza.bd.FavoritoDataSource;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPromosLoja;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.notificacao.RegistrationIntentService;
import br.com.ralratro.mobitsplaza.notificacao.ServerSyncUtil;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento gerenciador da tela de Loja
 */
public class LojaFragment extends RalratroPlazaFragment implements ConexaoListener {
    private static final String SEPARADOR_PISOS = " - ";

    /**
     * Promotion request in flight. clickBtPromo creates it, and it is set back to null when the
     * dialog is cancelled or the fragment is destroyed.
     */
    private ConexaoPromosLoja conexao;
    protected Loja loja;
    /**
     * Favorite state, read from the local database in inicializarFavorito and flipped by
     * toggleFavorito. decideImagemDoBotaoFavorito picks the icon from it. It stays false if the
     * lookup throws or the favorites module is off.
     */
    private boolean ehFavorita;
    /**
     * Assigned only when the favorites module is active, so it stays null otherwise.
     */
    private ImageView btFavorito;
    private FavoritoDataSource provider;
    /**
     * Index of this store in the host's list, from the "posicao" argument. It is -1 when the
     * argument is absent and is passed unchanged to marcarNaLista.
     */
    private int posicaoNaLista;
    /**
     * A new dialog is created on each clickBtPromo call. Both connection callbacks dismiss it
     * before doing anything else.
     */
    private ProgressDialog carregando;
    /**
     * Result of the last successful ConexaoPromosLoja, kept in a field so that irParaPromocao,
     * which subclasses may override, can read it.
     */
    private Promocao promocao;
    /**
     * Set in onStop so that onStart can tell a return to the screen apart from the first start.
     */
    private boolean foiParaBackground;
    /**
     * Assigned only by exibirRodapeOnyo. preencherTelaComLoja checks it for null before hiding the
     * footer.
     */
    private LinearLayout rodapeOnyoLayout;
    /**
     * Screen name sent to analytics in onResume. It is protected, so a subclass can assign another
     * value after super.onCreate.
     */
    protected String tipo_loja;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pegar extras
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments that hold a "loja" Parcelable. The fill
        // methods dereference this field without a null check.
        loja = (Loja) getArguments().getParcelable("loja");
        tipo_loja = getString(R.string.ga_loja);
        // Defaults to -1 when the caller did not put a position in the arguments.
        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View viewRaiz = inflater.inflate(R.layout.loja_frag, container, false);

        return preencherTelaComLoja(viewRaiz);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to the screen logs another screen view.
        AnalyticsUtils.sendScreenView(getActivity(), tipo_loja);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // onAttach runs before onCreate and onCreateView, so mListener is ready before any
            // click listener or onStart can use it.
            mListener = (FuncoesLojaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesLojaListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Se o usuário saiu dessa screen e voltou, marca a loja na lista
        if (foiParaBackground) {
            // Skipped on the first start because the flag is still false. After the first onStop
            // the flag never resets, so every later start marks the store again.
            mListener.marcarNaLista(posicaoNaLista, loja);
        }
    }

    @Override
    public void onStop() {
        foiParaBackground = true;
        super.onStop();
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // The dialog is closed before navigating, so it does not stay over the promotion screen.
        if (carregando.isShowing())
            carregando.dismiss();

        // The callback receives any Conexao. Only a ConexaoPromosLoja result leads to navigation;
        // any other type only closes the dialog.
        if (conexao instanceof ConexaoPromosLoja) {
            // Stored in the field first, because irParaPromocao reads it from there rather than
            // taking a parameter.
            promocao = (Promocao) conexao.getResultado();
            irParaPromocao();
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando.isShowing())
            carregando.dismiss();
        // The user sees a generic toast, while the log line adds the connection's own error text.
        Toast.makeText(getActivity(), getResources().getText(R.string.erro_ao_buscar_promocao), Toast.LENGTH_LONG).show();
        Log.e(LojaActivity.class.getName(), getResources().getString(R.string.erro_conexao_promocoes_loja) + conexao.getErro());
    }

    public void clickBtPromo() {
        // Indeterminate and shown before the request starts, so it covers the whole wait.
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        // Cancelling the dialog, for example with the back button, cancels the request and clears
        // the field. onDestroy guards with the same null check.
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });

        // The session cookie from ContaUtil goes with the request, and this fragment receives the
        // result through the ConexaoListener callbacks.
        conexao = new ConexaoPromosLoja(this, loja, ContaUtil.getCookie(getActivity()));
        conexao.iniciar();
    }

    protected void irParaPromocao() {
        mListener.irParaPromo(promocao, loja);
    }

    /**
     * Callback para a activity que contém o fragmento tratar as ações da loja.
     */
    public interface FuncoesLojaListener {
        /**
         * Called only from toggleFavorito, after a store stops being a favorite and the list has
         * been synced.
         */
        public void notificarFavoritoExcluido();

        /**
         * This fragment always passes true for mostrarTarifa, with the title "Cardápio" for food
         * stores and "Vitrine" for all others.
         */
        public void irParaVitrine(Loja loja, String titulo, boolean mostrarTarifa);

        public void irParaPlanta(Loja loja);

        /**
         * Called from onStart with posicaoNaLista, which can be -1 when no position was given.
         */
        public void marcarNaLista(int posicao, Loja loja);

        public void convidar(Loja loja);

        public void irParaPromo(Promocao promocao, Loja loja);

        public void irParaCupons(Loja loja);
    }

    /**
     * Set in onAttach. A host that does not implement the interface fails there with a
     * ClassCastException, so this field always has the listener type.
     */
    protected FuncoesLojaListener mListener;

    /**
     * Método que preenche a tela com os dados da loja
     *
     * @param viewRaiz
     * @return View com layout alterado
     */
    protected View preencherTelaComLoja(View viewRaiz) {
        // inicializarFavorito goes first because it creates the provider, which toggleFavorito
        // later relies on.
        inicializarFavorito(viewRaiz);
        inicializarVitrine(viewRaiz);
        inicializarBotaoPlanta(viewRaiz);
        inicializarBotaoPromo(viewRaiz);
        inicializarConvite(viewRaiz);
        inicializarImagem(viewRaiz);
        inicializarBotaoCupom(viewRaiz);

        // Nome
        TextView nome_loja = (TextView) viewRaiz.findViewById(R.id.nome_loja);
        // TextUtils.isEmpty treats null the same as "", so a missing name also hides the view.
        if (!TextUtils.isEmpty(loja.getNome())) {
            nome_loja.setText(loja.getNome());
        } else {
            nome_loja.setVisibility(View.GONE);
        }

        // Segmento, Piso
        preencherSegmentoPiso(viewRaiz);

        // Telefones
        preencherTelefones(viewRaiz);

        // Site
        preencherSite(viewRaiz);

        // Email
        preencherEmail(viewRaiz);

        // Descrição
        preencherDescricao(viewRaiz);

        // The footer is shown only when getOnyo() returns an object and that object reports itself
        // active.
        if (loja.getOnyo() != null && loja.getOnyo().isAtivo()) {
            exibirRodapeOnyo(viewRaiz);
        } else {
            // If exibirRodapeOnyo has not assigned the field, this step is skipped and the footer
            // keeps the visibility set in the layout.
            if (rodapeOnyoLayout != null)
                rodapeOnyoLayout.setVisibility(View.GONE);
        }

        return viewRaiz;
    }

    protected void preencherSegmentoPiso(View viewRaiz) {
        TextView segmentoPisoLoja = (TextView) viewRaiz.findViewById(R.id.segmento_piso_loja);
        // The segment is written first so the block below can append the floors to the text
        // already there.
        if (!TextUtils.isEmpty(loja.getSegmento())) {
            segmentoPisoLoja.setText(loja.getSegmento());
        }

        // Appends to the segment, e.g. segment "Moda" and floors "L1" give "Moda - L1". With no
        // segment only the floors are shown.
        if (!TextUtils.isEmpty(loja.getPisosEmString())) {
            segmentoPisoLoja.setText(TextUtils.isEmpty(loja.getSegmento()) ? loja.getPisosEmString()
                    : segmentoPisoLoja.getText() + SEPARADOR_PISOS + loja.getPisosEmString());
        }

        // Hidden only when both are empty. For example, an empty segment with floors "L2" still
        // shows "L2".
        if (TextUtils.isEmpty(loja.getSegmento()) && TextUtils.isEmpty(loja.getPisosEmString())) {
            segmentoPisoLoja.setVisibility(View.GONE);
        }
    }

    protected void preencherTelefones(View viewRaiz) {
        // The string form is used only as an emptiness test. The private overload builds one
        // button for each entry of getTelefones().
        if (!TextUtils.isEmpty(loja.getTelefonesEmString()))
            preencherTelefones(loja, viewRaiz);
    }

    protected void preencherSite(View viewRaiz) {
        Button site = (Button) viewRaiz.findViewById(R.id.bt_ir_site_loja);

        if (!TextUtils.isEmpty(loja.getUrl())) {
            site.setText(loja.getUrl());
            site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle params = new Bundle();
                    // Every analytics value passes through truncarFirebase from the parent class
                    // before it is logged.
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                    params.putString("item_nome", truncarFirebase(loja.getNome()));
                    params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    params.putString("url", truncarFirebase(loja.getUrl()));
                    getmFirebaseAnalytics().logEvent("abrir_navegador", params);
                    abrirUrl(loja.getUrl());
                }
            });
        } else {
            site.setVisibility(View.GONE);
        }

        View siteSeparador = viewRaiz.findViewById(R.id.site_separador);
        // The separator mirrors the button's visibility, so a missing site also removes its
        // divider.
        siteSeparador.setVisibility(site.getVisibility());
    }

    protected void preencherEmail(View viewRaiz) {
        Button emailButton = (Button) viewRaiz.findViewById(R.id.bt_ir_email_loja);
        String email = loja.getEmail();

        if (!TextUtils.isEmpty(email)) {
            emailButton.setText(email);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                    params.putString("item_nome", truncarFirebase(loja.getNome()));
                    params.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                    // Opens the mail composer with the store's address and an empty subject and
                    // body.
                    enviarEmail(loja.getEmail(), "", "");
                }
            });
        } else {
            emailButton.setVisibility(View.GONE);
        }

        View emailSeparador = viewRaiz.findViewById(R.id.email_separador);
        // Same rule as the site: the divider follows the email button's visibility.
        emailSeparador.setVisibility(emailButton.getVisibility());
    }

    protected void preencherDescricao(View viewRaiz) {
        TextView descricao_loja = (TextView) viewRaiz.findViewById(R.id.descricao_loja);
        String descricao = loja.getDescricao();
        if (!TextUtils.isEmpty(descricao)) {
            descricao_loja.setText(descricao);
        } else {
            descricao_loja.setVisibility(View.GONE);
        }
    }

    protected void inicializarFavorito(View viewRaiz) {
        // Seta Favorito
        provider = new FavoritoDataSource(getActivity().getApplicationContext());
        // With the module off, the button is never looked up or wired, and ehFavorita keeps its
        // default of false.
        if (RalratroPlazaApplication.moduloAtivo("favoritos")) {
            try {
                // The lookup uses the store id. A null result means the store is not a favorite.
                FavoritoBDModel favorito = provider.buscarPorIdDaLoja(loja.getIdLoja());
                if (favorito == null) {
                    ehFavorita = false;
                } else {
                    ehFavorita = true;
                }
            } catch (ErroAoBuscarEntidadeException e) {
                // On a lookup failure ehFavorita keeps its current value, which is false on a
                // fresh fragment, so the button shows the "add" icon.
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_buscar_favorito));
                e.printStackTrace();
            }

            btFavorito = (ImageView) viewRaiz.findViewById(R.id.bt_favoritar_loja);
            // The null check lets a layout without this view skip the favorite button.
            if (null != btFavorito) {
                // Decide qual imagem usar
                decideImagemDoBotaoFavorito();

                // Aciona toggle do ícone do favorito
                btFavorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleFavorito();
                    }
                });
            }
        }
    }

    protected void inicializarBotaoPlanta(View viewRaiz) {
        ImageView btPlanta = (ImageView) viewRaiz.findViewById(R.id.bt_ir_planta_loja);
        // Se falta alguma coordenada, desativa o botão da planta
        if (loja.getLatitude() == 0 || loja.getLongitude() == 0) {
            btPlanta.setEnabled(false);
        } else {
            btPlanta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    irParaPlanta();
                }
            });
        }
    }

    protected void inicializarVitrine(View viewRaiz) {
        ImageView btVitrine = (ImageView) viewRaiz.findViewById(R.id.bt_ir_vitrine_loja);

        // Alimentação usa um ícone diferente de cardápio
        if (loja.isAlimentacao()) {
            btVitrine.setImageResource(R.drawable.bt_st_cardapio);
        } else {
            btVitrine.setImageResource(R.drawable.bt_st_vitrine);
        }

        // Se a loja não tem vitrine ou cardápio, desativa o botão
        if (!loja.isVitrine()) {
            btVitrine.setEnabled(false);
        } else {
            btVitrine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    irParaVitrine();
                }
            });
        }
    }

    protected void inicializarConvite(View viewRaiz) {
        final ImageView btConvidar = (ImageView) viewRaiz.findViewById(R.id.bt_convidar);
        // Invites are offered only for food stores on large or larger screens. In every other case
        // the button is removed from the layout.
        if (loja.isAlimentacao() && RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            // Garante que seja visível
            if (btConvidar.getVisibility() == View.GONE) {
                btConvidar.setVisibility(View.VISIBLE);
            }

            btConvidar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    convidar();
                }
            });
        } else {
            btConvidar.setVisibility(View.GONE);
        }
    }

    protected void inicializarImagem(View viewRaiz) {
        // Imagem da loja
        final ImageView viewImagem = (ImageView) viewRaiz.findViewById(R.id.imagem_loja);
        final ProgressBar progress = (ProgressBar) viewRaiz.findViewById(R.id.imagem_loja_progress);
        if (!TextUtils.isEmpty(loja.getUrlImagem())) {
            // Seta background que destaca a imagem
            ImageView imagemFundo = (ImageView) viewRaiz.findViewById(R.id.imagem_fundo_loja);
            // The highlight frame is set only when there is a remote image to frame.
            imagemFundo.setImageResource(R.drawable.moldura_fotos);

            // The relative path from getUrlImagem is appended to the base URL from
            // ConexaoRalratroPlaza to form the full address.
            Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + loja.getUrlImagem()))
                    .error(android.R.color.transparent).into(viewImagem, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progress.setVisibility(View.GONE);
                    exibirImagemPadrao(viewImagem, progress);
                }
            });
        } else {
            // With no image URL, the default artwork is shown at once and the spinner is hidden.
            exibirImagemPadrao(viewImagem, progress);
        }
    }

    protected void inicializarBotaoPromo(View viewRaiz) {
        ImageView btPromo = (ImageView) viewRaiz.findViewById(R.id.bt_ir_promos);

        // se não tem promocao, desativa botao
        if (!loja.isPromocao()) {
            // A disabled button gets no click listener, so taps never reach clickBtPromo.
            btPromo.setEnabled(false);
        } else {
            btPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickBtPromo();
                }
            });
        }
    }

    protected void inicializarBotaoCupom(View viewRaiz) {
        // Se o id não existe no layout, não há botão de cupons para configurar
        if (getActivity().getResources().getIdentifier(
                "bt_ir_cupons", "id", getActivity().getPackageName()) == 0) {
            return;
        }
        ImageView btCupom = (ImageView) viewRaiz.findViewById(R.id.bt_ir_cupons);
        // The app-wide flag decides whether the button is visible at all, and the store's
        // isTemCupom decides whether it is enabled.
        if (RalratroPlazaApplication.isCupomHabilitado()) {
            // se não tem cupom, desativa botao
            if (!loja.isTemCupom()) {
                btCupom.setEnabled(false);
            } else {
                btCupom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        irParaCupons();
                    }
                });
            }
            btCupom.setVisibility(View.VISIBLE);
        } else {
            btCupom.setVisibility(View.GONE);
        }
    }

    protected void irParaCupons() {
        mListener.irParaCupons(loja);
    }

    protected void exibirImagemPadrao(ImageView imagemLojaView, ProgressBar progress) {
        if (loja.isAlimentacao()) {
            // Food stores and other stores get different default frames.
            imagemLojaView.setImageResource(R.drawable.moldura_foto_alimentacao_sem_borda);
        } else {
            imagemLojaView.setImageResource(R.drawable.moldura_foto_loja_sem_borda);
        }

        // CENTER shows the drawable at its own size instead of scaling it to the view.
        imagemLojaView.setScaleType(ImageView.ScaleType.CENTER);
        progress.setVisibility(View.GONE);
    }

    /**
     * De acordo com favoritar/desfavoritar, exibe a imagem condizente
     */
    private void decideImagemDoBotaoFavorito() {
        if (ehFavorita) {
            btFavorito.setImageResource(R.drawable.bt_st_menos_favorito);
        } else {
            btFavorito.setImageResource(R.drawable.bt_st_favorito);
        }
    }

    /**
     * Marca/desmarca a loja como favorita
     */
    protected void toggleFavorito() {
        // The "favoritar" event is logged before the database change, so it is recorded even if
        // the change then throws.
        if (ehFavorita) {
            try {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                params.putString("item_nome", truncarFirebase(loja.getNome()));
                params.putString("acao", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                getmFirebaseAnalytics().logEvent("favoritar", params);
                // Jah eh favorita, excluir
                FavoritoBDModel favorito = provider.buscarPorIdDaLoja(loja.getIdLoja());
                if (favorito != null) {
                    provider.excluir(favorito.getId());
                }
                Toast.makeText(getActivity(), getResources().getText(R.string.loja_nao_favorita), Toast.LENGTH_SHORT).show();
                // Flipped only after the delete succeeds. If the lookup or the delete throws, the
                // catch skips the rest and the state stays unchanged. If listar throws, the state
                // has already flipped, but the sync and the listener call are skipped.
                ehFavorita = false;
                sincronizarFavoritos(provider.listar());
                // Only the removal branch notifies the host.
                mListener.notificarFavoritoExcluido();
            } catch (ErroAoBuscarEntidadeException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_buscar_favorito));
                e.printStackTrace();
            } catch (ErroAoExcluirEntidadeException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_excluir_favorito));
                e.printStackTrace();
            } catch (ErroAoListarEntidadesException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_listar_favoritos));
                e.printStackTrace();
            }
        } else {
            // Transforma em favorito
            try {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                params.putString("item_nome", truncarFirebase(loja.getNome()));
                params.putString("acao", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                getmFirebaseAnalytics().logEvent("favoritar", params);
                // The new record copies the store id, name and image path, plus a type flag of 1
                // for food stores and 0 for all others.
                FavoritoBDModel favorito = new FavoritoBDModel();
                favorito.setIdLoja(loja.getIdLoja());
                favorito.setNome(loja.getNome());
                favorito.setUrlThumb(loja.getUrlImagem());
                favorito.setTipoLoja(loja.isAlimentacao() ? 1 : 0);
                provider.salvar(favorito);
                Toast.makeText(getActivity(), getResources().getText(R.string.loja_favorita), Toast.LENGTH_SHORT).show();
                ehFavorita = true;
                // Like the removal branch, the state flips only after salvar returns, and the sync
                // always sends the full list read back from the database.
                sincronizarFavoritos(provider.listar());
            } catch (ErroAoSalvarEntidadeException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_salvar_favorito));
                e.printStackTrace();
            } catch (ErroAoListarEntidadesException e) {
                Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_listar_favoritos));
                e.printStackTrace();
            }
        }

        // Atualiza imagem
        decideImagemDoBotaoFavorito();
    }

    /**
     * sincronizarFavoritos
     *
     * Sincroniza os favoritos com nosso server
     *
     * @param todos todos os favoritos cadastrados
     */
    private void sincronizarFavoritos(List<FavoritoBDModel> todos) {
        try {
            // Without a notification token, the registration service is queued with this list and
            // sends it with the new token. Any exception here is logged and swallowed, so a sync
            // failure never undoes a favorite change that was already saved.
            if (RalratroPlazaApplication.getTokenNotificacao(getActivity()) == null) {
                Intent i = new Intent(getActivity(), RegistrationIntentService.class);
                // The list is copied into an ArrayList because putParcelableArrayListExtra
                // requires that type.
                i.putParcelableArrayListExtra("favoritos", new ArrayList<>(todos));
                RegistrationIntentService.enqueueWork(getActivity(), i);
            } else {
                ServerSyncUtil.sincronizarComNossoServer(getActivity().getApplicationContext(), RalratroPlazaApplication.getTokenNotificacao(getActivity()),
                        todos, ContaUtil.getCookie(getActivity()));
            }
        } catch (Exception e) {
            // String.valueOf keeps the log call from receiving null when the exception has no
            // message.
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Busca os telefones da loja e cria as views correspondentes.
     */
    private void preencherTelefones(final Loja loja, View view) {
        LinearLayout listaTelefone = (LinearLayout) view.findViewById(R.id.listaTelefones);
        // Made visible here because the caller enters this method only when there is at least one
        // phone.
        listaTelefone.setVisibility(View.VISIBLE);

        LayoutInflater inflaterTelefone = LayoutInflater.from(getActivity());

        for (final String telefone : loja.getTelefones()) {
            View viewTelefone = inflaterTelefone.inflate(R.layout.item_telefone, null);
            Button btTelefone = (Button) viewTelefone.findViewById(R.id.bt_ir_telefone);

            // The button shows the trimmed number, while the untrimmed entry is what goes to
            // ligarParaNumero.
            btTelefone.setText(telefone.trim());
            btTelefone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                    params.putString("item_nome", truncarFirebase(loja.getNome()));
                    params.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                    ligarParaNumero(telefone);
                }
            });

            // One inflated item is added to the list for each phone entry, in the order
            // getTelefones returns them.
            listaTelefone.addView(viewTelefone);
        }
    }

    /**
     * Pede ao listener a tela de vitrine (ou cardápio) da loja
     **/
    protected void irParaVitrine() {
        // Food stores get "Cardápio" as the screen title, and all others get "Vitrine".
        String titulo = loja.isAlimentacao() ? "Cardápio" : "Vitrine";
        mListener.irParaVitrine(loja, titulo, true);
    }

    /**
     * Pede ao listener a tela da planta com a localizacao da loja
     **/
    protected void irParaPlanta() {
        mListener.irParaPlanta(loja);
    }

    /**
     * Pede ao listener o convite para a loja
     **/
    public void convidar() {
        mListener.convidar(loja);
    }

    /**
     * Configura view do Onyo
     * @param viewRaiz
     */
    protected void exibirRodapeOnyo(View viewRaiz) {
        // The ids are resolved by name at run time, so this also compiles against layouts that do
        // not declare them. If either view is not found, the footer is left untouched.
        rodapeOnyoLayout = (LinearLayout) viewRaiz
                .findViewById(getResources().getIdentifier("rodape_onyo", "id", getActivity().getPackageName()));
        ButtonCustomFont botaoOnyo = (ButtonCustomFont) viewRaiz
                .findViewById(getResources().getIdentifier("botao_onyo", "id", getActivity().getPackageName()));

        if (rodapeOnyoLayout != null && botaoOnyo != null) {
            rodapeOnyoLayout.setVisibility(View.VISIBLE);
            botaoOnyo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The integer resource is turned into text and appended to each URL below.
                    String idShoppingIntegracaoOnyo = String.valueOf(getResources().getInteger(R.integer.id_shopping_integracao_onyo));

                    // When the package is installed, the deep link is tried with the market and
                    // web URLs as fallbacks. When it is not installed, the app store is opened
                    // with the market URL passed for both arguments.
                    if (existePackageApp(getString(R.string.onyo_package))) {
                        Bundle params = new Bundle();
                        params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_onyo)));
                        params.putString("origem", truncarFirebase(getString(R.string.ga_loja)));
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                        abrirAppViaDeepLink(getString(R.string.url_onyo_app).concat(idShoppingIntegracaoOnyo),
                                getString(R.string.url_onyo_market).concat(idShoppingIntegracaoOnyo),
                                getString(R.string.url_onyo_google_play).concat(idShoppingIntegracaoOnyo));
                    } else {
                        Bundle params = new Bundle();
                        params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_loja_de_apps)));
                        params.putString("origem", truncarFirebase(getString(R.string.ga_loja)));
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
                        abrirAppLoja(getString(R.string.url_onyo_market).concat(idShoppingIntegracaoOnyo),
                                getString(R.string.url_onyo_market).concat(idShoppingIntegracaoOnyo));
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending promotion request and closes an open dialog before the superclass
        // tears the fragment down.
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }

        super.onDestroy();
    }
}
