package br.com.ralratro.mobitsplaza.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilNumero {

	/**
	 * Valida se o texto recebido por parametro contem apenas numeros inteiros. Se conter textos invalidos como "." ou "-", retorna false.
	 */
	public static boolean ehNumeroInteiro(String numero){
		if (numero == null){
			return false;
		}
		// The whole string must be ASCII digits, so "" is false. There is no length limit, so a
		// true result does not mean the value fits in an int or long.
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(numero);
		return m.matches();
	}
	
	/**
	 * Recebe decimais e retorna com o formato de preco brasileiro
	 * Example: 9.944635593220339 retorna R$ 9,94
	 */
	public static String formatarValorParaPreco(double valor){
		// Rounds to two decimals with NumberFormat's default half-even mode.
		return NumberFormat.getCurrencyInstance(new Locale("pt", "br")).format(valor);
	}
	
	/**
	 * Recebe decimais e retorna com o formato de preco brasileiro
	 * Example: 9.944635593220339 retorna R$ 9,94
	 */
	public static String formatarValorParaPreco(BigDecimal valor){
		// Half-even rounding applies to BigDecimal too: 2.345 gives R$ 2,34 and 2.355 gives R$
		// 2,36.
		return NumberFormat.getCurrencyInstance(new Locale("pt", "br")).format(valor);
	}
	
}
