/*
 * Loads the signed-in customer's account into an editable form, validates it and sends the changes
 * back to the server. onCreate binds the fields and sets up birth-date entry: a picker on API 11
 * and above, masked typing below. It marks fields visible and required from resource arrays, then
 * starts ConexaoObterConta with the stored cookie. Both connections report to
 * conexaoRetornouComSucesso and conexaoRetornouComErro, which share the progress dialog in
 * carregando. onClickEditar runs dadosComErro, which builds the message in erro; if that passes it
 * sends every field through ConexaoEditarConta and, on success, returns the token and CPF with
 * RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.componente.MascarasEditText;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEditarConta;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoObterConta;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.FuncoesDatePicker;
import br.com.ralratro.mobitsplaza.util.UtilData;
import br.com.ralratro.mobitsplaza.util.UtilString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditarContaActivity extends RalratroPlazaFragmentActivity implements ConexaoListener, FuncoesDatePicker {

	/**
	 * Request code for the login screen opened by irParaLogin; onActivityResult refills the form
	 * when that screen returns RESULT_OK.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;
	private static final String TAG = "EditarContaActivity";
	
	//Atributos
	protected Cliente cliente;
	/**
	 * Replaced by a new Calendar on every recuperarData call.
	 */
	protected Calendar calendario;
	/**
	 * The one progress dialog for both connections, replaced each time a connection starts;
	 * esconderCarregando dereferences it, and onCreate always creates it before any callback can
	 * arrive.
	 */
	protected ProgressDialog carregando;
	private LinearLayout layoutErros;
	private TextView textoErros;
	private ConexaoEditarConta conexaoEditarConta;	
	private ConexaoObterConta conexaoObterConta;
	
	private Spinner sexoSpinner, estadoSpinner;
	/**
	 * Newline-joined validation messages built by dadosComErro; the local boolean of the same name
	 * in that method shadows it.
	 */
	private String erro;
	
	//Campos do formulário
	protected EditText nome;
	protected EditText cpf;
	protected EditText rg;
	protected EditText dataNascimento;
	protected EditText email;
	protected EditText ddd;
	protected EditText telefone;
	protected EditText endereco;
	protected EditText logradouro;
	protected EditText numero;
	protected EditText complemento;
	protected EditText bairro;
	protected EditText cidade;
	protected EditText cep;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.editar_conta);

		layoutErros = (LinearLayout) findViewById(R.id.editar_conta_layout_erros);
		textoErros = (TextView)findViewById(R.id.editar_conta_texto_erros);
		
		// layoutErros and textoErros must already be bound here, because exibirErros writes to
		// them.
		if (getIntent() != null) {
			String parametroErros = getIntent().getStringExtra("erros");
			
			if (parametroErros != null) {
				exibirErros(parametroErros);
			}
		}

		nome = (EditText)findViewById(R.id.editar_conta_nome);
		cpf = (EditText)findViewById(R.id.editar_conta_cpf);
		rg = (EditText)findViewById(R.id.editar_conta_rg);
		dataNascimento = (EditText) findViewById(R.id.editar_conta_nascimento);
		email = (EditText) findViewById(R.id.editar_conta_email);
		telefone = (EditText) findViewById(R.id.editar_conta_telefone);
		ddd = (EditText) findViewById(R.id.editar_conta_ddd);
		endereco = (EditText) findViewById(R.id.editar_conta_endereco);
		logradouro = (EditText) findViewById(R.id.editar_conta_logradouro);
		complemento = (EditText) findViewById(R.id.editar_conta_complemento);
		bairro = (EditText) findViewById(R.id.editar_conta_bairro);
		cidade = (EditText) findViewById(R.id.editar_conta_cidade);
		cep = (EditText) findViewById(R.id.editar_conta_cep);
		numero = (EditText) findViewById(R.id.editar_conta_numero);
		sexoSpinner = (Spinner)findViewById(R.id.editar_conta_sexo);
        // Position 0 of this list counts as "not chosen" in dadosComErro; preencherDados selects
        // position 1 or 2.
        ArrayAdapter<String> sexoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
        sexoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexoSpinner.setAdapter(sexoAdapter);
        
		estadoSpinner = (Spinner)findViewById(R.id.editar_conta_uf);
		// Position 0 counts as "no state" in dadosComErro, and getEstado sends the item "Estado"
		// as an empty string.
		ArrayAdapter<String> estadoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.estados));
		estadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		estadoSpinner.setAdapter(estadoAdapter);
    	
    	// On API 11 and above the field cannot take focus or typed text; a tap hides the keyboard
    	// and opens the date picker fragment instead.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		dataNascimento.setCursorVisible(false);
            dataNascimento.setFocusable(false);
            dataNascimento.setClickable(true);
            dataNascimento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    iniciarDataPicker();
                }
            });
    	} else {
    		// Older versions type the date through a dd/MM/yyyy mask and check it when an editor
    		// action fires or focus leaves the field.
    		dataNascimento.addTextChangedListener(MascarasEditText.insert("##/##/####", dataNascimento));
    		dataNascimento.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_NEXT 
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_GO) {
						
						// The event is null for soft-keyboard actions; an Enter pressed with Shift
						// is not treated as finishing the date.
						if (event == null || !event.isShiftPressed()) {
							// the user is done typing
							verificarDataNascimento();
							// Returning true marks the action as handled, so the keyboard's
							// default action for it does not run.
							return true; // consume
						}
					}
					
					return false;
				}
			});
    		
    		dataNascimento.setOnFocusChangeListener(new OnFocusChangeListener() { 
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				if (!hasFocus) {
    					verificarDataNascimento();
    				}
    			}
    		});
    	}
    	
    	// Must run before any validation, because it sets the Boolean tags that campoObrigatorio
    	// reads.
    	configurarVisibilidadeEObrigatoriedadeCamposCadastro();
		iniciarConexaoObterConta();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_edicao_de_perfil_conta));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login, a Cliente is created from this context only if none is loaded
		// yet, and the form is refilled from it.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			if (cliente == null) {
				cliente = new Cliente(this);
			}

			preencherDados();
		}
	}
	
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		esconderCarregando();

		// One listener serves both connections, so the connection's class decides which branch
		// runs.
		if (conexao instanceof ConexaoObterConta) {
			cliente = (Cliente)conexao.getResultado();
			// The fetched customer is stored on the device before it fills the form.
			cliente.salvar(this);

			preencherDados();
		} else if (conexao instanceof ConexaoEditarConta) {
			//Salvando no celular o cliente que foi editado.
			cliente = (Cliente) conexao.getResultado();
			cliente.salvar(this);

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
			bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			getmFirebaseAnalytics().logEvent("editar_conta_concluido", bundle);
			
			Toast.makeText(EditarContaActivity.this, R.string.dados_alterados_sucesso, Toast.LENGTH_SHORT).show();

			// The CPF returned to the caller is read from a Cliente built from this context after
			// the edited customer was saved.
			Cliente clienteSalvo = new Cliente(this);

			Intent retorno = new Intent();
			retorno.putExtra("tokenUsuario", ContaUtil.getCookie(this));
			retorno.putExtra("cpfUsuario", clienteSalvo.getCPF());

			setResult(RESULT_OK, retorno);

			finish();
		}
	}
	
	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		esconderCarregando();

		// An unauthorized status means the session expired: the cookie is cleared and result code
		// 2 tells the caller so.
		if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();

			ContaUtil.limparCookie(this);

			// Sessão expirada
			setResult(2);

			finish();
		} else if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
			exibirErros(conexao.getErro().getMensagem());
		} else {
			Toast.makeText(EditarContaActivity.this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		}
	}
	

	@Override
	public Calendar recuperarData() throws ParseException {
		// An empty field gives the current date; otherwise the text is parsed as dd/MM/yyyy, and
		// malformed text throws ParseException to the caller.
		calendario = Calendar.getInstance();
		if(!dataNascimento.getText().toString().equalsIgnoreCase("")){
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			calendario.setTime(df.parse(dataNascimento.getText().toString()));
		}

		return calendario;
	}

	@Override
	public void setTextoDataNascimento(String text) {
		dataNascimento.setText(text);
	}

	@Override
	public Date getMaxDate() {
		Calendar calendar = Calendar.getInstance();
		// Subtracts 18 years and keeps today's month and day and the current time of day. A birth
		// date exactly 18 years ago parses to midnight, so it passes. Calendar is lenient by
		// default, so on 29 February the year becomes a non-leap one and the date rolls to 1
		// March.
		calendar.set(calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return calendar.getTime();
	}

	@Override
	public Date getMinDate() {
		Calendar calendar = Calendar.getInstance();
		// Months are zero-based, so 0 is January; the time of day still comes from now.
		calendar.set(1900, 0, 1);
		return calendar.getTime();
	}

	@Override
	public boolean verificarDataNascimentoValida(String dataNascimento) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date dataNascimentoParsed = null;
		try {
			dataNascimentoParsed = sdf.parse(dataNascimento);
		} catch (ParseException e) {
			Log.e(TAG, "Erro na conversão de data.", e);
		}

		// Only the upper age bound is enforced here, unlike verificarErroDataNascimento, which
		// also rejects dates before getMinDate.
		if (this.getMaxDate().before(dataNascimentoParsed)) {
			Toast toast = Toast.makeText(this, R.string.data_nascimento_menor_dezoito, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}

		return true;
	}

	/**
	 * Logs the start event and clears old errors. It opens the save connection only when local
	 * validation finds nothing; otherwise it shows the collected messages.
	 */
	public void onClickEditar(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
		getmFirebaseAnalytics().logEvent("editar_conta_iniciado", bundle);
		
		esconderErros();

		if (dadosComErro()) {
			exibirErros(erro);
		} else {
			iniciarConexaoDeEditar();
		}
	}
	
	private void iniciarConexaoObterConta() {
		// The dialog can be cancelled while loading, and cancelling closes the whole activity.
		carregando = ProgressDialog.show(EditarContaActivity.this, null, getString(R.string.aguarde), true);
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		conexaoObterConta = new ConexaoObterConta(this, ContaUtil.getCookie(this));
		conexaoObterConta.iniciar();
	}

	protected void iniciarConexaoDeEditar(){
		carregando = ProgressDialog.show(EditarContaActivity.this, null, getString(R.string.salvando), true);
		// A save in progress cannot be cancelled from the dialog.
		carregando.setCancelable(false);
		
		conexaoEditarConta = new ConexaoEditarConta(this, this, ContaUtil.getCookie(this));
		conexaoEditarConta.setSexo(getSexo());
		conexaoEditarConta.setNome(nome.getText().toString());
		conexaoEditarConta.setCPF(cpf.getText().toString());
		conexaoEditarConta.setRG(rg.getText().toString());
		conexaoEditarConta.setEmail(email.getText().toString());
		conexaoEditarConta.setEndereco(endereco.getText().toString());
		conexaoEditarConta.setLogradouro(logradouro.getText().toString());
		conexaoEditarConta.setNumero(numero.getText().toString());
		conexaoEditarConta.setComplemento(complemento.getText().toString());
		conexaoEditarConta.setBairro(bairro.getText().toString());
		conexaoEditarConta.setCidade(cidade.getText().toString());
		conexaoEditarConta.setUf(getEstado());
		conexaoEditarConta.setCep(cep.getText().toString());
		conexaoEditarConta.setTelefone(telefone.getText().toString());
		conexaoEditarConta.setDDD(ddd.getText().toString());
		conexaoEditarConta.setDataNascimento(dataNascimento.getText().toString());
		conexaoEditarConta.iniciar();
	}

	protected void iniciarDataPicker() {
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");

	}
	
	private void exibirErros(String erros) {
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Scrolls to the top before and again after the error panel becomes visible and its text
		// is set.
		scrollView.smoothScrollTo(0, 0);
		
		layoutErros.setVisibility(View.VISIBLE);
		textoErros.setText(erros);
		
		scrollView.smoothScrollTo(0, 0);
	}
	
	private void esconderErros() {
		layoutErros.setVisibility(View.GONE);
	}
	
	private void esconderCarregando() {
		// The isShowing check skips dialogs that were already dismissed.
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
	}

	/**
	 * Checks fields in a fixed order, and that order sets the order of the messages. A "\n" is
	 * added only when erro already has text. For example, an empty required CPF and an empty
	 * required name give the CPF-empty text, a newline, then the name-empty text. Returns true if
	 * any check failed.
	 */
	private boolean dadosComErro(){
		boolean erro = false;
		this.erro = "";
				
		// An empty CPF is an error only when required, but any CPF that is entered must pass
		// validaCPF, even if the field is optional.
		if (cpf.length() == 0 && campoObrigatorio(cpf)) {
			this.erro = getString(R.string.cpf_vazio);
			erro = true;
		} else if (cpf.length() > 0) {
			if(!UtilString.validaCPF(cpf.getText().toString())){
				this.erro = getString(R.string.cpf_invalido);
				erro = true;
			}
		}
		
		if (nome.length() == 0 && campoObrigatorio(nome)) {
			if (!this.erro.equalsIgnoreCase("")) {
				this.erro += "\n";
			}

			this.erro += getString(R.string.nome_vazio);
			erro = true;
		}
		
		// Sex is checked on every save, whatever the field tags say.
		if (sexoSpinner.getSelectedItemPosition() == 0) {
			if (!this.erro.equalsIgnoreCase("")) {
				this.erro += "\n";
			}
			
		    this.erro += getString(R.string.sexo_vazio);
			erro = true;
		}
		
		if (email.length() == 0 && campoObrigatorio(email)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.email_vazio);
		    erro = true;
		}

		if (dataNascimento.length() == 0 && campoObrigatorio(dataNascimento)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.nascimento_vazio);
		    erro = true;
		}

		// The birth date range check runs on any date entered, whether or not the field is marked
		// as required.
		String erroDataNascimento = verificarErroDataNascimento();
		// The length check means an empty date never gets a range message; if it is required, the
		// empty-field message above covers it.
		if (erroDataNascimento != null && dataNascimento.length() > 0) {
			if (!this.erro.equalsIgnoreCase("")) {
				this.erro += "\n";
			}

			this.erro += erroDataNascimento;
			erro = true;
		}
		
		if (ddd.length() == 0 && campoObrigatorio(ddd)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.ddd_vazio);
		    erro = true;
		}
		
		if (telefone.length() == 0 && campoObrigatorio(telefone)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.telefone_vazio);
		    erro = true;
		}
		
		if (logradouro.length() == 0 && campoObrigatorio(logradouro)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.logradouro_vazio);
		    erro = true;
		}
		
		if (endereco.length() == 0 && campoObrigatorio(endereco)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.endereco_vazio);
		    erro = true;
		}
		
		if (numero.length() == 0 && campoObrigatorio(numero)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }

		    this.erro += getString(R.string.numero_vazio);
		    erro = true;
		}
		
		if (bairro.length() == 0 && campoObrigatorio(bairro)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.bairro_vazio);
		    erro = true;
		}
		
		if (cidade.length() == 0 && campoObrigatorio(cidade)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.cidade_vazio);
		    erro = true;
		}
		
		if (complemento.length() == 0 && campoObrigatorio(complemento)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }

		    this.erro += getString(R.string.complemento_vazio);
		    erro = true;
		}
		
		if (cep.length() == 0 && campoObrigatorio(cep)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.cep_vazio);
		    erro = true;
		}
		
		// estadoSpinner is the view with id editar_conta_uf, so its required tag comes from the
		// same configuration as the text fields.
		if (estadoSpinner.getSelectedItemPosition() == 0 && campoObrigatorio(estadoSpinner)) {
		    if (!this.erro.equalsIgnoreCase("")) {
		    	this.erro += "\n";
		    }
		    
		    this.erro += getString(R.string.estado_vazio);
		    erro = true;
		}
		
		return erro;
	}
	
	protected String getSexo() {
		String sexo = sexoSpinner.getSelectedItem().toString();
		// Anything other than "Feminino" maps to "M"; the placeholder at position 0 never reaches
		// here on save, because dadosComErro rejects it.
		return (sexo.equalsIgnoreCase("Feminino")) ? "F" : "M";
	}
	
	protected String getEstado() {
		String estado = estadoSpinner.getSelectedItem().toString();
		// The "Estado" placeholder is sent as an empty string.
		return (estado.equalsIgnoreCase("Estado")) ? "" : estado;
	}
	
	protected void preencherDados() {
		nome.setText(cliente.getNome());
		cpf.setText(cliente.getCPF());
		rg.setText(cliente.getRG());
		dataNascimento.setText(cliente.getDataNascimento());
		email.setText(cliente.getEmail());
		telefone.setText(cliente.getTelefone());
		ddd.setText(cliente.getDDD());
		logradouro.setText(cliente.getTipoLogradouro());
		endereco.setText(cliente.getLogradouro());
		complemento.setText(cliente.getComplemento());
		bairro.setText(cliente.getBairro());
		cidade.setText(cliente.getCidade());
		cep.setText(cliente.getCEP());
		numero.setText(cliente.getNumero());
		
		// A stored sex of "Feminino" selects position 1; any other value selects position 2.
		if(cliente.getSexo().equalsIgnoreCase("Feminino")){
			sexoSpinner.setSelection(1);
		}else{
			sexoSpinner.setSelection(2);
		}
	
		// There is no break, so the last matching item wins; if nothing matches, the current
		// selection stays.
		for(int i=0; i < estadoSpinner.getCount(); i++) {
		   if(estadoSpinner.getItemAtPosition(i).toString().equals(cliente.getEstado())) {
			   estadoSpinner.setSelection(i);
		   }
		}
	}
	
	private void irParaLogin() {
		// The router picks the concrete login activity class; its result comes back to
		// onActivityResult under LOGIN_REQUEST_CODE.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EntrarContaActivity.class, true).getClass());
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	/**
	 * Returns null for a valid date, otherwise the message to show. A parse result of null or a
	 * date before getMinDate gives the invalid-date message; a date after getMaxDate gives the
	 * under-18 message.
	 */
	private String verificarErroDataNascimento() {
        String erroDataNascimento = null;
        Date data = UtilData.parseStringParaDate(dataNascimento.getText().toString(), "dd/MM/yyyy");

        if (data == null) {
            erroDataNascimento = getString(R.string.data_nascimento_invalida);
        } else if (getMinDate().after(data)) {
            erroDataNascimento = getString(R.string.data_nascimento_invalida);
        } else if (getMaxDate().before(data)) {
            erroDataNascimento = getString(R.string.data_nascimento_menor_dezoito);
        }

        return erroDataNascimento;
    }
	
	/**
	 * Only shows a centred toast; it does not stop the user from going on.
	 */
	private void verificarDataNascimento() {
		String erroDataNascimento = verificarErroDataNascimento();

		if (erroDataNascimento != null) {
        	Toast toast = Toast.makeText(this, erroDataNascimento, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
        }
	}

	/**
	 * Both arrays hold view ids. Each visible id is shown, and required ids get a Boolean tag. If
	 * the required list is longer than the visible list, the method logs and returns before
	 * changing any view. Both arrays are recycled on every return path.
	 */
	private void configurarVisibilidadeEObrigatoriedadeCamposCadastro() {
		final TypedArray camposVisiveis = getResources().obtainTypedArray(R.array.conta_edicao_campos_visiveis);
		final TypedArray camposObrigatorios = getResources().obtainTypedArray(R.array.conta_edicao_campos_obrigatorios);

		if (camposObrigatorios.length() > camposVisiveis.length()) {
			Log.e(TAG, "Número de campos obrigatorios está maior do que os número de campos visíveis. Verifique as configurações realizadas");
			camposVisiveis.recycle();
			camposObrigatorios.recycle();
			return;
		}

		for (int i = 0; i < camposVisiveis.length(); i++) {
			int id = camposVisiveis.getResourceId(i, 0);
			final View layout = findViewById(id);
			// getResourceId returns the default 0 for entries that are not references, and ids
			// with no matching view are skipped as well.
			if (layout != null && id > 0) {
				layout.setVisibility(View.VISIBLE);
				// The phone heading and container appear if either the DDD or the phone number is
				// visible.
				if (id == R.id.editar_conta_ddd || id == R.id.editar_conta_telefone) {
					final View titulo = findViewById(R.id.editar_conta_titulo_telefone);
					if (titulo != null) {
						titulo.setVisibility(View.VISIBLE);
					}
					final View layoutTelefone = findViewById(R.id.editar_conta_layout_telefone);
					if (layoutTelefone != null) {
						layoutTelefone.setVisibility(View.VISIBLE);
					}
				}
				// Any one address field reveals the address heading and the street, number and
				// state containers.
				if (id == R.id.editar_conta_logradouro || id == R.id.editar_conta_bairro
						|| id == R.id.editar_conta_numero || id == R.id.editar_conta_endereco
						|| id == R.id.editar_conta_cep || id == R.id.editar_conta_cidade
						|| id == R.id.editar_conta_uf || id == R.id.editar_conta_complemento) {
					final View titulo = findViewById(R.id.editar_conta_titulo_endereco);
					if (titulo != null) {
						titulo.setVisibility(View.VISIBLE);
					}
					View layoutLogradouro = findViewById(R.id.editar_conta_layout_logradouro);
					if (layoutLogradouro != null) {
						layoutLogradouro.setVisibility(View.VISIBLE);
					}
					View layoutNumero = findViewById(R.id.editar_conta_layout_numero);
					if (layoutNumero != null) {
						layoutNumero.setVisibility(View.VISIBLE);
					}
					View layoutUF = findViewById(R.id.editar_conta_layout_uf);
					if (layoutUF != null) {
						layoutUF.setVisibility(View.VISIBLE);
					}
				}

				// Campos obrigatórios são marcados com a tag Boolean true
				for (int j = 0; j < camposObrigatorios.length(); j++) {
					int idObrigatorio = camposObrigatorios.getResourceId(j, 0);
					if (idObrigatorio > 0 && idObrigatorio == id) {
						// Only views in the visible list can be tagged; fields with no tag count
						// as optional in campoObrigatorio.
						layout.setTag(true);
						break;
					}
				}
			}
		}

		camposVisiveis.recycle();
		camposObrigatorios.recycle();
	}

	private boolean campoObrigatorio(View view) {
		// A missing tag or a non-Boolean tag counts as optional.
		if (view.getTag() != null && view.getTag() instanceof Boolean) {
			return (Boolean) view.getTag();
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Both pending connections are cancelled and their references dropped; the dialog is
		// dismissed here only when a save connection was created.
		if (conexaoEditarConta != null) {
			conexaoEditarConta.cancelar();
			conexaoEditarConta = null;
			esconderCarregando();
		}

		if (conexaoObterConta != null) {
			conexaoObterConta.cancelar();
			conexaoObterConta = null;
		}

		super.onDestroy();
	}
}
