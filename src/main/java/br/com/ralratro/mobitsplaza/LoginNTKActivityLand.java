/*
 * Subclass of LoginNTKActivity that adds nothing and inherits all its behaviour.
 */
package br.com.ralratro.mobitsplaza;

public class LoginNTKActivityLand extends LoginNTKActivity {
}
