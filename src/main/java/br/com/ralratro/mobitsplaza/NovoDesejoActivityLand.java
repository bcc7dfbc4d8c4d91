package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant of the new-wish form, found by the router by name. Same behaviour.
 */
public class NovoDesejoActivityLand extends NovoDesejoActivity {

}
