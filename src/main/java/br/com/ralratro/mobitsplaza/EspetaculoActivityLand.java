package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant of the show detail screen, found by the router by name. Same behaviour.
 */
public class EspetaculoActivityLand extends EspetaculoActivity {

}
