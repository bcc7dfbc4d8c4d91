package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.Normalizer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Funções utilitárias para textos: validação de CPF e CNPJ, hashes, entidades HTML, acentos,
 * ordenação e a decodificação da configuração remota.
 */
public class UtilString {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Locale PT_BR = new Locale("pt", "BR");

    /**
     * Size of the IV that prefixes the remote configuration.
     */
    private static final int TAMANHO_IV = 16;

    /**
     * Longest entity name looked for after "&", e.g. "&thetasym;".
     */
    private static final int TAMANHO_MAXIMO_ENTIDADE = 10;

    private static final Map<String, Character> ENTIDADES_HTML = new HashMap<String, Character>();

    static {
        ENTIDADES_HTML.put("quot", '"');
        ENTIDADES_HTML.put("amp", '&');
        ENTIDADES_HTML.put("apos", '\'');
        ENTIDADES_HTML.put("lt", '<');
        ENTIDADES_HTML.put("gt", '>');
        ENTIDADES_HTML.put("ndash", '\u2013');
        ENTIDADES_HTML.put("mdash", '\u2014');
        ENTIDADES_HTML.put("lsquo", '\u2018');
        ENTIDADES_HTML.put("rsquo", '\u2019');
        ENTIDADES_HTML.put("sbquo", '\u201a');
        ENTIDADES_HTML.put("ldquo", '\u201c');
        ENTIDADES_HTML.put("rdquo", '\u201d');
        ENTIDADES_HTML.put("bdquo", '\u201e');
        ENTIDADES_HTML.put("bull", '\u2022');
        ENTIDADES_HTML.put("hellip", '\u2026');
        ENTIDADES_HTML.put("euro", '\u20ac');
        ENTIDADES_HTML.put("trade", '\u2122');
        // ISO-8859-1 entities, in code point order from 160 (nbsp) to 255 (yuml).
        String[] latin1 = {"nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
                "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn",
                "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm",
                "raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc",
                "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml",
                "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc",
                "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute",
                "THORN", "szlig", "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig",
                "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
                "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash",
                "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"};
        for (int i = 0; i < latin1.length; i++) {
            ENTIDADES_HTML.put(latin1[i], (char) (160 + i));
        }
    }

    /**
     * Accepts the 11 digits with or without the usual mask (123.456.789-09). Sequences of one
     * repeated digit pass the check-digit arithmetic but are not valid CPFs.
     */
    public static boolean validaCPF(String cpf) {
        String digitos = somenteDigitos(cpf);
        if (digitos == null || digitos.length() != 11 || todosIguais(digitos)) {
            return false;
        }

        int primeiro = digitoVerificador(digitos, new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2});
        int segundo = digitoVerificador(digitos, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});

        return primeiro == digitos.charAt(9) - '0' && segundo == digitos.charAt(10) - '0';
    }

    /**
     * Accepts the 14 digits with or without the usual mask (12.345.678/0001-95).
     */
    public static boolean validaCNPJ(String cnpj) {
        String digitos = somenteDigitos(cnpj);
        if (digitos == null || digitos.length() != 14 || todosIguais(digitos)) {
            return false;
        }

        int primeiro = digitoVerificador(digitos, new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
        int segundo = digitoVerificador(digitos, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});

        return primeiro == digitos.charAt(12) - '0' && segundo == digitos.charAt(13) - '0';
    }

    /**
     * Lower-case hex of the SHA-1 of the UTF-8 bytes. Null gives null.
     */
    public static String sha1(String texto) {
        return hash("SHA-1", texto);
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes. Null gives null.
     */
    public static String md5(String texto) {
        return hash("MD5", texto);
    }

    /**
     * Replaces HTML entities, named (&amp;aacute;) or numeric (&amp;#225; and &amp;#xE1;), by their
     * characters. Tags are kept, and an unknown or unterminated entity is left as written.
     */
    public static String unescape(String texto) {
        if (texto == null || texto.indexOf('&') < 0) {
            return texto;
        }

        StringBuilder resultado = new StringBuilder(texto.length());
        int i = 0;
        while (i < texto.length()) {
            char c = texto.charAt(i);
            if (c == '&') {
                int fim = texto.indexOf(';', i + 1);
                if (fim > i + 1 && fim - i - 1 <= TAMANHO_MAXIMO_ENTIDADE) {
                    String entidade = texto.substring(i + 1, fim);
                    String traduzida = traduzirEntidade(entidade);
                    if (traduzida != null) {
                        resultado.append(traduzida);
                        i = fim + 1;
                        continue;
                    }
                }
            }
            resultado.append(c);
            i++;
        }
        return resultado.toString();
    }

    /**
     * Upper-cases only the first letter, so "data nascimento" becomes "Data nascimento".
     */
    public static String capitalizar(String texto) {
        if (texto == null || texto.isEmpty()) {
            return texto;
        }
        return texto.substring(0, 1).toUpperCase(PT_BR) + texto.substring(1);
    }

    /**
     * Removes accents and cedillas: "Ação" becomes "Acao".
     */
    public static String tiraAcentuacao(String texto) {
        if (texto == null) {
            return null;
        }
        String decomposto = Normalizer.normalize(texto, Normalizer.Form.NFD);
        return decomposto.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Keeps at most tamanhoMaximo characters. Null stays null.
     */
    public static String truncarString(String texto, int tamanhoMaximo) {
        if (texto == null || texto.length() <= tamanhoMaximo) {
            return texto;
        }
        return texto.substring(0, tamanhoMaximo);
    }

    /**
     * Sorts the list in place in Portuguese alphabetical order, ignoring accents and case, so
     * "Ótica" comes between "Moda" and "Perfumaria".
     */
    public static void sortComStringsAcentuadas(List<String> lista) {
        if (lista == null) {
            return;
        }
        Collator collator = Collator.getInstance(PT_BR);
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(lista, collator);
    }

    /**
     * Decodes the remote configuration sent by the server. The body is standard Base64 of a
     * 16-byte IV followed by the ciphertext. The keystream is the concatenation of
     * SHA-256(key || IV || counter), with the counter as 4 bytes big-endian starting at 0, and the
     * key is the UTF-8 of the chave_configuracao string. The plaintext is ciphertext XOR keystream,
     * read as UTF-8.
     * A body that is not Base64 or is too short for the IV gives "", which the JSON parsing of
     * the caller rejects as an invalid response.
     */
    public static String decrypt(Context context, String textoCriptografado) {
        if (textoCriptografado == null) {
            return "";
        }

        byte[] dados;
        try {
            dados = Base64.decode(textoCriptografado.replaceAll("\\s", ""), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (dados == null || dados.length < TAMANHO_IV) {
            return "";
        }

        byte[] chave = context.getString(R.string.chave_configuracao).getBytes(UTF_8);
        byte[] iv = new byte[TAMANHO_IV];
        System.arraycopy(dados, 0, iv, 0, TAMANHO_IV);

        int tamanhoTexto = dados.length - TAMANHO_IV;
        byte[] texto = new byte[tamanhoTexto];

        MessageDigest sha256 = getDigest("SHA-256");
        byte[] bloco = new byte[0];
        int contador = 0;
        for (int i = 0; i < tamanhoTexto; i++) {
            int posicaoNoBloco = i % 32;
            if (posicaoNoBloco == 0) {
                sha256.reset();
                sha256.update(chave);
                sha256.update(iv);
                sha256.update(new byte[]{(byte) (contador >>> 24), (byte) (contador >>> 16),
                        (byte) (contador >>> 8), (byte) contador});
                bloco = sha256.digest();
                contador++;
            }
            texto[i] = (byte) (dados[TAMANHO_IV + i] ^ bloco[posicaoNoBloco]);
        }

        return new String(texto, UTF_8);
    }

    private static String traduzirEntidade(String entidade) {
        if (entidade.charAt(0) == '#') {
            try {
                int codigo;
                if (entidade.length() > 1 && (entidade.charAt(1) == 'x' || entidade.charAt(1) == 'X')) {
                    codigo = Integer.parseInt(entidade.substring(2), 16);
                } else {
                    codigo = Integer.parseInt(entidade.substring(1));
                }
                if (!Character.isValidCodePoint(codigo)) {
                    return null;
                }
                return new String(Character.toChars(codigo));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Character caractere = ENTIDADES_HTML.get(entidade);
        return caractere == null ? null : String.valueOf(caractere);
    }

    /**
     * Drops the mask characters (dots, dashes, slashes and spaces). Any other non-digit makes the
     * value invalid, and null is returned.
     */
    private static String somenteDigitos(String valor) {
        if (valor == null) {
            return null;
        }
        String semMascara = valor.replaceAll("[.\\-/\\s]", "");
        for (int i = 0; i < semMascara.length(); i++) {
            char c = semMascara.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
        }
        return semMascara;
    }

    private static boolean todosIguais(String digitos) {
        for (int i = 1; i < digitos.length(); i++) {
            if (digitos.charAt(i) != digitos.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Modulo-11 check digit over the first pesos.length digits.
     */
    private static int digitoVerificador(String digitos, int[] pesos) {
        int soma = 0;
        for (int i = 0; i < pesos.length; i++) {
            soma += (digitos.charAt(i) - '0') * pesos[i];
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    private static String hash(String algoritmo, String texto) {
        if (texto == null) {
            return null;
        }
        byte[] resumo = getDigest(algoritmo).digest(texto.getBytes(UTF_8));
        StringBuilder hex = new StringBuilder(resumo.length * 2);
        for (byte b : resumo) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static MessageDigest getDigest(String algoritmo) {
        try {
            return MessageDigest.getInstance(algoritmo);
        } catch (NoSuchAlgorithmException e) {
            // SHA-1, MD5 and SHA-256 are required on every Java and Android platform.
            throw new IllegalStateException(algoritmo + " indisponível", e);
        }
    }
}
