package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.Log;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.BandeiraCartao;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utilitário para salvar números dos cartões de crédito
 */
public class PagarEstacionamentoUtil {

	/**
	 * Constante da chave do cartão criptografado
	 */
	public static final String CARTAO_CRIPTOGRAFADO = "CARTAOCRIPTOGRAFADO";

	/**
	 * Constante da chave do cartão mascarado
	 */
	public static final String CARTAO_MASCARADO = "CARTAOMASCARADO";

	/**
	 * Constante da chave da bandeira do cartão
	 */
	public static final String BANDEIRA_CARTAO = "BANDEIRACARTAO";

	/**
	 * Constante da chave do arquivo de preferências para pagamento com o WPS
	 */
	public static final String CARTAO_WPS = "CARTAO";

	/**
	 * Constante da chave do arquivo de preferências para pagamento com o NTK
	 */
	public static final String CARTAO_NTK = "CARTAONTK";

	/**
	 * Constante da chave do arquivo de preferências para pagamento com o NEPOS
	 */
	public static final String CARTAO_NEPOS = "CARTAONEPOS";

	/**
	 * Constante da chave do arquivo de preferências para pagamento com o LINK C
	 */
	public static final String CARTAO_LINKC = "CARTAOLINKC";

	/**
	 * Constante da chave do arquivo de preferências para pagamento com a MOBILICIDADE
	 */
	public static final String CARTAO_MOBILICIDADE = "CARTAOMOBILICIDADE";

	/**
	 * Máximo de dígitos que um cartão tem (VISA, MASTER, ELO, DINERS, DISCOVER, AURA, JCB)
	 */
	public static final int MAX_NUMEROS_CARTAO = 16;

	private static final Pattern PATTERN = Pattern.compile("^\\d{13,19}$");

	/**
	 * Mínimo de dígitos que um cartão tem
	 */
	public static final int MIN_NUMEROS_CARTAO = 13;

	/**
	 * Máximo de dígitos que um cartão AMEX tem
	 */
	public static final int MAX_NUMEROS_CARTAO_AMEX = 15;

	/**
	 * Máximo de dígitos no código de segurança (cartões normais)
	 */
	public static final int MAX_COD_SEGURANCA_PADRAO = 3;

	/**
	 * Máximo de dígitos no código de segurança (cartões AMEX)
	 */
	public static final int MAX_COD_SEGURANCA_AMEX = 4;

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_AURA = "AURA";

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_VISA = "VISA";

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_MASTER = "MASTERCARD";

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_HIPERCARD = "Hipercard";

    /**
     * Bandeira do cartão
     */
    public static final String BANDEIRA_DISCOVER = "DISCOVER";

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_ELO = "ELO";

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_AMEX = "AMEX";

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_JCB = "JCB";

	/**
	 * Bandeira do cartão
	 */
	public static final String BANDEIRA_DINERS = "DINERS";

	/**
	 * Bandeira do cartão se nenhuma das anteriores for obtida
	 */
	public static final String BANDEIRA_INDETERMINADA = "INDETERMINADA";

	/**
	 * Array de caracteres que contém os números e letras de A a F em HEXA
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Cria um id de transação para uma requisição de pagamento
	 * @param numeroVeiculo Número do veículo que fará o pagamento
	 * @return o id da transação
	 */
	public static String criarIdTransacao(String numeroVeiculo){
		long longTime = new Date().getTime();
		return numeroVeiculo + longTime + "42";
	}

	public static String criarApiKeyExtratoWPS(){
		return UtilString.sha1(RalratroPlazaApplication.getAppContext().getString(R.string.estacionamento_api_key)).toLowerCase(new Locale("pt","BR"));
	}

	public static String criarApiKeyExtratoWPS(String numeroVeiculo){
		return UtilString.sha1(numeroVeiculo +
				RalratroPlazaApplication.getAppContext().getString(R.string.estacionamento_api_key)).
				toLowerCase(new Locale("pt","BR"));
	}
	public static String criarApiKeyPagamentoWPS (String numeroVeiculo, String ticket, String total, String idTransacao) {
		String chave = numeroVeiculo + ticket + total + idTransacao + RalratroPlazaApplication.getAppContext().getString(R.string.estacionamento_api_key);
		return UtilString.sha1(chave).toLowerCase(new Locale("pt","BR"));
	}
	public static String criarApiKeyPagamentoWPS (String numeroVeiculo, String numeroCartaoCriptografado, String codigoSeguranca, String ticket, String total, String idTransacao) {
		String chave = numeroVeiculo + numeroCartaoCriptografado + codigoSeguranca + ticket + total + idTransacao + RalratroPlazaApplication.getAppContext().getString(R.string.estacionamento_api_key);
		return UtilString.sha1(chave).toLowerCase(new Locale("pt","BR"));
	}
	public static String criarApiKeyPagamentoCCWPS (String numeroVeiculo, String cartao) {
		String chave = numeroVeiculo + cartao + "null" + "null" + RalratroPlazaApplication.getAppContext().getString(R.string.estacionamento_api_key);
		return UtilString.sha1(chave).toLowerCase(new Locale("pt","BR"));
	}
	public static String criarApiKeyRecargaCartaoPPWPS(String... parameters){
		StringBuilder builder = new StringBuilder();
		for (String param : parameters) {
			builder.append(param);
		}
		return UtilString.sha1(builder.toString()).toLowerCase(new Locale("pt","BR"));
	}
	public static String getLocalIpAddress() {

		try {
			for (Enumeration en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						final String ip = inetAddress.getHostAddress();
						return ip;
					}

				}
			}
		} catch (SocketException ex) {
			Log.e("getLocalIpAddress", ex.toString());
		}

		return "0.0.0.0";

	}
	/**
	 * Retorna os últimos 4 dígitos de uma String
	 * @param numero Número a ser retornado os últimos 4 dígitos
	 * @return Os últimos 4 dígitos do número informado
	 */
	public static String retornaQuatroUltimosDigitos(String numero) {

		if(numero.length() < 4) {
			return numero;
		}

	    return numero.substring(numero.length() - 4);

	}

	/**
	 * Realizar a criptografia para guardar o número do cartão para outros logins
	 * @param key Key
	 * @param numeroCartao Número do cartão
	 * @return Número do cartão criptografado
	 */
	public static String criptData(String key, String numeroCartao) {
	    try {
	    	SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
	        Cipher c = Cipher.getInstance("AES");
	        c.init(Cipher.ENCRYPT_MODE, spec);
	        return bytesToHex(c.doFinal(numeroCartao.getBytes()));
	    } catch(Exception e) {
	    	e.printStackTrace();
	        return null;
	    }

	}
	private static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	/**
	 * Apaga um cartão salvo para o cliente no NTK
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 */
	public static void apagarCartaoSalvoNTK(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NTK+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Apaga o cartão salvo para pagamento com o WPS
	 * @param context Contexto da Activity atual
	 */
	public static void apagarCartaoSalvoWPS(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_WPS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Apaga um cartão salvo para o cliente na Mobilicidade
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 */
	public static void apagarCartaoSalvoMobilicidade(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_MOBILICIDADE+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Apaga um cartão salvo para o cliente no NEPOS
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 */
	public static void apagarCartaoSalvoNEPOS(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NEPOS+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public static void apagarCartaoSalvoLinkc(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_LINKC+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public static void salvarCartaoNTK(Context context, String login, String numeroCriptografado, String numeroMascarado) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NTK+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CARTAO_CRIPTOGRAFADO, numeroCriptografado);
		editor.putString(CARTAO_MASCARADO, "XXXX-XXXX-XXXX-"+retornaQuatroUltimosDigitos(numeroMascarado));
		editor.commit();
	}

	/**
	 * Salva as informações de um cartão no aparelho para pagamentos futuros
	 * @param context Contexto da Activity atual
	 * @param numeroCriptografado Número do cartão criptografado que será salvo
	 * @param numeroMascarado Número do cartão mascarado
	 * @param bandeira Bandeira do cartão informado
	 */
	public static void salvarCartaoWPS(Context context, String numeroCriptografado, String numeroMascarado, String bandeira) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_WPS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CARTAO_CRIPTOGRAFADO, numeroCriptografado);
		editor.putString(CARTAO_MASCARADO, "XXXX-XXXX-XXXX-"+retornaQuatroUltimosDigitos(numeroMascarado));
		editor.putString(BANDEIRA_CARTAO, bandeira);
		editor.commit();
	}

	/**
	 * Salva as informações de um cartão no aparelho para pagamentos futuros
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @param numeroCriptografado Número do cartão criptografado que será salvo
	 * @param numeroMascarado Número do cartão mascarado
	 */
	public static void salvarCartaoMobilicidade(Context context, String login, String numeroCriptografado, String numeroMascarado) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_MOBILICIDADE+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CARTAO_CRIPTOGRAFADO, numeroCriptografado);
		editor.putString(CARTAO_MASCARADO, "XXXX-XXXX-XXXX-"+retornaQuatroUltimosDigitos(numeroMascarado));
		editor.apply();

		prefs.getAll();
	}

	/**
	 * Salva as informações de um cartão no aparelho para pagamentos futuros
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @param numeroCriptografado Número do cartão criptografado que será salvo
	 * @param numeroMascarado Número do cartão mascarado
	 */
	public static void salvarCartaoNEPOS(Context context, String login, String numeroCriptografado, String numeroMascarado) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NEPOS+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CARTAO_CRIPTOGRAFADO, numeroCriptografado);
		editor.putString(CARTAO_MASCARADO, "XXXX-XXXX-XXXX-"+retornaQuatroUltimosDigitos(numeroMascarado));
		editor.commit();
	}

	public static void salvarCartaoLinkc(Context context, String login, String numeroCriptografado, String numeroMascarado, String bandeira) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_LINKC+login, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CARTAO_CRIPTOGRAFADO, numeroCriptografado);
		editor.putString(CARTAO_MASCARADO, "XXXX-XXXX-XXXX-"+retornaQuatroUltimosDigitos(numeroMascarado));
		editor.putString(BANDEIRA_CARTAO, bandeira);
		editor.commit();
	}

	/**
	 * Recupera as informações do cartão criptografado salvo pelo cliente
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @return String O número do cartão criptografado
	 */
	public static String recuperarCartaoCriptografado(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NTK + login, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_CRIPTOGRAFADO, "");
	}
	/**
	 * Recupera as informações do cartão criptografado salvo pelo cliente
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @return String O número do cartão criptografado
	 */
	public static String recuperarCartaoCriptografadoMobilicidade(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_MOBILICIDADE + login, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_CRIPTOGRAFADO, "");
	}


	/**
	 * Recupera as informações do cartão criptografado salvo pelo cliente
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @return String O número do cartão criptografado
	 */
	public static String recuperarCartaoCriptografadoNEPOS(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NEPOS+login, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_CRIPTOGRAFADO, "");
	}

	public static String recuperarCartaoCriptografadoLinkc(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_LINKC+login, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_CRIPTOGRAFADO, "");
	}

	/**
	 * Recupera o cartão mascarado salvo no aparelho quando o cliente faz um pagamento com o NTK
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @return String O número do cartão mascarado
	 */
	public static String recuperarCartaoMascaradoNTK(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NTK+login, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_MASCARADO, "");
	}

	/**
	 * Recupera o cartão mascarado salvo no aparelho
	 * @param context Contexto da Activity atual
	 * @return String O número do cartão mascarado
	 */
	public static String recuperarCartaoMascaradoWPS(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_WPS, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_MASCARADO, "");
	}

	/**
	 * Recupera o cartão mascarado salvo no aparelho quando o cliente faz um pagamento com a Mobilicidade
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @return String O número do cartão mascarado
	 */
	public static String recuperarCartaoMascaradoMobilicidade(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_MOBILICIDADE+login, Context.MODE_PRIVATE);
		prefs.getAll();
		return prefs.getString(CARTAO_MASCARADO, "");
	}

	/**
	 * Recupera o cartão mascarado salvo no aparelho quando o cliente faz um pagamento com o NEPOS
	 * @param context Contexto da Activity atual
	 * @param login Login do cliente
	 * @return String O número do cartão mascarado
	 */
	public static String recuperarCartaoMascaradoNEPOS(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_NEPOS+login, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_MASCARADO, "");
	}

	public static String recuperarCartaoMascaradoLinkc(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_LINKC+login, Context.MODE_PRIVATE);
		return prefs.getString(CARTAO_MASCARADO, "");
	}

	public static String recuperarBandeiraCartaoLinkc(Context context, String login) {
		SharedPreferences prefs = context.getSharedPreferences(CARTAO_LINKC+login, Context.MODE_PRIVATE);
		return prefs.getString(BANDEIRA_CARTAO, "");
	}


	/**
	 * Retorna uma lista de bandeiras para preencher o combo das formas de pagamento
	 * @param context Contexto da Activity atual
	 * @param bandeirasIds IDs das bandeiras que serão retornadas
	 * @return Lista das bandeiras para preencher o combo das formas de pagamento
	 */
	public static ArrayList<String> getBandeiras(Context context, int[] bandeirasIds){
		ArrayList<String> list = new ArrayList<String>();
		String[] strBand = context.getResources().getStringArray(R.array.bandeiras_ntk);

		list.add(strBand[0]);
		for (int i= 0; i < bandeirasIds.length; i++){
        	if (bandeirasIds[i] < strBand.length)
	            list.add(strBand[bandeirasIds[i]]);
		}
		
		return list;
	}

	/**
	 * Retorna o ID da bandeira de acordo com a String
	 * @param context Contexto da Activity atual
	 * @param bandeira Bandeira cujo ID será definido
	 * @return Inteiro O ID da bandeira
	 */
	public static int getIdBandeira(Context context, String bandeira){
		String[] strBand = context.getResources().getStringArray(R.array.bandeiras_ntk);
		
		for(int i = 0; i < strBand.length; i++)
			if (strBand[i].equalsIgnoreCase(bandeira))
				return i;
		
		return 0;
	}

	/**
	 * Descobrir qual é a bandeira do cartão de crédito
	 * @param numeroCartao Número do cartão de crédito
	 * @return A bandeira do cartão de crédito
	 */
	public static String descobrirBandeira(String numeroCartao){

		Pattern patternElo = Pattern.compile("^((((636368)|(438935)|(504175)|(451416)|(636297)|" +
				"(509040)|(509042)|(509043)|(509045)|(509046)|(509047)|(509048)|(509049)|(509050)" +
				"|(509051)|(509052)|(509064)|(509066)|(509067)|(509068)|(509069)|(509074))" +
				"\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})$");
		Matcher matcherElo = patternElo.matcher(numeroCartao);

		Pattern patternHipercard = Pattern.compile("^(606282\\d{10}(\\d{3})?)|(3841\\d{15})$");
		Matcher matcherHipercard = patternHipercard.matcher(numeroCartao);

		Pattern patternDiscover = Pattern.compile("^((6011\\d{12})|(64[4-9]\\d{13})|(65\\d{14}))$");
		Matcher matcherDiscover = patternDiscover.matcher(numeroCartao);

		if (matcherElo.find() && numeroCartao.length() == 16) {
			return BANDEIRA_ELO;
		} else if (matcherHipercard.find() && numeroCartao.length() == 16){
			return BANDEIRA_HIPERCARD;
		} else if (matcherDiscover.find() && numeroCartao.length() == 16){
			return BANDEIRA_DISCOVER;
		} else if(numeroCartao.startsWith("4") && (numeroCartao.length() == 13
				|| numeroCartao.length() == 16) ) {
            return BANDEIRA_VISA;
        } else if(numeroCartao.startsWith("50") && numeroCartao.length() == 16) {
            return BANDEIRA_AURA;
        } else if(numeroCartao.startsWith("5") && numeroCartao.length() == 16) {
            return BANDEIRA_MASTER;
        } else if((numeroCartao.startsWith("34") || numeroCartao.startsWith("37"))
                && numeroCartao.length() == MAX_NUMEROS_CARTAO_AMEX) {
            return BANDEIRA_AMEX;
        } else if(numeroCartao.startsWith("35") && numeroCartao.length() == 16) {
            return BANDEIRA_JCB;
        } else if((numeroCartao.startsWith("301") || numeroCartao.startsWith("305")
                || numeroCartao.startsWith("36") || numeroCartao.startsWith("38"))
                && (numeroCartao.length() == 14 || numeroCartao.length() == 16)){
            return BANDEIRA_DINERS;
        } else {
			return BANDEIRA_INDETERMINADA;
		}

	}

	/**
	 * Regra para verificar se o número do cartão é válido
	 * O número deve ter de 13 a 19 dígitos e passar na verificação de Luhn
	 * @param numeroCartao Número do cartão que será validado
	 * @return Se o número é válido ou não
	 */
	public static boolean isNumeroCartaoValido(String numeroCartao) {
		
		 boolean matches = PATTERN.matcher(numeroCartao).matches();

		 if (!matches) {
			 return false;
		 }

		 // Algoritmo de Luhn: dobra um dígito sim, um não, a partir do último
		 int sum = 0;
		 boolean alternate = false;
		 for (int i = numeroCartao.length() - 1; i >= 0; i--) {
			 String n = numeroCartao.substring(i, i + 1);
			 int digit = Integer.parseInt(n);
			 if (alternate) {
				 digit *= 2;
				 if (digit > 9) {
					 digit = (digit % 10) + 1;
				 }
			 }
			 sum += digit;
			 alternate = !alternate;
		 }

		 return sum % 10 == 0;
	}
	
	/**
	 * Mudar o tamanho máximo do EditText
	 * @param editText EditText
	 * @param maxLength Tamanho máximo do EditText
	 */
	public static void atualizarTamanhoEditText(EditText editText, int maxLength) {
		
		editText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength) 
			});
		
	}

	/**
	 * Verifica se o código de segurança está correto de acordo com a bandeira
	 * @param editText EditText
	 * @param bandeira Bandeira do cartão
	 * @return Se o código informado está de acordo com a bandeira
	 */
	public static boolean isCodigoSegurancaValido(EditText editText, String bandeira) {
		
		atualizarTamanhoEditText(editText, PagarEstacionamentoUtil.MAX_COD_SEGURANCA_PADRAO);

		//DISCOVER USA A REGRA PADRAO
		if("AMEX".equalsIgnoreCase(bandeira)) {
			atualizarTamanhoEditText(editText, PagarEstacionamentoUtil.MAX_COD_SEGURANCA_AMEX);

			//VERIFICANDO SE O CODIGO DE SEGURANCA DIGITADO POSSUI 4 DIGITOS. (AMEX)
			if(editText.getText().length() != PagarEstacionamentoUtil.MAX_COD_SEGURANCA_AMEX)
				return false;

		} else {
			
			//VERIFICANDO SE O CODIGO DE SEGURANCA DIGITADO POSSUI 3 DIGITOS DE ACORDO COM A REGRA PADRAO.
			if(editText.getText().length() != PagarEstacionamentoUtil.MAX_COD_SEGURANCA_PADRAO)
				return false;

		}

		return true;

	}

	/**
	 * Retorna os itens de um combo de bandeiras de cartão de crédito
	 * @param spinnerBandeiras O combo de bandeiras
	 * @return Array Lista de bandeiras do combo
	 */
	public static String[] getBandeirasCombo(Spinner spinnerBandeiras) {

		Adapter adapter = spinnerBandeiras.getAdapter();
		int count = adapter.getCount();
		String[] str = new String[count];

		for(int i = 0; i < count; i++){
			str[i] = (String)adapter.getItem(i);
		}

		return str;

	}

	public static List<BandeiraCartao> getBandeirasComboMobilicidade(Spinner spinnerBandeiras) {

		Adapter adapter = spinnerBandeiras.getAdapter();
		int count = adapter.getCount();
		List<BandeiraCartao> lista = new ArrayList<>();

		for(int i = 0; i < count; i++){
			lista.add((BandeiraCartao)adapter.getItem(i));
		}

		return lista;

	}

}
