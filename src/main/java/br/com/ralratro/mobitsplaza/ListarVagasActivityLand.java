package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant picked by the router; everything comes from ListarVagasActivity.
 */
public class ListarVagasActivityLand extends ListarVagasActivity {

}
