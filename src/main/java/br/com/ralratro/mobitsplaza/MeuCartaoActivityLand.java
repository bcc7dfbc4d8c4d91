/*
 * Subclass of MeuCartaoActivity with no added members, so it behaves exactly the same under its
 * own class name.
 */
package br.com.ralratro.mobitsplaza;

public class MeuCartaoActivityLand extends MeuCartaoActivity {}
