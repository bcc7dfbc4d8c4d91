/*
 * Subclasses TermoDeUsoActivity without overriding anything, reusing all of its behavior.
 */
package br.com.ralratro.mobitsplaza;

public class TermoDeUsoActivityLand extends TermoDeUsoActivity {
}
