/*
 * Subclass that adds no members and behaves exactly like EstacionamentoActivity.
 */
package br.com.ralratro.mobitsplaza;

public class EstacionamentoActivityLand extends EstacionamentoActivity {
}
