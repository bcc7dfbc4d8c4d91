/*
 * A form screen that collects a name, a sex and a birth date, validates them, and sends them
 * through a connection object to create a record, or to update one when a Filho arrives in the
 * intent extras. onCreate sets modoEdicao, which then decides whether the delete menu item is
 * shown, which analytics events fire and whether an id is sent. Save and delete share the progress
 * dialog in carregando; both report back through the ConexaoListener callbacks, which dismiss it
 * and close the screen with a result code. Birth dates come from a picker on API 11 and later, or
 * from a masked text field before that, and must fall between 1 January 1900 and now.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.componente.EditTextCustomFont;
import br.com.ralratro.mobitsplaza.componente.MascarasEditText;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoCadastroFilhoContaShopping;
import br.com.ralratro.mobitsplaza.conexao.ConexaoExcluirFilhoContaShopping;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Filho;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.FuncoesDatePicker;
import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CadastrarFilhoActivity extends RalratroPlazaFragmentActivity implements ConexaoListener,
        FuncoesDatePicker {

    private static final String FILHO_EXTRA = "filho";
    /**
     * Spinner positions for the two sexes; position 0 counts as "nothing chosen" and dadosComErro
     * rejects it.
     */
    private static final int SELECTOR_FEMININO = 1;
    private static final int SELECTOR_MASCULINO = 2;
    private static final String FEMININO = "feminino";
    private static final String MASCULINO = "masculino";
    /**
     * Result code sent back when the session has expired, kept apart from RESULT_OK (-1) so the
     * caller can tell the two outcomes apart.
     */
    private static final int SESSAO_EXPIRADA_ERRO_CODE = 2;

	private EditTextCustomFont nomeEditText;
	private Spinner sexoSpinner;
	private EditTextCustomFont dataNascimentoEditText;

    /**
     * Replaced with a new Calendar on each recuperarData call.
     */
    protected Calendar calendario;
    /**
     * Pattern dd/MM/yyyy in the default locale, used by recuperarData to read the current field
     * value.
     */
    protected SimpleDateFormat sdf;

	/**
	 * Rebuilt by each dadosComErro call as newline-joined messages, then shown by exibirErros.
	 */
	private String erro;

	private Filho filho;
	private boolean modoEdicao;

    /**
     * Shared by the save and delete flows; esconderCarregando assumes it was created before any
     * callback arrives.
     */
    protected ProgressDialog carregando;
    private ConexaoCadastroFilhoContaShopping conexaoCadastro;
    private ConexaoExcluirFilhoContaShopping conexaoExcluir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cadastrar_filho);
		// Views must be bound before preencherCamposComFilho writes into them below.
		carregarComponentes();
		modoEdicao = false;
        // Extras are null when the activity is started without any, which means create mode.
        Bundle params = getIntent().getExtras();
        if(params != null)
        {
            filho = params.getParcelable(FILHO_EXTRA);
	        // se o filho chega, é edição
	        if(filho != null) {
		        modoEdicao = true;
		        setActionBarTitle(getString(R.string.actionbar_editar_filho_conta));
		        preencherCamposComFilho();
	        }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(modoEdicao) {
			AnalyticsUtils.sendScreenView(this, getString(R.string.ga_edicao_de_filho));
		}
		else {
			AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cadastro_de_filho));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_excluir_filho, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The delete item exists only in edit mode, because deleting needs the filho received in
		// onCreate.
		if(modoEdicao) {
			menu.findItem(R.id.menu_bt_excluir_filho).setVisible(true);
		} else {
			menu.findItem(R.id.menu_bt_excluir_filho).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_bt_excluir_filho:

				// Deletion starts only after the user confirms with Yes; No simply closes the
				// dialog.
				AlertDialog alerta = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.excluir_filho))
					.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							iniciarConexaoExcluir();
						}
					})
					.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					})
					.create();

				alerta.show();
				// tratar o item do menu
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // Delete and save results both arrive here; the instanceof check picks the analytics
        // event, and a save is further split by modoEdicao into the edit or the create event.
        esconderCarregando();

	    if(conexao instanceof ConexaoExcluirFilhoContaShopping) {
		    Bundle params = new Bundle();
		    params.putString("categoria", truncarFirebase(getString(R.string.ga_filho)));
		    params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		    getmFirebaseAnalytics().logEvent("apagar_item_concluido", params);
	    }
	    else {
		    if(modoEdicao) {
			    Bundle params = new Bundle();
			    params.putString("categoria", truncarFirebase(getString(R.string.ga_filho)));
			    params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			    getmFirebaseAnalytics().logEvent("editar_conta_concluido", params);
		    }
		    else {
			    Bundle params = new Bundle();
			    params.putString("categoria", truncarFirebase(getString(R.string.ga_filho)));
			    params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			    getmFirebaseAnalytics().logEvent("criar_item_concluido", params);
		    }
	    }

	    // Every successful outcome closes the screen with RESULT_OK and an empty Intent.
	    setResult(RESULT_OK, new Intent());
	    finish();
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        esconderCarregando();

	    // exibe mensagem de erro devido a sessão expirada
	    if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
		    AlertDialog alerta = new AlertDialog.Builder(this)
			    .setMessage(getString(R.string.erro_sessao_expirada))
			    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    Intent data = new Intent();
					    setResult(SESSAO_EXPIRADA_ERRO_CODE, data);
					    finish();
				    }
			    })
			    .create();

		    alerta.show();
	    }
	    else if(conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
		    Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_SHORT).show();
	    }
	    else if(conexao.getErro().getStatus() == ErroConexaoException.NAO_ENCONTRADO) {
		    Intent i = new Intent();
		    setResult(RESULT_OK, i);
		    finish();
	    }
	    else {
		    Toast.makeText(this, R.string.erro_conexao_inesperado, Toast.LENGTH_SHORT).show();
	    }
    }

	@Override
	public boolean verificarDataNascimentoValida(String data) {
		// Default SimpleDateFormat parsing is lenient, so "31/02/2020" becomes 2 March 2020 rather
		// than failing.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date dataNascimento = null;

		try {
			dataNascimento = sdf.parse(data);
		} catch (ParseException e) {
			Log.e("CadastrarFilho", "Erro na conversão de data.", e);
		}
		// Only the upper bound is checked here: "abc" fails to parse, leaves null and returns
		// false; any date after the present moment is also rejected.
		if (dataNascimento == null || getMaxDate().before(dataNascimento)) {
			Toast toast = Toast.makeText(this, R.string.data_nascimento_invalida, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}

	public void preencherCamposComFilho(){
		// Assumes the received filho has non-null name, birth date and sex.
		nomeEditText.setText(filho.getNome().toString());
		dataNascimentoEditText.setText(filho.getDataNascimento().toString());
		// Sex matching ignores case; any other value leaves the placeholder at position 0, which
		// blocks saving until a sex is chosen.
		if(filho.getSexo().equalsIgnoreCase(FEMININO))
			sexoSpinner.setSelection(SELECTOR_FEMININO);
		else if(filho.getSexo().equalsIgnoreCase(MASCULINO))
			sexoSpinner.setSelection(SELECTOR_MASCULINO);
		else
			sexoSpinner.setSelection(0);
	}

	public void iniciarConexaoExcluir() {

		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getString(R.string.ga_filho)));
		getmFirebaseAnalytics().logEvent("apagar_item_iniciado", params);

		// A non-cancelable dialog blocks input until one of the callbacks dismisses it.
		carregando = ProgressDialog.show(this, null, getString(R.string.excluindo), true);
		carregando.setCancelable(false);

		// Uses the stored session cookie and the filho received in edit mode, the only mode where
		// the delete item is visible.
		conexaoExcluir = new ConexaoExcluirFilhoContaShopping(this, ContaUtil.getCookie(this), filho);
		conexaoExcluir.iniciar();
	}

	public void onClickCadastrar(View v) {
        // Hides the keyboard before any validation toast or progress dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Every field is checked before anything is sent, and all errors are shown together in one
        // toast.
        if (dadosComErro()) {
            exibirErros(erro);
            return;
        }

        // codigo necessário para enviar o cadastro ao servidor
        carregando = ProgressDialog.show(this, null,
                getString(R.string.cadastrando), true);
        carregando.setCancelable(false);

        conexaoCadastro = new ConexaoCadastroFilhoContaShopping(this, ContaUtil.getCookie(this));
        conexaoCadastro.setNome(nomeEditText.getText().toString());
        // Any position other than SELECTOR_FEMININO maps to masculino; position 0 has already been
        // rejected by dadosComErro.
        conexaoCadastro.setSexo((sexoSpinner.getSelectedItemPosition() == SELECTOR_FEMININO) ? FEMININO : MASCULINO);
        conexaoCadastro.setDataNascimento(dataNascimentoEditText.getText().toString());

		if(modoEdicao)
		{
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_filho)));
			getmFirebaseAnalytics().logEvent("editar_conta_iniciado", params);

			// Only edits carry the existing id; a new record is sent without one.
			conexaoCadastro.setId(filho.getId());
		}
		else{
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(R.string.ga_filho)));
			getmFirebaseAnalytics().logEvent("criar_item_iniciado", params);
		}

        conexaoCadastro.iniciar();
    }

	private boolean dadosComErro() {
		boolean ainda_ha_erros = false;

		// Cleared on each call so messages from an earlier attempt do not pile up.
		erro = "";

		// verifica se o nome está em branco
		if (nomeEditText.length() == 0) {
			ainda_ha_erros = true;

			// A newline goes in only before the second and later messages, so the text never
			// starts with a blank line.
			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += getString(R.string.nome_vazio);
		}

		// verifica se o sexo foi escolhido
		if (sexoSpinner.getSelectedItemPosition() == 0) {
			ainda_ha_erros = true;

			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += getString(R.string.sexo_vazio);
		}

		// verifica se a data de nascimento foi escolhido
		if (dataNascimentoEditText.length() == 0) {
			ainda_ha_erros = true;

			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += getString(R.string.nascimento_vazio);
		}

		// verifica se a data é válida
		String erroData = verificarErroDataNascimento();
		if (erroData != null) {
			ainda_ha_erros = true;

			if (!erro.equalsIgnoreCase("")) {
				erro += "\n";
			}
			erro += erroData;
		}

		return ainda_ha_erros;
	}

	private String verificarErroDataNascimento() {
		// Accepts dates from getMinDate to getMaxDate; for example 15/06/1899 falls before 1900
		// and returns the invalid-date message, the same text used for every failure.
		Date dataNascimento = UtilData.parseStringParaDate(dataNascimentoEditText.getText().toString(),"dd/MM/yyyy");

		if (dataNascimento == null) {
			return getString(R.string.data_nascimento_invalida);
		} else if (getMinDate().after(dataNascimento)) {
			return getString(R.string.data_nascimento_invalida);
		} else if (getMaxDate().before(dataNascimento)) {
			return getString(R.string.data_nascimento_invalida);
		}

		return null;
	}

	private void esconderCarregando() {
		// Dereferences carregando without a null check; onDestroy guards it, and each connection
		// callback follows a flow that created it.
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
	}

    private void carregarComponentes() {
        nomeEditText = (EditTextCustomFont) findViewById(R.id.nome_filho_editText);
        dataNascimentoEditText = (EditTextCustomFont) findViewById(R.id.nascimento_filho_conta_editText);

        sexoSpinner = (Spinner) findViewById(R.id.cadastro_filho_conta_sexo);
        // Options come from R.array.sexo; index 0 acts as the unselected placeholder.
        ArrayAdapter<String> arrayAdapterSexo = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.sexo));
        arrayAdapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexoSpinner.setAdapter(arrayAdapterSexo);

        sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

	    // define o tipo de entrada

	    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

            //para bloquear a digitação
            dataNascimentoEditText.setCursorVisible(false);
            // Not focusable, so the keyboard never opens and typing is blocked; the click listener
            // below opens the picker instead.
            dataNascimentoEditText.setFocusable(false);
            dataNascimentoEditText.setClickable(true);

            dataNascimentoEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    iniciarDataPicker();
                }
            });
        } else {
            // Before API 11 the date is typed, with a ##/##/#### mask filling in the slashes.
            dataNascimentoEditText.addTextChangedListener(MascarasEditText.insert("##/##/####", dataNascimentoEditText));
            //quando o usuario clica no botão hide
            dataNascimentoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            actionId == EditorInfo.IME_ACTION_GO) {
                        // IME actions may arrive with a null event; an action sent with Shift held
                        // is passed on rather than triggering validation.
                        if (event == null || !event.isShiftPressed()) {
                            verificarDataNascimento();
                            // the user is done typing.
                            return true; // consume.
                        }
                    }
                    return false; // pass on to other listeners.
                }
            });

            // Typed dates are also checked when focus leaves the field.
            dataNascimentoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        //quando o usuario focou em outro campo
                        verificarDataNascimento();
                    }
                }
            });
        }
    }

	protected void iniciarDataPicker() {
		DatePickerFragment datePicker = new DatePickerFragment();
		// The tag "datePicker" identifies the fragment in the support fragment manager.
		datePicker.show(getSupportFragmentManager(), "datePicker");
	}

	private void exibirErros(String e) {
		// A fixed heading line followed by the newline-joined messages built in dadosComErro.
		Toast toast = Toast.makeText(this, getString(R.string.campos_edicao_invalidos) + "\n" + e, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Only shows a warning and blocks nothing; the bounds are the same as in
	 * verificarErroDataNascimento.
	 */
	protected void verificarDataNascimento() {
		String data = dataNascimentoEditText.getText().toString();
		Date dataNascimento = UtilData.parseStringParaDate(data,"dd/MM/yyyy");
		Date maxData = getMaxDate();

		if(dataNascimento ==  null || maxData.before(dataNascimento) || getMinDate().after(dataNascimento)){
			Toast toast = Toast.makeText(this, R.string.data_nascimento_invalida, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

    @Override
    public Calendar recuperarData() throws ParseException {
        // A new Calendar defaults to now, so an empty field starts the picker at today; text that
        // does not parse throws ParseException to the caller.
        calendario = Calendar.getInstance();

        if (!dataNascimentoEditText.getText().toString().equalsIgnoreCase("")) {
            calendario.setTime(sdf.parse(dataNascimentoEditText.getText().toString()));
        }

        return calendario;
    }

    @Override
    public void setTextoDataNascimento(String data) {
        dataNascimentoEditText.setText(data);
    }

    @Override
    public Date getMaxDate() {
        Calendar maxDate = Calendar.getInstance();
        // Sets year, month and day to their own current values and keeps the time of day, so the
        // result equals the present moment; a date of today parses to midnight and still passes.
        maxDate.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
        return maxDate.getTime();
    }

    @Override
    public Date getMinDate() {
        Calendar minDate = Calendar.getInstance();
        // Year, month and day are set to 1 January 1900; the time-of-day fields keep the values
        // from getInstance.
        minDate.set(1900, Calendar.JANUARY, 1);
        return minDate.getTime();
    }

    @Override
    protected void onDestroy() {
        // Cancels any save or delete still running and drops the reference before the activity
        // goes away.
        if (conexaoCadastro != null) {
            conexaoCadastro.cancelar();
            conexaoCadastro = null;
        }

        if (conexaoExcluir != null) {
            conexaoExcluir.cancelar();
            conexaoExcluir = null;
        }

        // The dialog is closed only if one was ever created, avoiding a window still attached to a
        // destroyed activity.
        if (carregando != null) {
            esconderCarregando();
        }

        super.onDestroy();
    }
}
