/*
 * Subclass with no members of its own, so it behaves like ExtratoMobilicidadeActivity.
 */
package br.com.ralratro.mobitsplaza;

public class ExtratoMobilicidadeActivityLand extends ExtratoMobilicidadeActivity {

}
