/*
 * Reuses QRCodeActivity unchanged under a separate activity class.
 */
package br.com.ralratro.mobitsplaza;

public class QRCodeActivityLand extends QRCodeActivity {
}
