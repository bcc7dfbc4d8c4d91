/*
 * Reuses SobreActivity unchanged under a separate activity class.
 */
package br.com.ralratro.mobitsplaza;

public class SobreActivityLand extends SobreActivity {

}
