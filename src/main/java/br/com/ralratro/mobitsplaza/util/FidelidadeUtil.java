/*
 * Stores a single loyalty cookie string under one key in a private SharedPreferences file, and
 * lets callers read, replace or remove it. getCookie returns "" when nothing is stored, including
 * after limparCookie.
 */
package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FidelidadeUtil {

    public static final String FIDELIDADE = "fidelidade";
    public static final String COOKIE = "cookie_fidelidade";

    public static String getCookie(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIDELIDADE, Context.MODE_PRIVATE);
        String cookie = sharedPreferences.getString(COOKIE, "");
        return cookie;
    }

    public static void setCookie(Context context, String cookie) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FIDELIDADE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COOKIE, cookie);
        // commit writes to disk synchronously before returning, so a getCookie call right after
        // sees the new value.
        editor.commit();
    }

    public static void limparCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FIDELIDADE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(COOKIE);
        editor.commit();
    }

}
