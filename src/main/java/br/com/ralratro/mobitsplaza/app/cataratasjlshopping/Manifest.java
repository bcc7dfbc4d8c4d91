/*
 * Holds the package-qualified C2D_MESSAGE permission name as a compile-time string constant.
 */
package br.com.ralratro.mobitsplaza.app.cataratasjlshopping;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "br.com.ralratro.mobitsplaza.app.cataratasjlshopping.permission.C2D_MESSAGE";
	}
}
