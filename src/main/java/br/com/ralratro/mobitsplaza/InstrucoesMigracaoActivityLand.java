package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant looked up by the router (R.bool.ehTablet with land=true). Every caller asks for
 * InstrucoesMigracaoActivity with land=true, and the router has no fallback, so this class must exist. Inherits all
 * behaviour from InstrucoesMigracaoActivity.
 */
public class InstrucoesMigracaoActivityLand extends InstrucoesMigracaoActivity {

}
