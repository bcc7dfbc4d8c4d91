/*
 * Adds nothing to ExtratoWPSActivity; it behaves exactly like it.
 */
package br.com.ralratro.mobitsplaza;

public class ExtratoWPSActivityLand extends ExtratoWPSActivity {

}
