package br.com.ralratro.mobitsplaza.componente;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscaras de digitação para campos de texto, como datas ("##/##/####"): each '#' takes one digit
 * and every other mask character is written by the mask itself.
 */
public class MascarasEditText {

	private static final char DIGITO = '#';

	/**
	 * Returns a watcher to add to the field with addTextChangedListener. Only digits are kept from
	 * what is typed or pasted, and the ones beyond the mask are dropped. A separator is written
	 * only when a digit follows it, so erasing the last digit also erases the separator before it.
	 */
	public static TextWatcher insert(final String mascara, final EditText campo) {
		return new TextWatcher() {

			/**
			 * Set while this watcher rewrites the text, so the change it makes is not formatted
			 * again.
			 */
			private boolean atualizando;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable texto) {
				if (atualizando) {
					return;
				}

				String formatado = aplicarMascara(mascara, texto.toString());
				if (formatado.equals(texto.toString())) {
					return;
				}

				atualizando = true;
				texto.replace(0, texto.length(), formatado);
				atualizando = false;

				campo.setSelection(texto.length());
			}
		};
	}

	private static String aplicarMascara(String mascara, String texto) {
		String digitos = removerMascara(texto);
		StringBuilder resultado = new StringBuilder();

		int i = 0;
		for (int m = 0; m < mascara.length() && i < digitos.length(); m++) {
			char caractereMascara = mascara.charAt(m);
			if (caractereMascara == DIGITO) {
				resultado.append(digitos.charAt(i));
				i++;
			} else {
				resultado.append(caractereMascara);
			}
		}

		return resultado.toString();
	}

	private static String removerMascara(String texto) {
		StringBuilder digitos = new StringBuilder();
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if (c >= '0' && c <= '9') {
				digitos.append(c);
			}
		}
		return digitos.toString();
	}
}
