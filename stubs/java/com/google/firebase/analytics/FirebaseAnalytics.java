// Stand-in for Firebase Analytics (firebase-analytics), which no registry serves here: takes the
// app's analytics events, user id and current screen, and writes them to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.regex.Pattern;

/**
 * One instance per process. Events go to logcat under the tag "FirebaseAnalytics" together with
 * the current user id and screen. As with the real service, an event whose name breaks the naming
 * rules (a letter, then letters, digits or '_', at most 40 in all, no reserved prefix) is dropped
 * with a warning.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final Pattern NOME_VALIDO = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]{0,39}");
    private static final String[] PREFIXOS_RESERVADOS = {"firebase_", "google_", "ga_"};

    private static FirebaseAnalytics instancia;

    private String userId;
    private String telaAtual;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.initializeApp(context);
        if (instancia == null) {
            instancia = new FirebaseAnalytics();
        }
        return instancia;
    }

    public void logEvent(String name, Bundle params) {
        if (!nomeValido(name)) {
            Log.w(TAG, "Evento descartado, nome invalido: " + name);
            return;
        }
        String usuario;
        String tela;
        synchronized (this) {
            usuario = userId;
            tela = telaAtual;
        }
        Log.i(TAG, "evento=" + name + " parametros=" + descrever(params) + " usuario=" + usuario + " tela=" + tela);
    }

    public synchronized void setUserId(String id) {
        this.userId = id;
        Log.i(TAG, "usuario=" + id);
    }

    /**
     * Records the screen the user is on; a null name keeps the activity's class name.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String classe = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        this.telaAtual = screenName != null ? screenName : classe;
        Log.i(TAG, "tela=" + telaAtual + " classe=" + classe);
    }

    private static boolean nomeValido(String nome) {
        if (nome == null || !NOME_VALIDO.matcher(nome).matches()) {
            return false;
        }
        for (String prefixo : PREFIXOS_RESERVADOS) {
            if (nome.startsWith(prefixo)) {
                return false;
            }
        }
        return true;
    }

    private static String descrever(Bundle params) {
        if (params == null) {
            return "{}";
        }
        StringBuilder texto = new StringBuilder("{");
        for (String chave : params.keySet()) {
            if (texto.length() > 1) {
                texto.append(", ");
            }
            texto.append(chave).append('=').append(params.get(chave));
        }
        return texto.append('}').toString();
    }
}
