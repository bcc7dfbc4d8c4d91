package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant of the event detail screen, found by the router by name. Same behaviour.
 */
public class EventoActivityLand extends EventoActivity {

}
