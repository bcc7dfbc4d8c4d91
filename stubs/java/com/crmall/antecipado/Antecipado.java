/*
 * Stand-in for the Antecipado partner SDK, which cannot be had here.
 * It keeps the calls the app makes and answers them locally: registering or entering hands back a
 * token derived from the inputs (SHA-1 hex of appId + cpf, or the token given), on the main thread.
 */
package com.crmall.antecipado;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class Antecipado {

    public static final String CPF = "cpf";

    public static final int ERRO_PARAMETROS = 1;
    public static final int ERRO_INTERNO = 2;

    public interface Callback {
        void onSucesso(String token);

        void onErro(int codigo, String mensagem);
    }

    private Antecipado() {
    }

    public static void init(Context context, String appId, String appSecret) {
    }

    public static void registrarPushToken(Context context, String token) {
    }

    /** Registers a new customer from the data (keys as in CPF) and answers with its token. */
    public static void cadastrar(Activity activity, String appId, String appSecret, Bundle dados, Callback callback) {
        String cpf = dados != null ? dados.getString(CPF) : null;
        if (vazio(appId) || vazio(appSecret) || vazio(cpf)) {
            responder(callback, null, ERRO_PARAMETROS, "Dados insuficientes para o cadastro");
            return;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] resumo = sha1.digest((appId + cpf).getBytes(Charset.forName("UTF-8")));
            StringBuilder token = new StringBuilder();
            for (byte b : resumo) {
                token.append(String.format("%02x", b & 0xFF));
            }
            responder(callback, token.toString(), 0, null);
        } catch (Exception e) {
            responder(callback, null, ERRO_INTERNO, e.getMessage());
        }
    }

    /** Opens the partner area with a known token and answers with that same token. */
    public static void entrar(Activity activity, String appId, String appSecret, String token, Callback callback) {
        if (vazio(appId) || vazio(appSecret) || vazio(token)) {
            responder(callback, null, ERRO_PARAMETROS, "Token ausente");
            return;
        }
        responder(callback, token, 0, null);
    }

    private static boolean vazio(String s) {
        return s == null || s.length() == 0;
    }

    private static void responder(final Callback callback, final String token, final int codigo, final String mensagem) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callback.onSucesso(token);
                } else {
                    callback.onErro(codigo, mensagem != null ? mensagem : "");
                }
            }
        });
    }
}
