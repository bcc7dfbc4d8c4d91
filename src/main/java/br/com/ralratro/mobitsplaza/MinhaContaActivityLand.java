/*
 * Empty subclass that inherits all behavior of MinhaContaActivity under its own class name.
 */
package br.com.ralratro.mobitsplaza;

public class MinhaContaActivityLand extends MinhaContaActivity {

}
