/*
 * Lists the coupons of one campaign in the two-pane landscape layout, reusing the landscape base
 * class for the list, the detail pane and coupon emission. The campaign comes from the launching
 * intent and is read before base creation; baixarCupons then sends it, with the store when one is
 * set, in a ConexaoCupons request that the user can cancel from the progress dialog. The analytics
 * overrides tag screen views, category filters and coupon selections with campaign labels.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.conexao.ConexaoCupons;
import br.com.ralratro.mobitsplaza.model.CampanhaCupom;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Esta Activity é responsável por exibir ao usuário a lista de cupons de uma campanha,
 * em modo landscape.
 */
public class ListarCuponsCampanhaActivityLand extends ListarCuponsActivityLand {

    //Campanha cujos cupons são exibidos
    private CampanhaCupom campanhaCupom;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reading the campaign first leaves it set before the base onCreate reads the "cupom" and
        // "veioDaLoja" extras and before any overridden method that creation triggers.
        Intent intent = getIntent();

        if (intent != null) {
            campanhaCupom = intent.getParcelableExtra(CampanhaCupom.campanhaCupom);
        }

        // The title set below requires the campaign extra; if it is absent campanhaCupom is null
        // and getNome cannot be called.
        super.onCreate(savedInstanceState);

        // Exibe o título da activity, sendo o nome da campanha
        setActionBarTitle(campanhaCupom.getNome());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void verCupom(Cupom cupom) {

        // Only the class of the activity the router returns is used, to build an explicit intent
        // to the detail screen.
        Activity activityNaTrilha = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(VerCupomActivity.class, false);
        Intent i = new Intent(getApplicationContext(), activityNaTrilha.getClass());
        // envia o cupom selecionado e indica que veio de uma campanha
        i.putExtra("cupom", cupom);
        i.putExtra("veioDeCampanha", true);
        startActivity(i);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void registraScreenView() {
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cupons_de_campanha));
    }

    @Override
    public void registrarEventoSelecaoCategoria(String descricao) {
        Bundle parameters = new Bundle();

        // The filter event uses the category label, not the campaign label used for selections,
        // and truncates each value first.
        parameters.putString("categoria", truncarFirebase(getString(R.string.ga_categoria_de_cupom)));
        parameters.putString("item_nome", truncarFirebase(descricao));

        getmFirebaseAnalytics().logEvent("filtrar_lista", parameters);
    }

    @Override
    protected void registrarEventoDeSelecao(Cupom cupom) {
        Bundle params = new Bundle();

        params.putString("categoria", truncarFirebase(getString(R.string.ga_campanha_de_cupom)));
        params.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
        params.putString("item_nome", truncarFirebase(cupom.getDescricao()));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void baixarCupons() {
        conexao = new ConexaoCupons(this, ContaUtil.getCookie(this));

        // Each filter is set only when present; the casts hold because conexao was just assigned a
        // ConexaoCupons.
        if (campanhaCupom != null) {
            ((ConexaoCupons) conexao).setCampanhaCupom(campanhaCupom);
        }

        if (loja != null) {
            ((ConexaoCupons) conexao).setLoja(loja);
        }

        conexao.iniciar();

        carregando = ProgressDialog.show(this, null,
                getString(R.string.carregando), true);
        // The download can be abandoned: cancelling the dialog cancels the request and nulls
        // conexao, so a repeated cancel is skipped.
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

    /**
     * Esta tela não possui carrossel de campanhas
     *
     * @return null
     */
    @Override
    protected ViewPager getCampanhaViewPager() {
        // No campaign carousel exists on this screen, so null is returned instead of a ViewPager.
        return null;
    }
}
