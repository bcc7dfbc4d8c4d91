/*
 * Shows one promotion passed in as a fragment argument and wires up its actions: an optional image
 * with zoom, name, description, an expiry date formatted for the device language, a link button, a
 * store button, and notices or a button for special promotion kinds. onCreate reads the arguments,
 * then onCreateView builds the whole screen through preencherTelaComPromocao, which sets each
 * optional section from the promotion's fields and decides the divider last from the visibility it
 * leaves. Navigation and list highlighting go to the hosting activity through
 * FuncoesPromocaoListener, which onAttach requires. The onStop, onStart and onDestroy hooks keep
 * the promotion's row marked in the host's list after the app comes back from the background.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorAntecipado;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.easypromo.IntegradorEasyPromo;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PromocaoFragment extends RalratroPlazaFragment {

    /**
     * Argument key under which the caller stores the Parcelable promotion read in onCreate.
     */
    public static final String PROMOCAO = "promocao";

    /**
     * Pattern of the raw expiry string held by the promotion; it is only used to parse, and
     * display uses a locale-dependent pattern.
     */
    public final static String DATA_PROMOCAO = "yyyy-MM-dd";

    private IntegradorAntecipado.IntegradorAntecipadoListener antecipadoListener;

    /**
     * Host activity cast in onAttach; every navigation and list-marking call in this fragment goes
     * through it.
     */
    private FuncoesPromocaoListener mListener;

    protected Promocao promocao;
    /**
     * Filled from the promotion while the view is built, so the store button's click listener
     * reads it later.
     */
    protected Loja loja;

    // usados para remarcar a promocao na lista ao voltar do background
    private int posicaoNaLista;
    /**
     * Starts false in onCreate and turns true at the first onStop, so only later onStart calls
     * re-mark the row.
     */
    private boolean foiParaBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promocao = getArguments().getParcelable(PROMOCAO);
        // Defaults to -1 when the caller passed no list position.
        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        //manda relatorio para GA
        AnalyticsUtils.sendScreenView(getActivity(), getActivity().getString(R.string.ga_promocao));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promocao_frag, container, false);
        return preencherTelaComPromocao(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4000 is the one irParaEntrarConta uses, so a successful sign-in goes
        // straight on to the early-purchase flow.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            irParaAntecipado();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing the cast here, at attach time, stops a host without the listener from crashing
        // later inside a click handler.
        try {
            mListener = (FuncoesPromocaoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " deve implementar FuncoesPromocaoListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped on the first start; after a stop it asks the host to highlight the row at
        // posicaoNaLista again, which may be -1 if no position was passed.
        if (foiParaBackground) {
            mListener.marcarNaLista(posicaoNaLista);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

    /**
     * Takes the inflated layout and returns it filled in. It reads mListener, so it must run after
     * onAttach. The order of sections matters because the divider check at the end looks at the
     * visibility set by the steps before it.
     */
    protected View preencherTelaComPromocao(View view) {

        final ImageView imagem = (ImageView) view.findViewById(R.id.promocao_imagem);

        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.promocao_imagem_progress);

        if( !TextUtils.isEmpty(promocao.getUrlImagem())) {

            // The image URL is stored as a relative path and is joined to the server base URL
            // here.
            Uri uri = Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + promocao.getUrlImagem());

            // On error Picasso shows a transparent placeholder. Both callbacks hide the spinner,
            // so it never stays up after a load ends.
            Picasso.get().load(uri).error(android.R.color.transparent).into(imagem, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progress.setVisibility(View.GONE);
                }
            });

            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    // The zoom screen gets the relative path as stored, not the full URL built
                    // above.
                    intent.putExtra("urlFoto", promocao.getUrlImagem());
                    startActivity(intent);
                }
            });

        } else {
            // With no image the whole image area is removed, not only the ImageView.
            view.findViewById(R.id.promocao_wrapper_img).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.promocao_nome)).setText(promocao.getNome());

        if( !TextUtils.isEmpty(promocao.getDescricao()) ) {
            ((TextView) view.findViewById(R.id.promocao_detalhes)).setText(promocao.getDescricao());
        }

        if( !TextUtils.isEmpty(promocao.getValidade())) {

            view.findViewById(R.id.promocao_wrapper_validade).setVisibility(View.VISIBLE);

            TextView dataPromocao = (TextView) view.findViewById(R.id.promocao_validade);
            SimpleDateFormat sdf = new SimpleDateFormat(DATA_PROMOCAO);

            try {
                Date data = sdf.parse(promocao.getValidade());
                String formato = "";

                // Any language other than Portuguese gets month-first order. For example, a stored
                // year-month-day value shows as day/month/year in Portuguese and as month/day/year
                // elsewhere.
                if( !Locale.getDefault().getLanguage().equals("pt") ) {
                    formato = "MM/dd/yyyy";
                } else {
                    formato = "dd/MM/yyyy";
                }

                SimpleDateFormat formatoData = new SimpleDateFormat(formato);
                String dataFormatada = formatoData.format(data);

                dataPromocao.setText(dataFormatada);
            } catch (ParseException e) {
                Log.e(PromocaoFragment.class.getSimpleName(), getResources().getString(R.string.erro_parser_data));
                e.printStackTrace();
                dataPromocao.setText("");
            }
        }

        Button site = (Button) view.findViewById(R.id.promocao_bt_site);
        if( promocao.getTituloUrl() != null && !promocao.getTituloUrl().isEmpty()) {
            // The resource flag lets a build lowercase the button label; when the title is null or
            // empty, the layout's default text stays.
            if(this.getResources().getBoolean(R.bool.lower_case_text_button)) {
                site.setText(promocao.getTituloUrl().toLowerCase());
            } else {
                site.setText(promocao.getTituloUrl());
            }
        }

        if(!TextUtils.isEmpty(promocao.getUrl()) ) {
            site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //grava informação no Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                    bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.getIdPromocao())));
                    // A mode of exactly "browser" opens the external browser, and any other value
                    // uses the in-app viewer. The event records which one was used as "nao" or
                    // "sim" under mini_browser.
                    if ("browser".equals(promocao.getModoUrl())) {
                        abrirUrlNavegador(promocao.getUrl());
                        bundle.putString("mini_browser", truncarFirebase("nao"));
                    } else {
                        abrirUrl(promocao.getUrl());
                        bundle.putString("mini_browser", truncarFirebase("sim"));
                    }
                    getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
                }
            });
        } else {
            site.setVisibility(View.GONE);
        }

        // The wrapper is looked up by name because not every layout declares it. An id of 0 means
        // it is absent, and the step is skipped. When present, it copies the site button's
        // visibility.
        int idSite = getActivity().getResources().getIdentifier("promocao_wrapper_site", "id", getActivity().getPackageName());
        if (idSite > 0) {
            view.findViewById(idSite).setVisibility(site.getVisibility());
        }

        Button lojaButton = (Button) view.findViewById(R.id.promocao_bt_loja);
        loja = promocao.getLoja();
        // The store button is not shown when the host says the user came from that store's page,
        // so the screen does not link back to where it came from.
        if(loja != null && !mListener.isVeioDaLoja() ) {
            view.findViewById(R.id.promocao_wrapper_loja).setVisibility(View.VISIBLE);
            lojaButton.setText(loja.getNome());

            lojaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.irParaLoja(loja);
                }
            });
        }

        // Both EasyPromo kinds only get notices here: a tablet notice on large screens, or an
        // unsupported notice when the phone fails the integrator's support check.
        if( (promocao.isEasyPromo()) || (promocao.isEasyPromoInstantaneo())) {
            //se estiver em tablet, avisa que funcao so funciona em smartphone
            if(RalratroPlazaApplication.ehLargeScreenOuMaior()) {
                view.findViewById(R.id.promocao_wrapper_para_tablet).setVisibility(View.VISIBLE);
            } else {
                //caso contrário verifica se esta em smartphone e se esse smartphone nao possui suporte, exibe o texto no view
                if(!IntegradorEasyPromo.verificarSuporte()) {
                    view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
                }
            }
        } else  if (promocao.isAntecipado()) {
            if (RalratroPlazaApplication.ehLargeScreenOuMaior()) {
                view.findViewById(R.id.promocao_wrapper_para_tablet).setVisibility(View.VISIBLE);
            } else {
                String appId = getString(R.string.antecipado_app_id);
                String appSecret = getString(R.string.antecipado_app_secret);
                // The early-purchase button appears only when both app id and secret resources are
                // non-empty; otherwise the unsupported notice is shown.
                if (appId.length() > 0 && appSecret.length() > 0) {
                    view.findViewById(R.id.promocao_wrapper_antecipado).setVisibility(View.VISIBLE);

                    Button btAntecipado = (Button) view.findViewById(R.id.promocao_bt_antecipado);
                    btAntecipado.setVisibility(View.VISIBLE);

                    btAntecipado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Screen size is checked again at click time, and large screens get a
                            // centered toast instead of the flow.
                            if (!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
                                //grava informação no Firebase
                                Bundle bundle = new Bundle();
                                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                                bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.getIdPromocao())));
                                bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_antecipado)));
                                getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                                // Signed-in users go straight on; others are sent to sign up
                                // first, and onActivityResult resumes the flow on success.
                                if (ContaUtil.estaAutenticado(getContext())) {
                                    irParaAntecipado();
                                } else {
                                    irParaEntrarConta();
                                }
                            } else {
                                Toast t = Toast.makeText(getActivity(), R.string.envio_cupons_disponivel_somente_smartphones, Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                            }
                        }
                    });
                } else {
                    view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
                }
            }


        } else {
            // Plain promotions hide all three special-kind sections explicitly.
            view.findViewById(R.id.promocao_wrapper_para_tablet).setVisibility(View.GONE);
            view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.GONE);
            view.findViewById(R.id.promocao_wrapper_antecipado).setVisibility(View.GONE);
        }

        int idDivisor = getActivity().getResources().getIdentifier("promocao_divisor", "id", getActivity().getPackageName());
        if (idDivisor > 0) {
            // The divider, when the layout has one, shows only when the link button is the sole
            // visible section; any visible validity, store, notice or early-purchase section hides
            // it.
            if (site.getVisibility() == View.VISIBLE
                    && view.findViewById(R.id.promocao_wrapper_validade).getVisibility() == View.GONE
                    && view.findViewById(R.id.promocao_wrapper_loja).getVisibility() == View.GONE
                    && view.findViewById(R.id.promocao_wrapper_sem_suporte).getVisibility() == View.GONE
                    && view.findViewById(R.id.promocao_wrapper_para_tablet).getVisibility() == View.GONE
                    && view.findViewById(R.id.promocao_wrapper_antecipado).getVisibility() == View.GONE) {
                view.findViewById(idDivisor).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(idDivisor).setVisibility(View.GONE);
            }
        }

        return view;
    }

    private void irParaEntrarConta() {
        // The router picks which concrete activity class stands for the account screen. The true
        // argument is passed through to it as is.
        Intent intent = new Intent(getContext(), RalratroPlazaApplication.getRoteador().
                encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
        // Tells the account screen which flow opened it. The request code 4000 must match the
        // check in onActivityResult.
        intent.putExtra("index_tela", CadastrarContaActivity.TELA_PROMOCAO);
        startActivityForResult(intent, 4000);
    }


    private void irParaAntecipado() {
        mListener.irParaAntecipado();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the host's row highlight once the fragment is destroyed, undoing marcarNaLista.
        mListener.limparMarcacaoNaLista();
    }

    /**
     * Contract the host activity must implement. It supplies navigation targets, tells whether the
     * user arrived from a store page, and marks or clears the promotion's row in a list.
     */
    public interface FuncoesPromocaoListener {
        public void irParaAntecipado();
        public void irParaLoja(Loja loja);
        public boolean isVeioDaLoja();
        public void limparMarcacaoNaLista();
        public void marcarNaLista(int posicao);
    }
}
