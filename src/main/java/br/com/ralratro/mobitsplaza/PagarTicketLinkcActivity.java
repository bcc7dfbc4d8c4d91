/*
 * Shows a parking ticket's fee and takes card data to pay it. The card can be typed in, scanned
 * with the camera, or be a card saved earlier for the current client. onCreate reads the ticket
 * from the intent, wires the form and calls preencherTela, which hides the form when nothing is
 * owed and switches to the saved-card layout when a token and masked number are stored. pagar
 * picks the full-card path or the saved-card path; the saved-card path first asks for the security
 * code in a dialog. Both paths start a ConexaoPagarTicketLinkc whose outcome arrives in
 * conexaoRetornouComSucesso or conexaoRetornouComErro, and a non-validation payment error starts a
 * ticket query to show whether the ticket ended up paid.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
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
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketLinkc;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPagarTicketLinkc;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboLinkc;
import br.com.ralratro.mobitsplaza.model.TicketLinkc;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;
import br.com.ralratro.mobitsplaza.util.UtilNumero;
import br.com.ralratro.mobitsplaza.util.UtilString;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Locale;

/**
 * Receives the callbacks of its own payment and query connections, plus the positive-button
 * callbacks of the expiry and security-code dialogs it opens.
 */
public class PagarTicketLinkcActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
        ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener,
        CodigoSegurancaDialogFragment.CodigoSegurancaDialogListener {

    /**
     * Key, inside the TERMO_DE_USO_LINKC preferences file, of the boolean that records that the
     * terms were accepted; isTermoAceito reads it and setTermoAceito sets it to true.
     */
    public static final String ACEITE_TERMO_LINKC = "ACEITETERMOLINKCV1";
    public static final String TERMO_DE_USO_LINKC = "TERMODEUSOLINKC";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell apart the
     * card scanner, the camera permission request and the terms screen.
     */
    private static final int CARD_SCAN_REQUEST_CODE = 5465;
    private static final int REQUEST_PERMISSAO_CAMERA = 1;
    private static final int REQUEST_TERMO = 107;

    private Button botaoScannerCartao;
    private TicketLinkc ticket;
    private ReciboLinkc recibo;
    private LinearLayout layoutFormulario;
    private LinearLayout layoutErros;
    private LinearLayout layoutComCartao;
    private LinearLayout layoutSemCartao;
    private TextView textoErros;
    private TextView linkTermo;
    private EditText nomeCartao;
    private EditText numeroCartao;
    private EditText validadeCartao;
    private EditText codigoCartao;
    private EditText documento;
    private EditText numeroCartaoMascarado;
    private CheckBox checkSalvarCartao;
    private Spinner combo;
    private TextView numeroTicket;
    private TextView entradaTicket;
    private TextView tarifaTicket;
    /**
     * Validation message built by cartaoComErro and cpfCnpjComErro, one problem per line joined
     * with "\n", and shown in textoErros.
     */
    private String erro;
    private Cliente cliente;
    private ConexaoPagarTicketLinkc conexao;
    private ConexaoConsultarTicketLinkc conexaoConsulta;
    /**
     * Read from this activity's manifest meta-data; when false, the terms link is hidden and
     * ticking the save-card box never opens the terms.
     */
    private boolean termoDisponivel;
    /**
     * Brand of the saved card as stored for the client; only the saved-card payment sends it,
     * while the typed-card payment sends the combo selection instead.
     */
    private String bandeiraCartao;
    /**
     * Assigned each time a connection starts, so both connection callbacks can dismiss it;
     * onDestroy also dismisses it if it is still showing.
     */
    protected ProgressDialog carregando;
    /**
     * Analytics label for whether a saved card is in use: it starts as "no", becomes "yes" when
     * preencherTela shows a saved card, and goes back to "no" when the card is deleted.
     */
    private String analyticsCartaoGravado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagar_ticket_estacionamento_linkc);
        analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);
        cliente = new Cliente(this);
        try {
            // Looks up the TERMO_DISPONIVEL boolean in this activity's own manifest entry. If
            // there is no meta-data bundle, the resulting exception is caught below and the terms
            // stay unavailable.
            termoDisponivel = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).metaData.
                    getBoolean("TERMO_DISPONIVEL", false);
        }
        catch (Exception e) {
            termoDisponivel = false;
            e.printStackTrace();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The extras must carry a parcelable "ticketLinkc"; every later step reads the ticket
            // number and fee from it. If getExtras returns null, this line throws.
            ticket = getIntent().getExtras().getParcelable("ticketLinkc");

            layoutFormulario = findViewById(R.id.pagamento_formulario);
            layoutErros = findViewById(R.id.pagamento_layout_erros);
            layoutComCartao = findViewById(R.id.pagamento_layout_cartao_salvo);
            layoutSemCartao = findViewById(R.id.pagamento_layout_sem_cartao);
            textoErros = findViewById(R.id.pagamento_texto_erros);
            linkTermo = findViewById(R.id.pagamento_link_termo);
            nomeCartao = findViewById(R.id.pagamento_nome_cartao);
            numeroCartao = findViewById(R.id.pagamento_numero_cartao);
            // Every edit of the card number re-runs validarBandeira, which may change the selected
            // brand, cap the field length and move focus to the security code.
            numeroCartao.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    validarBandeira(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });
            validadeCartao = findViewById(R.id.pagamento_validade_cartao);
            codigoCartao = findViewById(R.id.pagamento_codigo_cartao);
            // Once the security code is valid for the brand selected in the combo, focus jumps to
            // the document field. The combo is assigned further down, but always before the user
            // can type.
            codigoCartao.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String bandeira = (String) combo.getSelectedItem();
                    if (PagarEstacionamentoUtil.isCodigoSegurancaValido(codigoCartao, bandeira)) {
                        documento.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });
            documento = findViewById(R.id.pagamento_documento_cartao);
            numeroCartaoMascarado = findViewById(R.id.pagamento_numero_cartao_mascarado);
            checkSalvarCartao = findViewById(R.id.pagamento_guardar_cartao_check);
            // Ticking the box opens the terms only when terms are available and not yet accepted.
            // onActivityResult unticks it if the user backs out of the terms screen.
            checkSalvarCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !isTermoAceito() && termoDisponivel) {
                        irParaTermoDeUso();
                    }
                }
            });
            combo = findViewById(R.id.pagamento_bandeira_cartao);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bandeiras_linkc));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            combo.setAdapter(adapter);
            // Changing the brand clears the security code, because the watcher above judges the
            // code against the brand that is selected.
            combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    codigoCartao.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            numeroTicket = findViewById(R.id.pagamento_numero_ticket);
            entradaTicket = findViewById(R.id.pagamento_entrada_ticket);
            tarifaTicket = findViewById(R.id.pagamento_tarifa_ticket);

            bandeiraCartao = "";

            // The scanner button is found by resource name at runtime. getIdentifier returns 0
            // when the layout has no such id, and in that case no scanning is offered.
            int id = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
            if (id > 0) {
                botaoScannerCartao = findViewById(id);
                if (botaoScannerCartao != null) {
                    // When card.io cannot scan on this device, the button is hidden and the number
                    // field is widened to fill its place.
                    if (CardIOActivity.canReadCardWithCamera()) {
                        botaoScannerCartao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                verificarPermissaoAbrirScannerCartao();
                            }
                        });
                    }
                    else {
                        esconderBotaoScannerCartao();
                    }
                }
            }

            // Fills the ticket data and picks the layout; this runs only when the activity was
            // started with an intent.
            preencherTela();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen view on every resume, so returning from the scanner or the terms screen
        // counts again.
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_pagar_estacionamento));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Terms result: OK stores the acceptance, and CANCELED unticks the save-card box so a card
        // is not saved without acceptance. Any other result code leaves the box as it is.
        if (requestCode == REQUEST_TERMO) {
            if (resultCode == RESULT_OK) {
                setTermoAceito();
            }
            if (resultCode == RESULT_CANCELED) {
                checkSalvarCartao.setChecked(false);
            }
        }
        if (requestCode == CARD_SCAN_REQUEST_CODE) {
            // A scan result is present only after a successful scan. Setting the number fires the
            // number watcher, which runs validarBandeira on the scanned digits.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                numeroCartao.setText(scanResult.cardNumber);
                if (scanResult.expiryMonth > 0 && scanResult.expiryMonth > 0) {
                    // Pads the month to two digits; month 3 becomes "03" and month 11 stays "11".
                    // The year follows after a slash as card.io returns it.
                    String mesValidade = scanResult.expiryMonth < 10 ? "0" + String.valueOf(scanResult.expiryMonth) : String.valueOf(scanResult.expiryMonth);
                    String anoValidade = String.valueOf(scanResult.expiryYear);
                    validadeCartao.setText(mesValidade + "/" + anoValidade);
                }
                // Focus moves to the security code only when a number was actually filled in.
                if (numeroCartao.getText().length() > 0) {
                    codigoCartao.requestFocus();
                }
            }
            else if (resultCode == RESULT_CANCELED || resultCode == CardIOActivity.RESULT_ENTRY_CANCELED) {
                // Usuario voltou ou cancelou (ja esperado, passar reto)
            }
            else {
                Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSAO_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, which happens when the request is interrupted, is treated like a
        // denial and gets the no-camera dialog.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this).setMessage(R.string.sem_permissao_camera).setPositiveButton(R.string.ok, null).show();
        }
        else {
            abrirScannerCartaoCredito();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // The progress dialog is dismissed first in every branch; carregando is always assigned
        // before a connection starts, so it is not null here.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        if (conexao instanceof ConexaoConsultarTicketLinkc) {
            // The queried ticket is given the number of the current ticket before it replaces it,
            // so the screen and the analytics keep the same ticket number.
            TicketLinkc consultado = (TicketLinkc) conexao.getResultado();
            consultado.setNumeroTicket(ticket.getNumeroTicket());
            ticket = consultado;
            preencherTela();
            // A fee of zero or less after the query means the ticket is paid: a success toast and
            // the query analytics are sent. Otherwise a toast says the ticket is still payable,
            // and the form stays visible because preencherTela just showed it.
            if (ticket.getTarifa() <= 0) {
                Toast toast = Toast.makeText(this, R.string.ticket_pago_com_sucesso, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                params.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
                getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
            }
            else {
                Toast toast = Toast.makeText(this, R.string.erro_conexao_pagar_ticket_consultado, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        else {
            // Every other connection is treated as a payment, and its result is read as a receipt.
            recibo = (ReciboLinkc) conexao.getResultado();
            if (conexao instanceof ConexaoPagarTicketLinkc) {
                // The card is saved only if the user ticked the box and the receipt came back with
                // a non-empty card token.
                if (checkSalvarCartao.isChecked() && !recibo.getCardToken().equalsIgnoreCase("")) {
                    recibo.setCardToken(recibo.getCardToken());
                    salvarCartao();
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
                    params.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
                    getmFirebaseAnalytics().logEvent("salvar_item", params);
                }
            }
            // After success, the completion analytics and monitoring are sent, and then the
            // receipt screen opens with the receipt. finish() removes this form from the back
            // stack.
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            params.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
            params.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
            getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", params);
            enviarMonitoramento(conexao, false, null);

            // The router supplies the concrete activity class to open for ReciboLinkcActivity.
            Intent activity = new Intent(getApplicationContext(),
                    RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ReciboLinkcActivity.class, true).getClass());
            activity.putExtra("recibo_linkc", recibo);
            startActivity(activity);
            finish();
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        if (conexao instanceof ConexaoConsultarTicketLinkc) {
            // For a failed query, the server message is used when it is not empty, with a generic
            // string as the fallback. The activity then finishes in every case.
            String msgErroConsulta = getString(R.string.erro_conexao_pagar_ticket);
            if (!conexao.getErro().getMensagem().equalsIgnoreCase("")) {
                msgErroConsulta = conexao.getErro().getMensagem();
            }
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
            Toast toast = Toast.makeText(this, msgErroConsulta, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
        else {
            // A validation error shows the server message and keeps the form open for correction.
            // Any other failure is logged and followed by a ticket query, whose success callback
            // tells the user whether the fee is now zero.
            if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
                enviarMonitoramento(conexao, true, conexao.getErro().getMensagem());
                Toast toast = Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else {
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                params.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
                getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", params);
                enviarMonitoramento(conexao, true, "");
                comecarConsulta();
            }
        }
    }

    @Override
    public void onDialogPositiveClick(ValidadeCartaoDialogFragment dialog) {
        // Copies the expiry picked in the dialog into the field, which is not typed into directly.
        validadeCartao.setText(dialog.getValidadeString());
    }

    @Override
    public void onDialogPositiveClick(CodigoSegurancaDialogFragment dialog) {
        // The saved-card payment starts only after the user has confirmed a security code.
        iniciarConexaoPagarComCartaoSalvo(dialog.getCodigoSeguranca());
    }

    /**
     * Reloads the saved card first, so a card deleted through the confirmation dialog is no longer
     * used. If either the token or the masked number is empty, the full form is validated and
     * sent; otherwise only the document is checked before asking for the code.
     */
    public void pagar(View view) {
        recuperarCartaoSalvo();
        Bundle paramsPagar = new Bundle();
        paramsPagar.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        paramsPagar.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
        paramsPagar.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
        getmFirebaseAnalytics().logEvent("pagar_estacionamento_iniciado", paramsPagar);
        if (ticket.getCardToken().equalsIgnoreCase("") || ticket.getCartaoMascarado().equalsIgnoreCase("")) {
            iniciarConexaoPagarEstacionamento();
        }
        else {
            // erro is reset here because cpfCnpjComErro appends to it rather than replacing it.
            erro = "";
            if (cpfCnpjComErro()) {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(erro);
                Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else {
                abrirDialogCodigoSeguranca();
            }
        }
    }

    public void verTermo(View view) {
        verTermoDeUso();
    }

    public void apagarCartao(View view) {
        exibirDialogApagarCartao();
    }

    public void verificarPermissaoAbrirScannerCartao() {
        // Opens the scanner straight away when the camera is already allowed. Otherwise it asks
        // for permission, and onRequestPermissionsResult opens the scanner when the permission is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            abrirScannerCartaoCredito();
        }
        else {
            requestCameraPermission();
        }
    }

    public void abrirScannerCartaoCredito() {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
        getmFirebaseAnalytics().logEvent("escanear_item", params);
        // The scanner is set to require an expiry and to skip its confirmation and manual-entry
        // screens. Its result comes back to onActivityResult under CARD_SCAN_REQUEST_CODE.
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
    }

    /**
     * Called from onCreate and again after each ticket query, so it must work on an already filled
     * screen. It only ever switches to the saved-card layout and never back.
     */
    private void preencherTela() {
        numeroTicket.setText(ticket.getNumeroTicket());
        entradaTicket.setText(ticket.getDataDeEntrada());
        double tarifaAtualizada = ticket.getTarifa();
        // A fee of zero or less hides the payment form and displays as zero; for example, -1.5 is
        // shown as the formatted price of 0.
        if (tarifaAtualizada <= 0) {
            layoutFormulario.setVisibility(View.GONE);
            tarifaAtualizada = 0;
        }
        else {
            layoutFormulario.setVisibility(View.VISIBLE);
        }
        tarifaTicket.setText(UtilNumero.formatarValorParaPreco(tarifaAtualizada));
        // The expiry field opens the picker dialog when tapped. The listener is set again on each
        // call, which replaces the previous one.
        validadeCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirDialogValidade();
            }
        });
        if (termoDisponivel) {
            linkTermo.setVisibility(View.VISIBLE);
        }
        else {
            linkTermo.setVisibility(View.GONE);
        }
        recuperarCartaoSalvo();
        // A card counts as saved only when both the token and the masked number are non-empty, the
        // same test that pagar uses.
        if (!ticket.getCardToken().equalsIgnoreCase("") && !ticket.getCartaoMascarado().equalsIgnoreCase("")) {
            exibirLayoutComCartao();
            analyticsCartaoGravado = getString(R.string.ga_sucesso_sim);
            numeroCartaoMascarado.setText(ticket.getCartaoMascarado());
        }
    }

    /**
     * Opened for a result, so onActivityResult can record acceptance or untick the save-card box.
     * The view-only variant below passes VERTERMO and expects no result.
     */
    private void irParaTermoDeUso() {
        Intent activity = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
        activity.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivityForResult(activity, REQUEST_TERMO);
    }

    private void verTermoDeUso() {
        Intent activity = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
        activity.putExtra("VERTERMO", true);
        activity.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        startActivity(activity);
    }

    /**
     * The saved-card payment sends the stored token, the typed code, the document and the stored
     * brand, but no card number or expiry.
     */
    private void iniciarConexaoPagarComCartaoSalvo(String codigoSeguranca) {
        carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        carregando.setCancelable(false);

        layoutErros.setVisibility(View.GONE);

        String documentoString = documento.getText().toString();
        // An empty document field is sent as an empty string; cpfCnpjComErro treats the document
        // as optional.
        if (documento.length() == 0) {
            documentoString = "";
        }

        conexao = new ConexaoPagarTicketLinkc(this);
        conexao.setCodigoDeBarras(ticket.getNumeroTicket());
        // Formats the fee with the en-US locale and two decimals, so 12.5 is sent as "12.50" with
        // a dot whatever the device locale.
        conexao.setValor(String.valueOf(String.format(new Locale("en", "us"), "%.02f", ticket.getTarifa())));
        conexao.setCardToken(ticket.getCardToken());
        conexao.setCodigoDeSeguranca(codigoSeguranca);
        conexao.setCpfCnpj(documentoString);
        conexao.setBandeira(bandeiraCartao);
        conexao.setUdId(cliente.getUUId());
        conexao.iniciar();
    }

    private void iniciarConexaoPagarEstacionamento() {
        // On failure, the collected messages go to textoErros and nothing is sent. The progress
        // dialog is shown only once validation has passed.
        if (cartaoComErro()) {
            layoutErros.setVisibility(View.VISIBLE);
            textoErros.setText(erro);
            Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            carregando.setCancelable(false);

            layoutErros.setVisibility(View.GONE);

            String documentoString = documento.getText().toString();
            if (documento.length() == 0) {
                documentoString = "";
            }

            String validade = validadeCartao.getText().toString();

            conexao = new ConexaoPagarTicketLinkc(this);
            conexao.setNome(cliente.getNome());
            // The save-card choice is sent to the server; the token that comes back in the receipt
            // is what the success callback stores.
            conexao.setCartaoSalvo(checkSalvarCartao.isChecked());
            conexao.setCodigoDeBarras(ticket.getNumeroTicket());
            // An empty token marks this as a payment with a new card; the number, expiry and code
            // that follow are what identify the card.
            conexao.setCardToken("");
            conexao.setValor(String.valueOf(String.format(new Locale("en", "us"), "%.02f", ticket.getTarifa())));
            conexao.setCartaoDeCredito(numeroCartao.getText().toString());
            conexao.setValidade(validade);
            conexao.setCodigoDeSeguranca(codigoCartao.getText().toString());
            conexao.setCpfCnpj(documentoString);
            conexao.setBandeira(combo.getSelectedItem().toString());
            conexao.setUdId(cliente.getUUId());
            conexao.iniciar();
        }
    }

    /**
     * The saved-card layout hides the save-card box, since the card is already stored.
     */
    private void exibirLayoutComCartao() {
        layoutComCartao.setVisibility(View.VISIBLE);
        layoutSemCartao.setVisibility(View.GONE);
        checkSalvarCartao.setVisibility(View.GONE);
    }

    /**
     * The typed-card layout shows the save-card box again; apagarCartaoSalvo uses this after a
     * delete.
     */
    private void exibirLayoutSemCartao() {
        layoutComCartao.setVisibility(View.GONE);
        layoutSemCartao.setVisibility(View.VISIBLE);
        checkSalvarCartao.setVisibility(View.VISIBLE);
    }

    private boolean isTermoAceito() {
        SharedPreferences shared = getSharedPreferences(TERMO_DE_USO_LINKC, Context.MODE_PRIVATE);
        return shared.getBoolean(ACEITE_TERMO_LINKC, false);
    }

    private void setTermoAceito() {
        SharedPreferences shared = getSharedPreferences(TERMO_DE_USO_LINKC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(ACEITE_TERMO_LINKC, true);
        // commit() writes synchronously, so the acceptance is already stored when isTermoAceito
        // next runs.
        editor.commit();
    }

    private void exibirDialogApagarCartao() {
        // The card is deleted only on "yes"; "no" just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.titulo_confirmar_apagar).setMessage(R.string.mensagem_confirmar_apagar)
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        apagarCartaoSalvo();
                    }
                }).setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Fechar sem fazer nada
            }
        }).show();
    }

    private void salvarCartao() {
        // Hands PagarEstacionamentoUtil the client id, the token from the receipt, the text of the
        // number field and the selected brand; how these are stored is decided there.
        String cardTokenRecibo = recibo.getCardToken();
        String cardToken = numeroCartao.getText().toString();
        String bandeira = combo.getSelectedItem().toString();
        PagarEstacionamentoUtil.salvarCartaoLinkc(this, String.valueOf(cliente.getIdCliente()), cardTokenRecibo, cardToken, bandeira);
    }

    /**
     * All three saved values are kept per client id. The token and masked number go onto the
     * ticket, where pagar and preencherTela check them for emptiness.
     */
    private void recuperarCartaoSalvo() {
        ticket.setCardToken(PagarEstacionamentoUtil.recuperarCartaoCriptografadoLinkc(this, String.valueOf(cliente.getIdCliente())));
        ticket.setCartaoMascarado(PagarEstacionamentoUtil.recuperarCartaoMascaradoLinkc(this, String.valueOf(cliente.getIdCliente())));
        bandeiraCartao = PagarEstacionamentoUtil.recuperarBandeiraCartaoLinkc(this, String.valueOf(cliente.getIdCliente()));
    }

    private void apagarCartaoSalvo() {
        // Deletes the stored card, switches to the typed-card layout and resets the analytics
        // label to "no".
        PagarEstacionamentoUtil.apagarCartaoSalvoLinkc(this, String.valueOf(cliente.getIdCliente()));
        exibirLayoutSemCartao();
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
        getmFirebaseAnalytics().logEvent("apagar_item", params);
        analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);
    }

    private void abrirDialogValidade() {
        ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();
        Bundle args = new Bundle();
        // Passes the current expiry text so the dialog can start from it.
        args.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }

    private void abrirDialogCodigoSeguranca() {
        CodigoSegurancaDialogFragment dialog = new CodigoSegurancaDialogFragment();
        dialog.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
    }

    /**
     * Checks every field and collects each message rather than stopping at the first; an empty
     * number and an empty code give two lines. Combo position 0 counts as no brand chosen, which
     * is also the position validarBandeira resets to.
     */
    private boolean cartaoComErro() {
        erro = "";
        boolean comErro = false;
        if (numeroCartao.length() == 0) {
            comErro = true;
            erro = getString(R.string.numero_cartao_vazio);
        }
        if (validadeCartao.length() == 0) {
            comErro = true;
            if (!erro.equalsIgnoreCase("")) {
                erro = erro + "\n";
            }
            erro = erro + getString(R.string.validade_vazio);
        }
        if (combo.getSelectedItemPosition() == 0) {
            comErro = true;
            if (!erro.equalsIgnoreCase("")) {
                erro = erro + "\n";
            }
            erro = erro + getString(R.string.bandeira_vazia);
        }
        if (codigoCartao.length() == 0) {
            comErro = true;
            if (!erro.equalsIgnoreCase("")) {
                erro = erro + "\n";
            }
            erro = erro + getString(R.string.cod_seguranca_vazio);
        }
        if (cpfCnpjComErro()) {
            comErro = true;
        }
        return comErro;
    }

    /**
     * The result arrives in the same callbacks as the payment, and instanceof
     * ConexaoConsultarTicketLinkc picks the query branch there.
     */
    private void comecarConsulta() {
        carregando = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        carregando.setCancelable(false);
        // The query is keyed by the ticket number and the client's UUID.
        conexaoConsulta = new ConexaoConsultarTicketLinkc(this, ticket.getNumeroTicket(), cliente.getUUId());
        conexaoConsulta.iniciar();
    }

    /**
     * The parameter hides the field of the same name, so the EditText is reached through
     * this.numeroCartao. Lengths outside 13 to 16 reset the brand and return early.
     */
    private void validarBandeira(String numeroCartao) {
        if (numeroCartao.length() < 13 || numeroCartao.length() > 16) {
            combo.setSelection(0);
            return;
        }

        String bandeiras[] = PagarEstacionamentoUtil.getBandeirasCombo(combo);
        String nomeBandeira = PagarEstacionamentoUtil.descobrirBandeira(numeroCartao);
        // AMEX caps the field at 15 digits and every other brand at 16. An undetermined brand
        // resets the combo but still sets the 16-digit cap.
        int totalDigitos = 16;

        if (!nomeBandeira.equalsIgnoreCase("INDETERMINADA")) {
            if ("AMEX".equals(nomeBandeira)) {
                totalDigitos = totalDigitos - 1;
            }

            // If the detected brand is not among the combo entries, the selection is left as it
            // was.
            for (int i = 0; i < bandeiras.length; i++) {
                // Buscar bandeira no array e informar posicao no combo
                if (bandeiras[i].equalsIgnoreCase(nomeBandeira)) {
                    combo.setSelection(i);
                    break;
                }
            }
        }
        else {
            combo.setSelection(0);
        }

        PagarEstacionamentoUtil.atualizarTamanhoEditText(this.numeroCartao, totalDigitos);

        // Focus moves only when the length equals the cap. A 15-digit AMEX number moves focus; a
        // 13-digit number of a 16-digit brand does not.
        if (numeroCartao.length() == totalDigitos) {
            codigoCartao.requestFocus();
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
    }

    private void esconderBotaoScannerCartao() {
        botaoScannerCartao.setVisibility(View.GONE);
        // Assumes the number field sits in a LinearLayout, since the cast would fail otherwise.
        // Setting the width to MATCH_PARENT fills the space the button left.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        numeroCartao.setLayoutParams(params);
    }

    /**
     * An empty document passes. A non-empty one must be a valid CPF or CNPJ; otherwise its message
     * is appended to erro.
     */
    private boolean cpfCnpjComErro() {
        // erro starts out null until one of the validation paths sets it.
        if (erro == null) {
            erro = "";
        }
        if (documento.length() != 0) {
            if (!UtilString.validaCPF(documento.getText().toString()) && !UtilString.validaCNPJ(documento.getText().toString())) {
                if (!erro.equalsIgnoreCase("")) {
                    erro = erro + "\n";
                }
                erro = erro + getString(R.string.cpf_cnpj_invalido);
                return true;
            }
        }
        return false;
    }

    /**
     * The boolean parameter hides the field erro. The flag and label are set only for failures; on
     * a validation error the label is the server message, and for other errors it is empty.
     */
    private void enviarMonitoramento(Conexao conexao, boolean erro, String labelErro) {
        ConexaoParkMonit conexaoMonit = new ConexaoParkMonit(conexao, "pagamento_ticket", cliente.getUUId(), ticket.getNumeroTicket());
        if (erro) {
            conexaoMonit.setErro(erro);
            conexaoMonit.setLabelErro(labelErro);
        }
        conexaoMonit.iniciar();
    }

    @Override
    public void onDestroy() {
        // Cancels any payment or query connection still held, and dismisses the progress dialog,
        // before the activity is torn down.
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }

        if (conexaoConsulta != null) {
            conexaoConsulta.cancelar();
            conexaoConsulta = null;
        }

        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }

        super.onDestroy();
    }
}
