package br.com.ralratro.mobitsplaza.util;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every method builds a new SimpleDateFormat per call and uses the default time zone and locale
 * unless a locale is passed.
 */
public class UtilData {
	
	/**
	 * Models are matched with contains, so a combined code turns on each part it includes. For
	 * example, "dhmin" enables d, h and min but not s.
	 */
	public static final String D_H_MIN_SEG = "dhmins";
	public static final String D_H_MIN = "dhmin";
	public static final String D_H = "dh";
	public static final String H_MIN_SEG = "hmins";
	public static final String H_MIN = "hmin";
	public static final String MIN_SEG = "mins";
	public static final String MIN = "min";
	public static final String D = "d";
	public static final String H = "h";
	public static final String SEG = "s";
	
	/**
	 * Recebe data no formato "dd/MM/yyyy" e converte para o modelo "dd/MM/yyyy" ((dia/mes/ano))
	 * @throws ParseException 
	 */
	public static String formatarDataComModeloNormal(String data) throws ParseException{
		// Parsing and formatting with the same pattern normalises input. The parser is lenient, so
		// "5/3/2021" gives "05/03/2021" and "32/01/2021" gives "01/02/2021".
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
		Date dataNovoFormato = formatoData.parse(data);
		formatoData = new SimpleDateFormat("dd/MM/yyyy");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	/**
	 * Recebe data no formato "yyyy-MM-dd" e converte para o modelo "dd/MM/yyyy" ((dia/mes/ano))
	 * @throws ParseException
	 */
	public static String formatarDataParaDDMMYYYY(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
		Date dataNovoFormato = formatoData.parse(data);
		formatoData = new SimpleDateFormat("dd/MM/yyyy");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	public static String formatarDataParaDDMMYYYY(Date data){
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
		String dataFormatada = formatoData.format(data);
		return dataFormatada;
	}
	
	/**
	 * Reads back a date written as milliseconds, where 0 stands for no date: 0 gives null.
	 */
	public static Date dataOuNull(long milisegundos){
		return milisegundos != 0 ? new Date(milisegundos) : null;
	}
	
	public static String formatarDataParaDDMMYYYY(long milisegundos){
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
		String dataFormatada = formatoData.format(new Date(milisegundos));
		return dataFormatada;
	}
	
	/**
	 * Recebe data no formato "yyyy-MM-dd" e converte para o modelo "dd/MM" ((dia/mes)) - com barra
	 * @throws ParseException
	 */
	public static String formatarDataParaDDMM(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
		Date dataNovoFormato = formatoData.parse(data);
		// When the default language is English the month comes first ("03/05" for 2021-03-05); for
		// every other language the day comes first.
		formatoData = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ? new SimpleDateFormat("MM/dd") : new SimpleDateFormat("dd/MM");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	/**
	 * Recebe data no formato "yyyy-MM-dd" e converte para o modelo "dd MMM" ((dia mes abreviado)) - sem barra
	 * @throws ParseException
	 */
	public static String formatarDataParaDDMMSemBarra(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
		Date dataNovoFormato = formatoData.parse(data);
		// Vamos utilizar a variavel formatoData como global do metodo para encurtar o metodo
		formatoData = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ? new SimpleDateFormat("MMM dd", Locale.ENGLISH) : new SimpleDateFormat("dd MMM", new Locale("pt", "BR"));
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}

	/**
	 * Recebe data no formato "yyyy-MM-dd" e converte para o modelo "dd de MMMM" ((dia de mesPorExtenso))
	 * @throws ParseException
	 */
	public static String formatarDataParaPorExtensoSemAno(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
		Date dataNovoFormato = formatoData.parse(data);
		// Vamos utilizar a variavel formatoData como global do metodo para encurtar o metodo
		formatoData = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ? new SimpleDateFormat("MMMM dd", Locale.ENGLISH) : new SimpleDateFormat("dd 'de' MMMM", new Locale("pt", "BR"));
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	public static String formatarHoraParaHHMM(long milisegundos){
		SimpleDateFormat formatoData = new SimpleDateFormat("HH:mm");
		String dataFormatada = formatoData.format(new Date(milisegundos));
		return dataFormatada;
	}
	
	/**
	 * Recebe a data no formato Date e converte para String no Formato dd/MM/yyyy HH:mm
	 */
	public static String formatarDataHoraParaDDMMYYYYHHMM(Date data){
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return formatoData.format(data);
	}
	
	/**
	 * Recebe a data no formato yyyy-MM-dd HH:mm e converte para String no Formato dd/MM/yyyy HH:mm
	 */
	public static String formatarDataHoraParaDDMMYYYYHHMM(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dataNovoFormato = formatoData.parse(data);
		formatoData = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	public static String formatarDataHoraParaDDMMYYYYHHMMSS(Date data){
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dataFormatada = formatoData.format(data);
		return dataFormatada;
	}
	
	/**
	 * Retorna o mes da data formatada em MM/yyyy
	 * @return String do mes
	 * @throws ParseException
	 */
	public static String getMesDeMesEAno(String data) throws ParseException{
		// Lenient parsing rolls over out-of-range months: "13/2021" is read as January 2022 and
		// returns "01".
		SimpleDateFormat formatoData = new SimpleDateFormat("MM/yyyy");
		Date dataNovoFormato = formatoData.parse(data);
		// Vamos utilizar a variavel formatoData como global do metodo para encurtar o metodo
		formatoData = new SimpleDateFormat("MM");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	/**
	 * Retorna o ano da data formatada em MM/yyyy
	 * @return String do ano
	 * @throws ParseException
	 */
	public static String getAnoDeMesEAno(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("MM/yyyy");
		Date dataNovoFormato = formatoData.parse(data);
		formatoData = new SimpleDateFormat("yyyy");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	/**
	 * Recebe data no formato "MM/yyyy" e converte para o modelo "MMyyyy"
	 * @throws ParseException
	 */
	public static String formatarDataParaMMYYYYSemBarra(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("MM/yyyy");
		Date dataNovoFormato = formatoData.parse(data);
		formatoData = new SimpleDateFormat("MMyyyy");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	/**
	 * Recebe data no formato "MM/yyyy" e converte para o modelo "MM/yy"
	 * @throws ParseException
	 */
	public static String formatarDataParaMMYY(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("MM/yyyy");
		Date dataNovoFormato = formatoData.parse(data);
		formatoData = new SimpleDateFormat("MM/yy");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	/**
	 * Converte data para modelo por extenso (dia e nome do mes)
	 * @param context
	 * @param date
	 * @return Data no modelo por extenso
	 */
	public static String formatarDataParaExtenso (Context context, Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// An English default locale gives English month names; every other locale gives pt-BR
		// names.
		Locale locale = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ? Locale.ENGLISH : new Locale("pt", "BR");
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		String mesString = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
		// data_extenso must take two string arguments: the day, then the month name.
		return context.getString(R.string.data_extenso, String.valueOf(dia), mesString);
	}
	
	/**
	 * Calcula a quantidade de milisegundos entre data de entrada e data de saida
	 * @param dataEntrada
	 * @param dataSaida
	 * @return milisegundos de permanencia
	 */
	public static long calcularMilisegPermanencia(Date dataEntrada, Date dataSaida){
		// The result is negative when saida is before entrada.
		return dataSaida.getTime() - dataEntrada.getTime();
	}
	
	/**
	 * Converte data no formato "dd/MM/yyyy" para o formato "MM/dd/yyyy"
	 * @throws ParseException 
	 */
	public static String formatarDataParaMMDDYYYY(String data) throws ParseException{
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
		Date dataNovoFormato = formatoData.parse(data);
		formatoData = new SimpleDateFormat("MM/dd/yyyy");
		String dataFormatada = formatoData.format(dataNovoFormato);
		return dataFormatada;
	}
	
	/**
	 * Segundos restantes apos descontar dias, horas e minutos completos da permanencia.
	 * Exemplo: 1 dia = 86400000 milisegundos, 1 hora = 3600000, 1 minuto = 60000
	 * @return segundos restantes, ou 0 se a permanencia nao for positiva
	 */
	public static long calcularSegundosPermanencia(Date dataEntrada, Date dataSaida){
		long milisegundos = calcularMilisegPermanencia(dataEntrada, dataSaida);
		// For example, 3d17h29min50s is 322190000 ms. 322190000 % 86400000 = 62990000, % 3600000 =
		// 1790000, % 60000 = 50000, and / 1000 gives 50.
		return milisegundos > 0 ? (milisegundos % 86400000 % 3600000 % 60000 / 1000) : 0;
	}
	
	public static long calcularMinutosPermanencia(Date dataEntrada, Date dataSaida){
		long milisegundos = calcularMilisegPermanencia(dataEntrada, dataSaida);
		// With 322190000 ms, 1790000 / 60000 gives 29.
		return milisegundos > 0 ? ((milisegundos % 86400000 % 3600000) / 60000) : 0;
	}

	public static long calcularHorasPermanencia(Date dataEntrada, Date dataSaida){
		long milisegundos = calcularMilisegPermanencia(dataEntrada, dataSaida);
		// With 322190000 ms, 62990000 / 3600000 gives 17.
		return milisegundos > 0 ? ((milisegundos % 86400000) / 3600000) : 0;
	}
	
	public static long calcularDiasPermanencia(Date dataEntrada, Date dataSaida){
		long milisegundos = calcularMilisegPermanencia(dataEntrada, dataSaida);
		// With 322190000 ms, 322190000 / 86400000 gives 3.
		return milisegundos > 0 ? (milisegundos / 86400000) : 0;
	}
	
	/**
	 * Metodo de centralizacao.
	 * @param dataEntrada
	 * @param dataSaida
	 * @param modelo UtilData.D UtilData.H UtilData.MIN UtilData.S (Formatar por valores nao nulos) EXEMPLO: UtilData.D_H_MIN
	 * @return Permanencia, exemplo: 3d17h29min50s
	 */
	public static String getPermanenciaFormatada(Date dataEntrada, Date dataSaida, String modelo){
		// A difference of zero or less makes every part 0, so the default model yields "0h00min".
		long dias = calcularDiasPermanencia(dataEntrada, dataSaida); 
		long horas = calcularHorasPermanencia(dataEntrada, dataSaida);
		long minutos = calcularMinutosPermanencia(dataEntrada, dataSaida);
		long segundos = calcularSegundosPermanencia(dataEntrada, dataSaida);
		
		return formatarDataPermanencia(dias, horas, minutos, segundos, modelo);
	}
	
	/**
	 * O modelo pode ter os valores, UtilData.D UtilData.H UtilData.MIN UtilData.S (Formatar por valores nao nulos) EXEMPLO: UtilData.D_H_MIN
	 * @param modelo UtilData.D UtilData.H UtilData.MIN UtilData.S (Formatar por valores nao nulos) EXEMPLO: UtilData.D_H_MIN
	 */
	public static String formatarDataPermanencia(long dias, long horas, long minutos, long segundos, String modelo){
		StringBuffer sb = new StringBuffer();
		// Falls back to H_MIN when modelo is null or contains none of d, h, min and s.
		if (modelo == null || (!modelo.contains(D) && !modelo.contains(H) && !modelo.contains(MIN) && !modelo.contains(SEG))){
			modelo = H_MIN; // Modelo padrao
		}
		
		// Days appear only when above zero. Hours appear whenever requested, even at 0. Minutes
		// and seconds are padded to two digits, so 0 days, 5 hours and 7 minutes with D_H_MIN
		// gives "5h07min".
		if (modelo.contains(D) && dias > 0){
			sb.append(dias);
			sb.append(D);
		}
		if (modelo.contains(H)){
			sb.append(horas);
			sb.append(H);
		}
		if (modelo.contains(MIN)){
			if (minutos < 10){
				sb.append("0");
			}
			sb.append(minutos);
			sb.append(MIN);
		}
		if (modelo.contains(SEG)){
			if (segundos < 10){
				sb.append("0");
			}
			sb.append(segundos);
			sb.append(SEG);
		}
		
		return sb.toString();
	}

	/**
	 * Converte String a Date conforme a pattern passada por parametro. Caso haja excecao, retorna Date nula.
	 * String a ser convertida com todos os dados. Exemplo: ut_data_chegada + ' ' + ut_tempo_chegada
	 * @param data String a ser convertida com todos os dados. Exemplo: ut_data_chegada + ' ' + ut_tempo_chegada
	 * @param pattern String de referencia com o conteudo de data. Exemplo: dd/MM/yyyy + ' ' + HH:mm
	 * @return Date especificada
	 */
	public static Date parseStringParaDate(String data, String pattern){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		// Strict parsing returns null for impossible dates such as "31/02/2021" instead of rolling
		// them into March.
		simpleDateFormat.setLenient(false);
		Date date = null;
		try {
			date = simpleDateFormat.parse(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
}
