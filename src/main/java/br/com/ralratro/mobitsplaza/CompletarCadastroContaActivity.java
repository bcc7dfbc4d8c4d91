/*
 * Shows a form that lets a user complete an account from customer JSON passed in the intent extra
 * "DADOS_CLIENTE_JSON", then sends the edited data to the server through
 * ConexaoCompletarCadastroContaShopping. The same JSON string is parsed twice: preencherCampos
 * reads its "cliente" object to fill the fields, and cadastrar overwrites keys in that object with
 * the edited values before sending it. Server replies arrive through the ConexaoListener
 * callbacks, which dismiss the progress dialog created in cadastrar and log a Firebase event; on
 * success the cookie and Cliente are stored and the activity finishes with RESULT_OK. The date
 * picker works through the FuncoesDatePicker methods, which supply the current field text and the
 * 1900 and eighteen-years-ago bounds. Whether the CPF or the email field is editable depends on
 * RalratroPlazaApplication.isLoginSomenteCPF().
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoCompletarCadastroContaShopping;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.FuncoesDatePicker;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.UtilData;
import br.com.ralratro.mobitsplaza.util.UtilString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletarCadastroContaActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
		FuncoesDatePicker {

	/**
	 * Log tag used when a birth date fails to parse in verificarDataNascimentoValida.
	 */
	private static String TAG = "CompletarCadastroContaActivity";

	// GA
	private static final String gaTipoCadastro = "completar cadastro";

	/**
	 * Sex codes written to "sexo" by getSexo and compared case-insensitively when preencherCampos
	 * reads the value back.
	 */
	private static final String F = "F";
	private static final String M = "M";

	private LinearLayout layoutErros;
	private TextView textoErros;
	private EditText cpf;
	private EditText email;
	private EditText nome;
	private Spinner sexoSpinner;
	private EditText dataNascimento;
	private CheckBox checkTermo;
	/**
	 * Built by dadosComErro with one message per failed check, separated by newlines, and read by
	 * cadastrar right after that call.
	 */
	private String erro;
	private Button botaoCriar;

	/**
	 * Kept so that onDestroy can cancel a request that is still pending.
	 */
	protected ConexaoCompletarCadastroContaShopping conexaoCompletarCadastroContaShopping;
	/**
	 * Null until the first submit; created in cadastrar just before the request starts and
	 * dismissed by esconderCarregando.
	 */
	protected ProgressDialog carregando;

	/**
	 * Raw customer JSON from the intent; it must contain a "cliente" object, or cadastrar shows
	 * the could-not-create dialog and sends nothing.
	 */
	private String dadosClienteJson;
	/**
	 * Replaced on every recuperarData call.
	 */
	protected Calendar calendario;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.criarTela();
		if (getIntent() != null) {
			// This string is parsed again in cadastrar, so keys the form never writes (such as
			// email outside CPF-only login) go back to the server unchanged.
			dadosClienteJson = getIntent().getStringExtra("DADOS_CLIENTE_JSON");
			preencherCampos();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Envia medição de view para google analytics
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cadastro_conta));
	}

	/**
	 * The progress dialog is dismissed first. getResultado is cast to Cliente, and the cookie is
	 * stored before the customer is saved; RESULT_OK tells the calling activity that the account
	 * was completed.
	 */
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		esconderCarregando();
		
		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getmFirebaseAnalytics().logEvent("cadastrar_conta_concluido", params);
		Cliente cadastro = (Cliente) conexao.getResultado();
		ContaUtil.setCookie(this, conexao.getCookie());
		cadastro.salvar(this);
		Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT).show();
		MetodosCompartilhados.esconderTeclado(this);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Statuses are checked in a fixed order. NAO_AUTORIZADO only shows a toast and keeps the form
	 * open. NAO_FOI_POSSIVEL_CRIAR shows the server message and closes the activity when OK is
	 * pressed. CLIENTE_JA_CADASTRADO shows a dialog that only dismisses. Any other error shows a
	 * generic toast when the message is empty, or puts the message in the error panel otherwise.
	 */
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		esconderCarregando();
		
		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		getmFirebaseAnalytics().logEvent("cadastrar_conta_concluido", params);
		if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
			return;
		}
		if (conexao.getErro().getStatus() == ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR) {
			new AlertDialog.Builder(CompletarCadastroContaActivity.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(conexao.getErro().getMensagem())
			.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	finish();
		        }
		    })
			.create().show();
			return;
		}
		if (conexao.getErro().getStatus() == ErroConexaoException.CLIENTE_JA_CADASTRADO) {
			dialogConfirmar(getString(R.string.erro_conta_ja_cadastrada));
			return;
		}
		if (conexao.getErro().getMensagem().equalsIgnoreCase("")) {
			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		} else {
			exibirErros(conexao.getErro().getMensagem());
		}
	}

	@Override
	public void setTextoDataNascimento(String data) {
		dataNascimento.setText(data);
	}

	/**
	 * Returns false and shows a centered toast when the parsed date falls after getMaxDate. For
	 * example, a birth date one day later than today minus eighteen years is rejected.
	 */
	@Override
	public boolean verificarDataNascimentoValida(String data) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date dataNasc = null;
		try {
			dataNasc = sdf.parse(data);
		} catch (ParseException e) {
			Log.e(TAG, "Erro na conversão de data.", e);
		}
		if(getMaxDate().before(dataNasc)) {
			Toast toast = Toast.makeText(this, R.string.data_nascimento_menor_dezoito, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Logs the start event and runs every field check. When the checks pass, it parses
	 * dadosClienteJson again and overwrites cpf, nome, sexo and data_nascimento in "cliente". It
	 * then blocks the screen with a progress dialog and starts the request with the stored cookie
	 * and the notification token as device id. The result comes back through
	 * conexaoRetornouComSucesso or conexaoRetornouComErro.
	 */
	public void cadastrar(View v) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_cadastro_conta)));
		getmFirebaseAnalytics().logEvent("cadastrar_conta_iniciado", params);
		
		if (dadosComErro()) {
			exibirErros(erro);
			return;
		}
		esconderErros();
		
		JSONObject jsonDadosCliente;
		try {
			jsonDadosCliente = new JSONObject(dadosClienteJson);
			JSONObject jsonCliente = jsonDadosCliente.getJSONObject("cliente");
			jsonCliente.put("cpf", cpf.getText().toString());
			jsonCliente.put("nome", nome.getText().toString());
			jsonCliente.put("sexo", getSexo());
			jsonCliente.put("data_nascimento", dataNascimento.getText().toString());
			// Email is only written when it is the editable field; otherwise the value from the
			// intent is sent back unchanged.
			if (RalratroPlazaApplication.isLoginSomenteCPF()) {
				jsonCliente.put("email", email.getText().toString());
			}
		} catch (JSONException e) {
			dialogConfirmar(getString(R.string.erro_nao_foi_possivel_criar_conta));
			return;
		}
		
		// Not cancelable, so the form stays blocked until a callback or onDestroy dismisses the
		// dialog.
		carregando = ProgressDialog.show(this, null, getString(R.string.cadastrando), true);
		carregando.setCancelable(false);
		
		conexaoCompletarCadastroContaShopping = new ConexaoCompletarCadastroContaShopping(this, this,
				ContaUtil.getCookie(this), jsonDadosCliente.toString());
		String idAparelho = RalratroPlazaApplication.getTokenNotificacao(this);
		
		conexaoCompletarCadastroContaShopping.setIdAparelho(idAparelho);
		conexaoCompletarCadastroContaShopping.iniciar();
	}

	/**
	 * Latest accepted birth date: today's day and month, eighteen years earlier, keeping the
	 * current time of day. Because Calendar is lenient, on February 29 a non-leap target year
	 * rolls over to March 1.
	 */
	@Override
	public Date getMaxDate() {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR) - 18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	/**
	 * Earliest accepted birth date is 1 January 1900, also keeping the current time of day.
	 */
	@Override
	public Date getMinDate() {
		Calendar c = Calendar.getInstance();
		c.set(1900, Calendar.JANUARY, 1);
		return c.getTime();
	}

	/**
	 * Returns the current date when the field is empty, or the parsed dd/MM/yyyy date otherwise;
	 * an unparseable text throws ParseException to the caller.
	 */
	@Override
	public Calendar recuperarData() throws ParseException {
		
		calendario = Calendar.getInstance();
		if(!dataNascimento.getText().toString().equalsIgnoreCase("")){
			SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			Date myDate = formataData.parse(dataNascimento.getText().toString());
			calendario.setTime(myDate);
		}
		return calendario;
	}

	/* PRIVATE */

	private void criarTela() {
		// Must run before preencherCampos, which writes into the views looked up here.
		setContentView(R.layout.completar_cadastro_conta);
		layoutErros = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
		textoErros = (TextView) findViewById(R.id.cadastro_conta_texto_erros);
		cpf = (EditText) findViewById(R.id.cadastro_conta_cpf);
		email = (EditText) findViewById(R.id.cadastro_conta_email);
		nome = (EditText) findViewById(R.id.cadastro_conta_nome);
		dataNascimento = (EditText) findViewById(R.id.cadastro_conta_nascimento);
		checkTermo = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
		botaoCriar = (Button) findViewById(R.id.cadastro_conta_cadastrar);
		sexoSpinner = (Spinner) findViewById(R.id.cadastro_conta_sexo);
		
		// In CPF-only login the CPF comes prefilled and locked while email stays editable;
		// otherwise email is locked and CPF is editable.
		if (RalratroPlazaApplication.isLoginSomenteCPF()) {
			cpf.setEnabled(false);
			nome.requestFocus();
		} else {
			email.setEnabled(false);
			cpf.requestFocus();
		}

		// Other code relies on the order of R.array.sexo: dadosComErro treats position 0 as no
		// choice, preencherCampos selects 1 for F and 2 for M, and getSexo compares the item text
		// with "Feminino".
		ArrayAdapter<String> sexoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.sexo));
		sexoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexoSpinner.setAdapter(sexoAdapter);
		
		TextView linkTermoUso = (TextView) findViewById(R.id.cadastro_conta_termo);
		linkTermoUso.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				irParaTermoDeUso();
			}
		});
		// The create button's enabled state follows the checkbox on every click; before the first
		// click it keeps whatever state the layout gives it.
		checkTermo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				botaoCriar.setEnabled(checkTermo.isChecked());
			}
		});
		
		// The field cannot take focus, so the keyboard never opens for it; a tap hides any open
		// keyboard and shows DatePickerFragment instead.
		dataNascimento.setCursorVisible(false);
		dataNascimento.setFocusable(false);
		dataNascimento.setClickable(true);
		dataNascimento.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				DatePickerFragment newFragment = new DatePickerFragment();
			    newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
	}
	
	/**
	 * cpf, nome and email are skipped when they are absent or null. data_nascimento and sexo are
	 * read with getString, so if either is missing a JSONException is caught and the remaining
	 * steps are skipped. Because data_nascimento is read first, a missing birth date also leaves
	 * the sex selection untouched. A date that UtilData cannot convert to dd/MM/yyyy stops the
	 * method the same way.
	 */
	private void preencherCampos() {
		
		try {
			JSONObject jsonDadosCliente = new JSONObject(dadosClienteJson);
			JSONObject jsonCliente = jsonDadosCliente.getJSONObject("cliente");
			
			if(!jsonCliente.isNull("cpf")){
				cpf.setText(jsonCliente.getString("cpf"));
			}
			
			if(!jsonCliente.isNull("nome")){
				nome.setText(jsonCliente.getString("nome"));
			}
			
			if(!jsonCliente.isNull("email")){
				email.setText(jsonCliente.getString("email"));
			}
			
			dataNascimento.setText(UtilData.formatarDataParaDDMMYYYY(jsonCliente.getString("data_nascimento")));
			
			// Values other than M or F select position 0, the placeholder, which dadosComErro then
			// rejects.
			String sexo = jsonCliente.getString("sexo");
			if (sexo.equalsIgnoreCase(M)){
				sexoSpinner.setSelection(2);
			} else if (sexo.equalsIgnoreCase(F)){
				sexoSpinner.setSelection(1);
			} else {
				sexoSpinner.setSelection(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	private void esconderErros() {
		layoutErros.setVisibility(View.GONE);
	}
	
	/**
	 * Expects carregando to be non-null. The callbacks only run for a request that cadastrar
	 * starts after creating the dialog, and onDestroy checks for null first.
	 */
	private void esconderCarregando() {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
	}

	/**
	 * The OK button only closes the dialog and leaves the form as it is.
	 */
	private void dialogConfirmar(String mensagem) {
		new AlertDialog.Builder(CompletarCadastroContaActivity.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(mensagem)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				/* DO NOTHING */
			}
		})
		.create().show();
	}
	
	/**
	 * Every item other than "Feminino" maps to M. dadosComErro runs first and rejects position 0,
	 * so the placeholder never reaches this mapping during submit.
	 */
	private String getSexo() {
		return sexoSpinner.getSelectedItem().toString().equalsIgnoreCase("Feminino") ? F : M;
	}
	
	/**
	 * Opens the activity class that the router maps to TermoDeUsoActivity and passes the terms
	 * page URL under base_url.
	 */
	private void irParaTermoDeUso(){
		
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getmFirebaseAnalytics().logEvent("exibir_termos", params);
		
		
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
		intent.putExtra("VERTERMO", true);
		intent.putExtra("URL", getString(R.string.base_url) + "/docs/termos_conta_shopping.html");
		startActivity(intent);
	}

	/**
	 * Returns null when the date is valid. An unparseable text is treated as null and reported as
	 * invalid. A date before getMinDate is reported as invalid, and a date after getMaxDate is
	 * reported as under eighteen.
	 */
	private String verificarErroDataNascimento() {
		Date data = UtilData.parseStringParaDate(dataNascimento.getText().toString(), "dd/MM/yyyy");

		if (data != null) {
			
			if(getMinDate().after(data)) {
				return getString(R.string.data_nascimento_invalida);
			}
			
			if(getMaxDate().before(data)) {
				return getString(R.string.data_nascimento_menor_dezoito);
			}
			return null;
		} else {
			return getString(R.string.data_nascimento_invalida);
		}
	}
	
	/**
	 * Runs every check without stopping, so all problems are listed together. For example, an
	 * empty CPF plus the placeholder sex gives the cpf_vazio text, a newline, then the sexo_vazio
	 * text. Only the first message in erro has no leading newline.
	 */
	private boolean dadosComErro() {
		erro = "";
		boolean dadosErrados = false;

		if (cpf.length() == 0) {
			erro = getString(R.string.cpf_vazio);
			dadosErrados = true;
		} else if (!UtilString.validaCPF(cpf.getText().toString())) {
			erro = getString(R.string.cpf_invalido);
			dadosErrados = true;
		}

		if (nome.length() == 0) {
			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += getString(R.string.nome_vazio);
			dadosErrados = true;
		}

		if (sexoSpinner.getSelectedItemPosition() == 0) {
			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += getString(R.string.sexo_vazio);
			dadosErrados = true;
		}
		if (dataNascimento.length() == 0) {
			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += getString(R.string.nascimento_vazio);
			dadosErrados = true;
		}

		String erroDataNascimento = verificarErroDataNascimento();

		if (erroDataNascimento != null) {
			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += erroDataNascimento;
			dadosErrados = true;
		}

		return dadosErrados;
	}
	

	/**
	 * Scrolls to the top so the error panel is visible, replaces its text, and shows a centered
	 * toast about invalid fields.
	 */
	private void exibirErros(String erro) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 0);
		layoutErros.setVisibility(View.VISIBLE);
		textoErros.setText(erro);
		Toast toast = Toast.makeText(this, R.string.campos_cadastro_invalidos, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Cancels a pending request and drops its reference, then dismisses the dialog if it exists,
	 * so no dialog stays attached to a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		if (conexaoCompletarCadastroContaShopping != null) {
			conexaoCompletarCadastroContaShopping.cancelar();
			conexaoCompletarCadastroContaShopping = null;
		}
		if (carregando != null) {
			esconderCarregando();
		}
		super.onDestroy();
	}
}
