// Stand-in for Firebase Cloud Messaging (firebase-messaging), which no registry serves here: the
// service through which an app receives its push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses override onMessageReceived. A message arrives when the service is started with an
 * Intent whose extras are the message data (every extra becomes a string value, and the extra
 * "from" is the sender); it is delivered on a background thread, as the real service does, and the
 * service stops itself once every message is handled.
 */
public class FirebaseMessagingService extends Service {

    public static final String EXTRA_FROM = "from";

    private int pendentes;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    /**
     * Called for each message, on a background thread.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || intent.getExtras() == null) {
            pararSeOcioso(startId, false);
            return START_NOT_STICKY;
        }
        final RemoteMessage mensagem = paraMensagem(intent.getExtras());
        synchronized (this) {
            pendentes++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(mensagem);
                } finally {
                    pararSeOcioso(startId, true);
                }
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private synchronized void pararSeOcioso(int startId, boolean terminouUma) {
        if (terminouUma) {
            pendentes--;
        }
        if (pendentes == 0) {
            stopSelf(startId);
        }
    }

    private static RemoteMessage paraMensagem(Bundle extras) {
        Map<String, String> dados = new HashMap<String, String>();
        for (String chave : extras.keySet()) {
            Object valor = extras.get(chave);
            if (!EXTRA_FROM.equals(chave) && valor != null) {
                dados.put(chave, valor.toString());
            }
        }
        return new RemoteMessage(dados);
    }
}
