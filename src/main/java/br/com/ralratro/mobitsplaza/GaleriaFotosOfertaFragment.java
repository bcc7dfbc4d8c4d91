/*
 * Shows an Oferta from the fragment arguments: store name, product name, price, description and a
 * Gallery of its photos. The host activity must implement FuncoesGaleriaFotosListener, which
 * onAttach checks. Tapping a photo opens FotoVitrineZoomActivity with only URL_FOTO set, so the
 * zoom screen treats the path as remote and prefixes the server base URL. As in the film screen,
 * the list position is re-marked on every start after the first stop and cleared on destroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.adapters.GaleriaFotosOfertaAdapter;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilNumero;

import java.util.ArrayList;

public class GaleriaFotosOfertaFragment extends RalratroPlazaFragment {
    public static final String OFERTA = "oferta";

    protected Oferta oferta;
    protected Gallery galeria;

    private GaleriaFotosOfertaAdapter adapter;

    /**
     * The "posicao" argument, or -1 when absent, passed unchanged to marcarNaLista.
     */
    private int posicaoNaLista;
    /**
     * False until the first onStop, so only restarts call marcarNaLista; there is no menu handling
     * in this fragment.
     */
    private boolean foiParaBackground;

    protected FuncoesGaleriaFotosListener mListener;

    public interface FuncoesGaleriaFotosListener {
        public void irParaNovoDesejo(String urlFoto);
        public void marcarNaLista(int posicao);
        public void limparMarcacaoNaLista();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oferta = getArguments().getParcelable(OFERTA);
        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_oferta));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.galeria_fotos_oferta_frag, container, false);
        return preencherTelaComGaleriaOferta(v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws a ClassCastException naming the activity when the host does not implement the
            // listener.
            mListener = (FuncoesGaleriaFotosListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " deve implementar FuncoesGaleriaFotosListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (foiParaBackground) {
            mListener.marcarNaLista(posicaoNaLista);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener.limparMarcacaoNaLista();
    }

    protected View preencherTelaComGaleriaOferta(View v) {

        preencherNomeDaLoja(oferta, v);

        (((TextView) v.findViewById(R.id.oferta_nome_produto))).setText(oferta.getNome());

        TextView precoProduto = ((TextView) v.findViewById(R.id.oferta_preco_produto));
        // A null price hides the field; otherwise it is converted with floatValue() before being
        // formatted by UtilNumero.formatarValorParaPreco.
        if(oferta.getPreco() != null) {
            precoProduto.setText(UtilNumero.formatarValorParaPreco(oferta.getPreco().floatValue()));
        } else {
            precoProduto.setVisibility(View.GONE);
        }

        (((TextView) v.findViewById(R.id.oferta_descricao_produto))).setText(oferta.getDescricao());

        galeria = (Gallery) v.findViewById(R.id.oferta_galeria);
        // The adapter and the click handler below read the same getUrlFotos() list, so a clicked
        // position indexes the URL of the photo shown there.
        adapter = getFotosOfertasAdapter(getActivity(), oferta.getUrlFotos());
        galeria.setAdapter(adapter);

        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position comes from the gallery and is used directly as an index into the
                // offer's photo URL list.
                String url = oferta.getUrlFotos().get(position);

                Intent i = new Intent(getActivity().getApplicationContext(),
                        RalratroPlazaApplication.getRoteador()
                                .encontrarActivityQueCorrespondeA(FotoVitrineZoomActivity.class,
                                        false).getClass());
                // EH_DA_INTERNET is not set, so the zoom screen uses its default of true.
                i.putExtra(FotoVitrineZoomActivity.URL_FOTO, url);
                startActivity(i);
            }
        });

        return v;
    }

    protected void preencherNomeDaLoja(Oferta oferta, View v) {
        TextView nomeLoja = (TextView) v.findViewById(R.id.oferta_nome_loja);
        // A null check lets layouts without a store-name view skip this field.
        if (nomeLoja != null) {
            nomeLoja.setText(oferta.getLoja().getNome());
        }
    }

    /**
     * Protected factory so a subclass can supply its own adapter for the photo URLs.
     */
    protected GaleriaFotosOfertaAdapter getFotosOfertasAdapter(Context context, ArrayList<String> urls){
        return new GaleriaFotosOfertaAdapter(context, urls);
    }

}
