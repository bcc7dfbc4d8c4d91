/*
 * Subclass that adds nothing, so it behaves exactly like TrocarSenhaContaActivity.
 */
package br.com.ralratro.mobitsplaza;

public class TrocarSenhaContaActivityLand extends TrocarSenhaContaActivity {}
