/*
 * Shows a parking ticket's entry time, number and fee, and lets the user pay it with a typed card,
 * a card scanned with the camera, or a card already stored for the customer. onCreate reads the
 * ticket and the card brands from the launching Intent, and preencherTela picks the saved-card or
 * new-card layout. The pay button then runs the typed-card or saved-card flow; each flow
 * RSA-encrypts its request parameters and starts a connection whose outcome returns through the
 * ConexaoListener callbacks. On success the card may be stored, analytics and a monitoring request
 * are sent, and this screen is replaced by the receipt screen. Token errors go to
 * GerenciadorErrosMobilicidade, and reiniciarConexao re-sends the matching payment; carregando,
 * ticket, cartaoCriptografado and analyticsCartaoGravado are shared by these steps.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPagarTicketCartaoSalvoMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPagarTicketMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRenovarAcessoUsuarioMobilicidade;
import br.com.ralratro.mobitsplaza.crypt.CipherRSA;
import br.com.ralratro.mobitsplaza.model.BandeiraCartao;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;
import br.com.ralratro.mobitsplaza.model.TicketMobilicidade;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;
import br.com.ralratro.mobitsplaza.util.UtilString;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PagarTicketMobilicidadeActivity extends RalratroPlazaFragmentActivity implements ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener, GerenciadorErrosMobilicidade.GerenciadorMobilicidadeListener, ConexaoListener {
    /**
     * K_TERMO_DE_USO names the SharedPreferences file, and K_ACEITE_TERMO is a key prefix;
     * isTermoAceito appends the user id to it, so acceptance is recorded per user.
     */
    public static final String K_TERMO_DE_USO = "TERMODEUSO";
    public static final String K_ACEITE_TERMO = "ACEITETERMOV1";

    /**
     * Request codes that tell the results of the permission request, the card.io scanner and the
     * terms screen apart.
     */
    private static final int REQUEST_PERMISSAO_CAMERA = 1;
    private static final int CARD_SCAN_REQUEST_CODE = 5465;
    private static final int REQUEST_TERMO = 107;


    private TextView entradaTicket;
    private TextView numeroTicket;
    private TextView tarifaTicket;

    private LinearLayout layoutErros;
    private LinearLayout layoutFormulario;
    private LinearLayout layoutComCartao;
    private LinearLayout layoutSemCartao;

    private EditText nomeCartao;
    private EditText numeroCartao;
    private EditText validadeCartao;
    private EditText codigoSegCartao;
    private EditText documento;
    private EditText numeroCartaoMascarado;

    private TextView usarOutroCartao;

    private TextView textoErros;
    private CheckBox checkSalvarCartao;
    private Spinner bandeirasSpinner;
    private Button botaoPagar;
    private Button botaoScannerCartao;
    private TextView linkTermo;

    /**
     * Non-cancelable progress dialog opened before a payment request; esconderCarregando closes it
     * when a callback arrives or the activity is destroyed.
     */
    private ProgressDialog carregando;
    /**
     * Error text built by validarCamposFormularioPagamento, or set by pagarCartaoSalvo, and shown
     * in textoErros.
     */
    private String erro;
    /**
     * Stored card data loaded by recuperarCartaoSalvo; it stays null until that first runs, and
     * isCartaoSalvo needs both this value and cartaoMascarado to be non-empty.
     */
    private String cartaoCriptografado;
    private String cartaoMascarado;

    private TicketMobilicidade ticket;
    /**
     * Card brands from the Intent; preencherTela inserts a placeholder at index 0, so spinner
     * position 0 means that no brand is chosen.
     */
    private ArrayList<BandeiraCartao> bandeiras;
    /**
     * Read from the activity's manifest meta-data; it controls whether the terms link is shown and
     * whether ticking the save box asks for acceptance.
     */
    private boolean termoDisponivel;

    private Cliente cliente;

    private GerenciadorErrosMobilicidade gerenciadorErrosMobilicidade;

    private ConexaoPagarTicketMobilicidade conexaoPagarTicketMobilicidade;
    private ConexaoPagarTicketCartaoSalvoMobilicidade conexaoPagarTicketCartaoSalvoMobilicidade;

    /**
     * Points to this activity so that anonymous dialog listeners can pass it where an Activity is
     * needed.
     */
    private Activity activity;

    /**
     * Sent as cartao_credito_gravado in every payment event; the layout switches set it to the yes
     * or no string.
     */
    private String analyticsCartaoGravado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set for any code that runs
        // during the base class setup.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagar_ticket_estacionamento_mobilicidade);
        gerenciadorErrosMobilicidade = new GerenciadorErrosMobilicidade(this, this);
        analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);

        //verifica se o termo de uso esta disponibilizado
        try {
            // A missing TERMO_DISPONIVEL key yields false, and a lookup failure also leaves the
            // terms disabled.
            ActivityInfo app = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            termoDisponivel = bundle.getBoolean("TERMO_DISPONIVEL", false);
        } catch (PackageManager.NameNotFoundException e) {
            termoDisponivel = false;
            e.printStackTrace();
        }

        cliente = new Cliente(this);

        bandeiras = new ArrayList<>();
        cartaoMascarado = "";

        layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
        layoutFormulario = findViewById(R.id.pagamento_formulario);
        layoutComCartao = findViewById(R.id.pagamento_layout_cartao_salvo);
        layoutSemCartao = findViewById(R.id.pagamento_layout_sem_cartao);

        textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
        linkTermo = (TextView) findViewById(R.id.pagamento_link_termo);
        nomeCartao = (EditText) findViewById(R.id.pagamento_nome_cartao);
        numeroCartao = (EditText) findViewById(R.id.pagamento_numero_cartao);
        // Every edit of the card number, including text set by the scanner, runs brand detection
        // again.
        numeroCartao.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validarBandeira(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        validadeCartao = (EditText) findViewById(R.id.pagamento_validade_cartao);
        codigoSegCartao = (EditText) findViewById(R.id.pagamento_codigo_cartao);
        codigoSegCartao.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The placeholder brand can be selected here too; the util check decides validity
                // for whatever name it carries, and once the code is valid focus moves to the
                // document field.
                BandeiraCartao bandeira = (BandeiraCartao) bandeirasSpinner.getSelectedItem();
                if (PagarEstacionamentoUtil.isCodigoSegurancaValido(codigoSegCartao, bandeira.getNome()))
                    documento.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        documento = (EditText) findViewById(R.id.pagamento_documento_cartao);
        numeroCartaoMascarado = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);
        checkSalvarCartao = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
        // Ticking the box opens the terms screen only when terms are enabled and the current user
        // has not accepted them yet.
        checkSalvarCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !isTermoAceito() && termoDisponivel)
                    irParaTermoDeUso();
            }
        });
        bandeirasSpinner = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);
        // Switching brand clears the security code, because the util checks the code against the
        // selected brand.
        bandeirasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                codigoSegCartao.setText("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        numeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
        entradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
        tarifaTicket = (TextView) findViewById(R.id.pagamento_tarifa_ticket);
        usarOutroCartao = (TextView) findViewById(R.id.usar_outro_cartao);
        usarOutroCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exibirDialogUsarOutroCartao();
            }
        });

        botaoPagar = (Button) findViewById(R.id.pagamento_botao_pagar);


        // The scanner button is looked up by name; getIdentifier returns 0 when the layout has no
        // such id, and then no scanner is wired.
        int resId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
        if (resId > 0) {
            botaoScannerCartao = (Button) findViewById(resId);

            if (botaoScannerCartao != null) {
                // On devices where card.io cannot read cards with the camera, the button is hidden
                // and the number field is widened to fill its space.
                if (CardIOActivity.canReadCardWithCamera()) {
                    botaoScannerCartao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verificarPermissaoAbrirScannerCartao();
                        }
                    });
                } else esconderBotaoScannerCartao();
            }
        }

        // The screen is filled only when there is an Intent; ticket and bandeiras come from its
        // extras under fixed keys.
        if (getIntent() != null) {
            ticket = getIntent().getExtras().getParcelable("ticket_mobilicidade");
            bandeiras = getIntent().getParcelableArrayListExtra("bandeiras_mobilicidade");

            preencherTela();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_pagar_estacionamento));
    }

    @Override
    public void sendEventDimension(String categoria, String tipoItem, String tipoAcao) {

    }

    @Override
    public void sendEventLabel(String cartaoGravado, String ticketCodigo, String status, String mensagemErro) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only scanner results are handled here; other request codes are ignored by this method.
        if (requestCode == CARD_SCAN_REQUEST_CODE) {
            if (intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Setting the number fires the number watcher, so the brand is detected just as it
                // would be for typed input.
                numeroCartao.setText(scanResult.cardNumber);

                if (scanResult.expiryMonth > 0 && scanResult.expiryMonth > 0) {
                    // The month is padded to two digits, e.g. month 3 gives "03", and is followed
                    // by "/" and the year as card.io reports it.
                    String mesValidade = scanResult.expiryMonth < 10 ? "0" + String.valueOf(scanResult.expiryMonth) : String.valueOf(scanResult.expiryMonth);
                    validadeCartao.setText(mesValidade + "/" + String.valueOf(scanResult.expiryYear));
                }

                // Focus jumps to the security code because the scanner does not fill it in.
                if (numeroCartao.getText().length() > 0) {
                    codigoSegCartao.requestFocus();
                }
            } else {
                // With no scan result, a toast appears only if the scan neither was cancelled by
                // the user nor ended by manual entry being cancelled.
                if (resultCode != Activity.RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED)
                    Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito),
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Requests other than the camera permission go on to the base class unchanged.
        if (requestCode != REQUEST_PERMISSAO_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, which happens when the request is interrupted, is treated
        // like a denial and shows the no-permission dialog.
        if (grantResults.length != 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            abrirScannerCartaoCredito();
        } else {
            new AlertDialog.Builder(this).setMessage(R.string.sem_permissao_camera).setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // These two steps run for every connection type, so the progress dialog is closed even
        // when the success belongs to a token renewal.
        esconderCarregando();
        gerenciadorErrosMobilicidade.limpar();

        if (conexao instanceof ConexaoPagarTicketMobilicidade) {
            ReciboMobilicidade recibo = (ReciboMobilicidade) conexao.getResultado();
            ConexaoPagarTicketMobilicidade conexaoAtual = (ConexaoPagarTicketMobilicidade) conexao;
            // The card is stored only when the save box is ticked and this connection carried
            // non-empty encrypted card data; the stored value comes from the receipt together with
            // the typed number.
            if (checkSalvarCartao.isChecked() && !conexaoAtual.getDadosCartaoCriptografados().equalsIgnoreCase("")) {
                PagarEstacionamentoUtil.salvarCartaoMobilicidade(activity, cliente.getCodigoMobilicidade(), recibo.getCartaoCriptografado(), numeroCartao.getText().toString());
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                bundle.putString("ticket", truncarFirebase(ticket.getCodigoTicket()));
                getmFirebaseAnalytics().logEvent("salvar_item", bundle);
            }

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
            bundle.putString("ticket", truncarFirebase(ticket.getCodigoTicket()));
            getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            enviarMonitoramento(conexao, false, null);

            // The router chooses the receipt activity class, and the receipt is passed to it as
            // the "recibo" extra.
            Intent intent = new Intent(getApplicationContext(),
                    RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ReciboMobilicidadeActivity.class, true).getClass());
            intent.putExtra("recibo", recibo);

            startActivity(intent);

            // finish removes the payment screen so it is not left behind the receipt.
            finish();
        } else if (conexao instanceof ConexaoPagarTicketCartaoSalvoMobilicidade) {
            ReciboMobilicidade recibo = (ReciboMobilicidade) conexao.getResultado();
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
            bundle.putString("ticket", truncarFirebase(ticket.getCodigoTicket()));
            getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            enviarMonitoramento(conexao, false, null);
            Intent intent = new Intent(getApplicationContext(),
                    RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ReciboMobilicidadeActivity.class, true).getClass());
            intent.putExtra("recibo", recibo);

            startActivity(intent);

            finish();
        } else if (conexao instanceof ConexaoRenovarAcessoUsuarioMobilicidade) {
            // A successful token renewal goes to the error manager rather than to the payment
            // handling above.
            gerenciadorErrosMobilicidade.conexaoRetornouComSucesso(conexao);
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // Both token checks run on every error; their int results decide which of the branches
        // below applies.
        int erroAccessToken = gerenciadorErrosMobilicidade.tratarErroAccessToken(conexao, getString(R.string.ga_erro_ao_pagar));
        int erroUserToken = gerenciadorErrosMobilicidade.tratarErroUserToken(conexao, getString(R.string.ga_erro_ao_pagar));
        // A result of 3 from the user-token check starts a renewal and leaves the progress dialog
        // open while it runs.
        if (erroUserToken == 3) {
            gerenciadorErrosMobilicidade.renovarAcessoUsuarioMobilicidade(this);
        } else if (erroAccessToken != 4) {
            esconderCarregando();
            // The failure is logged, monitored and shown only when both checks returned -1.
            if (erroAccessToken == -1 && erroUserToken == -1) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
                bundle.putString("ticket", truncarFirebase(ticket.getCodigoTicket()));
                bundle.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));
                getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

                enviarMonitoramento(conexao, true, conexao.getErro().getMensagem());
                exibirErro(conexao.getErro().getMensagem());
            }
        }
    }

    @Override
    public void reiniciarConexao(Conexao conexao) {
        // Re-sends the payment that matches the connection type; the typed-card path validates the
        // form again but opens no new progress dialog.
        if (conexao instanceof ConexaoPagarTicketCartaoSalvoMobilicidade)
            realizarPagamentoCartaoSalvo();
        else if (conexao instanceof ConexaoPagarTicketMobilicidade)
            pagar();
    }

    @Override
    public void exibirErro(String mensagemErro) {
        Toast toast = Toast.makeText(this, mensagemErro, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onDialogPositiveClick(ValidadeCartaoDialogFragment dialog) {
        validadeCartao.setText(dialog.getValidadeString());
    }

    public void verificarPermissaoAbrirScannerCartao() {
        int permissaoCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissaoCamera == PackageManager.PERMISSION_GRANTED) {
            abrirScannerCartaoCredito();
        } else {
            requestCameraPermission();
        }
    }

    public void abrirScannerCartaoCredito() {
        //enviando evento para analytics
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", truncarFirebase("ticket"));
        getmFirebaseAnalytics().logEvent("escanear_item", bundle);
        Intent intent = new Intent(this, CardIOActivity.class);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        startActivityForResult(intent, CARD_SCAN_REQUEST_CODE);
    }

    /**
     * Entry point for the typed-card pay button: it logs the start event and opens the progress
     * dialog, and pagar() then validates and sends.
     */
    public void pagar(View v) {
        //enviando evento para analytics
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
        bundle.putString("ticket", truncarFirebase(ticket.getCodigoTicket()));
        getmFirebaseAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);

        carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        carregando.setCancelable(false);
        pagar();
    }

    public void pagarCartaoSalvo(View v) {
        pagarCartaoSalvo();
    }

    private void pagar() {
        // The card string is number_code_validity_name, with slashes in the validity replaced by
        // underscores, e.g. "05/30" becomes "05_30".
        if (validarCamposFormularioPagamento()) {
            layoutErros.setVisibility(View.GONE);
            realizarPagamento(numeroCartao.getText().toString() + "_" + codigoSegCartao.getText().toString() +
                            "_" + validadeCartao.getText().toString().replace("/", "_") + "_" + nomeCartao.getText().toString(),
                    (BandeiraCartao) bandeirasSpinner.getSelectedItem());


        } else {
            // If validation fails, the progress dialog opened by pagar(View) is closed and a
            // failed payment is logged before any request is sent.
            esconderCarregando();
            //enviando evento para analytics
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("ticket", truncarFirebase(ticket.getCodigoTicket()));
            getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            layoutErros.setVisibility(View.VISIBLE);
            textoErros.setText(erro);
            Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void pagarCartaoSalvo() {
        // Stored card data is read again so that the values used are the current ones; only the
        // document is checked, and an empty document passes.
        recuperarCartaoSalvo();
        if (cpfCnpjComErro()) {
            erro = getString(R.string.cpf_cnpj_invalido);
            layoutErros.setVisibility(View.VISIBLE);
            textoErros.setText(erro);
            Toast toast = Toast.makeText(activity, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {
            // The saved-card flow asks for confirmation first; the progress dialog opens only when
            // the user taps yes.
            confirmarPagamento();
        }
    }

    private void confirmarPagamento() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.pagar)
                .setMessage(R.string.mensagem_confirmar_pagar)
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        carregando = ProgressDialog.show(activity, null, getString(R.string.enviando), true);
                        carregando.setCancelable(false);
                        realizarPagamentoCartaoSalvo();
                    }
                })
                .setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void realizarPagamento(String dadosCartao, BandeiraCartao bandeira) {
        try {
            //criptografando os dados privados
            Cliente cliente = new Cliente(this);
            // The card string is encrypted on its own and kept on the connection, where the
            // success handler checks it to decide whether to store the card.
            String dadosCartaoCriptografados = CipherRSA.encryptData(dadosCartao, CipherRSA.getPublicKey(this));

            StringBuilder sb = new StringBuilder();
            sb.append("userToken=").append(cliente.getTokenMobilicidade());
            sb.append("&appKey=").append(getString(R.string.mobilicidade_api_key));
            sb.append("&idTicket=").append(ticket.getCodigoTicket());
            sb.append("&creditCardFlagCod=").append(bandeira.getId());
            sb.append("&creditCardData=").append(dadosCartao);
            sb.append("&userCpf=").append(getDocumento());
            // The whole parameter string is encrypted with the same public key, and the result is
            // the only payload handed to the connection.
            String parametros = CipherRSA.encryptData(sb.toString(), CipherRSA.getPublicKey(this));

            conexaoPagarTicketMobilicidade = new ConexaoPagarTicketMobilicidade(this, this, parametros);
            // Set before iniciar, so the value is there when the success callback reads it.
            conexaoPagarTicketMobilicidade.setDadosCartaoCriptografados(dadosCartaoCriptografados);
            conexaoPagarTicketMobilicidade.iniciar();
        } catch (Exception e) {
            // Any failure while encrypting or starting the request closes the progress dialog and
            // shows a toast, and no connection is started.
            carregando.dismiss();
            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * Logs its own start event, because the saved-card flow has no pagar(View) step; a retry
     * through reiniciarConexao logs it again.
     */
    private void realizarPagamentoCartaoSalvo() {

        //enviando evento para analytics
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
        bundle.putString("ticket", truncarFirebase(ticket.getCodigoTicket()));
        getmFirebaseAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);

        try {
            Cliente cliente = new Cliente(this);
            StringBuilder sb = new StringBuilder();
            sb.append("userToken=").append(cliente.getTokenMobilicidade());
            sb.append("&appKey=").append(getString(R.string.mobilicidade_api_key));
            sb.append("&idTicket=").append(ticket.getCodigoTicket());
            sb.append("&hashCreditCard=").append(cartaoCriptografado);
            sb.append("&userCpf=").append(getDocumento());
            // The saved card is sent as hashCreditCard, the stored encrypted value, instead of raw
            // card data.
            String parametros = CipherRSA.encryptData(sb.toString(), CipherRSA.getPublicKey(this));

            conexaoPagarTicketCartaoSalvoMobilicidade = new ConexaoPagarTicketCartaoSalvoMobilicidade(this, this, parametros);
            conexaoPagarTicketCartaoSalvoMobilicidade.iniciar();
        } catch (Exception e) {
            carregando.dismiss();
            Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * The ticket's display strings fill the labels, and the fee text is then parsed to choose
     * between a free ticket and the payment form.
     */
    private void preencherTela() {
        entradaTicket.setText(ticket.getDataEntrada());
        numeroTicket.setText(ticket.getCodigoTicket());
        tarifaTicket.setText(ticket.getValorTotal());

        // A fee of zero or less, or a fee that cannot be parsed, shows "R$ 0,00" and hides the
        // form, and no payment listeners or brand list are set up.
        if (getValorNumericoPagamento(tarifaTicket.getText().toString()) <= 0) {
            tarifaTicket.setText("R$ 0,00");
            layoutFormulario.setVisibility(View.GONE);
        } else {
            validadeCartao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirDialogValidade();
                }
            });
            if (termoDisponivel)
                linkTermo.setVisibility(View.VISIBLE);
            else
                linkTermo.setVisibility(View.GONE);

            // The placeholder brand goes to index 0; validarCamposFormularioPagamento and
            // validarBandeira depend on position 0 meaning that no brand is chosen.
            BandeiraCartao bandeira = new BandeiraCartao();
            bandeira.setNome(getString(R.string.bandeira));

            bandeiras.add(0, bandeira);

            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, bandeiras);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bandeirasSpinner.setAdapter(adapter);

            //verificando se existe cartão salvo
            recuperarCartaoSalvo();
            // With a stored card, the saved-card layout replaces the form and the pay button is
            // rebound to the saved-card flow.
            if (isCartaoSalvo())
                alternarLayoutParaCartaoSalvo();
        }
    }

    private boolean isCartaoSalvo() {
        // Both values must be non-empty; equalsIgnoreCase on an empty string is simply an
        // emptiness test.
        return !cartaoCriptografado.equalsIgnoreCase("") && !cartaoMascarado.equalsIgnoreCase("");
    }

    private void abrirDialogValidade() {
        ValidadeCartaoDialogFragment dialogValidade = new ValidadeCartaoDialogFragment();
        Bundle args = new Bundle();
        args.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
        dialogValidade.setArguments(args);
        dialogValidade.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }

    private void recuperarCartaoSalvo() {
        // Both values are keyed by the customer's code, so each customer has a separate stored
        // card.
        cartaoCriptografado = PagarEstacionamentoUtil.recuperarCartaoCriptografadoMobilicidade(this, cliente.getCodigoMobilicidade());
        cartaoMascarado = PagarEstacionamentoUtil.recuperarCartaoMascaradoMobilicidade(this, cliente.getCodigoMobilicidade());
    }

    private void irParaTermoDeUso() {
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivityForResult(intent, REQUEST_TERMO);
    }

    public void verTermo(View v) {
        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivity(intent);
    }

    private boolean isTermoAceito() {
        // Mode 0 is the private mode, and the flag defaults to false when the key was never
        // written.
        SharedPreferences settings = getSharedPreferences(K_TERMO_DE_USO, 0);
        return settings.getBoolean(K_ACEITE_TERMO + cliente.getIdUsuario(), false);
    }

    private boolean validarCamposFormularioPagamento() {
        // Each failed check adds its message; every message after the name check starts with a
        // newline.
        erro = "";
        StringBuilder sb = new StringBuilder();

        // length() on the EditText is the length of its current text.
        if (nomeCartao.length() == 0)
            sb.append(getString(R.string.nome_cartao_vazio));
        if (numeroCartao.length() == 0) {
            sb.append("\n");
            sb.append(getString(R.string.numero_cartao_vazio));
        } else if (numeroCartao.length() < 13) {
            sb.append("\n");
            sb.append(getString(R.string.numero_cartao_vazio));
        }
        if (validadeCartao.length() == 0) {
            sb.append("\n");
            sb.append(getString(R.string.validade_vazio));
        }
        if (cpfCnpjComErro()) {
            sb.append("\n");
            sb.append(getString(R.string.cpf_cnpj_invalido));
        }

        // A code shorter than 3 characters is reported as invalid; an empty code gets its own
        // message.
        if (codigoSegCartao.length() == 0) {
            sb.append("\n");
            sb.append(getString(R.string.cod_seguranca_vazio));
        } else if (codigoSegCartao.length() < 3) {
            sb.append("\n");
            sb.append(getString(R.string.cod_seguranca_invalido));
        }
        // Position 0 is the placeholder added by preencherTela, so the user must pick a real
        // brand.
        if (bandeirasSpinner.getSelectedItemPosition() == 0) {
            sb.append("\n");
            sb.append(getString(R.string.bandeira_vazia));
        }

        erro = sb.toString();
        // The form is valid only when no message was appended.
        return sb.length() == 0;
    }

    private void alternarLayoutParaCartaoSalvo() {

        // The saved-card layout counts as a stored card in all later analytics events.
        analyticsCartaoGravado = getString(R.string.ga_sucesso_sim);

        numeroCartaoMascarado.setText(cartaoMascarado);
        layoutSemCartao.setVisibility(View.GONE);
        layoutComCartao.setVisibility(View.VISIBLE);

        // The save box is hidden because the card is already stored.
        checkSalvarCartao.setVisibility(View.GONE);

        // Rebinding the pay button here sends taps to the confirm-and-pay flow for the stored
        // card.
        botaoPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagarCartaoSalvo(v);
            }
        });
    }

    private void alternarLayoutUsarOutroCartao() {

        analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);

        // Choosing another card deletes the stored card before the form is shown again; the user
        // has already confirmed this in the dialog.
        PagarEstacionamentoUtil.apagarCartaoSalvoMobilicidade(this, cliente.getCodigoMobilicidade());
        //enviando evento para analytics
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
        getmFirebaseAnalytics().logEvent("apagar_item", bundle);

        numeroCartaoMascarado.setText("");
        layoutComCartao.setVisibility(View.GONE);
        layoutSemCartao.setVisibility(View.VISIBLE);

        checkSalvarCartao.setVisibility(View.VISIBLE);

        // The pay button goes back to the typed-card flow with its validation.
        botaoPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagar(v);
            }
        });
    }

    private void exibirDialogUsarOutroCartao() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.titulo_confirmar_apagar)
                .setMessage(R.string.mensagem_confirmar_apagar)
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alternarLayoutUsarOutroCartao();
                    }
                })
                .setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private String getDocumento() {
        // A blank or missing document is sent as "0" in the request parameters.
        if (documento != null && documento.getText() != null && documento.getText().length() > 0)
            return documento.getText().toString();
        return "0";
    }

    private void esconderCarregando() {
        // It is safe to call this when no dialog was opened or it was already closed.
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
    }

    private int getValorNumericoPagamento(String tarifaTicketTXT) {
        try {
            // Thousands dots and the "R$ " prefix are removed before pt-BR parsing, e.g. "R$
            // 1.234,56" becomes "1234,56", parses as 1234.56 and returns 123456.
            tarifaTicketTXT = tarifaTicketTXT.replace(".", "").replace("R$ ", "");
            NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
            Number percent = nf.parse(tarifaTicketTXT);
            // The value is scaled to cents and truncated; only its sign is used by preencherTela.
            Double d = percent.doubleValue() * 100;

            return d.intValue();

        } catch (Exception e) {
            return 0;
        }
    }

    private void validarBandeira(String parteNumeroTxt) {
        int size = parteNumeroTxt.length();
        // Outside 13 to 16 characters no brand is guessed, and the spinner goes back to the
        // placeholder.
        if (size < 13 || size > 16)
            bandeirasSpinner.setSelection(0);
        else {
            // The brand list is read from the spinner, so its indexes match the spinner positions,
            // placeholder included.
            List<BandeiraCartao> todasBandeiras = PagarEstacionamentoUtil.getBandeirasComboMobilicidade(bandeirasSpinner);

            String descricaoBandeira = PagarEstacionamentoUtil.descobrirBandeira(parteNumeroTxt);

            // The maximum length is 16 unless the detected brand is AMEX, which allows 15.
            int tamanhoMaximo = 16;
            // A brand that is not INDETERMINADA selects the first spinner entry whose name matches
            // it, ignoring case; if none matches, the selection stays unchanged.
            if (!descricaoBandeira.equalsIgnoreCase("INDETERMINADA")) {
                if ("AMEX".equals(descricaoBandeira))
                    tamanhoMaximo = 15;

                for (int index = 0; index < todasBandeiras.size(); index++) {
                    if (todasBandeiras.get(index).getNome().equalsIgnoreCase(descricaoBandeira)) {
                        bandeirasSpinner.setSelection(index);
                        break;
                    }
                }
            } else
                bandeirasSpinner.setSelection(0);

            // The field's maximum length follows the brand, e.g. an AMEX number is limited to 15
            // characters.
            PagarEstacionamentoUtil.atualizarTamanhoEditText(numeroCartao, tamanhoMaximo);
            // When the number reaches the brand's full length, focus moves to the security code.
            if (parteNumeroTxt.length() == tamanhoMaximo)
                codigoSegCartao.requestFocus();
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
    }

    private void esconderBotaoScannerCartao() {
        // Besides hiding the button, the number field is widened to fill the row; the cast
        // requires the field's parent to be a LinearLayout.
        botaoScannerCartao.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        numeroCartao.setLayoutParams(layoutParams);
    }

    private boolean cpfCnpjComErro() {
        boolean erro = false;
        // An empty document is not an error; text that is present must pass either the CPF or the
        // CNPJ check.
        if (documento.length() != 0) {
            if (!UtilString.validaCPF(documento.getText().toString()) && !UtilString.validaCNPJ(documento.getText().toString()))
                erro = true;
        }

        return erro;
    }

    private void enviarMonitoramento(Conexao conexao, boolean isErro, String mensagemErro) {
        StringBuilder sb = new StringBuilder();
        Cliente cliente = new Cliente(this);
        // The monitoring request carries the token, app key and ticket, along with the raw
        // response of the payment connection.
        sb.append("userToken=").append(cliente.getTokenMobilicidade());
        sb.append("&appKey=").append(getString(R.string.mobilicidade_api_key));
        sb.append("&idTicket=").append(ticket.getCodigoTicket());

        ConexaoParkMonit conexaoParkMobi = new ConexaoParkMonit("pagamento_ticket", cliente.getUUId(), ticket.getCodigoTicket());
        conexaoParkMobi.setParametrosConexao(sb.toString());
        conexaoParkMobi.setRespostaConexao(conexao.getResponse());
        // The error flag and label are set only for failures; success calls pass false and null.
        if (isErro) {
            conexaoParkMobi.setErro(isErro);
            conexaoParkMobi.setLabelErro(mensagemErro);
        }
        conexaoParkMobi.iniciar();
    }

    @Override
    protected void onDestroy() {
        // Pending payment connections and any token renewal are cancelled, and the progress dialog
        // is closed before the base class tears the activity down.
        if (conexaoPagarTicketMobilicidade != null) {
            conexaoPagarTicketMobilicidade.cancelar();
            conexaoPagarTicketMobilicidade = null;
        }
        if (conexaoPagarTicketCartaoSalvoMobilicidade != null) {
            conexaoPagarTicketCartaoSalvoMobilicidade.cancelar();
            conexaoPagarTicketCartaoSalvoMobilicidade = null;
        }

        // The error manager is created in onCreate, and this null check covers the case where it
        // was never set.
        if (gerenciadorErrosMobilicidade != null)
            gerenciadorErrosMobilicidade.cancelarConexaoRenovarUsuario();
        esconderCarregando();
        super.onDestroy();
    }
}
