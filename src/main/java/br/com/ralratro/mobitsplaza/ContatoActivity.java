/*
 * Implements a contact form with name, email, subject and message fields, sent from the action-bar
 * send button. enviarEmail hides the keyboard and collects validation messages from
 * formularioComErro. When there are none and a network is available, it shows a non-cancelable
 * progress dialog and starts a ConexaoContato carrying the trimmed fields. The connection reports
 * back through the two ConexaoListener callbacks, which close the dialog and clear the form only
 * on a true result. onDestroy cancels any connection still running.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.componente.TypefaceSpan;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoContato;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;

public class ContatoActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

  /**
   * Created in enviarEmail before the connection starts, and closed by the callbacks or by
   * onDestroy.
   */
  private ProgressDialog spinner;
  private EditText nome, email, assunto, mensagem;
  /**
   * Held so that onDestroy can cancel a send that is still running.
   */
  private ConexaoContato conexao;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contato);
    exibirSubtituloActionbar();

    this.nome = (EditText) this.findViewById(R.id.nome);
    this.email = (EditText) this.findViewById(R.id.email);
    this.assunto = (EditText) this.findViewById(R.id.assunto);
    this.mensagem = (EditText) this.findViewById(R.id.mensagem);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_bt_enviar, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Only the send item is handled here; every other item goes to the superclass.
    if (item.getItemId() == R.id.menu_bt_enviar) {
      enviarEmail();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void conexaoRetornouComSucesso(Conexao conexao) {
    if (spinner.isShowing()) {
      spinner.dismiss();
    }

    // The result is a Boolean; false means the server answered but did not accept the message, so
    // the fields are kept for a retry.
    if ((Boolean) conexao.getResultado()) {
      Toast.makeText(this, R.string.contato_mensagem_enviada_sucesso, Toast.LENGTH_SHORT).show();
      nome.setText("");
      email.setText("");
      assunto.setText("");
      mensagem.setText("");
    } else {
      Toast.makeText(this, R.string.contato_mensagem_enviada_falha, Toast.LENGTH_SHORT).show();
    }

  }

  @Override
  public void conexaoRetornouComErro(Conexao conexao) {
    if (spinner.isShowing()) {
      spinner.dismiss();
    }

    Toast.makeText(this, R.string.erro_contato, Toast.LENGTH_SHORT).show();
  }

  private void enviarEmail() {
	  // Hides the keyboard both through the window mode and through InputMethodManager before any
	  // toast or dialog is shown.
	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  if (imm != null) {
	    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	  }
	  
      // An empty string means every field passed validation.
      String erros = formularioComErro();
      
      if (erros.length() == 0) {
        // Checks connectivity before creating the dialog, so an offline attempt shows only the
        // error toast.
        if (conectado()) {
          this.spinner = ProgressDialog.show(this, null, getString(R.string.enviando_contato), false, false);
          conexao = new ConexaoContato(this);
          conexao.setNome(this.nome.getText().toString().trim());
          conexao.setEmail(this.email.getText().toString().trim());
          // The configured subject tag and a space go in front of the user's subject.
          conexao.setAssunto(getString(R.string.subject_tag_email_contato) + " " + this.assunto.getText().toString().trim());
          conexao.setMensagem(this.mensagem.getText().toString().trim());
          conexao.iniciar();
        } else {
          Toast.makeText(this, R.string.erro_contato, Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(this, erros, Toast.LENGTH_SHORT).show();
      }
  }
  
  private String formularioComErro(){
	  // Messages are appended with no separator, so each string resource has to carry its own
	  // spacing or line break.
	  StringBuffer erros = new StringBuffer("");
      if (nome.getText().toString().trim().length() == 0) {
          erros.append(getString(R.string.nome_em_branco_contato));
        }
        if (email.getText().toString().trim().length() == 0) {
          erros.append(getString(R.string.email_em_branco_contato));
        }else if(!email.getText().toString().trim().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")){
          erros.append(getString(R.string.email_invalido_contato));
        }
        if (assunto.getText().toString().trim().length() == 0) {
          erros.append(getString(R.string.assunto_em_branco_contato));
        }
        if (mensagem.getText().toString().trim().length() == 0) {
          erros.append(getString(R.string.mensagem_em_branco_contato));
        }
	  
	  return erros.toString();
  }

  /**
   * Static, and uses the application context, so it can be called without an activity instance;
   * with no manager or no active network it returns false.
   */
  public static boolean conectado() {
    ConnectivityManager cm = (ConnectivityManager) RalratroPlazaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null && cm.getActiveNetworkInfo() != null) {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      return ni.isConnectedOrConnecting();
    } else {
      return false;
    }
  }

  private void exibirSubtituloActionbar() {
    // The subtitle is set only when the menu type differs from the drop-down configuration, and it
    // is styled with the configured font across its whole length.
    if (this.getTipoMenu() != this.getResources().getInteger(R.integer.config_menu_drop_down)) {
      String fonte = getString(R.string.fonte_subtitulo_actionbar);
      SpannableString s = new SpannableString(getString(R.string.criticas));
      s.setSpan(new TypefaceSpan(this, fonte), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      getSupportActionBar().setSubtitle(s);
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels a pending send when the screen is destroyed, closes the progress dialog, then
    // drops the reference.
    if (spinner != null && spinner.isShowing()) {
      spinner.dismiss();
    }
    if (conexao != null) {
      conexao.cancelar();
      conexao = null;
    }
    super.onDestroy();
  }
}
