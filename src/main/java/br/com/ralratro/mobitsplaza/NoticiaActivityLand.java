package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant of the news item screen, found by the router by name. Same behaviour.
 */
public class NoticiaActivityLand extends NoticiaActivity {

}
