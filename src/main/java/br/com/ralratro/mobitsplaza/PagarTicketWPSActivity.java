/*
 * Runs the payment of one parking ticket. It takes a Ticket from the launching intent, shows its
 * number, entry time and fare (with or without an applied promotion), and collects card data that
 * is typed, scanned with the camera, or taken from a card saved earlier in shared preferences.
 * Paying starts one of two connections: with a saved card and a visible form, the user types a
 * security code in a dialog and ConexaoPagarTicketComCCWPS runs; otherwise ConexaoPagarTicketWPS
 * sends the form fields. Both report through the ConexaoListener callbacks. On success these open
 * the receipt screen, and on a non-validation error they re-query the ticket with
 * ConexaoConsultarTicketWPS. The ticket field is shared state that is changed by the saved-card
 * lookup, server results and the promotions screen, and preencherTela redraws the screen from it
 * on every resume.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPagarTicketComCCWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPagarTicketWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.PromocaoEstacionamento;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;
import br.com.ralratro.mobitsplaza.util.UtilData;
import br.com.ralratro.mobitsplaza.util.UtilNumero;
import br.com.ralratro.mobitsplaza.util.UtilString;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;

/**
 * Listens for results from every connection it starts and for the positive button of the expiry
 * and security-code dialogs, which both arrive through overloads of onDialogPositiveClick.
 */
public class PagarTicketWPSActivity extends RalratroPlazaFragmentActivity
		implements ConexaoListener, ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener, CodigoSegurancaDialogFragment.CodigoSegurancaDialogListener {

	/**
	 * Query connection used after a failed payment; kept in a field so onDestroy can cancel it.
	 */
	private ConexaoConsultarTicketWPS conexaoConsulta;
	/**
	 * Payment connection for a typed or scanned card.
	 */
	private ConexaoPagarTicketWPS conexao;
	/**
	 * Progress dialog created just before each connection starts, so it is never null when a
	 * connection callback runs and dismisses it.
	 */
	protected ProgressDialog carregando;
	/**
	 * Ticket being paid, replaced by server and promotion results and filled with saved-card data
	 * by recuperarCartaoSalvo.
	 */
	private Ticket ticket;
	private Cliente cliente;
	private TextView numeroTicket;
	private TextView entradaTicket;
	private TextView tarifaTicket;
	private TextView tarifaTicketOriginal;
	private TextView valorDesconto;
	private TextView linkTermo;
	private TextView tarifaTicketComDesconto;
	private Spinner combo;
	private EditText numeroCartao;
	private EditText validadeCartao;
	private EditText codigoCartao;
	private EditText documento;
	private EditText numeroCartaoMascarado;
	private CheckBox checkSalvarCartao;
	/**
	 * Card brand read from the saved-card preferences; only the saved-card payment sends it.
	 */
	private String bandeiraCartao;
	/**
	 * Validation message built by cartaoComErro and cpfCnpjComErro, one line per problem, shown in
	 * textoErros.
	 */
	private String erro;
	/**
	 * Yes or no string sent to analytics as cartao_credito_gravado; it becomes yes when
	 * preencherTela finds a saved card and no again when that card is deleted.
	 */
	private String analyticsCartaoGravado;

	private boolean termoDisponivel; // informa se o apk usa servico de termo de uso(para estacionamento)
	/**
	 * Taken from the manifest meta-data ENVIO_NOME_PORTADOR and passed to
	 * ConexaoPagarTicketWPS.criar.
	 */
	private boolean deveEnviarNomePortador;

	/**
	 * Preferences file and key that record acceptance of the terms of use.
	 */
	public static final String K_TERMO_DE_USO = "TERMODEUSO";
	public static final String K_ACEITE_TERMO = "ACEITETERMOV1";
	/**
	 * Request codes that route results in onActivityResult and onRequestPermissionsResult.
	 */
	private static final int CARD_SCAN_REQUEST_CODE = 5465;
	private static final int REQUEST_PERMISSAO_CAMERA = 1;
	private static final int REQUEST_TERMO = 107;
	private static final int REQUEST_PROMOCOES = 108;

	/**
	 * Its visibility decides whether pagar may use the saved-card path and whether the card fields
	 * are sent with the payment.
	 */
	private LinearLayout layoutFormulario;
	private LinearLayout layoutErros;
	private TextView textoErros;
	private LinearLayout layoutComCartao;
	private LinearLayout layoutSemCartao;
	/**
	 * Looked up by resource name, so it stays null in layouts that have no scanner button.
	 */
	private Button botaoScannerCartao;

	/**
	 * These views are also looked up by name in alternarLayoutDesconto and can stay null in
	 * layouts that lack them.
	 */
	private LinearLayout wrapperTarifaSemDesconto;
	private LinearLayout wrapperTarifaComDesconto;
	private RelativeLayout bannerPromocoes;
	private LinearLayout wrapperBotoesFormulario;

	/**
	 * Saved-card payment connection, cancelled in onDestroy.
	 */
	private ConexaoPagarTicketComCCWPS conexaoCC;

	private Activity activity;

	/**
	 * Reads the manifest flags, takes the ticket from the intent, binds views and installs the
	 * listeners that drive brand detection, focus moves and the terms check. The screen itself is
	 * filled later by onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pagar_ticket_estacionamento); //chama o layout pagar_ticket_estacionamento que está em res/layout
		// Analytics starts as "no saved card" until preencherTela finds one.
		cliente = new Cliente(this);
		analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);

		activity = this;
		// lê metadadata
		try {
			// Meta-data is read from this activity's own manifest entry, and each flag defaults to
			// false when its key is absent.
			ComponentName componentName = getComponentName();
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle metaData = activityInfo.metaData;
			this.termoDisponivel = metaData.getBoolean("TERMO_DISPONIVEL", false);
			deveEnviarNomePortador = metaData.getBoolean("ENVIO_NOME_PORTADOR", false);

		} catch (PackageManager.NameNotFoundException e) {
			// If the activity entry cannot be found, both optional features stay off.
			deveEnviarNomePortador = false;
			this.termoDisponivel = false;
			e.printStackTrace();
		}

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			// Extras must carry the Parcelable under "ticket"; the banner is only set up when one
			// is present.
			ticket = extras.getParcelable("ticket");

			if (ticket != null) {
				controlarExibicaoBannerPromocoes(ticket);
			}

			layoutFormulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
			layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
			layoutComCartao = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
			layoutSemCartao = (LinearLayout) findViewById(R.id.pagamento_layout_sem_cartao);
			textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
			linkTermo = (TextView) findViewById(R.id.pagamento_link_termo);

			numeroCartao = (EditText) findViewById(R.id.pagamento_numero_cartao);
			numeroCartao.clearFocus();
			// Each edit re-runs brand detection, so pasting or deleting digits updates the combo
			// and the field length immediately.
			numeroCartao.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					validarBandeira(s.toString());
				}

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
			});
			validadeCartao = (EditText) findViewById(R.id.pagamento_validade_cartao); 
			codigoCartao = (EditText) findViewById(R.id.pagamento_codigo_cartao);
			// The code check depends on the selected brand. Once the code is valid for it, focus
			// moves on to the document field.
			codigoCartao.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String bandeira = (String) combo.getSelectedItem();
					if (PagarEstacionamentoUtil.isCodigoSegurancaValido(codigoCartao, bandeira)) {
						documento.requestFocus();
					}
				}

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
			});
			documento = (EditText) findViewById(R.id.pagamento_documento_cartao);
			numeroCartaoMascarado = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);
			checkSalvarCartao = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
			// Ticking "save card" when terms are enabled and not yet accepted opens the terms
			// screen. Its result either records acceptance or unticks the box again.
			checkSalvarCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked && !isTermoAceito() && termoDisponivel)
						irParaTermoDeUso();
				}
			});
			combo = (Spinner) findViewById(R.id.pagamento_bandeira_cartao); //localiza o combo de bandeiras no layout
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, //cria um adapter para o combo
					android.R.layout.simple_spinner_item,
					getResources().getStringArray(R.array.bandeiras_cartao));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			combo.setAdapter(adapter);
			// The expected security-code length depends on the brand, so a code typed for an
			// earlier brand is discarded.
			combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					codigoCartao.setText(""); //limpa o código de segurança quando muda a bandeira	
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			numeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
			entradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
			tarifaTicket = (TextView) findViewById(R.id.pagamento_tarifa_ticket);
			bandeiraCartao = "";

			// getIdentifier returns 0 when the layout has no such id, so flavours without a
			// scanner button skip this block.
			int idScannerCartao = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
			if (idScannerCartao > 0){
				botaoScannerCartao = (Button) findViewById(idScannerCartao);

				if (botaoScannerCartao != null) {
					// Without camera support in card.io, the button is hidden and the number field
					// widened instead of leaving a dead button.
					if (CardIOActivity.canReadCardWithCamera()) {
						//cria evento de clique no botao que irá abrir o scanner de cartao
						botaoScannerCartao.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										verificarPermissaoAbrirScannerCartao();
									}
								}
						);
					} else {
						esconderBotaoScannerCartao();
					}
				}
			}
		}
	}

	/**
	 * Redraws on every resume. Android delivers onActivityResult before onResume, so a ticket
	 * returned by the promotions screen is shown straight away.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		preencherTela();

		// Screen view is reported to analytics after the screen is filled.
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_pagar_estacionamento));
	}

	/**
	 * Handles three kinds of result: scanned card data, the terms screen outcome, and an updated
	 * ticket from the promotions list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case CARD_SCAN_REQUEST_CODE:
				// A scan result fills the number, which also triggers brand detection through the
				// watcher, and the expiry when present.
				if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
					CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

					// Exibe numero do cartao
					numeroCartao.setText(scanResult.cardNumber);

					// Exibe data de expiração se houver
					if (scanResult.expiryMonth > 0 && scanResult.expiryMonth > 0) {
						String expiryMonth;
						// Month is zero-padded, so month 3 becomes "03" and the field reads "03/"
						// followed by the year as card.io returns it.
						if (scanResult.expiryMonth < 10) {
							expiryMonth = "0" + String.valueOf(scanResult.expiryMonth);
						} else {
							expiryMonth = String.valueOf(scanResult.expiryMonth);
						}

						validadeCartao.setText(expiryMonth + "/" + String.valueOf(scanResult.expiryYear));
					}

					// With a number filled in, the user goes straight to the security code.
					if (numeroCartao.getText().length() > 0){
						codigoCartao.requestFocus();
					}

				} else if(resultCode != Activity.RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
					// Only reached without scan data and when the user did not cancel; a cancel
					// leaves the form silently unchanged.
					Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG).show();
				}
				break;

			case REQUEST_TERMO:
				// Accepting the terms stores the acceptance. Backing out unticks the save box, so
				// a card is never saved without accepted terms.
				if(resultCode == Activity.RESULT_OK) setTermoAceito();
				if(resultCode == Activity.RESULT_CANCELED) checkSalvarCartao.setChecked(false);
				break;

            case REQUEST_PROMOCOES:
                // The promotions screen returns the ticket with the chosen promotion, which
                // onResume then draws.
                if (resultCode == Activity.RESULT_OK) ticket = data.getParcelableExtra("ticket");
                break;
		}
	}

	/**
	 * Only the camera request is handled here; other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		if (requestCode != REQUEST_PERMISSAO_CAMERA) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// An empty result array means the request was interrupted and is treated like a denial.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.sem_permissao_camera)
					.setPositiveButton(R.string.ok, null)
					.show();
		} else {
			abrirScannerCartaoCredito();
		}
	}

	/**
	 * Handles both payment connections and the follow-up query. It dismisses the progress dialog
	 * first, then branches on the connection type.
	 */
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
		// Query after a failed payment: the fresh server state decides whether the ticket turned
		// out to be paid.
		if (conexao instanceof ConexaoConsultarTicketWPS) {
			Ticket ticketRecuperado  = (Ticket) conexao.getResultado();
			// Keeps the number the user is paying on the queried ticket before it replaces the
			// current one.
			ticketRecuperado.setNumeroTicket(ticket.getNumeroTicket());
			ticket = ticketRecuperado ;
			preencherTela();
			// A ticket counts as paid when the amount still due is zero or less. For example, with
			// a promotion applied and getValorSemDesconto of 0 it shows success; without one,
			// getValorTicket of 500 shows the error toast.
			if ((temDescontoAplicado() && ticket.getValorSemDesconto() <= 0) || (!temDescontoAplicado() && ticket.getValorTicket() <= 0)) {
				Toast toast = Toast.makeText(this, R.string.ticket_pago_com_sucesso, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
				bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
				bundle.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
				if (ticket.isPromocoesDisponiveis()) {
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				}
				else {
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				}
				getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);
			}
			else {
				Toast toast = Toast.makeText(this, R.string.erro_conexao_pagar_ticket_consultado, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else {

			// Either payment connection: the server reply is merged into the current ticket rather
			// than replacing it.
			Ticket ticketRecuperado = (Ticket) conexao.getResultado();
			completarTicket(ticketRecuperado);

			if (conexao instanceof ConexaoPagarTicketWPS) {
				// Only a typed-card payment can save the card, and only when the box is ticked and
				// the server returned a non-empty encrypted card.
				if (checkSalvarCartao.isChecked() && !ticket.getCartaoCriptografado().equalsIgnoreCase("")) {
					ticket.setCartaoCriptografado(ticket.getCartaoCriptografado());
					// Stores the encrypted card together with the typed number and the selected
					// brand, so later visits can take the saved-card path.
					PagarEstacionamentoUtil.salvarCartaoWPS(this, ticket.getCartaoCriptografado(),
							numeroCartao.getText().toString(), combo.getSelectedItem().toString());
					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
					bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
					bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
					bundle.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
					if (ticket.isPromocoesDisponiveis()) {
						bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
						bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
					}
					else {
						bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
						bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					}
					getmFirebaseAnalytics().logEvent("salvar_item", bundle);
				}
			}

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
			bundle.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
			if (ticket.isPromocoesDisponiveis()) {
				bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			}
			else {
				bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			}
			getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

			// Monitoring is sent as a success with no error label.
			enviarMonitoramento(conexao, false, null);

			// The receipt activity is resolved through the application router. Finishing means
			// back navigation does not return to a paid form.
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ComprovantePagamentoEstacionamentoActivity.class, true).getClass());
			intent.putExtra("ticket", ticket);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Error handling: a failed query closes the screen, a validation error shows the server
	 * message, and any other payment error triggers a re-query of the ticket.
	 */
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		if (conexao instanceof ConexaoConsultarTicketWPS) {
			String mensagemDefault = getString(R.string.erro_conexao_pagar_ticket);
			// Falls back to the default message when the server message is empty.
			String mensagem = (!conexao.getErro().getMensagem().equalsIgnoreCase("") ? conexao.getErro().getMensagem() : mensagemDefault);
			Toast toast = Toast.makeText(this, mensagem, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
		else {
			// Validation errors leave the form open so the user can correct the data and pay
			// again.
			if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
				bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
				bundle.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
				if (ticket.isPromocoesDisponiveis()) {
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				}
				else {
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				}
				getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

				enviarMonitoramento(conexao, true, conexao.getErro().getMensagem());

				Toast toast = Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
				bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
				bundle.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
				if (ticket.isPromocoesDisponiveis()) {
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				}
				else {
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				}
				getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

				enviarMonitoramento(conexao, true, "");
				comecarConsulta();
			}
		}
	}


	/* Retorno do dialog de validade, seta a validade */
	@Override
	public void onDialogPositiveClick(ValidadeCartaoDialogFragment dialog) {
		// Writes the chosen expiry back into the read-only expiry field.
		validadeCartao.setText(dialog.getValidadeString());
	}

	/* DialogFragment para informar o código de segurança para pagamento com cartao salvo */
	@Override
	public void onDialogPositiveClick(CodigoSegurancaDialogFragment dialog) {
		// Saved-card payment needs only the security code typed in the dialog; the card itself
		// comes from storage.
		final String codigo = dialog.getCodigoSeguranca();

		iniciarConexaoPagarComCCEstacionamento(codigo);

	}


	/**
	 * Button handler: logs the start event, then picks the saved-card or the typed-card path.
	 */
	public void pagar(View view) {		

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
		bundle.putString("ticket", truncarFirebase(ticket.getNumeroTicket()));
		if (ticket.isPromocoesDisponiveis()) {
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		}
		else {
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		}
		getmFirebaseAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);


		// Preferences are read again so that a card deleted or saved since the screen was drawn is
		// taken into account.
		recuperarCartaoSalvo(); 

		// The saved-card path needs both stored values and a visible form; in every other case the
		// typed path runs, which itself skips validation for zero-value tickets.
		if (!ticket.getCartaoCriptografado().equalsIgnoreCase("") 
				&& !ticket.getCartaoMascarado().equalsIgnoreCase("") 
				&& layoutFormulario.getVisibility() == View.VISIBLE) {

			// Cleared so the document check starts a fresh message instead of appending to an old
			// one.
			erro = ""; 
			/* Caso existam erros no cpf/cnpj não chama o dialog do código de segurança */
			if (cpfCnpjComErro()){
				layoutErros.setVisibility(View.VISIBLE);
				textoErros.setText(erro);
				Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				abrirDialogCodigoSeguranca();
			}

		} else {
			iniciarConexaoPagarEstacionamento();
		}
	}

	/**
	 * Layout click handlers for the terms link and the delete-card button.
	 */
	public void verTermo(View view) {
		verTermoDeUso();
	}

	public void apagarCartao(View view) {
		exibirDialogApagarCartao();
	}

	/**
	 * Opens the scanner at once when the camera is already allowed; otherwise asks, and
	 * onRequestPermissionsResult opens it on grant.
	 */
	public void verificarPermissaoAbrirScannerCartao() {
		int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			abrirScannerCartaoCredito();
		} else {
			requestCameraPermission();
		}
	}

	/**
	 * Asks card.io to require an expiry and to skip its confirmation and manual-entry screens; the
	 * result comes back under CARD_SCAN_REQUEST_CODE.
	 */
	public void abrirScannerCartaoCredito() {

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("item_tipo", truncarFirebase("ticket"));
		bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
		if (ticket.isPromocoesDisponiveis()) {
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		}
		else {
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		}
		getmFirebaseAnalytics().logEvent("escanear_item", bundle);

		Intent intent = new Intent(this, CardIOActivity.class);
		intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
		intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
		startActivityForResult(intent, CARD_SCAN_REQUEST_CODE);
	}

	/**
	 * Draws the ticket header, fare and discount areas from the current ticket, and switches to
	 * the saved-card layout when storage holds a card. Runs on each resume and after a successful
	 * query.
	 */
	private void preencherTela() {

		numeroTicket.setText(ticket.getNumeroTicket());
		if(ticket.getDataDeEntrada()!=null) entradaTicket.setText(UtilData.formatarDataHoraParaDDMMYYYYHHMM(ticket.getDataDeEntrada()));

		alternarLayoutDesconto();

		// Reinstalled on each call, which simply replaces the previous listener.
		validadeCartao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abrirDialogValidade();
			}
		});

		if (this.termoDisponivel) linkTermo.setVisibility(View.VISIBLE);
		else linkTermo.setVisibility(View.GONE);

		// This only switches to the saved-card layout; the switch back happens in
		// apagarCartaoSalvo.
		recuperarCartaoSalvo(); 
		if (!ticket.getCartaoCriptografado().equalsIgnoreCase("") && !ticket.getCartaoMascarado().equalsIgnoreCase("")) {
			exibirLayoutComCartao();

			analyticsCartaoGravado = getString(R.string.ga_sucesso_sim);

			numeroCartaoMascarado.setText(ticket.getCartaoMascarado());

		}
	}

	/**
	 * Opened for a result so that onActivityResult can store acceptance or untick the save box.
	 */
	private void irParaTermoDeUso(){
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
		intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
		startActivityForResult(intent, REQUEST_TERMO);
	}

	/**
	 * Read-only viewing with the VERTERMO flag; no result is awaited.
	 */
	private void verTermoDeUso(){
		// Termo de uso
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
		intent.putExtra("VERTERMO", true);
		intent.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
		startActivity(intent);
	}

	/**
	 * Saved-card payment: an empty document is sent as "0", and the brand comes from
	 * bandeiraCartao, which pagar refreshes just before.
	 */
	private void iniciarConexaoPagarComCCEstacionamento(String codigo) {
		carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
		carregando.setCancelable(false);
		layoutErros.setVisibility(View.GONE);

		String cpfCnpj = documento.getText().toString();
		if (documento.length() == 0){  
			cpfCnpj = "0";
		}

		conexaoCC = ConexaoPagarTicketComCCWPS.criar(this, this, cliente, ticket);
		conexaoCC.setCodigoDeSeguranca(codigo);
		conexaoCC.setCpfCnpj(cpfCnpj);
		conexaoCC.setBandeira(bandeiraCartao);

		conexaoCC.iniciar();
	}

	/**
	 * Typed-card payment. When the ticket has a value above zero, an invalid form stops here with
	 * the accumulated messages.
	 */
	private void iniciarConexaoPagarEstacionamento() {
		// Se o valor de saida for maior que 0 e houver algum erro não envia
		if (ticket.getValorTicket() > 0 && cartaoComErro()) {
			layoutErros.setVisibility(View.VISIBLE);
			textoErros.setText(erro);
			Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} 

		else {



			// Not cancellable, so the user cannot act again until a callback dismisses it.
			carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
			carregando.setCancelable(false);
			layoutErros.setVisibility(View.GONE);

			String cpfCnpj = documento.getText().toString();
			if (documento.length() == 0){  
				/* Manda CPF/CNPJ Zerado */
				cpfCnpj =  "0";
			}

			// If the expiry text cannot be parsed, an empty validity is sent.
			String validadeFormatada = "";
			try {
				String val = validadeCartao.getText().toString();

				validadeFormatada = UtilData.formatarDataParaMMYYYYSemBarra(val);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Save flag sent as an int: 1 when the box is ticked, 0 otherwise.
			int salvar = 0;
			if (checkSalvarCartao.isChecked()) {
				salvar = 1; 
			}

			conexao = ConexaoPagarTicketWPS.criar(this, this, cliente, ticket, deveEnviarNomePortador);
			// Card fields are only sent while the form is shown; with the form hidden, for example
			// for a zero-value ticket, only an empty brand is set.
			if (layoutFormulario.getVisibility() == View.VISIBLE) {
				conexao.setCartaoDeCredito(numeroCartao.getText().toString());
				conexao.setValidade(validadeFormatada);
				conexao.setCodigoDeSeguranca(codigoCartao.getText().toString());
				conexao.setCpfCnpj(cpfCnpj);
				conexao.setCriptografarCC(salvar);
				conexao.setBandeira(combo.getSelectedItem().toString());
			}
			else {
				conexao.setBandeira("");
			}
			conexao.iniciar();	
		}
	}

	/**
	 * A saved card hides the typed-card fields and the save box, since there is nothing new to
	 * store.
	 */
	private void exibirLayoutComCartao(){
		layoutComCartao.setVisibility(View.VISIBLE);
		layoutSemCartao.setVisibility(View.GONE);
		checkSalvarCartao.setVisibility(View.GONE);
	}

	private void exibirLayoutSemCartao(){
		layoutComCartao.setVisibility(View.GONE);
		layoutSemCartao.setVisibility(View.VISIBLE);
		checkSalvarCartao.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the "CARTAO" preferences; missing keys yield empty strings, which callers treat as "no
	 * saved card".
	 */
	private void recuperarCartaoSalvo() {
		SharedPreferences settings = getSharedPreferences("CARTAO", Context.MODE_PRIVATE);
		ticket.setCartaoCriptografado(settings.getString("CARTAOCRIPTOGRAFADO", ""));
		ticket.setCartaoMascarado(settings.getString("CARTAOMASCARADO", ""));
		bandeiraCartao = settings.getString("BANDEIRACARTAO", "");
	}

	/**
	 * Deletes the stored card, restores the typed-card layout and logs the deletion.
	 */
	private void apagarCartaoSalvo() {
		PagarEstacionamentoUtil.apagarCartaoSalvoWPS(this);
		exibirLayoutSemCartao();
		analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
		bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
		getmFirebaseAnalytics().logEvent("apagar_item", bundle);
	}

	private boolean isTermoAceito() {
		SharedPreferences settings = getSharedPreferences(K_TERMO_DE_USO, Context.MODE_PRIVATE);
		return settings.getBoolean(K_ACEITE_TERMO, false);
	}

	private void setTermoAceito(){
		SharedPreferences settings = getSharedPreferences(K_TERMO_DE_USO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(K_ACEITE_TERMO, true);
		// commit writes synchronously, so the acceptance is stored before the method returns.
		editor.commit();
	}

	/**
	 * Asks for confirmation before deleting; "no" only closes the dialog.
	 */
	private void exibirDialogApagarCartao(){
		new AlertDialog.Builder(this)
				.setTitle(R.string.titulo_confirmar_apagar)
				.setMessage(R.string.mensagem_confirmar_apagar)
				.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						apagarCartaoSalvo();
					}
				})
				.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	private void abrirDialogValidade(){
		ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();
		Bundle args = new Bundle();
		// Passes the current text so the dialog can start from the expiry already entered.
		args.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
	}

	private void abrirDialogCodigoSeguranca(){
		CodigoSegurancaDialogFragment dialog = new CodigoSegurancaDialogFragment();
		dialog.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
	}

	/**
	 * Collects every missing field rather than stopping at the first. For example, an empty number
	 * and an empty expiry give the two messages joined by a newline. Combo position 0 counts as
	 * "no brand", and the security code is only required when the ticket asks for it.
	 */
	private boolean cartaoComErro() {
		erro = "";

		boolean comErro = false;
		if (numeroCartao.length() == 0){
			erro = getString(R.string.numero_cartao_vazio);
			comErro = true;
		}

		if (validadeCartao.length() == 0) {
			if(!erro.equalsIgnoreCase("")) erro += "\n";
			erro += getString(R.string.validade_vazio);
			comErro = true; 
		}

		if (combo.getSelectedItemPosition() == 0) {
			if(!erro.equalsIgnoreCase("")) erro += "\n";
			erro += getString(R.string.bandeira_vazia);
			comErro = true;
		}

		if (ticket.isSolicitarCodigoSeguranca()) {
			if (codigoCartao.length() == 0){
				if(!erro.equalsIgnoreCase("")) erro += "\n";
				erro += getString(R.string.cod_seguranca_vazio);
				comErro = true;
			}
		}

		// The document check appends its own message and forces a true result.
		if (cpfCnpjComErro()) return true;

		return comErro;
	}

	/**
	 * An empty document is accepted and later sent as "0". A non-empty one must validate as either
	 * a CPF or a CNPJ, or a message is appended and true returned.
	 */
	private boolean cpfCnpjComErro(){
		// Guards against the field never having been set; pagar and cartaoComErro normally reset
		// it first.
		if (erro == null) {
            erro = "";
        }

        if (documento.length() != 0 && !UtilString.validaCPF(documento.getText().toString()) && !UtilString.validaCNPJ(documento.getText().toString())){
            if (!erro.equalsIgnoreCase("")){
                erro += "\n";
            }

            erro += getString(R.string.cpf_cnpj_invalido);
            return true;
        }

		return false;
	}

	/**
	 * Merges the payment reply into the current ticket, keeping its number and promotion data.
	 */
	private void completarTicket(Ticket ticketRecuperado) {

		// Without a server message, a generic unexpected-error text is stored instead.
		if (ticketRecuperado.getMensagem() != null && !ticketRecuperado.getMensagem().equalsIgnoreCase("")) ticket.setMensagem(ticketRecuperado.getMensagem());
		else ticket.setMensagem(getString(R.string.erro_conexao_inesperado));

        if (ticketRecuperado.getDataHoraSaida()!=null) ticket.setDataHoraSaida(ticketRecuperado.getDataHoraSaida().getTime());

		ticket.setComprovante(ticketRecuperado.getComprovante());
		// Stores the encrypted card returned by the server, which the success callback then checks
		// before saving.
		ticket.setCartaoCriptografado(ticketRecuperado.getCartaoCriptografado());
	}

	/**
	 * Starts the follow-up query; the result comes back through the same listener callbacks.
	 */
	private void comecarConsulta() {
		carregando = ProgressDialog.show(this, null, getString(R.string.consultando), true);
		carregando.setCancelable(false);

		conexaoConsulta = ConexaoConsultarTicketWPS.criar(this, this, cliente.getUUId(), ticket);
		conexaoConsulta.iniciar();

	}

	// Valida o número do cartao de crédito para definir a bandeira correspondente
	private void validarBandeira(String numero) {
		// Vai tentar descobrir a bandeira quando tiver digitado mais de 12 números
		// os números abaixo de 13 não terão a bandeira reconhecida
		int tamanho = numero.length();
		// Numbers shorter than 13 or longer than 16 digits clear the brand selection, and the
		// length limit is left as it is.
		if (tamanho < 13 || tamanho > 16) {
			combo.setSelection(0);
			return;
		}

		String[] bandeiras = PagarEstacionamentoUtil.getBandeirasCombo(combo);
		String bandeira = PagarEstacionamentoUtil.descobrirBandeira(numero);

		// Expected length is 16 digits, or 15 for AMEX. An undetermined brand resets the combo but
		// still uses 16.
		int tamanhoCartao = 16;
		if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {

			if ("AMEX".equals(bandeira)) {
				tamanhoCartao = 15;
			}

			// procura a bandeira na lista
			for(int i = 0; i < bandeiras.length; i++) {
				// Combo entries are matched without regard to case, and the first match wins.
				if (bandeiras[i].equalsIgnoreCase(bandeira)) {
					combo.setSelection(i);
					break;
				}
			}
		}
		else {
			combo.setSelection(0);
		}

		// Field length is updated to the brand's card length.
		PagarEstacionamentoUtil.atualizarTamanhoEditText(numeroCartao, tamanhoCartao);

		// Focus jumps to the security code when the number is complete, for example at 15 digits
		// for AMEX.
		if (numero.length() == tamanhoCartao) {
			codigoCartao.requestFocus();
		}
	}

	/**
	 * The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSAO_CAMERA.
	 */
	private void requestCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
	}

	private void esconderBotaoScannerCartao() {
		botaoScannerCartao.setVisibility(View.GONE);

		// The number field takes the space freed by the hidden button.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		numeroCartao.setLayoutParams(params);
	}

	/**
	 * Layout click handler that closes the promotions banner.
	 */
	public void fecharBanner (View view) {
		bannerPromocoes.setVisibility(View.GONE);
	}
	
	private void listarPromocoes() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesEstacionamentoWPSActivity.class, true).getClass());
		intent.putExtra("ticket", this.ticket);
		// Opened for a result; onActivityResult takes the updated ticket on RESULT_OK.
		startActivityForResult(intent, REQUEST_PROMOCOES);
	}

	private boolean promocaoDisponivel() {
		// Needs both the app-level resource flag and promotions on this ticket.
		return getResources().getBoolean(R.bool.desconto_pagamento_wps) && ticket.isPromocoesDisponiveis();
	}

	/**
	 * Shows a clickable banner that opens the promotions list only when promotions are enabled, no
	 * promotion is applied yet and the ticket still costs more than zero. In all other cases the
	 * banner is hidden when the layout has it.
	 */
	private void controlarExibicaoBannerPromocoes(Ticket ticket) {
		PromocaoEstacionamento promocaoEstacionamento = ticket.getPromocaoEstacionamento();

		if (promocaoDisponivel()) {
			bannerPromocoes = (RelativeLayout) findViewById(R.id.banner_descontos_estacionamento_include);

			if (promocaoEstacionamento != null && promocaoEstacionamento.getIdPromocao() > 0) {
				bannerPromocoes.setVisibility(View.GONE);
			}
			else if (ticket.getValorTicket() <= 0)
				bannerPromocoes.setVisibility(View.GONE);
			else {
				bannerPromocoes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listarPromocoes();
					}
				});
				bannerPromocoes.setVisibility(View.VISIBLE);
			}
		}
		else {
			// When promotions are off, the banner id is looked up by name because the layout may
			// not include it.
			int idBanner = getResources().getIdentifier("banner_descontos_estacionamento_include", "id", getPackageName());
			if (idBanner > 0) {
				bannerPromocoes = (RelativeLayout) findViewById(idBanner);
				bannerPromocoes.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Decides which fare area, form and buttons are visible, based on the resource flag, any
	 * applied promotion and the amounts due.
	 */
	private void alternarLayoutDesconto() {
		// Negative values are clamped to 0, so only a positive ticket value shows the form in the
		// checks below.
		int valorTicket = 0;

		if (ticket.getValorTicket() > 0) {
			valorTicket = ticket.getValorTicket();
		}
		int valorSemDesconto = ticket.getValorSemDesconto();

		controlarExibicaoBannerPromocoes(ticket);

		// These views are found by name. The discount branch below uses them without null checks,
		// so layouts that set desconto_pagamento_wps must include them.
		int idWrapperSemDesconto = getResources().getIdentifier("pagamento_wrapper_tarifa_sem_desconto", "id", getPackageName());
		if (idWrapperSemDesconto > 0){
			wrapperTarifaSemDesconto = (LinearLayout) findViewById(idWrapperSemDesconto);
		}

		int idWrapperComDesconto = getResources().getIdentifier("pagamento_wrapper_tarifa_com_desconto", "id", getPackageName());
		if (idWrapperComDesconto > 0){
			wrapperTarifaComDesconto = (LinearLayout) findViewById(idWrapperComDesconto);
		}

		int idTarifaOriginal = getResources().getIdentifier("pagamento_tarifa_ticket_original", "id", getPackageName());
		if (idTarifaOriginal > 0){
			tarifaTicketOriginal = (TextView) findViewById(idTarifaOriginal);
		}

		int idValorDesconto = getResources().getIdentifier("pagamento_desconto_ticket", "id", getPackageName());
		if (idValorDesconto > 0){
			valorDesconto = (TextView) findViewById(idValorDesconto);
		}

		int idTarifaComDesconto = getResources().getIdentifier("pagamento_tarifa_ticket_com_desconto", "id", getPackageName());
		if (idTarifaComDesconto > 0){
			tarifaTicketComDesconto = (TextView) findViewById(idTarifaComDesconto);
		}

		int idWrapperBotoesFormulario = getResources().getIdentifier("pagamento_wraper_botoes_formulario", "id", getPackageName());
		if (idWrapperBotoesFormulario > 0){
			wrapperBotoesFormulario = (LinearLayout) findViewById(idWrapperBotoesFormulario);
		}

		if (getResources().getBoolean(R.bool.desconto_pagamento_wps)) {
			// With a promotion applied, the original price, the discount and the new price are
			// shown, and the banner is hidden.
			if (temDescontoAplicado()) {
				bannerPromocoes.setVisibility(View.GONE);

				tarifaTicketOriginal.setText(UtilNumero.formatarValorParaPreco(ticket.getValorOriginalApresentacao()));
				valorDesconto.setText(getString(R.string.mascara_valor_desconto, UtilNumero.formatarValorParaPreco(ticket.getValorDescontoApresentacao())));

				// A zero remaining value still shows the form for a "BANDEIRA" promotion; any
				// other promotion type hides it.
				if (valorTicket > 0) {
					layoutFormulario.setVisibility(View.VISIBLE);
				} else {
					if ("BANDEIRA".equals(ticket.getPromocaoEstacionamento().getTipoPromocao())) {
						layoutFormulario.setVisibility(View.VISIBLE);
					} else {
						layoutFormulario.setVisibility(View.GONE);
					}
				}


				tarifaTicketComDesconto.setText(UtilNumero.formatarValorParaPreco(ticket.getValorTicketApresentacao()));

				// Buttons follow the value without discount, so they stay visible when a promotion
				// brought the price down to zero.
				if (valorSemDesconto > 0) {
					wrapperBotoesFormulario.setVisibility(View.VISIBLE);
				}
				else {
					wrapperBotoesFormulario.setVisibility(View.GONE);
				}

				wrapperTarifaSemDesconto.setVisibility(View.GONE);
				wrapperTarifaComDesconto.setVisibility(View.VISIBLE);
			}
			else {
				// No promotion: form and buttons follow the ticket value alone, and the plain fare
				// area is shown.
				if (valorTicket > 0) {
					layoutFormulario.setVisibility(View.VISIBLE);
					wrapperBotoesFormulario.setVisibility(View.VISIBLE);
				}
				else {
					layoutFormulario.setVisibility(View.GONE);
					wrapperBotoesFormulario.setVisibility(View.GONE);
				}

				tarifaTicket.setText(UtilNumero.formatarValorParaPreco(ticket.getValorTicketApresentacao()));

				wrapperTarifaSemDesconto.setVisibility(View.VISIBLE);
				wrapperTarifaComDesconto.setVisibility(View.GONE);
			}
		}
		else {
			// Promotions off: each optional view is only touched when its id exists in the layout.
			if (idWrapperBotoesFormulario > 0) {
				if (valorTicket > 0) {
					wrapperBotoesFormulario.setVisibility(View.VISIBLE);
				}
				else  {
					wrapperBotoesFormulario.setVisibility(View.GONE);
				}
			}

			if (idWrapperSemDesconto > 0) {
				wrapperTarifaSemDesconto.setVisibility(View.VISIBLE);
			}

			if (idWrapperComDesconto > 0) {
				wrapperTarifaComDesconto.setVisibility(View.GONE);
			}

			if (valorTicket <= 0) {
				layoutFormulario.setVisibility(View.GONE);
			}
			else {
				layoutFormulario.setVisibility(View.VISIBLE);
			}
			tarifaTicket.setText(UtilNumero.formatarValorParaPreco(ticket.getValorTicketApresentacao()));
		}
	}

	/**
	 * A promotion counts as applied only when one is present with an id above zero.
	 */
	private boolean temDescontoAplicado() {
		return (ticket.getPromocaoEstacionamento() != null && ticket.getPromocaoEstacionamento().getIdPromocao() > 0);
	}

	/**
	 * Reports the payment outcome for this client and ticket; the error flag and label are set
	 * only on failures.
	 */
	private void enviarMonitoramento(Conexao conexao, boolean erro, String erroLabel) {

		ConexaoParkMonit conexaoParkMonit = new ConexaoParkMonit(
				conexao,
				"pagamento_ticket",
				cliente.getUUId(),
				ticket.getNumeroTicket()
		);

		if (erro) {
			conexaoParkMonit.setErro(erro);
			conexaoParkMonit.setLabelErro(erroLabel);
		}

		conexaoParkMonit.iniciar();

	}

	/**
	 * Cancels any running connection and dismisses a visible progress dialog before the activity
	 * is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}
		if (conexaoConsulta != null) {
			conexaoConsulta.cancelar();
			conexaoConsulta = null;
		}
		if (conexaoCC != null) {
			conexaoCC.cancelar();
			conexaoCC = null;
		}
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
		super.onDestroy();
	}
}
