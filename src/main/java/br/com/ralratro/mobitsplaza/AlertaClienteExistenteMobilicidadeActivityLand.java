/*
 * Empty subclass that reuses all behaviour of AlertaClienteExistenteMobilicidadeActivity under a
 * separate activity class.
 */
package br.com.ralratro.mobitsplaza;

public class AlertaClienteExistenteMobilicidadeActivityLand extends AlertaClienteExistenteMobilicidadeActivity {

}
