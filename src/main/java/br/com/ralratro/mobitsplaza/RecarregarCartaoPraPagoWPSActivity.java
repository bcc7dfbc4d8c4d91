/*
 * Shows a prepaid card received as the "cartao_pre_pago" extra (number, holder, balance) and
 * collects a recharge amount plus credit card data to credit that card. Text watchers mask the
 * amount as pt-BR currency, select the card brand from the typed number and move focus from field
 * to field; the card number and expiry can also be filled by the CardIOActivity scanner after a
 * camera permission check. efetuarRecarga validates the fields, opens a progress dialog and starts
 * a ConexaoCreditarCartaoPrePagoWPS. Its success or error callback dismisses that dialog, logs an
 * analytics event and either opens the receipt screen or shows the error. The dialog is created
 * before the connection starts, so it exists when either callback runs.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import br.com.ralratro.mobitsplaza.conexao.ConexaoCreditarCartaoPrePagoWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.CartaoPrePagoWPS;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;
import br.com.ralratro.mobitsplaza.util.UtilData;
import br.com.ralratro.mobitsplaza.util.UtilNumero;
import br.com.ralratro.mobitsplaza.util.UtilString;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class RecarregarCartaoPraPagoWPSActivity extends RalratroPlazaFragmentActivity
	implements ConexaoListener, ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener {

	private ConexaoCreditarCartaoPrePagoWPS conexao;
	private CartaoPrePagoWPS cartaoPrePago;
	private Cliente cliente;
	private LinearLayout layoutErros;
	/**
	 * Newline-separated validation messages, rebuilt on each camposPagamentoComErro call and shown
	 * in textoErros when the recharge is refused.
	 */
	private String erro;
	private TextView textoErros;
	private TextView numeroCartaoPrePago;
	private TextView nomeTitular;
	private TextView saldoCartaoPrePago;
	private EditText valorRecarga;
	private EditText numeroCartao;
	private EditText validadeCartao;
	private EditText codigoCartao;
	private EditText documento;
	private Spinner combo;
	/**
	 * Created just before the connection starts and dismissed by either connection callback or by
	 * onDestroy.
	 */
	protected ProgressDialog carregando;

	private Button botaoScannerCartao;
	/**
	 * Request code that onActivityResult matches to handle the scanner's result.
	 */
	private static final int CARD_SCAN_REQUEST_CODE = 5465;
	/**
	 * Request code that onRequestPermissionsResult matches for the camera permission.
	 */
	private static final int REQUEST_PERMISSAO_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recarregar_cartao_estacionamento);

		cliente = new Cliente(this);
		try {
			PackageManager manager = getPackageManager();
			ActivityInfo info = manager.getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (getIntent() != null) {

			Bundle dados = getIntent().getExtras();
			// The extras are read without a null check, so the screen expects to be started with a
			// "cartao_pre_pago" parcelable.
			cartaoPrePago = dados.getParcelable("cartao_pre_pago");
			this.layoutErros = (LinearLayout) findViewById(R.id.pagamento_layout_erros);
			this.textoErros = (TextView) findViewById(R.id.pagamento_texto_erros);

			valorRecarga = (EditText) findViewById(R.id.valor_recarga);
			valorRecarga.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						String valorRecargaString = s.toString();
						// The listener is removed while the text is replaced, because setText
						// would otherwise call afterTextChanged again for the masked text. The
						// caret is then put at the end so typing keeps appending digits.
						valorRecarga.removeTextChangedListener(this);
						valorRecargaString = mascararValorRecarga(valorRecargaString);
						valorRecarga.setText(valorRecargaString);
						valorRecarga.setSelection(valorRecargaString.length());
						valorRecarga.addTextChangedListener(this);
					}
				}
			});

			numeroCartao = (EditText) findViewById(R.id.pagamento_numero_cartao);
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
			codigoCartao = (EditText) findViewById(R.id.pagamento_codigo_cartao);
			codigoCartao.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The valid code length depends on the brand selected in combo, so a complete
					// code moves focus on to the document field.
					String bandeira = (String) combo.getSelectedItem();
					if (PagarEstacionamentoUtil.isCodigoSegurancaValido(codigoCartao, bandeira)) {
						documento.requestFocus();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			documento = (EditText) findViewById(R.id.pagamento_documento_cartao);

			combo = (Spinner) findViewById(R.id.pagamento_bandeira_cartao);

			// Spinner Drop down elements
			ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
					getResources().getStringArray(R.array.bandeiras_cartao));
			// Drop down layout style
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// attaching data adapter to spinner
			combo.setAdapter(adapter);
			combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapterView, View view, int position,
						long id) {
					// Any change of brand clears the security code, since a code typed for one
					// brand may not fit another.
					codigoCartao.setText("");
				}

				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			numeroCartaoPrePago = (TextView) findViewById(R.id.recarga_numero_cartao_pre_pago);
			nomeTitular = (TextView) findViewById(R.id.recarga_nome_titular);
			saldoCartaoPrePago = (TextView) findViewById(R.id.recarga_saldo_cartao_pre_pago);

			// The scanner button is looked up by name, so a layout without it yields 0 and the
			// whole scanner setup is skipped. If the device cannot scan with the camera, the
			// button is hidden instead.
			int idBotaoScannerCartao = this.getResources()
					.getIdentifier("botao_scanner_cartao", "id", this.getPackageName());
			if (idBotaoScannerCartao > 0) {
				botaoScannerCartao = (Button) findViewById(idBotaoScannerCartao);
				if (botaoScannerCartao != null) {
					if (CardIOActivity.canReadCardWithCamera()) {
						botaoScannerCartao.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								verificarPermissaoAbrirScannerCartao();
							}
						});
					} else {
						esconderBotaoScannerCartao();
					}
				}
			}
			preencherTela();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_recarga_cartao_estacionamento));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CARD_SCAN_REQUEST_CODE) {
			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

				numeroCartao.setText(scanResult.cardNumber);

				// The month is zero-padded to two digits before the year is appended, e.g. month 3
				// gives "03/" followed by expiryYear.
				if (scanResult.expiryMonth > 0 && scanResult.expiryMonth > 0) {
					String mes = scanResult.expiryMonth < 10 ? "0" + String.valueOf(
							scanResult.expiryMonth) : String.valueOf(scanResult.expiryMonth);
					String validade = mes + "/" + String.valueOf(scanResult.expiryYear);
					validadeCartao.setText(validade);
				}

				// Focus jumps to the security code once a number was filled, because the scanner
				// does not return that code.
				if (numeroCartao.getText().length() > 0) {
					codigoCartao.requestFocus();
				}

			} else if (resultCode != RESULT_CANCELED
					&& resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
				Toast.makeText(this, getString(R.string.erro_leitura_cartao_credito),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		if (requestCode != REQUEST_PERMISSAO_CAMERA) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// An empty grantResults array, which happens when the request is interrupted, is treated
		// as a denial.
		if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			abrirScannerCartaoCredito();
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.sem_permissao_camera)
					.setPositiveButton(R.string.ok, null).show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		// The server result replaces the card, but its holder and number are overwritten with the
		// texts preencherTela put on screen. The holder may therefore be the "not informed"
		// string.
		cartaoPrePago = (CartaoPrePagoWPS)conexao.getResultado();
		cartaoPrePago.setNomeTitular(nomeTitular.getText().toString());
		cartaoPrePago.setNumeroCartao(numeroCartaoPrePago.getText().toString());

		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		bundle.putString("sucesso",
				truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getmFirebaseAnalytics()
				.logEvent("pagar_estacionamento_concluido",
						bundle);
		irParaComprovanteRecarga(cartaoPrePago);
		// The form is finished after the receipt screen is launched, so Back does not return to
		// it.
		this.finish();
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		bundle.putString("sucesso",
				truncarFirebase(getString(R.string.ga_sucesso_nao)));
		bundle.putString("mensagem",
				truncarFirebase(conexao.getErro().getMensagem()));
		getmFirebaseAnalytics()
				.logEvent("pagar_estacionamento_concluido",
						bundle);

		// Only validation errors produce an alert; any other status just closes the progress
		// dialog and is logged.
		if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
			exibirAlertaErro(null, conexao.getErro().getMensagem());
		}
	}

	@Override
	public void onDialogPositiveClick(ValidadeCartaoDialogFragment dialog) {
		validadeCartao.setText(dialog.getValidadeString());
	}

	/**
	 * Efetuar a recarga do cartao
	 */
	public void efetuarRecarga(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		getmFirebaseAnalytics()
				.logEvent("pagar_estacionamento_iniciado", bundle);
		this.iniciarConexaoRecargaCartaoEstacionamento();
	}

	public void verificarPermissaoAbrirScannerCartao() {
		// Opens the scanner at once if the camera permission is already granted; otherwise the
		// scanner opens from onRequestPermissionsResult after the user grants it.
		if (ActivityCompat
				.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			abrirScannerCartaoCredito();
		} else {
			requestCameraPermission();
		}
	}

	/**
	 * Scanner de cartao Credito
	 *
	 */
	public void abrirScannerCartaoCredito() {
		Bundle bundle = new Bundle();
		bundle.putString("categoria",
				truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		getmFirebaseAnalytics().logEvent("escanear_item", bundle);
		Intent scanIntent = new Intent(this, CardIOActivity.class);

		// The scanner must capture the expiry and skips its confirmation and manual entry screens,
		// returning straight to onActivityResult.
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

		startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
	}

	private void preencherTela() {

		numeroCartaoPrePago.setText(cartaoPrePago.getNumeroCartao());

		if (cartaoPrePago.getNomeTitular() != null
				&& !cartaoPrePago.getNomeTitular().isEmpty()) {
			nomeTitular.setText(cartaoPrePago.getNomeTitular());
		} else {
			nomeTitular.setText(getString(R.string.nao_informado));
		}

		double saldoCartao = cartaoPrePago.getSaldoCartao();
		// A negative balance is displayed as zero.
		saldoCartao = saldoCartao < 0 ? 0 : saldoCartao;
		saldoCartaoPrePago.setText(UtilNumero.formatarValorParaPreco(saldoCartao));

		// The expiry field is filled through a dialog on click rather than by typing.
		validadeCartao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirDialogValidade();
			}
		});
	}

	/**
	 * Efetua a chamada para a conexao de recarga de cartao.
	 *
	 */
	private void iniciarConexaoRecargaCartaoEstacionamento() {
		// On invalid fields nothing is sent; the collected messages in erro are shown in the error
		// layout along with a short centered toast.
		if (camposPagamentoComErro()) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria",
					truncarFirebase(getString(R.string.ga_cartao_pre_pago_estacionamento)));
			bundle.putString("sucesso",
					truncarFirebase(getString(R.string.ga_sucesso_nao)));
			bundle.putString("mensagem",
					truncarFirebase("dados do cartao inválidos"));
			getmFirebaseAnalytics()
					.logEvent("pagar_estacionamento_concluido",
							bundle);
			this.layoutErros.setVisibility(View.VISIBLE);
			this.textoErros.setText(erro);
			Toast toast = Toast.makeText(this, R.string.campos_vazios_recarga_cartao_pre_pago,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {

			// The dialog is not cancelable, so it stays up until a connection callback or
			// onDestroy dismisses it.
			carregando = ProgressDialog
					.show(this, null, getString(R.string.enviando), true);
			carregando.setCancelable(false);
			this.layoutErros.setVisibility(View.GONE);

			String validadeString = "";

			String cpfCnpj = documento.getText().toString();
			// An empty document is sent as "0".
			if (documento.length() == 0) {
				cpfCnpj = "0";
			}
			String validade = validadeCartao.getText().toString();

			try {
				// The expiry text is converted to month and year without a slash; if parsing
				// fails, validadeString stays "" and the request is still sent.
				validadeString = UtilData.formatarDataParaMMYYYYSemBarra(validade);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int valor = 0;
			if (this.valorRecarga.getText() != null && !this.valorRecarga.getText().toString()
					.isEmpty()) {
				// The digits left after removing every non-digit (the mask puts a no-break space after
				// "R$") are read as cents, e.g.
				// "12,34" becomes 1234.
				String[] valorSplit = this.valorRecarga.getText().toString().replaceAll(
						"\\D", "").split(",");
				valor = Integer.valueOf(valorSplit[0]);
			}

			// The connection is kept in a field so onDestroy can cancel it if the screen closes
			// before the callback.
			conexao = new ConexaoCreditarCartaoPrePagoWPS(this, cartaoPrePago.getNumeroCartao());
			conexao.setValor(String.valueOf(valor));
			conexao.setCartaoDeCredito(numeroCartao.getText().toString());
			conexao.setValidade(validadeString);
			conexao.setCodigoDeSeguranca(codigoCartao.getText().toString());
			conexao.setCpfCnpj(cpfCnpj);
			conexao.setBandeira(combo.getSelectedItem().toString());
			conexao.setUdId(cliente.getUUId());
			conexao.setPortador(cliente.getNome());
			conexao.iniciar();
		}
	}

	/**
	 * Exibe o DialogFragment com Seletor de Data
	 *
	 */
	private void abrirDialogValidade() {

		ValidadeCartaoDialogFragment dialogFragment = new ValidadeCartaoDialogFragment();

		Bundle bundle = new Bundle();
		// The current expiry text is passed so the dialog can start from it; the chosen value
		// comes back through onDialogPositiveClick.
		bundle.putString(ValidadeCartaoDialogFragment.VALIDADE,
				validadeCartao.getText().toString());

		dialogFragment.setArguments(bundle);
		dialogFragment.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
	}

	private boolean camposPagamentoComErro() {

		boolean existeErro = false;
		// Each check appends its message, with a newline before it when erro already has text. The
		// order is amount, card number, expiry, brand, security code, document.
		erro = "";
		if (valorRecarga.length() == 0) {
			existeErro = true;
			this.erro = getString(R.string.preencha_valor_recarga);
		}

		if (numeroCartao.length() == 0) {
			existeErro = true;
			if (!this.erro.equalsIgnoreCase("")) {
				this.erro += "\n";
			}

			this.erro += getString(R.string.numero_cartao_vazio);
		}

		if (validadeCartao.length() == 0) {
			existeErro = true;
			if (!this.erro.equalsIgnoreCase("")) {
				this.erro += "\n";
			}

			this.erro += getString(R.string.validade_vazio);
		}

		// Position 0 of the brand list counts as no brand chosen, and validarBandeira resets to it
		// when the brand is unknown.
		if (combo.getSelectedItemPosition() == 0) {
			existeErro = true;
			if (!this.erro.equalsIgnoreCase("")) {
				this.erro += "\n";
			}

			this.erro += getString(R.string.bandeira_vazia);
		}

		if (codigoCartao.length() == 0) {
			existeErro = true;
			if (!this.erro.equalsIgnoreCase("")) {
				this.erro += "\n";
			}

			this.erro += getString(R.string.cod_seguranca_vazio);
		}

		// The document is optional; when filled, it must pass either the CPF or the CNPJ check.
		if (documento.length() != 0) {
			if (!(UtilString.validaCPF(documento.getText().toString()) || (UtilString
					.validaCNPJ(documento.getText().toString())))) {
				existeErro = true;
				if (!this.erro.equalsIgnoreCase("")) {
					this.erro += "\n";
				}

				this.erro += getString(R.string.cpf_cnpj_invalido);
			}
		}
		return existeErro;
	}

	/**
	 * Selecionar a bandeira de acordo com o número do cartão
	 */
	private void validarBandeira(String numeroCartao) {
		// The parameter shadows the numeroCartao field, so the EditText is reached through
		// this.numeroCartao below.
		int TAG_TAMANHO_DEFAULT = 16;
		int TAG_TAMANHO_AMEX = 15;
		int TAMANHO_MINIMO_BANDEIRAS = 13;
		// The brand is only detected for 13 to 16 characters; shorter or longer input resets the
		// brand to position 0.
		if (numeroCartao.length() >= TAMANHO_MINIMO_BANDEIRAS && numeroCartao.length() <= 16) {
			int tamanhoNumero = TAG_TAMANHO_DEFAULT;
			String[] bandeiras = PagarEstacionamentoUtil.getBandeirasCombo(combo);
			String bandeira = PagarEstacionamentoUtil.descobrirBandeira(numeroCartao);
			if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {
				// AMEX numbers are 15 digits, the others 16. That length caps the field, and
				// reaching it moves focus to the security code.
				if ("AMEX".equals(bandeira)) {
					tamanhoNumero = TAG_TAMANHO_AMEX;
				}
				for (int i = 0; i < bandeiras.length; i++) {
					if (bandeiras[i].equalsIgnoreCase(bandeira)) {
						combo.setSelection(i);
						break;
					}
				}
			} else {
				combo.setSelection(0);
			}
			PagarEstacionamentoUtil.atualizarTamanhoEditText(this.numeroCartao, tamanhoNumero);
			if (numeroCartao.length() == tamanhoNumero) {
				codigoCartao.requestFocus();
			}
		} else {
			combo.setSelection(0);
		}
	}

	private void requestCameraPermission() {
		String[] permissions = {Manifest.permission.CAMERA};
		ActivityCompat.requestPermissions(this, permissions,
				REQUEST_PERMISSAO_CAMERA);
	}

	private void esconderBotaoScannerCartao() {
		botaoScannerCartao.setVisibility(View.GONE);
		// The number field is widened to fill the row the hidden button shared, which assumes a
		// LinearLayout parent.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		numeroCartao.setLayoutParams(params);
	}

	private String mascararValorRecarga(String text) {
		String[] partesDaString;
		long valor;
		try {
			// All non-digits are stripped and the digits are read as cents. Typing 5 after "R$
			// 12,34" gives 12345, shown as "R$ 123,45"; deleting the 4 gives 123, shown as "R$
			// 1,23".
			partesDaString = text.replaceAll("\\D", "").split(",");
			valor = Integer.valueOf(partesDaString[0]);
			// A zero amount, such as a lone "0", clears the field.
			if (valor <= 0) {
				return "";
			} else {
				NumberFormat format = NumberFormat
						.getCurrencyInstance(new Locale("pt", "BR"));
				return format.format(((double) valor / 100));
			}
		} catch (Exception e) {
			// When the digits cannot be parsed, e.g. none remain or there are more than an int
			// holds, the last character is dropped. When typing at the end, this rejects the
			// keystroke.
			return text.substring(0, text.length() - 1);
		}
	}

	/**
	 * Lança a tela de ComprovanteRecargaCartaoPrePagoWPSActivity para exibir o comprovante
	 * de recarga de um cartao pre pago WPS
	 */
	private void irParaComprovanteRecarga(CartaoPrePagoWPS cartaoPrePago) {
		// The router picks the activity to launch for the receipt, and the class of the object it
		// returns is used in the intent.
		Class<?> correspondenteParaCarregar = RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(ComprovanteRecargaCartaoPrePagoWPSActivity.class, true).getClass();
		Intent intent = new Intent(this, correspondenteParaCarregar);
		intent.putExtra("cartao_pre_pago", cartaoPrePago);
		startActivity(intent);
	}

	private void exibirAlertaErro(String titulo, String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titulo);
		builder.setMessage(mensagem);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}
		// Cancelling the pending connection and dismissing the dialog keeps callbacks and the
		// dialog window from outliving the destroyed activity.
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}

		super.onDestroy();
	}
}
