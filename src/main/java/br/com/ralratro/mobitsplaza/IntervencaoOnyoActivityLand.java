/*
 * Adds nothing and inherits all behavior from IntervencaoOnyoActivity.
 */
package br.com.ralratro.mobitsplaza;

public class IntervencaoOnyoActivityLand extends IntervencaoOnyoActivity {

	
}
