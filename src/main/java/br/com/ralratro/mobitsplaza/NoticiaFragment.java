package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Noticia;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.MyLeadingMarginSpan;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mostra uma notícia: título, data, imagem e o texto em HTML. O texto contorna a imagem (que fica
 * no canto superior esquerdo) com um MyLeadingMarginSpan nas primeiras linhas.
 *
 * Argumentos: "noticia" (model.Noticia) e "posicao" (índice na lista, -1 se não houver).
 */
public class NoticiaFragment extends RalratroPlazaFragment {

    public static final String NOTICIA = "noticia";

    /** Espaço, em dp, entre a imagem e o texto que a contorna. */
    private static final int MARGEM_IMAGEM_DP = 10;

    /** Primeira imagem do HTML, usada quando a notícia não traz url_imagem_titulo (RSS). */
    private static final Pattern PADRAO_IMG =
            Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);

    /**
     * Implementado pela activity que hospeda o fragment. O link de compartilhamento é oferecido a
     * cada onStart e retirado a cada onStop; a marcação na lista é refeita ao voltar do segundo
     * plano e limpa no onDestroy.
     */
    public interface FuncoesNoticiaListener {
        void marcarNaLista(int posicao);
        void limparMarcacaoNaLista();
        void atualizarLinkCompartilhamento();
        void retirarLinkCompartilhamento();
    }

    protected Noticia noticia;
    protected FuncoesNoticiaListener mListener;
    private int posicaoNaLista;
    private boolean foiParaBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Os argumentos são obrigatórios e precisam trazer a notícia.
        noticia = getArguments().getParcelable(NOTICIA);
        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_noticia));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.noticia_frag, container, false);
        return preencherTelaComNoticia(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FuncoesNoticiaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesNoticiaListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sempre há o que compartilhar: o link da notícia ou, sem ele, o do shopping.
        mListener.atualizarLinkCompartilhamento();
        if (foiParaBackground) {
            mListener.marcarNaLista(posicaoNaLista);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mListener.retirarLinkCompartilhamento();
        foiParaBackground = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener.limparMarcacaoNaLista();
    }

    /**
     * Compartilha título e link pelo compartilhamento do sistema. Quem chama registra o evento no
     * analytics.
     */
    public void compartilharNoticia() {
        String link = !TextUtils.isEmpty(noticia.getUrl()) ? noticia.getUrl() : getString(R.string.url_shopping);
        String titulo = noticia.getTitulo() != null ? noticia.getTitulo() : "";

        String texto = String.format("%s %s %s", titulo, getString(R.string.hashtagappshopping), link);
        compartilhar(titulo, texto);
    }

    protected View preencherTelaComNoticia(View view) {
        TextView titulo = (TextView) view.findViewById(R.id.noticia_titulo);
        titulo.setText(noticia.getTitulo());

        // Uma data nula ou zerada (vinda de um Parcel sem data) não é mostrada.
        TextView data = (TextView) view.findViewById(R.id.noticia_data);
        if (noticia.getData() != null && noticia.getData().getTime() > 0) {
            data.setText(noticia.getDataStringNormal());
            data.setVisibility(View.VISIBLE);
        } else {
            data.setVisibility(View.GONE);
        }

        final TextView texto = (TextView) view.findViewById(R.id.noticia_texto);
        final Spanned textoHtml = converterHtml(getHtml());
        texto.setText(textoHtml);
        texto.setMovementMethod(LinkMovementMethod.getInstance());

        inicializarImagem(view, texto, textoHtml);
        inicializarBotaoLink(view);

        return view;
    }

    /**
     * A imagem tem tamanho fixo no layout, então a margem do texto é calculada sem esperar o
     * carregamento. Se a imagem falhar, ela some e o texto volta a ocupar a largura toda.
     */
    protected void inicializarImagem(View view, final TextView texto, final Spanned textoHtml) {
        final View imagemLayout = view.findViewById(R.id.noticia_imagem_layout);
        final ImageView imagem = (ImageView) view.findViewById(R.id.noticia_imagem);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.noticia_imagem_progress);

        String urlImagem = getUrlImagem();
        if (TextUtils.isEmpty(urlImagem)) {
            imagemLayout.setVisibility(View.GONE);
            return;
        }

        imagemLayout.setVisibility(View.VISIBLE);
        fluirTextoAoLadoDaImagem(imagemLayout, texto, textoHtml);

        Picasso.get().load(Uri.parse(urlImagem)).into(imagem, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progress.setVisibility(View.GONE);
                imagemLayout.setVisibility(View.GONE);
                texto.setText(textoHtml);
            }
        });
    }

    /**
     * Aplica MyLeadingMarginSpan ao texto: as linhas que ficam à altura da imagem começam depois
     * dela (largura + margem).
     */
    protected void fluirTextoAoLadoDaImagem(View imagemLayout, TextView texto, Spanned textoHtml) {
        ViewGroup.LayoutParams params = imagemLayout.getLayoutParams();
        int largura = params.width;
        int altura = params.height;
        if (largura <= 0 || altura <= 0 || textoHtml.length() == 0) {
            return;
        }

        int margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGEM_IMAGEM_DP,
                getResources().getDisplayMetrics());
        int alturaLinha = texto.getLineHeight();
        if (alturaLinha <= 0) {
            return;
        }
        // Linhas inteiras que cabem ao lado da imagem, contando a margem de baixo.
        int linhas = (int) Math.ceil((double) (altura + margem) / (double) alturaLinha);

        SpannableStringBuilder comMargem = new SpannableStringBuilder(textoHtml);
        comMargem.setSpan(new MyLeadingMarginSpan(linhas, largura + margem), 0, comMargem.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        texto.setText(comMargem);
    }

    protected void inicializarBotaoLink(View view) {
        Button botaoLink = (Button) view.findViewById(R.id.noticia_bt_link);
        if (botaoLink == null) {
            return;
        }
        if (TextUtils.isEmpty(noticia.getUrl())) {
            botaoLink.setVisibility(View.GONE);
            return;
        }
        botaoLink.setVisibility(View.VISIBLE);
        botaoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
                bundle.putString("url", truncarFirebase(noticia.getUrl()));
                bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                bundle.putString("item_nome", truncarFirebase(noticia.getTitulo()));
                getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);

                abrirUrl(noticia.getUrl(), noticia.getTitulo());
            }
        });
    }

    /**
     * O conteúdo completo (content:encoded) tem preferência sobre o resumo (description).
     */
    protected String getHtml() {
        if (!TextUtils.isEmpty(noticia.getContent())) {
            return noticia.getContent();
        }
        return noticia.getDescricao() != null ? noticia.getDescricao() : "";
    }

    /**
     * URL completa da imagem: a url_imagem_titulo da notícia ou, sem ela, a primeira imagem do
     * HTML. Caminhos relativos recebem a base_url.
     */
    protected String getUrlImagem() {
        String url = noticia.getUrlImagem();
        if (TextUtils.isEmpty(url)) {
            Matcher matcher = PADRAO_IMG.matcher(getHtml());
            if (matcher.find()) {
                url = matcher.group(1);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        return ConexaoRalratroPlaza.getBaseUrl() + url;
    }

    /**
     * Converte o HTML sem desenhar as imagens embutidas (a principal já aparece no topo) e sem as
     * quebras de linha que sobram no fim.
     */
    @SuppressWarnings("deprecation")
    protected Spanned converterHtml(String html) {
        Html.ImageGetter semImagens = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable vazio = new ColorDrawable(android.graphics.Color.TRANSPARENT);
                vazio.setBounds(0, 0, 0, 0);
                return vazio;
            }
        };

        Spanned convertido;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            convertido = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, semImagens, null);
        } else {
            convertido = Html.fromHtml(html, semImagens, null);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(convertido);
        // Tira o caractere que marca cada imagem removida e os espaços do fim.
        for (int i = builder.length() - 1; i >= 0; i--) {
            if (builder.charAt(i) == '\uFFFC') {
                builder.delete(i, i + 1);
            }
        }
        while (builder.length() > 0 && Character.isWhitespace(builder.charAt(builder.length() - 1))) {
            builder.delete(builder.length() - 1, builder.length());
        }
        while (builder.length() > 0 && Character.isWhitespace(builder.charAt(0))) {
            builder.delete(0, 1);
        }
        return builder;
    }
}
