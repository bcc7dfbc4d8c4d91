/*
 * Reuses SobreMobilicidadeActivity unchanged under a separate activity class.
 */
package br.com.ralratro.mobitsplaza;

public class SobreMobilicidadeActivityLand extends SobreMobilicidadeActivity {

}
