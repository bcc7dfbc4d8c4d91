/*
 * Hosts GaleriaFotosOfertaFragment for the Oferta passed in the intent and acts as its
 * FuncoesGaleriaFotosListener. The fragment and the target activities are resolved through
 * RalratroPlazaApplication.getRoteador() rather than referenced directly. The host opens the wish
 * screen for a chosen photo, returns RESULT_OK on back, and on Up either finishes or first reopens
 * the store's offer list. List marking callbacks are deliberately empty here.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Oferta;

public class GaleriaFotosOfertaActivity extends RalratroPlazaFragmentActivity implements
        GaleriaFotosOfertaFragment.FuncoesGaleriaFotosListener{

    public static final String OFERTA = "oferta";
    public static final String FOTO = "foto";

    /**
     * Defaults to false when the extra is absent, which makes Up navigation open the offer list.
     */
    private boolean veioDaListaOfertas;
    private Oferta oferta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galeria_fotos_oferta);

        Intent i = getIntent();

        if (i != null) {

            oferta = i.getParcelableExtra(OFERTA);
            veioDaListaOfertas = i.getBooleanExtra("veioDaListaOfertas", false);

            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores the existing one, so adding again would stack a duplicate.
            if (savedInstanceState == null) {
                GaleriaFotosOfertaFragment frag = (GaleriaFotosOfertaFragment) RalratroPlazaApplication.getRoteador()
                        .encontrarFragmentQueCorrespondeA(GaleriaFotosOfertaFragment.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable(OFERTA, oferta);
                frag.setArguments(bundle);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.ofertas_detalhes_frag, frag);
                ft.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handles the action bar Up button by itself and consumes the event.
                irParaVitrine();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * No list is shown alongside the gallery here, so both marking callbacks do nothing.
     */
    @Override
    public void limparMarcacaoNaLista() {
    }

    @Override
    public void marcarNaLista(int posicao) {
    }

    @Override
    public void irParaNovoDesejo(String urlFoto) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_desejo)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        params.putString("item_nome", truncarFirebase(oferta.getNome()));
        getmFirebaseAnalytics().logEvent("criar_item_concluido", params);

        // Logs "criar_item_concluido" first, then starts the routed NovoDesejoActivity with the
        // offer and the chosen photo URL under OFERTA and FOTO.
        Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(NovoDesejoActivity.class, true).getClass());
        i.putExtra(OFERTA, oferta);
        i.putExtra(FOTO, urlFoto);
        startActivity(i);
    }

    private void irParaVitrine(){

        // When the gallery was not opened from the offer list, that list is started for the
        // offer's store with the title "Vitrine"; in both cases this activity then finishes.
        if(!veioDaListaOfertas){
            Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
                    .encontrarActivityQueCorrespondeA(ListarOfertasActivity.class, false).getClass());
            i.putExtra("loja", oferta.getLoja());
            i.putExtra("titulo", "Vitrine");
            startActivity(i);
        }

        finish();

    }

}
