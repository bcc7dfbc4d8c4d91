/*
 * Shows the details of one Filme passed in the fragment arguments and hands trailer, menu,
 * purchase and list highlighting to the host activity through FuncoesFilmeListener. onAttach casts
 * the activity to that listener before onCreateView runs, and onCreateView needs it because
 * preencherTelaComFilme calls it straight away. onStart refreshes the menu and onStop clears it.
 * After the fragment has been stopped once, onStart also re-marks the film's list position, and
 * onDestroy clears that mark. compartilhar opens a chooser that picks a share URL, logs a Firebase
 * event and then shares by the chosen channel.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.model.Filme;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class FilmeFragment extends RalratroPlazaFragment {
    /**
     * The film is read from the "filme" argument in onCreate, and every fill and share method
     * reads it, so those methods need that argument to have been set.
     */
    protected Filme filme;

    /**
     * The "posicao" argument, or -1 when it is absent; it is passed unchanged to marcarNaLista.
     */
    private int posicaoNaLista;
    /**
     * Stays false until the first onStop, so the first onStart does not call marcarNaLista and
     * later starts do; onCreate resets it when the fragment is recreated.
     */
    private boolean foiParaBackground;

    protected FuncoesFilmeListener mListener;

    /**
     * The host activity must implement this, or onAttach throws a ClassCastException naming the
     * activity.
     */
    public interface FuncoesFilmeListener {
        public void inicializarTrailerYoutube(Filme filme)
;
        public void esconderViewTrailer();
        public void irParaCompra();
        public void irParaCompra(String url);
        public void atualizarMenu();
        public void limparMenu();
        public void marcarNaLista(int posicao);
        public void limparMarcacaoNaLista();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        filme = getArguments().getParcelable("filme");
        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_filme));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filme_frag, container, false);
        return preencherTelaComFilme(v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FuncoesFilmeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " deve implementar FuncoesFilmeListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, including a return from the background, because onStop clears the
        // menu.
        mListener.atualizarMenu();

        if (foiParaBackground) {
            mListener.marcarNaLista(posicaoNaLista);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors atualizarMenu in onStart; the flag set below then re-marks the list on the next
        // start.
        mListener.limparMenu();
        foiParaBackground = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the list mark only when the fragment is destroyed, so the mark survives
        // stop/start cycles.
        mListener.limparMarcacaoNaLista();
    }

    /**
     * Each text field shows the film's value, or the indisponivel string when that value is null
     * or empty, and the filled view is returned to onCreateView; subclasses may override it to
     * fill a different layout.
     */
    protected View preencherTelaComFilme(View v) {

        // The listener decides how the trailer area is shown; an empty or null trailer id hides
        // it.
        if (!TextUtils.isEmpty(filme.getIdTrailer())) {
            mListener.inicializarTrailerYoutube(filme);
        } else {
            mListener.esconderViewTrailer();
        }

        if (!TextUtils.isEmpty(filme.getNome())) {
            ((TextView) v.findViewById(R.id.filme_nome)).setText(filme.getNome());
        } else {
            ((TextView) v.findViewById(R.id.filme_nome)).setText(R.string.indisponivel);
        }

        // A null check lets layouts without this view work; an empty original name hides the view
        // instead of showing indisponivel.
        TextView nomeOriginal = (TextView) v.findViewById(R.id.filme_nome_original);
        if(nomeOriginal != null){
            if (!TextUtils.isEmpty(filme.getNomeOriginal())) {
                nomeOriginal.setText(filme.getNomeOriginal());
            } else {
                nomeOriginal.setVisibility(View.GONE);
            }
        }

        TextView generoClassificacao = (TextView) v.findViewById(R.id.filme_genero_classificacao);
        // The text is set before the emptiness check, and an empty genre/rating line hides the
        // view rather than showing indisponivel.
        generoClassificacao.setText(filme.getGeneroClassificacao());
        if (TextUtils.isEmpty(filme.getGeneroClassificacao())) {
            generoClassificacao.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(filme.getHorarios())) {
            ((TextView) v.findViewById(R.id.filme_horario)).setText(filme.getHorarios());
        } else {
            ((TextView) v.findViewById(R.id.filme_horario)).setText(R.string.indisponivel);
        }

        // The ticket button is made visible and wired only when the url_ingresso_ponto_com
        // resource is non-empty; otherwise its visibility stays as the layout declares it.
        if (!TextUtils.isEmpty(getString(R.string.url_ingresso_ponto_com))) {
            Button bt = (Button) v.findViewById(R.id.filme_bt_ingresso);
            bt.setVisibility(View.VISIBLE);

            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mListener.irParaCompra();
                }
            });
        }

        if (!TextUtils.isEmpty(filme.getSinopse())) {
            ((TextView) v.findViewById(R.id.filme_sinopse)).setText(filme.getSinopse());
        } else {
            ((TextView) v.findViewById(R.id.filme_sinopse)).setText(R.string.indisponivel);
        }

        if (!TextUtils.isEmpty(filme.getElenco())) {
            ((TextView) v.findViewById(R.id.filme_elenco)).setText(filme.getElenco());
        } else {
            ((TextView) v.findViewById(R.id.filme_elenco)).setText(R.string.indisponivel);
        }

        if (!TextUtils.isEmpty(filme.getDirecao())) {
            ((TextView) v.findViewById(R.id.filme_direcao)).setText(filme.getDirecao());
        } else {
            ((TextView) v.findViewById(R.id.filme_direcao)).setText(R.string.indisponivel);
        }

        preencherPaisDoFilme(v);

        // A duration of 0 counts as unknown; for 120 the text comes from duracao_min formatted
        // with "120".
        if (filme.getDuracao() != 0) {
            ((TextView) v.findViewById(R.id.filme_duracao)).setText(getString(
                    R.string.duracao_min, String.valueOf(filme.getDuracao())));
        } else {
            ((TextView) v.findViewById(R.id.filme_duracao)).setText(R.string.indisponivel);
        }

        return v;
    }

    /**
     * Kept separate and protected so a subclass can change or skip the country line; a layout
     * without filme_pais is left untouched.
     */
    protected void preencherPaisDoFilme(View v) {
        TextView pais = (TextView) v.findViewById(R.id.filme_pais);
        if(pais != null){
            if (!TextUtils.isEmpty(filme.getPais())) {
                pais.setText(filme.getPais());
            } else {
                pais.setText(R.string.indisponivel);
            }
        }
    }

    /**
     * Public entry point for sharing; it only opens the channel chooser.
     */
    public void compartilhar () {
        escolherCompartilhamento();
    }

    private void escolherCompartilhamento(){

        String[] compartilharEm = getResources().getStringArray(R.array.escolher_compartilhamento);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.compartilhar);

        builder.setItems(compartilharEm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filmes_em_cartaz_no = getString(R.string.filme_em_cartaz_no,
                        getString(R.string.nome_extenso_shopping));
                String urlCompartilhamento;
                // Share URL precedence: the film's own share URL if non-null, else the trailer URL
                // if non-empty, else url_shopping followed by "/cinema", e.g.
                // "<url_shopping>/cinema".
                if(filme.getUrlCompartilhamento() != null){
                    urlCompartilhamento = filme.getUrlCompartilhamento();
                } else if(!filme.getUrlTrailer().equalsIgnoreCase("")){
                    urlCompartilhamento = filme.getUrlTrailer();
                } else {
                    urlCompartilhamento = getString(R.string.url_shopping) + '/' + "cinema";
                }

                // Item index 0 goes to compartilharNoFacebook with just the URL; any other index
                // builds a text message for the system share. Both paths first log a
                // "compartilhar" event whose values pass through truncarFirebase.
                if (which == 0) {

                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
                    params.putString("item_nome", truncarFirebase(filme.getNome()));
                    params.putString("meio", truncarFirebase(getString(R.string.ga_facebook)));
                    getmFirebaseAnalytics().logEvent("compartilhar", params);

                    compartilharNoFacebook(urlCompartilhamento);
                } else {

                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
                    params.putString("item_nome", truncarFirebase(filme.getNome()));
                    params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
                    getmFirebaseAnalytics().logEvent("compartilhar", params);

                    // Produces "name - in-theatre text hashtag url", e.g. the film name, the
                    // filme_em_cartaz_no text, the hashtag resource and the URL chosen above,
                    // separated as in the format.
                    String infoFilme = String.format("%s - %s %s %s",
                            //nome
                            filme.getNome(),
                            //em cartaz
                            filmes_em_cartaz_no,
                            //hashtag
                            getString(R.string.hashtagappshopping),
                            //link
                            urlCompartilhamento);

                    compartilhar(filme.getNome(), infoFilme);
                }
            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
