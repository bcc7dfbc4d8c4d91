/*
 * Empty subclass that reuses all behaviour of AlertaClienteExistenteActivity under a separate
 * activity class.
 */
package br.com.ralratro.mobitsplaza;

public class AlertaClienteExistenteActivityLand extends AlertaClienteExistenteActivity {

}
