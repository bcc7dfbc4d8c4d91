/*
 * Lets a customer pay a parking ticket through the NEPOS connection, either with a newly typed or
 * camera-scanned card or with a card stored on the device. The ticket comes in through the Intent
 * and fills the screen. The form is validated, then ConexaoPagarTicketNEPOS is started with
 * encrypted card data or the stored token. Its success opens the receipt. A validation error is
 * only shown to the user, and any other failure starts ConexaoConsultarTicketNEPOS to learn
 * whether the ticket was paid anyway. Acceptance of the terms of use is kept per user in
 * SharedPreferences, and the stored card is saved or deleted through PagarEstacionamentoUtil.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketNEPOS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPagarTicketNEPOS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboNEPOS;
import br.com.ralratro.mobitsplaza.model.TicketNEPOS;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;
import br.com.ralratro.mobitsplaza.util.UtilData;
import br.com.ralratro.mobitsplaza.util.UtilString;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PagarTicketNEPOSActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
        ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener {

    /**
     * The stored preference key is this prefix followed by the user id, so each user on the device
     * accepts the terms separately.
     */
    public static final String K_ACEITE_TERMO = "ACEITETERMOV1";
    public static final String K_TERMO_DE_USO = "TERMODEUSO";

    /**
     * Payment connection; kept in a field so onDestroy can cancel it if the screen closes while it
     * runs.
     */
    private ConexaoPagarTicketNEPOS conexao;
    /**
     * Lookup connection used after a non-validation payment failure; onDestroy cancels it as well.
     */
    private ConexaoConsultarTicketNEPOS conexaoConsulta;
    private Cliente cliente;
    private EditText numeroCartao;
    private EditText validadeCartao;
    private EditText codigoCartao;
    private EditText documento;
    private Spinner combo;
    private LinearLayout layoutComCartao;
    private LinearLayout layoutSemCartao;
    private LinearLayout layoutErros;
    private LinearLayout layoutFormulario;
    private TextView textoErros;
    private TicketNEPOS ticket;
    private TextView numeroTicket;
    private TextView entradaTicket;
    private TextView tarifaTicket;
    private CheckBox checkSalvarCartao;
    private EditText numeroCartaoMascarado;
    /**
     * Masked number of the stored card, or empty; a stored card counts only when both this and the
     * ticket's encrypted card are non-empty.
     */
    private String cartaoMascarado;
    private Button botaoScannerCartao;
    /**
     * Request code for the terms screen opened when the save-card box is checked; handled in
     * onActivityResult.
     */
    private static final int REQUEST_TERMO = 107;
    private static final int CARD_SCAN_REQUEST_CODE = 5465;
    private static final int REQUEST_PERMISSAO_CAMERA = 1;
    /**
     * Amount due in cents, derived from the ticket's text amount by setValorPagamento; zero or
     * less means nothing is owed.
     */
    private int valorPagamento;
    /**
     * Transaction id sent with each payment attempt; created once per activity instance, so
     * retries from this screen reuse it.
     */
    private String idNepos;
    private Activity activity;
    private String erro;
    private TextView linkTermo;
    /**
     * Read from this activity's manifest meta-data; false when the flag or the meta-data is
     * absent, because the lookup then throws and is caught.
     */
    private boolean termoDisponivel;
    /**
     * Analytics label telling whether a stored card is in use; starts as "no" and is switched by
     * preencherTela and exibirDialogApagarCartao.
     */
    private String analyticsCartaoGravado;

    /**
     * Loading dialog shown by comecarConsulta and iniciarConexaoPagarEstacionamento; both
     * connection callbacks dismiss it, so one of those must run before any callback arrives.
     */
    protected ProgressDialog carregando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagar_ticket_estacionamento_nepos);

        analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);

        activity = this;
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            // If the activity has no meta-data bundle, this call throws; the catch then turns the
            // terms feature off.
            termoDisponivel = ai.metaData.getBoolean("TERMO_DISPONIVEL");
        }catch (Exception e){
            termoDisponivel = false;
            e.printStackTrace();
        }
        cliente = new Cliente(this);
        cartaoMascarado = "";
        // idNepos is still null on a fresh instance, so a new random id is made here for this
        // screen's payments.
        if(idNepos == null || idNepos.equalsIgnoreCase("")) {
            idNepos = gerarIdTransacao();
        }
        if (getIntent() != null) {
            // The ticket is required: every later step reads its bar code, amount and accepted
            // cards.
            ticket = getIntent().getExtras().getParcelable("ticketNEPOS");

            layoutFormulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
            layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
            layoutComCartao = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
            layoutSemCartao = (LinearLayout)findViewById(R.id.pagamento_layout_sem_cartao);
            textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
            linkTermo = (TextView) findViewById(R.id.pagamento_link_termo);

            numeroCartao = (EditText) findViewById(R.id.pagamento_numero_cartao);
            // Each edit re-detects the card brand, which selects the brand in the spinner, limits
            // the field length and may move focus to the security code.
            numeroCartao.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Validar Bandeira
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

            codigoCartao = (EditText) findViewById(R.id.pagamento_codigo_cartao);
            codigoCartao.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // Position 0 of the spinner means no brand chosen, so the code length cannot
                    // be checked yet.
                    if (combo.getSelectedItemPosition() > 0) {
                        String descricao = (String) combo.getSelectedItem();
                        // Once the code is complete for the chosen brand, focus moves on to the
                        // CPF/CNPJ field.
                        if(PagarEstacionamentoUtil.isCodigoSegurancaValido(codigoCartao, descricao)){
                                documento.requestFocus();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            documento = (EditText) findViewById(R.id.pagamento_documento_cartao);

            numeroCartaoMascarado = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);

            checkSalvarCartao = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
            checkSalvarCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Opens the terms screen only the first time for this user and only when the
                    // terms feature is on; a cancel there unchecks the box in onActivityResult.
                    if (isChecked && !isTermoAceito() && termoDisponivel) {
                        irParaTermoDeUso();
                    }
                }
            });

            combo = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);
            combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The security code is cleared on every brand change, since its valid length
                    // depends on the brand.
                    codigoCartao.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            numeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
            entradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
            tarifaTicket = (TextView) findViewById(R.id.pagamento_tarifa_ticket);
            // The scanner button is looked up by name at run time, so layouts without it are fine:
            // the id is then 0 and nothing is set up.
            int idBotaoScannerCartao = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
            if (idBotaoScannerCartao > 0) {
                botaoScannerCartao = (Button) findViewById(idBotaoScannerCartao);
                if (botaoScannerCartao != null) {
                    // If card.io cannot scan on this device, the button is hidden and the card
                    // number field is widened to fill the space.
                    if (CardIOActivity.canReadCardWithCamera()) {
                        botaoScannerCartao.setVisibility(View.VISIBLE);
                        botaoScannerCartao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                verificarPermissaoAbrirScannerCartao();
                            }
                        });
                    } else {
                        //Esconder opção da camera e ajustar tamanho número cartão
                        esconderBotaoScannerCartao();
                    }
                }
            }

            // Fills ticket data, the brand list and the stored-card state, and hides the form when
            // nothing is owed.
            preencherTela();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_pagar_estacionamento));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Terms screen result: OK records acceptance for this user, cancel unchecks "save card" so
        // no card is stored without acceptance.
        if (requestCode == REQUEST_TERMO) {
            if (resultCode == RESULT_OK) {
                setTermoAceito();
            }

            if (resultCode == RESULT_CANCELED) {
                checkSalvarCartao.setChecked(false);
            }
            return;
        } else if (requestCode == CARD_SCAN_REQUEST_CODE) {
            if (data != null
                    && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                // A scan result is handled only when the Intent carries the card.io extra;
                // otherwise the branch below may show an error.
                CreditCard result = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Setting the number fires the TextWatcher, so the brand is detected just as for
                // typed input.
                numeroCartao.setText(result.cardNumber);

                if (result.expiryMonth > 0 && result.expiryMonth > 0) {
                    // Single-digit months get a leading zero, so month 3 becomes "03"; the year is
                    // joined after a slash as card.io returns it.
                    String mes = result.expiryMonth < 10 ? "0" + String.valueOf(result.expiryMonth) : String.valueOf(result.expiryMonth);
                    String ano = String.valueOf(result.expiryYear);

                    final String validade = mes + "/" + ano;
                    validadeCartao.setText(validade);
                }

                // Moves focus to the security code, which card.io does not read.
                if (numeroCartao.getText().length() > 0) {
                    codigoCartao.requestFocus();
                }
                return;
            } else if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG).show();
            }
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSAO_CAMERA:
                // grantResults can be empty when the permission request is interrupted, which is
                // treated like a denial.
                if (grantResults.length != 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    abrirScannerCartaoCredito();
                } else {
                    //Usuario negou a permissão
                    new AlertDialog.Builder(this).setMessage(R.string.sem_permissao_camera).setPositiveButton(R.string.ok, null).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // Both connections start through methods that set carregando first, so it is not null
        // here.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        // Lookup result after a failed payment: the fresh ticket is shown again and its amount
        // tells whether the earlier payment went through.
        if (conexao instanceof ConexaoConsultarTicketNEPOS) {
            //onSuccess consultar
            this.ticket = (TicketNEPOS) conexao.getResultado();
            preencherTela();

            setValorPagamento(this.ticket.getValorPagamento());

            // Nothing left to pay after the failed payment means the charge was accepted, so
            // success is shown and logged, but the screen stays open with the form hidden.
            if (valorPagamento <= 0) {
                Toast toast = Toast.makeText(this, R.string.ticket_pago_com_sucesso_nepos, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
                bundle.putString("ticket", truncarFirebase(this.ticket.getCodBarras()));
                getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);
            } else {
                // Amount still due: the failure stands and the user can try again from the
                // refreshed form.
                Toast toast = Toast.makeText(this, R.string.erro_conexao_pagar_ticket_consultado, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;
        }

        if (conexao instanceof ConexaoPagarTicketNEPOS) {
            //Pagar com sucesso
            ReciboNEPOS recibo = (ReciboNEPOS) conexao.getResultado();
            // The card is stored only when the user asked for it and the receipt returns a
            // non-empty encrypted card; the typed number is passed along with that value.
            if (checkSalvarCartao.isChecked() && !recibo.getPan().equalsIgnoreCase("")) {
                //Salvar o cartão no celular e já funciona para outros tickets
                this.ticket.setCartaoCriptografado(recibo.getPan());
                PagarEstacionamentoUtil.salvarCartaoNEPOS(activity, cliente.getCodigoNEPOS(), recibo.getPan(), numeroCartao.getText().toString());

                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                bundle.putString("ticket", truncarFirebase(this.ticket.getCodBarras()));
                getmFirebaseAnalytics().logEvent("salvar_item", bundle);
            }

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            bundle.putString("ticket", truncarFirebase(this.ticket.getCodBarras()));
            bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
            getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            //Monitoramento
            enviarMonitoramento(conexao,false,null);

            // The receipt screen class is resolved through the application router and receives the
            // receipt; this screen then finishes so Back does not return to a paid ticket.
            Intent abrirReciboIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ReciboNEPOSActivity.class, true).getClass());
            abrirReciboIntent.putExtra("recibo", recibo);

            startActivity(abrirReciboIntent);

            finish();
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }
        // A failed lookup leaves the ticket state unknown, so the user is told and the screen
        // closes.
        if (conexao instanceof ConexaoConsultarTicketNEPOS) {
            //OnError consultar
            Toast toast = Toast.makeText(this, R.string.erro_conexao_pagar_ticket, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            finish();
            return;
        }

        // A validation error is a business refusal: its message is shown, or a default when it is
        // empty, and no lookup follows because the payment did not happen.
        if(conexao.getErro().getStatus()==ErroConexaoException.ERRO_VALIDACAO){
            //ERRO NEGOCIAL DO NEPOS
            String msgDefault = getString(R.string.erro_conexao_pagar_ticket);
            String msg = conexao.getErro().getMensagem().equalsIgnoreCase("") ? msgDefault : conexao.getErro().getMensagem();

            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("ticket", truncarFirebase(this.ticket.getCodBarras()));
            bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
            getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

            //Monitoramento
            enviarMonitoramento(conexao,true,conexao.getErro().getMensagem());

            return;
        }

        // Any other error (for example a connection problem) leaves the outcome unknown, so it is
        // logged and monitored with an empty label, and the ticket is looked up again.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        bundle.putString("ticket", truncarFirebase(this.ticket.getCodBarras()));
        getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

        //Monitoramento
        enviarMonitoramento(conexao,true,"");

        comecarConsulta();
    }

    /**
     * Asks before deleting the stored card; on yes the card is deleted for this NEPOS user, the
     * new-card form returns and analytics goes back to "no stored card".
     */
    private void exibirDialogApagarCartao() {
        new AlertDialog.Builder(this).setTitle(R.string.titulo_confirmar_apagar)
                .setMessage(R.string.mensagem_confirmar_apagar)
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PagarEstacionamentoUtil.apagarCartaoSalvoNEPOS(PagarTicketNEPOSActivity.this.activity, cliente.getCodigoNEPOS());

                        exibirLayoutSemCartao();

                        Bundle bundle = new Bundle();
                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                        getmFirebaseAnalytics().logEvent("apagar_item", bundle);

                        analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);
                    }
                })
                .setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onDialogPositiveClick(ValidadeCartaoDialogFragment dialog) {
        // Writes the date picked in the expiry dialog into the field; pagar later reformats it
        // with UtilData.formatarDataParaMMYY.
        validadeCartao.setText(dialog.getValidadeString());
    }

    /**
     * Shows a non-cancelable loading dialog and asks for the ticket again by bar code and capture
     * type with the user's NEPOS id and token; the answer arrives in conexaoRetornouComSucesso or
     * conexaoRetornouComErro.
     */
    private void comecarConsulta() {
        carregando = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        carregando.setCancelable(false);

        conexaoConsulta = new ConexaoConsultarTicketNEPOS(this);
        conexaoConsulta.setIdUsuario(cliente.getCodigoNEPOS());
        conexaoConsulta.setToken(cliente.getTokenNEPOS());
        conexaoConsulta.setNumeroTicket(ticket.getCodBarras());
        conexaoConsulta.setTipoCaptura(ticket.getTipoCaptura());
        conexaoConsulta.iniciar();
    }

    /**
     * Runs on create and again after each lookup, so it must fully set the view from the current
     * ticket.
     */
    private void preencherTela() {
        numeroTicket.setText(ticket.getCodBarras());
        entradaTicket.setText(ticket.getDataEntrada() + " às " + ticket.getHoraEntrada());
        setValorPagamento(this.ticket.getValorPagamento());
        // A zero, negative or unreadable amount hides the payment form and displays zero.
        if (valorPagamento <= 0) {
            layoutFormulario.setVisibility(View.GONE);
            valorPagamento = 0;
            tarifaTicket.setText("R$ 0,00");
        } else {
            layoutFormulario.setVisibility(View.VISIBLE);
            // The ticket's text amount is shown as given, after the currency symbol.
            tarifaTicket.setText("R$ " + this.ticket.getValorPagamento());
        }

        validadeCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirDialogValidade();
            }
        });

        if(termoDisponivel) {
            linkTermo.setVisibility(View.VISIBLE);
        }else{
            linkTermo.setVisibility(View.GONE);
        }

        // Only the brands this ticket accepts are listed; cartaoComErro treats position 0 as "no
        // brand chosen".
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                PagarEstacionamentoUtil.getBandeiras(this, this.ticket.getCards()));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        combo.setAdapter(spinnerAdapter);

        // Loads the stored card into the ticket and cartaoMascarado before deciding which layout
        // to show.
        recuperarCartaoSalvo();

        // Both stored values must be present to use the stored-card layout; otherwise the new-card
        // form stays.
        if (!ticket.getCartaoCriptografado().equalsIgnoreCase("") && !this.cartaoMascarado.equalsIgnoreCase("")) {
            //Tem cartão salvo
            exibirLayoutComCartao();
            analyticsCartaoGravado = getString(R.string.ga_sucesso_sim);
            numeroCartaoMascarado.setText(this.cartaoMascarado);
        }
    }

    /**
     * Stored card data is read per NEPOS user id; the encrypted value replaces whatever the ticket
     * carried.
     */
    private void recuperarCartaoSalvo(){
        this.ticket.setCartaoCriptografado(PagarEstacionamentoUtil.recuperarCartaoCriptografadoNEPOS(this,cliente.getCodigoNEPOS()));
        this.cartaoMascarado = PagarEstacionamentoUtil.recuperarCartaoMascaradoNEPOS(this,cliente.getCodigoNEPOS());
    }

    /**
     * Opened for a result: onActivityResult records acceptance or unchecks the save box.
     */
    private void irParaTermoDeUso() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");

        startActivityForResult(intent, REQUEST_TERMO);
    }

    /**
     * View-only terms screen flagged with VERTERMO; its result is not awaited, so acceptance is
     * unchanged.
     */
    private void verTermoDeUso() {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");

        startActivity(intent);
    }

    private boolean isTermoAceito() {
        SharedPreferences prefs = getSharedPreferences(K_TERMO_DE_USO, Context.MODE_PRIVATE);
        return prefs.getBoolean(K_ACEITE_TERMO + cliente.getIdUsuario(), false);
    }

    /**
     * commit writes synchronously, so the acceptance is stored before any later isTermoAceito
     * check.
     */
    private void setTermoAceito() {
        SharedPreferences.Editor editor = getSharedPreferences(K_TERMO_DE_USO, Context.MODE_PRIVATE).edit();
        editor.putBoolean(K_ACEITE_TERMO + cliente.getIdUsuario(), true);
        editor.commit();
    }

    /**
     * Turns the Brazilian-format amount text into cents: dots are removed as thousand separators,
     * the rest is parsed with the pt-BR format, where the comma is the decimal mark, then
     * multiplied by 100 and rounded. For example "1.234,56" becomes "1234,56", then 1234.56, then
     * 123456. Null or unparsable text leaves 0.
     */
    private void setValorPagamento(String valor) {
        try {
            String tarifaSemPonto = valor.replace(".","");
            valorPagamento = Long.valueOf(Math.round(NumberFormat.getNumberInstance(new Locale("pt", "BR")).parse(tarifaSemPonto).doubleValue() * 100)).intValue();
        } catch (Exception ex) {
            valorPagamento = 0;
        }
    }

    /**
     * Stored-card layout hides the save box, since the card is already stored.
     */
    private void exibirLayoutComCartao() {
        layoutComCartao.setVisibility(View.VISIBLE);
        layoutSemCartao.setVisibility(View.GONE);
        checkSalvarCartao.setVisibility(View.GONE);
    }

    private void exibirLayoutSemCartao() {
        layoutComCartao.setVisibility(View.GONE);
        layoutSemCartao.setVisibility(View.VISIBLE);
        checkSalvarCartao.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the payment. When cript is true, numeroPan holds the encrypted new-card data; when
     * false, it holds the stored card. Old errors are hidden and the loading dialog blocks input
     * until a connection callback dismisses it. The amount sent is valorPagamento in cents, with
     * the fixed idNepos.
     */
    private void iniciarConexaoPagarEstacionamento(boolean cript, String numeroPan) {
        carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        carregando.setCancelable(false);
        layoutErros.setVisibility(View.GONE);

        conexao = new ConexaoPagarTicketNEPOS(this);
        conexao.setNumeroPan(numeroPan);
        conexao.setCript(cript);
        conexao.setDataHoraValidar(ticket.getDataHoraValidar());
        conexao.setDocumento(documento.getText().toString());
        conexao.setIdCardEstacionamento(ticket.getIdCardEstacionamento());
        conexao.setNumeroTicket(ticket.getCodBarras());
        conexao.setToken(cliente.getTokenNEPOS());
        conexao.setIdUsuario(cliente.getCodigoNEPOS());
        conexao.setValorPagamento(valorPagamento);
        conexao.setTipoCaptura(ticket.getTipoCaptura());
        conexao.setIdNepos(idNepos);
        conexao.iniciar();
    }

    /**
     * Only the stored-card path confirms first; the yes button pays with the stored encrypted card
     * and cript set to false.
     */
    private void abrirDialogPagar() {
        new AlertDialog.Builder(this).setTitle(R.string.pagar)
                .setMessage(R.string.mensagem_confirmar_pagar)
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        iniciarConexaoPagarEstacionamento(false, PagarTicketNEPOSActivity.this.ticket.getCartaoCriptografado());
                    }
                })
                .setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The current field text is passed so the dialog can start at the date already entered; the
     * choice returns through onDialogPositiveClick.
     */
    private void abrirDialogValidade() {
        // Create an instance of the dialog fragment and show it
        ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
        dialog.setArguments(bundle);

        dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }

    //Metodos de Ação

    public void pagar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
        bundle.putString("ticket", truncarFirebase(this.ticket.getCodBarras()));
        getmFirebaseAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);

        // Either stored value missing means the new-card path, matching the layout choice in
        // preencherTela.
        if (ticket.getCartaoCriptografado().equalsIgnoreCase("") || this.cartaoMascarado.equalsIgnoreCase("")) {
            //Não tem cartão salvo
            if(cartaoComErro()){
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(this.erro);

                Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            //Montar String Criptografada
            String validadeData = validadeCartao.getText().toString();
            // If the expiry cannot be reformatted, the text is sent as typed; the error is only
            // printed.
            try {
                validadeData = UtilData.formatarDataParaMMYY(validadeCartao.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Card data is joined as number;expiry;code;brand id and encrypted with the user's
            // NEPOS key; the clear text is not sent.
            String dadosCartao = numeroCartao.getText().toString()
                    + ";" + validadeData
                    + ";" + codigoCartao.getText().toString()
                    + ";" + PagarEstacionamentoUtil.getIdBandeira(this, combo.getSelectedItem().toString());

            iniciarConexaoPagarEstacionamento(true, PagarEstacionamentoUtil.criptData(cliente.getChaveNEPOS(), dadosCartao));
        } else {
            //Tem cartão salvo, valida apenas o documento e confirma o pagamento
            erro = "";
            if(cpfCnpjComErro()){
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(this.erro);

                Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            abrirDialogPagar();
        }
    }

    public void verTermo(View view) {
        verTermoDeUso();
    }

    public void apagarCartao(View view) {
        exibirDialogApagarCartao();
    }

    /**
     * Opens the scanner at once if the camera is allowed; otherwise requests it, and
     * onRequestPermissionsResult then opens the scanner or explains the denial.
     */
    public void verificarPermissaoAbrirScannerCartao(){
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            abrirScannerCartaoCredito();
        } else{
            requestCameraPermission();
        }
    }

    public void abrirScannerCartaoCredito() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", truncarFirebase("ticket"));
        getmFirebaseAnalytics().logEvent("escanear_item", bundle);

        // card.io must return an expiry, skips its confirmation screen and disallows manual entry,
        // so a result always comes from the camera.
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
    }

    /**
     * Checks every card field and gathers all messages in erro, joined by new lines, returning
     * true if any fail. A number shorter than 13 digits gets the same message as an empty one. For
     * example, an empty number and a 2-digit code give two lines: the number message, then the
     * invalid-code message.
     */
    private boolean cartaoComErro() {
        erro = "";
        boolean hasErro = false;

        if (numeroCartao.length() == 0) {
            erro = getString(R.string.numero_cartao_vazio);
            hasErro = true;
        } else if (numeroCartao.length() < 13) {
            erro = getString(R.string.numero_cartao_vazio);
            hasErro = true;
        }

        if (validadeCartao.length() == 0) {
            if(!erro.equalsIgnoreCase("")){
                erro += "\n";
            }
            erro += getString(R.string.validade_vazio);
            hasErro = true;
        }

        // The document check appends its own message to erro, so it must run after erro is reset
        // at the top.
        if (cpfCnpjComErro()) {
            hasErro = true;
        }

        if (codigoCartao.length() == 0) {
            if(!erro.equalsIgnoreCase("")){
                erro += "\n";
            }
            erro += getString(R.string.cod_seguranca_vazio);
            hasErro = true;
        } else if (codigoCartao.length() < 3) {
            if(!erro.equalsIgnoreCase("")){
                erro += "\n";
            }
            erro += getString(R.string.cod_seguranca_invalido);
            hasErro = true;
        }

        if (combo.getSelectedItemPosition() == 0) {
            if(!erro.equalsIgnoreCase("")){
                erro += "\n";
            }
            erro += getString(R.string.bandeira_vazia);
            hasErro = true;
        }
        return hasErro;
    }

    /**
     * The CPF/CNPJ field is optional: empty passes, while any text must pass the CPF or the CNPJ
     * check. It appends to erro, so callers reset erro first.
     */
    private boolean cpfCnpjComErro(){
        boolean hasErro = false;
        if(erro == null){
            erro = "";
        }

        if(documento.length() != 0 && (!UtilString.validaCPF(documento.getText().toString()) && !UtilString.validaCNPJ(documento.getText().toString()))){
            if(!erro.equalsIgnoreCase("")){
                erro += "\n";
            }
            erro += getString(R.string.cpf_cnpj_invalido);
            hasErro = true;
        }

        return hasErro;
    }

    /**
     * 130 random bits written in base 32, giving at most 26 characters; it is shorter when leading
     * bits are zero.
     */
    private String gerarIdTransacao(){
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Runs on each number change. A length outside 13 to 16 clears the brand. For a known brand it
     * selects the matching spinner entry, limits the field to 15 digits for AMEX or 16 otherwise,
     * and moves focus to the code when full. For example a 15-digit AMEX number selects AMEX and
     * jumps ahead. An unknown brand clears the spinner, allows 16 digits and jumps at 16.
     */
    private void validarBandeira(String numeroCartao) {
        //Descobre a bandeira
        int comprimento = numeroCartao.length();
        if (comprimento < 13 || comprimento > 16) {
            //Fora do tamanho das bandeiras que aceitamos
            this.combo.setSelection(0);
            return;
        }
        String[] bandeiras = PagarEstacionamentoUtil.getBandeirasCombo(this.combo);
        String bandeira = PagarEstacionamentoUtil.descobrirBandeira(numeroCartao);
        if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {
            //É uma bandeira que aceitamos
            int tamanhoMaximo;
            if("AMEX".equals(bandeira)){
                tamanhoMaximo = 15;
            }
            else {
                tamanhoMaximo = 16;
            }

            //Atualiza a posição do combo
            for (int i = 0; i < bandeiras.length; i++) {
                if (bandeiras[i].equalsIgnoreCase(bandeira)) {
                    combo.setSelection(i);
                    break;
                }
            }
            PagarEstacionamentoUtil.atualizarTamanhoEditText(this.numeroCartao, tamanhoMaximo);

            if(numeroCartao.length() == tamanhoMaximo){
                codigoCartao.requestFocus();
            }
        } else {
            //Bandeira não é aceita
            combo.setSelection(0);
            PagarEstacionamentoUtil.atualizarTamanhoEditText(this.numeroCartao, 16);

            if(numeroCartao.length() == 16){
                codigoCartao.requestFocus();
            }
        }
    }

    /**
     * The result returns to onRequestPermissionsResult with REQUEST_PERMISSAO_CAMERA.
     */
    private void requestCameraPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
    }
    /**
     * Called only after botaoScannerCartao was found; the cast requires the number field's parent
     * to be a LinearLayout.
     */
    private void esconderBotaoScannerCartao(){
        this.botaoScannerCartao.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        numeroCartao.setLayoutParams(params);
    }
    /**
     * The erro parameter hides the String field of the same name here. Each report names the
     * payment call, the user's UUID and the ticket bar code; the error flag and label are set only
     * for failures.
     */
    private void enviarMonitoramento(Conexao c, boolean erro, String mensagem){
        ConexaoParkMonit conexao = new ConexaoParkMonit(c,"pagamento_ticket",cliente.getUUId(),ticket.getCodBarras());

        if(erro){
            conexao.setErro(erro);
            conexao.setLabelErro(mensagem);
        }

        conexao.iniciar();
    }

    /**
     * Cancels pending connections so their callbacks do not reach a destroyed screen, and
     * dismisses the dialog so its window is not left attached.
     */
    @Override
    protected void onDestroy() {
        if(conexao != null){
            conexao.cancelar();
            conexao = null;
        }

        if(conexaoConsulta != null){
            conexaoConsulta.cancelar();
            conexaoConsulta = null;
        }

        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }

        super.onDestroy();
    }
}
