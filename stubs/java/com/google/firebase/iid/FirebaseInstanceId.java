// Stand-in for Firebase Instance ID (firebase-iid), which no registry serves here: gives the app
// the push token that identifies this installation.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * The token is made once per installation, on first use, and kept in the app's
 * SharedPreferences, so it stays the same across restarts until the app data is cleared. The
 * context is the default FirebaseApp's (see FirebaseApp.getInstance for where it comes from).
 */
public class FirebaseInstanceId {

    private static final String PREFERENCIAS = "com.google.firebase.iid.standin";
    private static final String CHAVE_TOKEN = "token";

    private static FirebaseInstanceId instancia;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instancia == null) {
            instancia = new FirebaseInstanceId();
        }
        return instancia;
    }

    /**
     * The installation's token, created and stored on the first call.
     */
    public synchronized String getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        String token = preferencias.getString(CHAVE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferencias.edit().putString(CHAVE_TOKEN, token).commit();
        }
        return token;
    }
}
