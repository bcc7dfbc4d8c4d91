package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant of the promotion list screen, found by the router by name. Same behaviour.
 */
public class ListarPromocoesActivityLand extends ListarPromocoesActivity {

}
