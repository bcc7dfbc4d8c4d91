/*
 * A subclass that adds no members, so it behaves exactly like WhatsAppActivity.
 */
package br.com.ralratro.mobitsplaza;

public class WhatsAppActivityLand extends WhatsAppActivity {

}
