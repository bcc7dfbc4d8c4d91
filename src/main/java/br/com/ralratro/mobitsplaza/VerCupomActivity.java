/*
 * Shows one coupon and drives its redemption. The coupon arrives as a Parcelable extra. When the
 * screen is opened from a deep link or a push, the coupon is first refetched from the server, by
 * key or by id; otherwise it is shown as is inside VerCupomFragment. Redeeming, which the fragment
 * requests through resgatarCupom, passes a chain of gates: login, then partner authorization, then
 * the ConexaoEmitirCupom request, whose success opens the issued coupon screen. Both connections
 * report back through conexaoRetornouComSucesso and conexaoRetornouComErro and share the single
 * carregando progress dialog, which each callback dismisses first.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEmitirCupom;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoVerCupom;
import br.com.ralratro.mobitsplaza.conexao.ConexaoVerCupomComChave;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Acts both as the connection listener for its own requests and as the host callback target that
 * VerCupomFragment.onAttach requires.
 */
public class VerCupomActivity extends RalratroPlazaFragmentActivity
        implements ConexaoListener, VerCupomFragment.FuncoesVerCupomListener {

    /**
     * Intent extra keys telling how the screen was opened; onCreate reads all three, and
     * VerCupomActivityLand also reads the push flag.
     */
    public static final String VEIO_DE_PUSH = "veioDePush";
    public static final String VEIO_DE_DEEP = "veioDeDeep";
    public static final String VEIO_DE_CAMPANHA = "veioDeCampanha";

    /**
     * Request code for the partner authorization screen; the login screen uses the literal 4000
     * instead, and onActivityResult tells the two apart.
     */
    public static final int AUTORIZAR_VARAPIDO_ACTIVITY = 1;
    protected Cupom cupom;
    /**
     * Set from the intent in onCreate; veioDeDeep also makes baixarDadosCupom fetch by key instead
     * of id, and makes the ver_item event fire once the coupon arrives.
     */
    protected boolean veioDePush, veioDeDeep;
    /**
     * Shared by both requests: it holds whichever dialog baixarDadosCupom or emitirCupom created
     * last, and both result callbacks dismiss it.
     */
    protected ProgressDialog carregando;
    private ConexaoVerCupom conexao;
    private ConexaoEmitirCupom conexaoEmitirCupom;
    private boolean veioDeCampanha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_cupom);

        Intent intent = getIntent();
        if (intent != null) {
            // The coupon extra must be present, since onBackPressed, onResume and the fetch in
            // baixarDadosCupom call its methods directly.
            cupom = intent.getParcelableExtra("cupom");
            veioDePush = intent.getBooleanExtra(VEIO_DE_PUSH, false);
            veioDeDeep = intent.getBooleanExtra(VEIO_DE_DEEP, false);
            veioDeCampanha = intent.getBooleanExtra(VEIO_DE_CAMPANHA, false);
            String mensagem = intent.getStringExtra("textoNotificacao");
            // On releases before Jelly Bean, a non-empty notification text is also shown in an
            // alert when the screen opens; missing or empty text shows nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN &&
                    mensagem != null && !TextUtils.isEmpty(mensagem)) {
                mostrarAlert(mensagem);
            }
        }

        // A deep link takes precedence over a push, and both fetch fresh data before any fragment
        // is shown; a plain open displays the coupon from the intent at once.
        if (veioDeDeep) {
            baixarDadosCupom();
        } else if (veioDePush) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
            getmFirebaseAnalytics().logEvent("abrir_notificacao", bundle);

            baixarDadosCupom();
        } else {
            exibirFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before branching, so the caller gets RESULT_OK whether the activity
        // closes here or later from the confirmation dialog.
        setResult(RESULT_OK);

        // An instant coupon that is still available asks for confirmation before leaving; sold-out
        // instant coupons and all other types go back directly.
        if (cupom.getTipoCupom().equals("instantaneo") && !cupom.isEsgotado()) {
            alertaCupomInstantaneo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends one screen-view name per known type; a null or unknown type sends none.
        if (cupom.getTipoCupom() != null) {
            if (cupom.getTipoCupom().equals("padrao")) {
                AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cupom));
            } else if (cupom.getTipoCupom().equals("fidelidade")){
                AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cupom_fidelidade));
            } else if (cupom.getTipoCupom().equals("instantaneo")){
                AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cupom_instantaneo));
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexaoFeita) {
        // Dismissed first in both callbacks, whichever request the dialog belonged to.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        // ConexaoVerCupomComChave is stored in a ConexaoVerCupom field, so this branch also
        // handles deep-link fetches.
        if (conexaoFeita instanceof ConexaoVerCupom) {
            // The fetched coupon replaces the one from the intent, and the fragment is then built
            // from it.
            cupom = (Cupom) conexaoFeita.getResultado();

            if (veioDeDeep) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
                bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
                bundle.putString("item_nome", truncarFirebase(cupom.getDescricao()));
                getmFirebaseAnalytics().logEvent("ver_item", bundle);
            }

            exibirFragment();
        } else if (conexaoFeita instanceof ConexaoEmitirCupom) {
            // Emission succeeded: logs the completed event with the positive sucesso value, then
            // hands the issued coupon to CupomActivity.
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
            bundle.putString("item_nome", truncarFirebase(cupom.getDescricao()));
            getmFirebaseAnalytics().logEvent("emitir_item_concluido", bundle);

            irParaCupomEmitido((CupomEmitido) conexaoFeita.getResultado());
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexaoFeita) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        if (conexaoFeita instanceof ConexaoEmitirCupom) {
            // No-connection and cache failures share the no-internet message, and they are the
            // only emission errors logged as a failed completion.
            if (conexaoFeita.getErro().getStatus() == ErroConexaoException.SEM_INTERNET ||
                    conexaoFeita.getErro().getStatus() == ErroConexaoException.ERRO_CACHE) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
                bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                bundle.putString("mensagem", truncarFirebase(conexaoFeita.getErro().getMensagem()));
                getmFirebaseAnalytics().logEvent("emitir_item_concluido", bundle);

                exibirDialogErro(getString(R.string.sem_internet_lista), false);

            } else if (conexaoFeita.getErro().getStatus() == ErroConexaoException.REQUISICAO_COM_ERRO) {
                // A request error shows the server's own message.
                exibirDialogErro(conexaoFeita.getErro().getMensagem(), false);
            } else if (conexaoFeita.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
                // An expired session clears the stored cookie and reopens login with request code
                // 4000, so a successful login resumes emission through onActivityResult.
                Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();

                ContaUtil.limparCookie(this);
                irParaEntrarConta();
            } else {
                exibirDialogErro(getString(R.string.erro_resgatar_cupom), false);
            }
        }

        // A failed fetch leaves nothing to show, so pressing OK on this dialog also finishes the
        // activity.
        if (conexaoFeita instanceof ConexaoVerCupom) {
            exibirDialogErro(getString(R.string.erro_buscar_cupom), true);
        }
    }

    @Override
    public void resgatarCupom(Cupom cupom) {
        // The started event is logged before any gate, so it is sent even when the user is
        // redirected to login or authorization.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
        bundle.putString("item_nome", truncarFirebase(cupom.getDescricao()));
        getmFirebaseAnalytics().logEvent("emitir_item_iniciado", bundle);

        // Gates run in order: login first, then partner authorization, then the emission request;
        // each intermediate screen returns through onActivityResult to continue the chain.
        if (!ContaUtil.estaAutenticado(this)) {
            irParaEntrarConta();
        }  else if (!verificaParceiroAutorizado()) {
            irParaAutorizacaoParceiro();
        }else {
            emitirCupom();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Partner authorization confirmed: emits directly without rechecking the stored flag.
            case AUTORIZAR_VARAPIDO_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    emitirCupom();
                }
            break;
            // Back from login: the partner check still has to pass before emission.
            case 4000 :
                if (resultCode == RESULT_OK) {
                    if (verificaParceiroAutorizado()) {
                        emitirCupom();
                    } else {
                        irParaAutorizacaoParceiro();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The campaign flag is tested first, so a coupon opened from a campaign always uses back
        // behaviour, whatever its type.
        if (item.getItemId() == android.R.id.home && veioDeCampanha) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == android.R.id.home
                && cupom.getTipoCupom().equals("padrao")) {
            // A standard coupon returns to the coupon list; CLEAR_TOP with SINGLE_TOP reuses an
            // existing list instance and removes the activities above it instead of stacking a new
            // copy.
            Intent intent = new Intent(getApplicationContext(),
                    RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(
                            ListarCuponsActivity.class, true).getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home
                && cupom.getTipoCupom().equals("instantaneo")) {
            // Goes through onBackPressed so the instant coupon confirmation still applies.
            onBackPressed();
            return true;
        }

        // Other types, such as fidelidade, get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list-marking and menu callbacks from VerCupomFragment have no effect in this activity.
     */
    @Override
    public void marcarNaLista(Cupom cupom, int posicao) {

    }

    @Override
    public void atualizarMenu() {

    }

    @Override
    public void limparMarcacaoNaLista() {

    }

    @Override
    public void limparMenu() {

    }


    /**
     * The fragment replaces whatever is in the container, so calling this more than once keeps
     * a single copy.
     */
    protected void exibirFragment() {
        // The fragment comes from the router and receives the coupon under the key it reads in
        // onCreate; no position is passed, so its posicaoNaLista stays -1.
        VerCupomFragment verCupomFragment = (VerCupomFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(VerCupomFragment.class);

        Bundle arguments = new Bundle();
        arguments.putParcelable("cupom", cupom);
        verCupomFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ver_cupom_detalhes_frag, verCupomFragment);
        // Allows the commit after state is saved, because this also runs from a network callback,
        // which can arrive after onSaveInstanceState, when a plain commit throws.
        transaction.commitAllowingStateLoss();
    }

    protected void irParaCupomEmitido (CupomEmitido cupomEmitido) {
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador()
                        .encontrarActivityQueCorrespondeA(CupomActivity.class, true).getClass());
        intent.putExtra("cupomEmitido", cupomEmitido);
        intent.putExtra("paraRestage", true);
        startActivity(intent);

        // Only an instant coupon also closes this screen after opening the issued coupon; other
        // types stay underneath it.
        if (cupomEmitido.getCupom().getTipoCupom().equals("instantaneo")) {
            finish();
        }
    }

    private void baixarDadosCupom() {
        if(veioDeDeep){
            // Deep links fetch by the coupon's key and other opens by its id; both send the stored
            // session cookie.
            conexao = new ConexaoVerCupomComChave(this, ContaUtil.getCookie(this), cupom.getChave());
        } else {
            conexao = new ConexaoVerCupom(this, ContaUtil.getCookie(this), cupom.getId());
        }

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        // Being non-cancelable, the back key does not dismiss it; the cancel listener runs only if
        // the dialog is cancelled some other way, and then stops the fetch and clears the field.
        carregando.setCancelable(false);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelar();
                    conexao = null;
                }
            }
        });

        conexao.iniciar();
    }

    /**
     * When finalizarActivity is true, OK closes the whole screen; when false, it only dismisses
     * the dialog.
     */
    private void exibirDialogErro(String mensagem, final boolean finalizarActivity) {
        new AlertDialog.Builder(VerCupomActivity.this)
                .setMessage(mensagem)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (finalizarActivity) {
                            VerCupomActivity.this.finish();
                        }
                    }

                })
                .create()
                .show();
    }

    private void emitirCupom() {
        // The coupon id is sent as a string; the connection is kept in a field so the cancel
        // listener below can stop it.
        conexaoEmitirCupom = new ConexaoEmitirCupom(this, this, ContaUtil.getCookie(this), String.valueOf(cupom.getId()));
        conexaoEmitirCupom.iniciar();

        carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        carregando.setCancelable(false);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexaoEmitirCupom != null) {
                    conexaoEmitirCupom.cancelar();
                    conexaoEmitirCupom = null;
                }
            }
        });
    }

    private void irParaEntrarConta() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
        // Tells the account screen it was opened from a coupon; its result arrives under request
        // code 4000.
        intent.putExtra("index_tela", CadastrarContaActivity.TELA_CUPOM);
        startActivityForResult(intent, 4000);
    }

    private void irParaAutorizacaoParceiro() {
        // Only the va_rapido partner has an authorization screen; any other partner goes straight
        // to emission.
        if ("va_rapido".equals(cupom.getParceiro())) {
            Intent intent = new Intent(getApplicationContext(),
                    RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(IntervencaoVaRapidoActivity.class, true).getClass());
            intent.putExtra("cupom", cupom);
            startActivityForResult(intent, AUTORIZAR_VARAPIDO_ACTIVITY);
        } else {
            emitirCupom();
        }
    }

    private boolean verificaParceiroAutorizado() {
        // Defaults to authorized, so a null coupon or a coupon with no partner needs no check.
        boolean retorno = true;

        if (cupom != null && cupom.getParceiro() != null && !cupom.getParceiro().isEmpty()) {
            Context context = this;
            Cliente cliente = new Cliente(context);
            // The preferences file is per client, named by the client id, and the key is per
            // partner; for example, partner va_rapido reads autorizouCuponagem_va_rapido, and a
            // missing key counts as not authorized.
            SharedPreferences preferences =
                    getSharedPreferences(String.valueOf(cliente.getIdCliente()), MODE_PRIVATE);
            retorno = preferences.getBoolean("autorizouCuponagem_" + cupom.getParceiro(), false);
        }

        return retorno;
    }

    private void alertaCupomInstantaneo() {
        // Sim finishes the activity, whose result onBackPressed already set; Nao just closes the
        // dialog and stays.
        new AlertDialog.Builder(VerCupomActivity.this)
                .setTitle(getString(R.string.titulo_alerta_cupom_instantaneo))
                .setMessage(getString(R.string.alerta_cupom_instantaneo))
                .setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                })
                .setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

}
