/*
 * Subclass adding nothing, so it behaves exactly like CadastroContaActivity.
 */
package br.com.ralratro.mobitsplaza;

public class CadastroContaActivityLand extends CadastroContaActivity {
}
