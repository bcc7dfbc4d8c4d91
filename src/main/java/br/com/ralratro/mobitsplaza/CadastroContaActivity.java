/*
 * Drives the account sign-up screen. The form comes from the layout, and a resource list chooses
 * which fields show and which are required. When the activity is started for a Facebook, NTK,
 * Mobilicidade or NEPOS sign-up, the form is prefilled and the password fields are hidden.
 * Pressing create runs dadosComErro, which gathers every problem into one message; with none, a
 * blocking progress dialog opens and a ConexaoCadastroContaShopping request is filled and started.
 * Its ConexaoListener callbacks close the dialog, log the outcome and either save the returned
 * client and finish with RESULT_OK or show the error, while the FuncoesDatePicker methods at the
 * end supply date limits, the current field value and a setter for the birth date.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import br.com.ralratro.mobitsplaza.conexao.ConexaoCadastroContaShopping;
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

public class CadastroContaActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, FuncoesDatePicker{

	private static String TAG = CadastroContaActivity.class.getSimpleName();

	protected ConexaoCadastroContaShopping cadastroContaShopping;
	protected ProgressDialog carregando;

	/**
	 * Intent extra keys: the Facebook one carries an id string, and the other three are boolean
	 * flags that select a partner sign-up mode.
	 */
	public static String CADASTRO_FACEBOOK = "cadastro_facebook";
	public static String CADASTRO_NTK = "cadastro_ntk";
	public static String CADASTRO_MOBILICIDADE = "cadastro_mobilcidade";
	public static String CADASTRO_NEPOS = "cadastro_nepos";

	/**
	 * An empty string means this is not a Facebook sign-up; onCreate replaces null with an empty
	 * string so the equalsIgnoreCase checks elsewhere never meet null.
	 */
	private String idFacebook = "";
	private boolean cadastroNTK;
	private boolean cadastroMobilicidade;
	private boolean cadastroNEPOS;

	/**
	 * Built in onCreate; it supplies the prefilled form data and the NTK, Mobilicidade or NEPOS
	 * codes and tokens sent with a partner sign-up.
	 */
	private Cliente clienteIncompleto;

	private Spinner sexoSpinner;
	private LinearLayout layoutErros;
	private TextView textoErros;

	private EditText cpf;
	private EditText nome;
	private EditText senha;
	private EditText confirmarSenha;
	private EditText email;
	private EditText dataNascimento;
	protected EditText ddd;
	protected EditText telefone;
	protected EditText cep;
	private CheckBox checkTermo;
	private TextView termoDeUso;
	private Button botaoCriar;
	private TextView titulo;
	/**
	 * Filled by dadosComErro and shown by cadastrar; the messages are separated by newlines.
	 */
	private String erro;
	private static final String F = "F";
	private static final String M = "M";
	/**
	 * Overwritten on every call to recuperarData.
	 */
	protected Calendar calendario;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any failure while reading the extras leaves idFacebook empty, so the screen falls back
		// to the plain e-mail sign-up unless a boolean flag was already read.
		try{
			if (getIntent() != null) {
				idFacebook = getIntent().getStringExtra(CADASTRO_FACEBOOK);
				cadastroNTK = getIntent().getBooleanExtra(CADASTRO_NTK,false);
				cadastroMobilicidade = getIntent().getBooleanExtra(CADASTRO_MOBILICIDADE, false);
				cadastroNEPOS = getIntent().getBooleanExtra(CADASTRO_NEPOS,false);
			}
			if(idFacebook == null){
				idFacebook = "";
			}
		}catch(Exception e){
			idFacebook = "";
		}
	
		// Must exist before criarTela runs, because criarTela reads it to prefill the form.
		clienteIncompleto = new Cliente(this);
		
		criarTela();
	}

	@Override
	protected void onResume() {		
		super.onResume();
		
		AnalyticsUtils.sendScreenView(CadastroContaActivity.this, getString(R.string.ga_cadastro_conta));
	}

	private void criarTela() {
		// The layout must be set first, because
		// configurarVisibilidadeEObrigatoriedadeCamposCadastro and the lookups below call
		// findViewById on it.
		setContentView(R.layout.cadastro_conta);
		configurarVisibilidadeEObrigatoriedadeCamposCadastro();
		layoutErros = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
		textoErros = (TextView) findViewById(R.id.cadastro_conta_texto_erros);
		titulo = (TextView) findViewById(R.id.cadastro_conta_titulo);
		cpf = (EditText) findViewById(R.id.cadastro_conta_cpf);
		nome = (EditText) findViewById(R.id.cadastro_conta_nome);
		senha = (EditText) findViewById(R.id.cadastro_conta_senha);
		confirmarSenha = (EditText) findViewById(R.id.cadastro_conta_confirma_senha);
		dataNascimento = (EditText) findViewById(R.id.cadastro_conta_nascimento);
		email = (EditText) findViewById(R.id.cadastro_conta_email);
		termoDeUso = (TextView) findViewById(R.id.cadastro_conta_termo);
		telefone = (EditText) findViewById(R.id.cadastro_conta_telefone);
		ddd = (EditText) findViewById(R.id.cadastro_conta_ddd);
		cep = (EditText) findViewById(R.id.cadastro_conta_cep);
		checkTermo = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
		botaoCriar = (Button) findViewById(R.id.cadastro_conta_cadastrar);

		sexoSpinner = (Spinner) findViewById(R.id.cadastro_conta_sexo);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexoSpinner.setAdapter(adapter);

		termoDeUso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				irParaTermoDeUso();
			}
		});

		// The create button's enabled state follows the terms checkbox on each click; its starting
		// state comes from the layout.
		checkTermo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				botaoCriar.setEnabled(checkTermo.isChecked());
			}
		});
		
		// The field never takes focus, so the soft keyboard never opens for it; a tap hides any
		// open keyboard and shows a DatePickerFragment instead.
		dataNascimento.setCursorVisible(false);
		dataNascimento.setFocusable(false);
		dataNascimento.setClickable(true);
		dataNascimento.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				DatePickerFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		// Uses the same precedence as cadastrar and getTipocadastro: any Facebook or partner mode
		// switches to the complete-your-registration form, with no password asked and the visible
		// fields prefilled.
		if (!idFacebook.equalsIgnoreCase("") || cadastroNTK || cadastroMobilicidade || cadastroNEPOS) {
			titulo.setText(getResources().getString(R.string.cadastro_conta_complete_cadastro));
			senha.setVisibility(View.GONE);
			confirmarSenha.setVisibility(View.GONE);
			cpf.setText(clienteIncompleto.getCPF());
			nome.setText(clienteIncompleto.getNome());
			email.setText(clienteIncompleto.getEmail());
			dataNascimento.setText(clienteIncompleto.getDataNascimento());

			// Spinner positions as used here are 0 for no choice (rejected by dadosComErro), 1 for
			// Feminino and 2 for Masculino; any other stored value resets the spinner to 0.
			if (clienteIncompleto.getSexo().equalsIgnoreCase("Masculino"))
				sexoSpinner.setSelection(2);
			else
				if (clienteIncompleto.getSexo().equalsIgnoreCase("Feminino"))
					sexoSpinner.setSelection(1);
				else
					sexoSpinner.setSelection(0);
		}
	}

	private void esconderErros() {
		layoutErros.setVisibility(View.GONE);
	}

	/**
	 * Reached only after cadastrar has created carregando, because only cadastrar starts the
	 * request whose callbacks and onDestroy lead here.
	 */
	private void esconderCarregando() {
		if (carregando.isShowing())
			carregando.dismiss();
	}

	private void dialogConfirmar(String texto) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(texto)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * Maps the spinner text to the one-letter code sent to the server; anything other than
	 * Feminino gives M, but dadosComErro blocks position 0 before this runs.
	 */
	private String getSexo() {
		if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase("Feminino"))
			return F;
		return M;
	}

	private void irParaTermoDeUso() {

		Bundle params = new Bundle();
		// The event is logged before the terms screen opens; the activity class comes from the
		// application router, and the page address is appended to the base_url resource.
		params.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getmFirebaseAnalytics().logEvent("exibir_termos", params);

		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TermoDeUsoActivity.class, true).getClass());
		intent.putExtra("VERTERMO", true);
		intent.putExtra("URL", getString(R.string.base_url)+"/docs/termos_conta_shopping.html");
		startActivity(intent);
	}

	/**
	 * Returns null for an acceptable date, otherwise the message to show. Dates from getMinDate to
	 * getMaxDate pass, bounds included, since only after and before are rejected. Example: a birth
	 * date 17 years ago lies after getMaxDate and gives the under-18 message, while unparsable or
	 * empty text gives the invalid-date message.
	 */
	private String verificarErroDataNascimento() {
		Date dataInserida = UtilData.parseStringParaDate(dataNascimento.getText()
				.toString(), "dd/MM/yyyy");

		if (dataInserida == null) {
			// data inválida ou não preenchida
			return getString(R.string.data_nascimento_invalida);
		} else if (getMinDate().after(dataInserida)) {
			// data anterior à data mínima
			return getString(R.string.data_nascimento_invalida);
		} else if (getMaxDate().before(dataInserida)) {
			// nascido a menos de 18 anos
			return getString(R.string.data_nascimento_menor_dezoito);
		}

		return null;
	}

	/**
	 * Only shows the date problem as a centred toast; it blocks nothing and returns nothing.
	 */
	private void verificarDataNascimento() {
		String erroData = verificarErroDataNascimento();

		if (erroData != null) {
			Toast toast = Toast.makeText(this, erroData, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Checks every field and collects all problems instead of stopping at the first one. The empty
	 * checks apply only to fields tagged as required, while CPF and date formats are checked
	 * whenever text is present. Example: with required nome and email both empty and all else
	 * valid, erro becomes the nome_vazio text, a newline and the email_vazio text, and true is
	 * returned.
	 */
	private boolean dadosComErro() {
		erro = "";
		boolean retorno = false;
		// An empty optional CPF passes; any CPF that is typed must pass UtilString.validaCPF.
		if (cpf.length() == 0 && campoObrigatorio(cpf)) {
			erro = getString(R.string.cpf_vazio);
			retorno = true;
		} else if (cpf.length() > 0) {
			if (!UtilString.validaCPF(cpf.getText().toString())) {
				erro = getString(R.string.cpf_invalido);
				retorno = true;
			}
		}
		if (nome.length() == 0 && campoObrigatorio(nome)) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += getString(R.string.nome_vazio);
			retorno = true;
		}
		if (email.length() == 0 && campoObrigatorio(email)) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += getString(R.string.email_vazio);
			retorno = true;
		}
		// The sex choice is always required, whatever the resource tags say.
		if (sexoSpinner.getSelectedItemPosition() == 0) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += getString(R.string.sexo_vazio);
			retorno = true;
		}
		if (dataNascimento.length() == 0 && campoObrigatorio(dataNascimento)) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += getString(R.string.nascimento_vazio);
			retorno = true;
		}

		// Skipped for an empty field, so the empty-date message above is not followed by a second
		// invalid-date line.
		String erroData = verificarErroDataNascimento();
		if (erroData != null && dataNascimento.length() > 0) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += erroData;
			retorno = true;
		}

		if (ddd.length() == 0 && campoObrigatorio(ddd)) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += getString(R.string.ddd_vazio);
			retorno = true;
		}
		if (telefone.length() == 0 && campoObrigatorio(telefone)) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += getString(R.string.telefone_vazio);
			retorno = true;
		}
		if (cep.length() == 0 && campoObrigatorio(cep)) {
			if (!erro.equalsIgnoreCase(""))
				erro += "\n";
			erro += getString(R.string.cep_vazio);
			retorno = true;
		}
		// Passwords are checked only for the plain e-mail sign-up, matching the password fields
		// that criarTela hides in the other modes.
		if (idFacebook.equalsIgnoreCase("") && !cadastroNTK
				&& !cadastroMobilicidade && !cadastroNEPOS) {
			boolean senhaPreenchida = true;
			if (senha.length() == 0 && campoObrigatorio(senha)) {
				senhaPreenchida = false;
				if (!erro.equalsIgnoreCase(""))
					erro += "\n";
				erro += getString(R.string.senha_vazio);
				retorno = true;
			}
			if (confirmarSenha.length() == 0 && campoObrigatorio(confirmarSenha)) {
				senhaPreenchida = false;
				if (!erro.equalsIgnoreCase(""))
					erro += "\n";
				erro += getString(R.string.confirmacao_senha_nova_vazia);
				retorno = true;
			}
			// The mismatch message is added only when neither required password field was reported
			// empty, so the user never gets a redundant extra line.
			if (!senha.getText().toString().equals(confirmarSenha.getText().toString())) {
				if (senhaPreenchida) {
					if (!erro.equalsIgnoreCase(""))
						erro += "\n";
					erro += getString(R.string.senhas_nao_conferem);
					retorno = true;
				}
			}
		}

		return retorno;
	}

	/**
	 * Serves both local validation and server messages: it scrolls the form back to its start,
	 * shows the text in the error panel and adds a short generic toast.
	 */
	private void exibirErros(String erros) {
		ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);
		scroll.smoothScrollTo(0, 0);
		layoutErros.setVisibility(View.VISIBLE);
		textoErros.setText(erros);
		Toast toast = Toast.makeText(this, R.string.campos_cadastro_invalidos, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Click handler for the create button; the start event is logged even when validation then
	 * fails.
	 */
	public void cadastrar(View v) {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getTipocadastro()));
		getmFirebaseAnalytics().logEvent("cadastrar_conta_iniciado", params);

		if (dadosComErro()) {
			exibirErros(erro);
			return;
		}

		esconderErros();

			// The user can't dismiss the progress dialog; only the connection callbacks or
			// onDestroy close it. It is created before the connection, so carregando is set
			// whenever cadastroContaShopping is.
			carregando = ProgressDialog.show(this, null, this.getString(R.string.cadastrando), true);
			carregando.setCancelable(false);
			cadastroContaShopping = new ConexaoCadastroContaShopping(this, this, ContaUtil.getCookie(this));
			cadastroContaShopping.setCpf(cpf.getText().toString());
			cadastroContaShopping.setNome(nome.getText().toString());
			cadastroContaShopping.setEmail(email.getText().toString());
			cadastroContaShopping.setSexo(getSexo());
			cadastroContaShopping.setDataNascimento(dataNascimento.getText().toString());
			cadastroContaShopping.setIdAparelho(RalratroPlazaApplication.getTokenNotificacao(this));

			// Hidden fields are not sent at all, so fields left out of the visible-fields resource
			// never reach the server.
			if (ddd.getVisibility() == View.VISIBLE)
				cadastroContaShopping.setDDD(ddd.getText().toString());

			if (telefone.getVisibility() == View.VISIBLE)
				cadastroContaShopping.setTelefone(telefone.getText().toString());

			if (cep.getVisibility() == View.VISIBLE)
				cadastroContaShopping.setCep(cep.getText().toString());

			// Only one credential set is sent, chosen in the fixed order Facebook, NTK,
			// Mobilicidade, NEPOS; the password is sent only when none of them applies.
			if (!idFacebook.equalsIgnoreCase("")) {
				cadastroContaShopping.setIdFacebook(idFacebook);
			} else if (cadastroNTK) {
				cadastroContaShopping.setNTKCodigo(clienteIncompleto.getCodigoNTK());
				cadastroContaShopping.setNTKToken(clienteIncompleto.getTokenNTK());
				cadastroContaShopping.setNTKChave(clienteIncompleto.getChaveNTK());
			} else if (cadastroMobilicidade) {
				cadastroContaShopping.setMobilicidadeCodigo(clienteIncompleto.getCodigoMobilicidade());
				cadastroContaShopping.setMobilicidadeToken(clienteIncompleto.getTokenMobilicidade());
				cadastroContaShopping.setMobilicidadeRefreshToken(clienteIncompleto.getRefreshTokenMobilicidade());
			} else if (cadastroNEPOS) {
				cadastroContaShopping.setNEPOSCodigo(clienteIncompleto.getCodigoNEPOS());
				cadastroContaShopping.setNEPOSToken(clienteIncompleto.getTokenNEPOS());
				cadastroContaShopping.setNEPOSChave(clienteIncompleto.getChaveNEPOS());
			} else {
				cadastroContaShopping.setSenha(senha.getText().toString());
			}

			cadastroContaShopping.setEmail(email.getText().toString());

			// Returns before the server answers; the result arrives through
			// conexaoRetornouComSucesso or conexaoRetornouComErro.
			cadastroContaShopping.iniciar();
	}

	@Override
	protected void onDestroy() {
		// A pending request is cancelled and its progress dialog closed before the activity goes
		// away.
		if (cadastroContaShopping != null) {
			cadastroContaShopping.cancelar();
			cadastroContaShopping = null;
			esconderCarregando();
		}
		super.onDestroy();
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao tarefaConectar) {
		esconderCarregando();

		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getmFirebaseAnalytics().logEvent("cadastrar_conta_concluido", params);

		// The result is cast to Cliente. The cookie returned with it replaces the stored one
		// before the client is saved, and RESULT_OK tells the caller the account now exists.
		Cliente cliente = (Cliente) tarefaConectar.getResultado();
		ContaUtil.setCookie(CadastroContaActivity.this, tarefaConectar.getCookie());
		cliente.salvar(this);
		Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT).show();
		MetodosCompartilhados.esconderTeclado(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void conexaoRetornouComErro(Conexao tarefaConectar) {
		esconderCarregando();
		Bundle params = new Bundle();
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		getmFirebaseAnalytics().logEvent("cadastrar_conta_concluido", params);

		// Known statuses are checked first; after them, an empty server message gives a generic
		// connection toast, and a non-empty one is shown in the form's error panel.
		if (tarefaConectar.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
		} else if (tarefaConectar.getErro().getStatus() == ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR) {
			dialogConfirmar(getString(R.string.erro_nao_foi_possivel_criar_conta));
		} else if (tarefaConectar.getErro().getStatus() == ErroConexaoException.CLIENTE_JA_CADASTRADO) {
			dialogConfirmar(getString(R.string.erro_conta_ja_cadastrada));
		} else if (tarefaConectar.getErro().getMensagem().equalsIgnoreCase("")) {
			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		} else {
			exibirErros(tarefaConectar.getErro().getMensagem());
		}
	}

	/**
	 * Analytics label, using the same precedence as cadastrar.
	 */
	private String getTipocadastro() {
		if (!idFacebook.equalsIgnoreCase("")) {
			return "facebook";
		} else if (cadastroNTK) {
			return "ntk";
		} else if (cadastroMobilicidade) {
			return "mobilicidade";
		} else if (cadastroNEPOS) {
			return "nepos";
		} else {
			return "email";
		}
	}

	// Exibe os campos configurados como visíveis e marca com a tag true os obrigatórios
	private void configurarVisibilidadeEObrigatoriedadeCamposCadastro() {
		// Both arrays hold view ids. A field is shown only if it is listed as visible, and tagged
		// required only if it is also listed as required, so a required id that is not visible
		// never gets the tag. Entries that are not resources read as 0 and are skipped.
		TypedArray camposVisiveis = getResources().obtainTypedArray(R.array.conta_cadastro_campos_visiveis);
		TypedArray camposObrigatorios = getResources().obtainTypedArray(R.array.conta_cadastro_campos_obrigatorios);

		for (int i = 0; i < camposVisiveis.length(); i++) {
			int id = camposVisiveis.getResourceId(i, 0);
			View v = findViewById(id);
			if (v != null && id > 0) {
				v.setVisibility(View.VISIBLE);

				for (int j = 0; j < camposObrigatorios.length(); j++) {
					int idObrigatorio = camposObrigatorios.getResourceId(j, 0);
					if (idObrigatorio > 0 && idObrigatorio == id) {
						v.setTag(true);
						break;
					}
				}
			}
		}

		camposVisiveis.recycle();
		camposObrigatorios.recycle();
	}

	/**
	 * True only for a view whose tag is Boolean true; untagged views count as optional.
	 */
	private boolean campoObrigatorio(View v) {
		if (v.getTag() != null && v.getTag() instanceof Boolean) {
			return (boolean) v.getTag();
		} else {
			return false;
		}
	}

	@Override
	public void setTextoDataNascimento(String data) {
		dataNascimento.setText(data);
	}
	
	@Override
	public Date getMaxDate() {
		// The result is today minus 18 years, keeping the current time of day: day D of month M in
		// year Y gives day D of month M in year Y-18. On 29 February the lenient Calendar rolls
		// over to 1 March when the earlier year is not a leap year.
		Calendar calMin = Calendar.getInstance();
		int ano = calMin.get(Calendar.YEAR);
		int mes = calMin.get(Calendar.MONTH);
		int dia = calMin.get(Calendar.DAY_OF_MONTH);
		calMin.set(ano - 18, mes, dia);
		return calMin.getTime();
	}

	@Override
	public Date getMinDate() {
		Calendar calMax = Calendar.getInstance();
		int ano = 1900;
		int mes = 1;
		int dia = 1;
		// Calendar months are zero-based, hence mes - 1; the lower bound is 1 January 1900 at the
		// current time of day.
		calMax.set(ano, mes - 1, dia);
		return calMax.getTime();
	}
	
	@Override
	public boolean verificarDataNascimentoValida(String data) {
		// Unlike verificarErroDataNascimento, this checks only the upper bound; a parse failure is
		// logged and leaves dataInserida null.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); 
		Date dataInserida = null;
		try {
			dataInserida = sdf.parse(data);
		} catch (ParseException e) {
			Log.e(TAG , "Erro na conversão de data.", e);
		}
		
		// verifica se a data inserida é posterior à data limite
		if(getMaxDate().before(dataInserida)) {
			// nascido a menos de 18
			Toast toast = Toast.makeText(this, R.string.data_nascimento_menor_dezoito, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		} 
		
		return true;
	}
	
	@Override
	public Calendar recuperarData() throws ParseException {
		// An empty field yields the current date; otherwise the text is parsed as dd/MM/yyyy, and
		// a ParseException goes to the caller.
		calendario = Calendar.getInstance();
		if(!dataNascimento.getText().toString().equalsIgnoreCase("")){
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			Date data = sdf.parse(dataNascimento.getText().toString());
			calendario.setTime(data);
		}
		return calendario;
	}
}
