package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant of the wish list screen, found by the router by name. Same behaviour.
 */
public class ListarDesejosActivityLand extends ListarDesejosActivity {

}
