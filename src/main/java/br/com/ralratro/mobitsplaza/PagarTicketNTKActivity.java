/*
 * Shows a parking ticket received in the launching intent and pays it, either with card data typed
 * or scanned on this screen or with a card saved earlier for the user. onCreate wires the fields
 * and calls preencherTela, which fills the ticket data and picks the saved-card layout or the card
 * form. pagar validates the input and either encrypts the typed card and sends the payment at
 * once, or asks for confirmation and pays with the saved card. Replies arrive in
 * conexaoRetornouComSucesso and conexaoRetornouComErro; an error that is not a validation error
 * starts a ticket query, whose reply decides whether the ticket counts as paid. The ticket, the
 * saved-card values, valorPagamento and the erro text are shared by these methods.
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
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketNTK;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoPagarTicketNTK;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ReciboNTK;
import br.com.ralratro.mobitsplaza.model.TicketNTK;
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

/**
 * Implementa a tela para pagar ticket de estacionamento do NTK.
 */
public class PagarTicketNTKActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener {

	/**
	 * Preferences file name and key prefix; acceptance of the terms is stored per user by
	 * appending cliente.getIdUsuario() to K_ACEITE_TERMO.
	 */
	public final static String K_TERMO_DE_USO = "TERMODEUSO";
	public final static String K_ACEITE_TERMO = "ACEITETERMOV1";

	/**
	 * Request codes that let onActivityResult and onRequestPermissionsResult tell the terms
	 * screen, the card scanner and the camera permission request apart.
	 */
	private static final int REQUEST_TERMO = 107;
	private static final int CARD_SCAN_REQUEST_CODE = 5465;
	private static final int REQUEST_PERMISSAO_CAMERA = 1;

	private Activity activity;
	protected ProgressDialog carregando;
	private ConexaoPagarTicketNTK conexao;
	private ConexaoConsultarTicketNTK conexaoConsulta;
	private EditText numeroCartaoMascarado;
	private EditText numeroCartao;
	private EditText validadeCartao;
	private EditText codigoCartao;
	private EditText documento;
	private TextView numeroTicket;
	private TextView entradaTicket;
	private TextView tarifaTicket;
	private Spinner combo;
	private LinearLayout layoutErros;
	private LinearLayout layoutFormulario;
	private LinearLayout layoutComCartao;
	private LinearLayout layoutSemCartao;
	private Button botaoScannerCartao;
	private TextView linkTermo;
	private TextView textoErros;
	private CheckBox checkSalvarCartao;
	/**
	 * Validation messages built up by cartaoComErro and cpfCnpjComErro, joined by newlines and
	 * shown in textoErros.
	 */
	private String erro;
	/**
	 * Masked number of the saved card, empty when there is none; with
	 * ticket.getCartaoCriptografado() it decides between the saved-card path and the typed-card
	 * path.
	 */
	private String cartaoMascarado;
	/**
	 * Read from the activity's manifest meta-data; when false the terms link is hidden and saving
	 * a card does not ask for acceptance.
	 */
	private boolean termoDisponivel;

	private Cliente cliente;
	private TicketNTK ticket;

	/**
	 * Amount to pay in cents, parsed by setValorPagamento; zero or less means nothing is owed.
	 */
	private int valorPagamento;
	/**
	 * Set to the "yes" string when a saved card is shown and to "no" after it is deleted; it stays
	 * null when neither happens, and it is sent with every analytics event.
	 */
	private String analyticsCartaoGravado;
	/**
	 * Random transaction id created once per activity instance and sent with every payment request
	 * from this screen, so a retry after an error carries the same id.
	 */
	private String idMob2All;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagar_ticket_estacionamento);
		activity = this;

		// Reads the TERMO_DISPONIVEL flag from this activity's meta-data; if the component cannot
		// be found, the terms are treated as unavailable.
		try {
			ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle bundle = ai.metaData;
			termoDisponivel = bundle.getBoolean("TERMO_DISPONIVEL");
		} catch (PackageManager.NameNotFoundException e) {
			termoDisponivel = false;
			e.printStackTrace();
		}

		cliente = new Cliente(this);
		cartaoMascarado = "";
		// A new id is generated each time the activity is created.
		if(idMob2All == null || idMob2All.equalsIgnoreCase("")) {
			idMob2All = gerarIdTransacao();
		}

		if (getIntent() != null) {
			// The "ticketNTK" parcelable is required; every later method reads ticket without
			// checking it for null.
			ticket = getIntent().getExtras().getParcelable("ticketNTK");

			layoutFormulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
			layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
			layoutComCartao = (LinearLayout) findViewById(R.id.pagamento_layout_cartao_salvo);
			layoutSemCartao = (LinearLayout) findViewById(R.id.pagamento_layout_sem_cartao);
			textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);
			linkTermo = (TextView) findViewById(R.id.pagamento_link_termo);
			numeroCartao = (EditText) findViewById(R.id.pagamento_numero_cartao);
			// Each edit of the card number runs brand detection again, which can change the
			// spinner, cap the field length and move focus.
			numeroCartao.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					validarBandeira(s.toString());
				}
			});
			validadeCartao = (EditText) findViewById(R.id.pagamento_validade_cartao);
			codigoCartao = (EditText) findViewById(R.id.pagamento_codigo_cartao);
			codigoCartao.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { 
					// Position 0 of the spinner is the "no brand" entry, as cartaoComErro also
					// assumes; once the code is complete for the chosen brand, focus moves on to
					// the document field.
					if(combo.getSelectedItemPosition() > 0) {
						String bandeiraSelecionada = (String) combo.getSelectedItem();
						if(PagarEstacionamentoUtil.isCodigoSegurancaValido(codigoCartao, bandeiraSelecionada)){
							documento.requestFocus();
						}
					}
				}
			});
			documento = (EditText) findViewById(R.id.pagamento_documento_cartao);
			numeroCartaoMascarado = (EditText) findViewById(R.id.pagamento_numero_cartao_mascarado);
			checkSalvarCartao = (CheckBox) findViewById(R.id.pagamento_guardar_cartao_check);
			// Checking "save card" needs the terms to be accepted when they are available; the
			// terms screen is opened for a result and a cancel unchecks the box again.
			checkSalvarCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if (isChecked) {
						if (!isTermoAceito() && termoDisponivel) {
							irParaTermoDeUso();
						} 
					}
				}
			});
			combo = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);
			// A change of brand clears the security code, because how long a valid code is depends
			// on the brand.
			combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					codigoCartao.setText("");
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			numeroTicket = (TextView) findViewById(R.id.pagamento_numero_ticket);
			entradaTicket = (TextView) findViewById(R.id.pagamento_entrada_ticket);
			tarifaTicket = (TextView) findViewById(R.id.pagamento_tarifa_ticket);

			// o botao do scanner de cartao e opcional no layout
			int resId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
			if(resId > 0) {
				botaoScannerCartao = (Button) findViewById(resId);
				if(botaoScannerCartao != null) {
					// On a device that cannot scan, the button is hidden and the number field is
					// widened to fill its space.
					if (CardIOActivity.canReadCardWithCamera()) {
						botaoScannerCartao.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								verificarPermissaoAbrirScannerCartao();
							}
						});
					}
					else {
						esconderBotaoScannerCartao();
					}
				}
			}
			
			// Views are filled only once all the references above are set, because preencherTela
			// uses them.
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
		switch (requestCode) {
		// OK stores the acceptance; a cancel unchecks "save card" so that a card is never saved
		// without the terms being accepted.
		case REQUEST_TERMO:
			if (resultCode == Activity.RESULT_OK) {
				setTermoAceito();
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				checkSalvarCartao.setChecked(false);
			}
			break;
		
		case CARD_SCAN_REQUEST_CODE: 
			// Setting the number fires the text watcher and so the brand detection; the expiry is
			// written as MM/YYYY with a leading zero, so month 3 becomes "03".
			if(data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
	            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
	            numeroCartao.setText(scanResult.cardNumber);
	            if(scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
	            	String mes = "";
	            	if(scanResult.expiryMonth < 10) {
	            		mes += "0" + String.valueOf(scanResult.expiryMonth);
	            	}
	            	else {
	            		mes += String.valueOf(scanResult.expiryMonth);
	            	}
	            	validadeCartao.setText(mes + "/" + String.valueOf(scanResult.expiryYear));
	            }
	            // Focus jumps to the security code, the one field the scanner cannot read.
	            if(numeroCartao.getText().length() > 0) {
	            	codigoCartao.requestFocus();
	            }
	        }
	        else if(resultCode != Activity.RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
	        	Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG).show();
	        }
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_PERMISSAO_CAMERA:
			// An empty grantResults means the request was interrupted and is treated like a
			// denial.
			if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permissao de camera concedida -> abrir scanner de cartao
				abrirScannerCartaoCredito();
			}
			else {
				// Permissao de camera negada -> exibir mensagem de erro
				new AlertDialog.Builder(this)
				.setMessage(R.string.sem_permissao_camera)
				.setPositiveButton(R.string.ok, null).show();
			}
			break;
		default:
			// Request codes that are not handled here go to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// carregando is always assigned by iniciarConexaoPagarEstacionamento or comecarConsulta
		// before a request starts, so it exists here.
		if(carregando.isShowing()) carregando.dismiss();
		// A query reply comes only after a failed payment: the screen is refilled, and a remaining
		// amount of 0 or less means the payment did go through, so it is logged as completed;
		// otherwise the user is told it did not and the form stays open.
		if(conexao instanceof ConexaoConsultarTicketNTK) {
			ticket = (TicketNTK) conexao.getResultado();
			preencherTela();
			setValorPagamento(ticket.getValorPagamento());
			if(valorPagamento <= 0) {
				Toast toast = Toast.makeText(this, R.string.ticket_pago_com_sucesso_ntk, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
				bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				bundle.putString("ticket", truncarFirebase(ticket.getCodBarras()));
				getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);
				return;
			}
			else {
				Toast toast = Toast.makeText(this, R.string.erro_conexao_pagar_ticket_consultado, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			
		}
		// Payment reply: the card is saved only when the box is checked and the server returned a
		// non-empty encrypted PAN, which is stored together with the typed number.
		if(conexao instanceof ConexaoPagarTicketNTK) {
			ReciboNTK recibo = (ReciboNTK) conexao.getResultado();

			if(checkSalvarCartao.isChecked()) {
				if(!recibo.getPan().equalsIgnoreCase("")) {
					ticket.setCartaoCriptografado(recibo.getPan());
					PagarEstacionamentoUtil.salvarCartaoNTK(activity, cliente.getCodigoNTK(), recibo.getPan(), numeroCartao.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
					bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
					bundle.putString("ticket", truncarFirebase(ticket.getCodBarras()));
					getmFirebaseAnalytics().logEvent("salvar_item", bundle);
				}
			}

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			bundle.putString("ticket", truncarFirebase(ticket.getCodBarras()));
			bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
			getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);

			enviarMonitoramento(conexao, false, null);
			// The receipt screen is resolved through the application's router; finish() removes
			// this screen so Back does not return to a paid form.
			Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ReciboNTKActivity.class, true).getClass());
			it.putExtra("recibo", recibo);
			startActivity(it);

			finish();		
		}
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		Toast toast;
		if(carregando.isShowing()) carregando.dismiss();
		// A failed query leaves the ticket's state unknown, so the screen closes after the
		// message.
		if(conexao instanceof ConexaoConsultarTicketNTK) {
			toast = Toast.makeText(this, R.string.erro_conexao_pagar_ticket, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
			return;
		}
		
		// A validation error shows the server's message when there is one, otherwise a generic
		// one; no query follows, so the user can fix the data and try again.
		if(conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
			String msgErro = this.getString(R.string.erro_conexao_pagar_ticket);
			if(!conexao.getErro().getMensagem().equalsIgnoreCase("")) {
				msgErro = conexao.getErro().getMensagem();
			}
			toast = Toast.makeText(this, msgErro, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			bundle.putString("ticket", truncarFirebase(ticket.getCodBarras()));
			bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
			getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);
			
			enviarMonitoramento(conexao, true, conexao.getErro().getMensagem());
			return;
		}
		
		// For any other error the outcome of the payment is unknown, so the ticket is queried
		// again; the answer is handled in the ConexaoConsultarTicketNTK branch of
		// conexaoRetornouComSucesso.
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		bundle.putString("ticket", truncarFirebase(ticket.getCodBarras()));
		bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
		getmFirebaseAnalytics().logEvent("pagar_estacionamento_concluido", bundle);
		
		enviarMonitoramento(conexao, true, "");
		comecarConsulta();
	}

	/**
	 * Writes the expiry picked in the dialog into the read-only-by-click expiry field.
	 */
	@Override
	public void onDialogPositiveClick(ValidadeCartaoDialogFragment dialog) {
		validadeCartao.setText(dialog.getValidadeString());
	}

	/**
	 * Button handler. Reloads the saved card first, so a card deleted on this screen is seen. With
	 * no saved card it validates the whole form, builds "number;expiry;code;brandId", encrypts it
	 * with the client key and pays at once with cript true. With a saved card only the document is
	 * validated and a confirmation dialog follows.
	 */
	public void pagar(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("cartao_credito_gravado", truncarFirebase(analyticsCartaoGravado));
		bundle.putString("ticket", truncarFirebase(ticket.getCodBarras()));
		getmFirebaseAnalytics().logEvent("pagar_estacionamento_iniciado", bundle);

		recuperarCartaoSalvo();
		
		if(ticket.getCartaoCriptografado().equalsIgnoreCase("") || cartaoMascarado.equalsIgnoreCase("")) {
			if (cartaoComErro()) {
				layoutErros.setVisibility(View.VISIBLE);
				textoErros.setText(erro);
				Toast toast = Toast.makeText(this, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// If the expiry cannot be turned into MMYY, the raw field text is sent instead.
			String validade = validadeCartao.getText().toString();
			try {
				validade = UtilData.formatarDataParaMMYY(validadeCartao.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String bandeira = combo.getSelectedItem().toString();
			String identificador = numeroCartao.getText().toString()+";"+validade+";"+codigoCartao.getText().toString()+";"+
					                   PagarEstacionamentoUtil.getIdBandeira(this, bandeira);
			String criptographedData = PagarEstacionamentoUtil.criptData(cliente.getChaveNTK(), identificador);
			
			iniciarConexaoPagarEstacionamento(true, criptographedData);
			
			return;
		}
		
		// erro is cleared here because cpfCnpjComErro only appends to it.
		erro = "";
		if (cpfCnpjComErro()) {
			layoutErros.setVisibility(View.VISIBLE);
			textoErros.setText(erro);
			Toast toast = Toast.makeText(activity, R.string.campos_cartao_vazios, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		abrirDialogPagar();
	}
	
	public void verTermo(View v) {
		verTermoDeUso();
	}
	
	public void apagarCartao(View v) {
		exibirDialogApagarCartao();
	}
	
	/**
	 * Opens the scanner at once when the camera permission is already granted; otherwise the
	 * answer comes back in onRequestPermissionsResult.
	 */
	public void verificarPermissaoAbrirScannerCartao() {
		int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			// Permissao ja concedida, abrir scanner de cartao
			abrirScannerCartaoCredito();
		} else {
			// Pedir permissao de acesso a camara
			requestCameraPermission();
		}
	}
	
	/**
	 * The card.io options require the expiry and skip both the confirmation and the manual-entry
	 * screens, so a result comes back straight after a successful scan.
	 */
	public void abrirScannerCartaoCredito() {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("item_tipo", truncarFirebase("ticket"));
		getmFirebaseAnalytics().logEvent("escanear_item", bundle);

		// abre a tela do card.io para leitura do cartao e volta um intent com os valores do cartao.
		Intent scanIntent = new Intent(this, CardIOActivity.class);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
		startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
	}
	
	/**
	 * Fills the ticket number, entry time and amount; with nothing owed the form is hidden and "R$
	 * 0,00" shown, otherwise the raw amount string follows "R$ ". The brand list comes from the
	 * cards the ticket accepts. The saved-card layout is shown only when both stored values are
	 * non-empty; otherwise the layout keeps the state it already has.
	 */
	private void preencherTela() {
		numeroTicket.setText(ticket.getCodBarras());
		entradaTicket.setText(ticket.getDataEntrada() + " \u00e0s " +ticket.getHoraEntrada());
		setValorPagamento(ticket.getValorPagamento());
		
		if(valorPagamento <= 0) {
			layoutFormulario.setVisibility(View.GONE);
			valorPagamento = 0;
			tarifaTicket.setText("R$ 0,00");
		}
		else {
			layoutFormulario.setVisibility(View.VISIBLE);
			tarifaTicket.setText("R$ " + ticket.getValorPagamento());
		}
		
		// The expiry field is filled through the picker dialog, opened on click.
		validadeCartao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirDialogValidade();
			}
		});
		
		if(termoDisponivel) {
			linkTermo.setVisibility(View.VISIBLE);
		}
		else {
			linkTermo.setVisibility(View.GONE);
		}
		
		// carrega o combo de bandeiras aceitas pelo ticket
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, PagarEstacionamentoUtil.getBandeiras(this, ticket.getCards()));
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combo.setAdapter(dataAdapter);

		recuperarCartaoSalvo();
		if(!ticket.getCartaoCriptografado().equalsIgnoreCase("") && !cartaoMascarado.equalsIgnoreCase("")) {
			exibirLayoutComCartao();
			analyticsCartaoGravado = getString(R.string.ga_sucesso_sim);
			numeroCartaoMascarado.setText(cartaoMascarado);
		}
	}

	/**
	 * Opened for a result, so that accepting or cancelling is handled under REQUEST_TERMO.
	 */
	private void irParaTermoDeUso() {
		Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
		String url = "file:///android_asset/estacionamento_termo_uso.html";
		it.putExtra("URL", url);
		startActivityForResult(it, REQUEST_TERMO);
	}
	
	/**
	 * Read-only view of the same terms, marked with VERTERMO and started without asking for a
	 * result.
	 */
	private void verTermoDeUso() {
		Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
		it.putExtra("VERTERMO", true);
		String url = "file:///android_asset/estacionamento_termo_uso.html";
		it.putExtra("URL", url);
		startActivity(it);
	}
	
	/**
	 * Shows a non-cancelable progress dialog and builds the request. cript is true when
	 * criptographedData holds freshly encrypted typed card data and false when it is the saved
	 * encrypted PAN; the amount is sent in cents.
	 */
	private void iniciarConexaoPagarEstacionamento(boolean cript, String criptographedData) {
		carregando = ProgressDialog.show(this, null,getString(R.string.enviando), true);
		carregando.setCancelable(false);
		layoutErros.setVisibility(View.GONE);
		conexao = new ConexaoPagarTicketNTK(this);
		conexao.setNumeroPan(criptographedData);
		conexao.setCript(cript);
		conexao.setDataHoraValidar(ticket.getDataHoraValidar());
		conexao.setDocumento(documento.getText().toString());
		conexao.setIdCardEstacionamento(ticket.getIdCardEstacionamento());
		conexao.setNumeroTicket(ticket.getCodBarras());
		conexao.setToken(cliente.getTokenNTK());
		conexao.setIdUsuario(cliente.getCodigoNTK());
		conexao.setValorPagamento(valorPagamento);
		conexao.setTipoCaptura(ticket.getTipoCaptura());
		conexao.setIdMob2all(idMob2All);
		conexao.iniciar();
	}
	
	/**
	 * Saved-card mode: hides the card form and the "save card" box, since the card is already
	 * stored.
	 */
	private void exibirLayoutComCartao() {
		layoutComCartao.setVisibility(View.VISIBLE);
		layoutSemCartao.setVisibility(View.GONE);
		checkSalvarCartao.setVisibility(View.GONE);
	}
	
	/**
	 * Form mode after a saved card is deleted: shows the card fields and the "save card" box
	 * again.
	 */
	private void exibirLayoutSemCartao() {
		layoutComCartao.setVisibility(View.GONE);
		layoutSemCartao.setVisibility(View.VISIBLE);
		checkSalvarCartao.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both values are read from storage keyed by the user's NTK code; the encrypted one is written
	 * into the ticket, which pagar and abrirDialogPagar read.
	 */
	private void recuperarCartaoSalvo() {
		ticket.setCartaoCriptografado(PagarEstacionamentoUtil.recuperarCartaoCriptografado(this, cliente.getCodigoNTK()));
		cartaoMascarado = PagarEstacionamentoUtil.recuperarCartaoMascaradoNTK(this, cliente.getCodigoNTK());
	}
	
	/**
	 * Acceptance is kept per user id and defaults to false when never stored.
	 */
	private boolean isTermoAceito() {
		SharedPreferences sp = this.getSharedPreferences(K_TERMO_DE_USO, 0);
		return sp.getBoolean(K_ACEITE_TERMO + cliente.getIdUsuario(), false);
	}

	private void setTermoAceito() {
		SharedPreferences sp = this.getSharedPreferences(K_TERMO_DE_USO, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(K_ACEITE_TERMO + cliente.getIdUsuario(), true);
		// commit writes synchronously, so a later isTermoAceito already sees the acceptance.
		editor.commit();
	}
	
	/**
	 * Dots are removed as thousands separators, then the rest is parsed with the pt-BR format,
	 * where the comma is the decimal mark, and turned into cents: "1.234,56" becomes "1234,56",
	 * then 1234.56, then 123456. Any failure, null included, gives 0, which preencherTela treats
	 * as nothing owed.
	 */
	private void setValorPagamento(String valorStr) {
		try {
			valorStr = valorStr.replace(".", "");
			valorPagamento = (int) Math.round(NumberFormat.getNumberInstance(new Locale("pt", "BR")).parse(valorStr).doubleValue() * 100);
		} 
		catch (Exception e) {
			valorPagamento = 0;
		}
	}
	
	/**
	 * On "yes" the stored card is deleted, the form comes back and later analytics record no saved
	 * card; "no" only closes the dialog.
	 */
	private void exibirDialogApagarCartao() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.titulo_confirmar_apagar)
		.setMessage(R.string.mensagem_confirmar_apagar)
		.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				PagarEstacionamentoUtil.apagarCartaoSalvoNTK(activity, cliente.getCodigoNTK());
				exibirLayoutSemCartao();
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
				bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cartao)));
				getmFirebaseAnalytics().logEvent("apagar_item", bundle);
				
				analyticsCartaoGravado = getString(R.string.ga_sucesso_nao);
			}})
		.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{							
			}}).show();
	}
	
	/**
	 * The current expiry text is passed so the dialog can start from it; the choice comes back
	 * through onDialogPositiveClick.
	 */
	private void abrirDialogValidade() {
		ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();
		Bundle data = new Bundle();
		data.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeCartao.getText().toString());
		dialog.setArguments(data);
		dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
	}
	
	/**
	 * Confirmation for the saved-card path; "yes" pays with the stored encrypted PAN and cript
	 * false.
	 */
	private void abrirDialogPagar() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.pagar)
		.setMessage(R.string.mensagem_confirmar_pagar)
		.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				iniciarConexaoPagarEstacionamento(false, ticket.getCartaoCriptografado());
			}})
			.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{							
				}}).show();
	}
	
	/**
	 * Rebuilds erro from scratch and returns true when any check fails. A number shorter than 13
	 * digits gets the same message as an empty one; the document is optional but must be valid if
	 * filled; the code needs at least 3 digits; spinner position 0 means no brand. An empty number
	 * plus a 2-digit code gives two messages on separate lines.
	 */
	private boolean cartaoComErro() {
		boolean valido = true;
		erro = "";
		
		if (numeroCartao.length() == 0) {
			erro = getString(R.string.numero_cartao_vazio);
			valido = false;
		}
		else {
			if (numeroCartao.length() < 13) {
				erro = getString(R.string.numero_cartao_vazio);
				valido = false;
			}
			else {
				// The only place that sets valido to true; every later check can only set it to
				// false.
				valido = true;
			}
		}
		
		if (validadeCartao.length() == 0) {
			if (!erro.equalsIgnoreCase("")) {
				erro = erro + "\n";
			}
			erro = erro + getString(R.string.validade_vazio);
			valido = false;
		}
		
		if (cpfCnpjComErro()) {
			valido = false;
		}
		
		if (codigoCartao.length() == 0) {
			if (!erro.equalsIgnoreCase("")) {
				erro = erro + "\n";
			}
			erro = erro + getString(R.string.cod_seguranca_vazio);
			valido = false;
		}
		else {
			if (codigoCartao.length() < 3) {
				if (!erro.equalsIgnoreCase("")) {
					erro = erro + "\n";
				}
				erro = erro + getString(R.string.cod_seguranca_invalido);
				valido = false;
			}
		}
		
		if (combo.getSelectedItemPosition() == 0) {
			if (!erro.equalsIgnoreCase("")) {
				erro = erro + "\n";
			}
			erro = erro + getString(R.string.bandeira_vazia);
			valido = false;
		}
		
		return !valido;
	}
	
	/**
	 * Asks the server for the ticket's current state after a payment error of unknown outcome; the
	 * reply goes to the same listener callbacks.
	 */
	private void comecarConsulta() {
		carregando = ProgressDialog.show(this, null,getString(R.string.consultando), true);
		carregando.setCancelable(false);
		conexaoConsulta = new ConexaoConsultarTicketNTK(this);
		conexaoConsulta.setIdUsuario(cliente.getCodigoNTK());
		conexaoConsulta.setToken(cliente.getTokenNTK());
		conexaoConsulta.setNumeroTicket(ticket.getCodBarras());
		conexaoConsulta.setTipoCaptura(ticket.getTipoCaptura());
		conexaoConsulta.iniciar();
	}
	
	/**
	 * 130 random bits written in base 32, at most 26 characters, since each digit carries 5 bits.
	 */
	private String gerarIdTransacao() {
		SecureRandom random = new SecureRandom();
		return new BigInteger(130, random).toString(32);
	}

	/**
	 * Brand detection runs only for 13 to 16 digits; any other length resets the spinner to "no
	 * brand". AMEX caps the field at 15 digits, any other brand at 16. A detected brand missing
	 * from the spinner leaves the selection as it was. When the number reaches the cap, for
	 * example 15 digits for AMEX, focus moves to the security code.
	 */
	private void validarBandeira(String numero) {
		Integer maxTamanho = 16;
		int tamanho = numero.length();
		if(tamanho < 13 || tamanho > 16) {
			combo.setSelection(0);
			return;
		}
		String[] bandeiras = PagarEstacionamentoUtil.getBandeirasCombo(combo);
		String bandeira = PagarEstacionamentoUtil.descobrirBandeira(numero);
		
		if(!bandeira.equalsIgnoreCase("INDETERMINADA")) {
			if("AMEX".equals(bandeira)) {
				maxTamanho = 15;
			}
			for(int i = 0; i < bandeiras.length; i++) {
				if(bandeiras[i].equalsIgnoreCase(bandeira)) {
					// Changing the selection can fire the spinner listener, which clears the
					// security code.
					combo.setSelection(i);
					break;
				}
			}
		}
		else {
			combo.setSelection(0);
		}
		
		PagarEstacionamentoUtil.atualizarTamanhoEditText(numeroCartao, maxTamanho);
		if(numero.length() == maxTamanho) {
			codigoCartao.requestFocus();
		}
	}
	
	private void requestCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
	}
	
	/**
	 * Hiding the button alone would leave the number field at its original width, so the width is
	 * set to MATCH_PARENT.
	 */
	private void esconderBotaoScannerCartao() {
		botaoScannerCartao.setVisibility(View.GONE);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
		layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
		numeroCartao.setLayoutParams(layout);
	}
	
	/**
	 * An empty document passes; a filled one must be a valid CPF or CNPJ, and otherwise a message
	 * is appended to erro.
	 */
	private boolean cpfCnpjComErro() {
		if(erro == null) erro = "";
		if(documento.length() != 0) {
			if(!UtilString.validaCPF(documento.getText().toString()) && !UtilString.validaCNPJ(documento.getText().toString())) {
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
	 * Reports the request to the parking monitor with the service name "pagamento_ticket", the
	 * device UUID and the ticket code; the error flag and label are set only on failures.
	 */
	private void enviarMonitoramento(Conexao conexao, boolean erro, String msg) {
		ConexaoParkMonit monit = new ConexaoParkMonit(conexao, "pagamento_ticket", cliente.getUUId(), ticket.getCodBarras());
		if(erro) {
			monit.setErro(erro);
			monit.setLabelErro(msg);
		}
		monit.iniciar();
	}
	
	/**
	 * Dismisses a progress dialog that is still showing, cancels any pending payment or query
	 * request and drops the references before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if(carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
		if(conexao != null) {
			conexao.cancelar();
			conexao = null;
		}
		if(conexaoConsulta != null) {
			conexaoConsulta.cancelar();
			conexaoConsulta = null;
		}
		super.onDestroy();
	}
}
