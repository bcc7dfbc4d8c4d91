/*
 * Subclass with no members of its own, so it behaves like ExtratoNEPOSActivity.
 */
package br.com.ralratro.mobitsplaza;

public class ExtratoNEPOSActivityLand extends ExtratoNEPOSActivity {

}
