/*
 * Subclass of ListarNotasActivity that adds nothing, so it behaves exactly like it.
 */
package br.com.ralratro.mobitsplaza;

public class ListarNotasActivityLand extends ListarNotasActivity {
	
}
