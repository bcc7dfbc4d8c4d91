/*
 * Adds nothing to IntervencaoFullLabActivity; all of its behaviour is inherited unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class IntervencaoFullLabActivityLand extends IntervencaoFullLabActivity {

}
