/*
 * Lets a signed-in user look up a prepaid card by number, either typed in or read by a barcode
 * scanner, and then opens the top-up screen for the card the server returns. If the account cookie
 * is empty when the screen is created, it first opens the account-creation screen with request
 * code 4000, and closes itself if that screen returns result code 0. Both input paths store the
 * number in cartaoPrePago and then call the private consultarCartaoPrePago(). That call shows the
 * progress dialog and starts the connection with this activity as listener. The two
 * ConexaoListener callbacks close the dialog, log the outcome to analytics, and either navigate or
 * show a toast.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarCartaoPrePagoWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.CartaoPrePagoWPS;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.google.android.gms.vision.barcode.Barcode;

public class ConsultarCartaoPrePagoWPSActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

  /**
   * The card number of the current query, written by the typed-input path or the scanner path just
   * before the private consultarCartaoPrePago() reads it.
   */
  private String cartaoPrePago;
  /**
   * Created only in consultarCartaoPrePago(), so both connection callbacks rely on a query having
   * been started first.
   */
  private ProgressDialog carregando;
  private ConexaoConsultarCartaoPrePagoWPS conexao;
  private EditText cartaoPrePagoEditText;
  /**
   * Request code for BarcodeActivity, matched in onActivityResult.
   */
  private static final int REQUEST_BARCODE = 1005;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.consulta_cartao_pre_pago_wps);

    cartaoPrePagoEditText = (EditText) findViewById(R.id.cartao_pre_pago_wps_edit_text);

    // A blank cookie (compared ignoring case) sends the user to the account screen first; its
    // result arrives in onActivityResult under code 4000.
    if (ContaUtil.getCookie(this).equalsIgnoreCase("")) {
      irParaEntrarConta();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsUtils.sendScreenView(ConsultarCartaoPrePagoWPSActivity.this, getString(R.string.ga_consulta_cartao_estacionamento));
  }

  @Override
  public void conexaoRetornouComSucesso(Conexao conexaoConsulta) {
    if (carregando.isShowing()) {
      carregando.dismiss();
    }

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
    bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
    getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);

    // The connection result is cast to CartaoPrePagoWPS and passed to the top-up screen; the field
    // is then cleared for the next lookup.
    irParaTelaRecarga((CartaoPrePagoWPS) conexaoConsulta.getResultado());
    cartaoPrePagoEditText.setText("");
  }

  @Override
  public void conexaoRetornouComErro(Conexao conexaoConsulta) {
    if (carregando.isShowing()) {
      carregando.dismiss();
    }

    String msgErro = getString(R.string.erro_conexao_consultar_cartao);
    // Only validation errors show the server's own message; every other failure shows the generic
    // query-error string, though the server message is still logged.
    if (conexaoConsulta.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
      msgErro = conexaoConsulta.getErro().getMensagem();
    }

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
    bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
    bundle.putString("mensagem", truncarFirebase(conexaoConsulta.getErro().getMensagem()));
    getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);

    Toast toast = Toast.makeText(this, msgErro, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REQUEST_BARCODE:
        // The scanned value goes into the field and is queried directly, without passing through
        // verificarCartaoValido.
        if (resultCode == 0 && data != null) {
          // Get the bar code data using a Barcode.
          Barcode barcode = data.getParcelableExtra("Barcode");
          cartaoPrePago = barcode.displayValue;
          cartaoPrePagoEditText.setText(cartaoPrePago);
          consultarCartaoPrePago();
        }
        break;
      case 4000:
        // Code 4000 comes from irParaEntrarConta; result code 0 closes this screen as well.
        if (resultCode == 0) {
          finish();
        }
        break;
    }
  }

  public void consultarCartaoPrePago(View v) {
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
    getmFirebaseAnalytics().logEvent("consultar_item_iniciado", bundle);

    cartaoPrePago = cartaoPrePagoEditText.getText().toString();
    if (verificarCartaoValido(cartaoPrePago)) {
      consultarCartaoPrePago();
    }
  }

  /**
   * Opens the scanner with autofocus on, flash off, a fixed format value and a prompt; the result
   * comes back under REQUEST_BARCODE.
   */
  public void escanearCartaoPrePago(View v) {
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_cartao_estacionamento)));
    getmFirebaseAnalytics().logEvent("escanear_item", bundle);

    Intent intent = new Intent(this, BarcodeActivity.class);
    intent.putExtra("AutoFocus", true);
    intent.putExtra("UseFlash", false);
    intent.putExtra("BarcodeFormat", 1775);
    intent.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode_cartao_pre_pago));
    startActivityForResult(intent, REQUEST_BARCODE);
  }

  private void consultarCartaoPrePago() {
    // The dialog is indeterminate and is closed by whichever connection callback fires.
    carregando = ProgressDialog.show(this,
        null, getString(R.string.consultando),
        true);
    // The device UUID from Cliente is sent along with the card number.
    conexao = new ConexaoConsultarCartaoPrePagoWPS(this, cartaoPrePago, new Cliente(this).getUUId());
    conexao.iniciar();
  }

  private void irParaEntrarConta() {
    // The target class is resolved through the application router rather than named directly, so
    // the router may substitute a matching subclass.
    Intent intent = new Intent(getApplicationContext(),
        RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(CadastrarContaActivity.class, true).getClass());
    intent.putExtra("index_tela", CadastrarContaActivity.TELA_CARTAO_PRE_PAGO);
    startActivityForResult(intent, 4000);
  }

  private void irParaTelaRecarga(CartaoPrePagoWPS cartaoPrePago) {
    Intent intent = new Intent(this,
        RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(RecarregarCartaoPraPagoWPSActivity.class, true).getClass());
    intent.putExtra("cartao_pre_pago", cartaoPrePago);
    startActivity(intent);
  }

  /**
   * Rejects only a length of zero and shows a toast; the text is not trimmed, so a value of "  "
   * passes.
   */
  private boolean verificarCartaoValido(String cartaoPrePago) {
    boolean cartaoValido = true;
    if (cartaoPrePago.length() == 0) {
      cartaoValido = false;
      Toast toast = Toast.makeText(this, R.string.preencha_numero_cartao, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
    return cartaoValido;
  }
}
