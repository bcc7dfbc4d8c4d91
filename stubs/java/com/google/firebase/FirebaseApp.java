// Stand-in for Firebase Common (firebase-common), which no registry serves here: holds the
// application context that the other Firebase stand-ins share.
package com.google.firebase;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * The single default app. The real SDK initialises itself when the process starts; here the
 * process's current Application is used whenever it can be found, and otherwise the context last
 * given to initializeApp (every Firebase stand-in that receives a Context passes it on). Following
 * the current Application keeps the app right when a test host replaces it between tests.
 */
public class FirebaseApp {

    private static FirebaseApp padrao;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Initialises the default app with the context's application context, unless it already runs
     * on that context.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context aplicacao = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (padrao == null || padrao.context != aplicacao) {
            padrao = new FirebaseApp(aplicacao);
        }
        return padrao;
    }

    /**
     * The default app. Throws IllegalStateException when it was never initialised and the
     * process's Application cannot be found.
     */
    public static synchronized FirebaseApp getInstance() {
        Application atual = aplicacaoDoProcesso();
        if (atual != null && (padrao == null || padrao.context != atual)) {
            padrao = new FirebaseApp(atual);
        }
        if (padrao == null) {
            throw new IllegalStateException("FirebaseApp nao inicializado: chame FirebaseApp.initializeApp(Context)");
        }
        return padrao;
    }

    public Context getApplicationContext() {
        return context;
    }

    private static Application aplicacaoDoProcesso() {
        try {
            Method atual = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Application) atual.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
