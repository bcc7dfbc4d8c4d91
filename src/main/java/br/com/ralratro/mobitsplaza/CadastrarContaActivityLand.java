package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant looked up by the router (R.bool.ehTablet with land=true). Every caller asks for
 * CadastrarContaActivity with land=true, and the router has no fallback, so this class must exist. Inherits all
 * behaviour from CadastrarContaActivity.
 */
public class CadastrarContaActivityLand extends CadastrarContaActivity {

}
