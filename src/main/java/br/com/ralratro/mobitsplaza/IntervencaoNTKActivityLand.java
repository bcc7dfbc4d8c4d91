/*
 * Adds nothing and inherits all behavior from IntervencaoNTKActivity.
 */
package br.com.ralratro.mobitsplaza;

public class IntervencaoNTKActivityLand extends IntervencaoNTKActivity {

	
}
