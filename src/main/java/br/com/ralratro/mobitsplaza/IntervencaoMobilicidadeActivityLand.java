/*
 * Adds nothing to IntervencaoMobilicidadeActivity; all of its behaviour is inherited unchanged.
 */
package br.com.ralratro.mobitsplaza;

public class IntervencaoMobilicidadeActivityLand extends IntervencaoMobilicidadeActivity {

}
