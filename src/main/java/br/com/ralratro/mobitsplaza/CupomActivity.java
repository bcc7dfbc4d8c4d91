/*
 * Hosts a single CupomFragment that shows one issued coupon, taken from the intent along with a
 * redeem flag. The fragment is added once, on first creation, with both values passed as
 * arguments. The activity serves as the fragment's FuncoesCupomListener. Both the Up button and
 * verMeusCupons return to the coupon list with the current coupon, reusing an existing list
 * instance and finishing this screen.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

public class CupomActivity extends RalratroPlazaFragmentActivity implements CupomFragment.FuncoesCupomListener {

  public static final String CUPOM = "cupom";
  public static final String CUPOM_EMITIDO = "cupomEmitido";
  /**
   * The key string is spelled as shown; code that reads or writes the flag must use this constant,
   * not retype the text.
   */
  public static final String PARA_RESGATE = "paraRestage";

  private CupomEmitido cupomEmitido;
  private boolean paraResgate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.cupom);

    Intent intent = getIntent();
    // With no intent, cupomEmitido stays null, and the fragment will fail when it reads the
    // coupon.
    if (intent != null) {
      this.cupomEmitido = intent.getParcelableExtra(CUPOM_EMITIDO);
      this.paraResgate = intent.getBooleanExtra(PARA_RESGATE, false);
    }

    // On recreation the FragmentManager restores the fragment that was already added, so adding it
    // again would stack a duplicate.
    if (savedInstanceState == null) {
      exibirFragment();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        Intent intent = new Intent(getApplicationContext(),
            RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarMeusCuponsActivity.class, true).getClass());
        // CLEAR_TOP together with SINGLE_TOP brings back an existing list activity and passes the
        // coupon to it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CUPOM, this.cupomEmitido);
        startActivity(intent);
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    // Back always reports RESULT_OK to the caller.
    this.setResult(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  public void verMeusCupons() {
    Intent intent = new Intent(getApplicationContext(),
        RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarMeusCuponsActivity.class, true).getClass());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra(CUPOM, this.cupomEmitido);
    startActivity(intent);
    finish();
  }

  /**
   * The list-marking and menu callbacks do nothing here, since this screen has no list or menu for
   * the fragment to update.
   */
  @Override
  public void limparMarcacaoNaLista() {
  }

  @Override
  public void atualizarMenu() {
  }

  @Override
  public void limparMenu() {

  }

  @Override
  public void marcarNaLista(int posicaoNaLista, CupomEmitido cupomEmitido) {
  }

  protected void exibirFragment() {
    AnalyticsUtils.sendScreenView(this, getString(R.string.ga_cupom_emitido));
    // The fragment class is resolved through the router, and its arguments are set before the
    // transaction is committed.
    CupomFragment cupomFrag = (CupomFragment) RalratroPlazaApplication.getRoteador()
        .encontrarFragmentQueCorrespondeA(CupomFragment.class);

    Bundle bundle = new Bundle();
    bundle.putParcelable(CUPOM_EMITIDO, this.cupomEmitido);
    bundle.putBoolean(PARA_RESGATE, this.paraResgate);
    cupomFrag.setArguments(bundle);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(R.id.meus_cupons_detalhes_frag, cupomFrag);
    fragmentTransaction.commit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
