/*
 * Adds nothing, so it behaves exactly like ExtratoFidelidadeActivity.
 */
package br.com.ralratro.mobitsplaza;

public class ExtratoFidelidadeActivityLand extends ExtratoFidelidadeActivity {
}
