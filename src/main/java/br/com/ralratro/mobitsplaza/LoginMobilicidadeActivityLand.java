/*
 * Subclass with no members, behaving exactly like LoginMobilicidadeActivity.
 */
package br.com.ralratro.mobitsplaza;

public class LoginMobilicidadeActivityLand extends LoginMobilicidadeActivity {
}
