/*
 * Landscape variant that keeps ListarMidiasSociaisActivity's behaviour unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class ListarMidiasSociaisActivityLand extends ListarMidiasSociaisActivity {

}
