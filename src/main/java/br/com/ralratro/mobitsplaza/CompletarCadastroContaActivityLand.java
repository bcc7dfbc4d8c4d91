/*
 * Subclass that inherits everything from CompletarCadastroContaActivity and adds no members.
 */
package br.com.ralratro.mobitsplaza;

public class CompletarCadastroContaActivityLand extends CompletarCadastroContaActivity {

}
