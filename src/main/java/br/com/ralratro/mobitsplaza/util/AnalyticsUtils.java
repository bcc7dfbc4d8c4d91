package br.com.ralratro.mobitsplaza.util;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Envio de telas e ajuste de textos para o Firebase Analytics, para quem não tem uma activity ou
 * fragment base à mão.
 */
public class AnalyticsUtils {

    /**
     * Firebase accepts at most 100 characters in screen names and parameter values.
     */
    public static final int LIMITE_CARACTERES_FIREBASE = 100;

    /**
     * Reports the screen being shown. Must run on the main thread, as onResume does. A null
     * activity (a fragment already detached) or an empty name sends nothing.
     */
    public static void sendScreenView(Activity activity, String nomeTela) {
        if (activity == null || nomeTela == null || nomeTela.isEmpty()) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The screen class stays null so Firebase fills in the activity's class name.
        firebaseAnalytics.setCurrentScreen(activity, truncarFirebase(nomeTela), null);
    }

    /**
     * Cuts the text to the Firebase limit. Null stays null.
     */
    public static String truncarFirebase(String texto) {
        return UtilString.truncarString(texto, LIMITE_CARACTERES_FIREBASE);
    }
}
