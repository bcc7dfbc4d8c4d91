package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.R;

/**
 * Keeps the mall account session cookie in private shared preferences. The same file holds the
 * JSON of the legacy NTK parking login, left there by older versions of the app; this version only
 * reads and clears it, while migrating the user to an account.
 */
public class ContaUtil {

    public static final String CONTA = "conta";
    public static final String COOKIE = "cookie_conta";
    public static final String JSON_NTK = "json_ntk";

    /**
     * Returns "" when no session is stored, never null.
     */
    public static String getCookie(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONTA, Context.MODE_PRIVATE);
        return sharedPreferences.getString(COOKIE, "");
    }

    /**
     * The value is kept as the server sent it in Set-Cookie. A null cookie removes the stored one,
     * so getCookie then gives "".
     */
    public static void setCookie(Context context, String cookie) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (cookie == null) {
            editor.remove(COOKIE);
        } else {
            editor.putString(COOKIE, cookie);
            // Registered or logged in: the first-launch introduction is done.
            context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                    .edit().putBoolean(DestaquesActivity.PRIMEIRO_ACESSO, false).commit();
        }
        // commit writes synchronously, so the next request already sends the new cookie.
        editor.commit();
    }

    public static void limparCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CONTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(COOKIE);
        editor.commit();
    }

    /**
     * A stored, non-empty cookie means the user is logged in to the mall account.
     */
    public static boolean estaAutenticado(Context context) {
        return !getCookie(context).equalsIgnoreCase("");
    }

    /**
     * JSON of the old NTK login, or "" when there is none.
     */
    public static String getJsonNTK(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONTA, Context.MODE_PRIVATE);
        return sharedPreferences.getString(JSON_NTK, "");
    }

    public static void limparJsonNTK(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CONTA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(JSON_NTK);
        editor.commit();
    }

}
