/*
 * Subclass whose verMeusCupons runs the base navigation and then calls finish.
 */
package br.com.ralratro.mobitsplaza;

public class CupomActivityLand extends CupomActivity {

  @Override
  public void verMeusCupons() {
    super.verMeusCupons();
    finish();
  }
}
