/*
 * Subclass that adds nothing, so it behaves exactly like TipoEnvioNotasActivity.
 */
package br.com.ralratro.mobitsplaza;

public class TipoEnvioNotasActivityLand extends TipoEnvioNotasActivity {}
