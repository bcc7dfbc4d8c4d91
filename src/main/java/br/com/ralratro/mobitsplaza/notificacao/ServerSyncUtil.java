package br.com.ralratro.mobitsplaza.notificacao;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.bd.FavoritoBDModel;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends the device token, the platform and the favourite store IDs to the server in one form POST.
 */
public class ServerSyncUtil {

    // STATIC DATA
    /* Parâmetros do post/envios para servidor */
    private static final String PARAM_PLATAFORMA = "plataforma";
    private static final String PLATAFORMA = "android";

    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_FAVORITAS = "favoritas";
    private static final String CONCATENADOR_FAVORITOS = ",";

    /*Url de destino para registrar um aparelho  */
    private static final String URL_REGISTRO = "/aparelhos.json";

    private static final String TIPO_HTTP = "POST";

    private static final String INVALID_URL = "invalid url: ";
    private static final String POST_FAILED = "Post failed with error code ";


    /**
     * Holds the task only while a registration is running; onPostExecute sets it back to null.
     */
    private static AsyncTask<Void, Void, Boolean> mRegisterTask;

    /**
     * Sincronizar com o servidor
     *  @param context Contexto app
     * @param regId Registração ID
     * @param favoritos Lista de favoritos a serem enviados ao servidor
     * @param cookie O cookie usado para autenticar as requisições
     */
    public static void sincronizarComNossoServer(final Context context, final String regId, final List<FavoritoBDModel> favoritos, final String cookie) {
        sincronizarComNossoServer(context, regId, favoritos, cookie, null);
    }

    /**
     * Same as above; on success the listener, when given, is told with a null Conexao.
     */
    public static void sincronizarComNossoServer(final Context context, final String regId, final List<FavoritoBDModel> favoritos, final String cookie, final ConexaoListener listener) {
        mRegisterTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return registrar(regId, favoritos, cookie);
            }

            @Override
            protected void onPostExecute(Boolean registrou) {
                mRegisterTask = null;
                if (listener != null && registrou) {
                    listener.conexaoRetornouComSucesso(null);
                }
            }
        };

        // Runs off the main thread; without a listener the caller gets no result, and success
        // shows only as the saved token.
        mRegisterTask.execute(null, null, null);
    }

    /**
     * Registrar o device e enviar os favoritos para o servidor.
     * @param regId Registração ID
     * @param favoritos Lista de favoritos a serem enviados ao servidor
     * @param cookie O cookie usado para autenticar as requisições
     */
    private static boolean registrar(String regId, List<FavoritoBDModel> favoritos, String cookie) {

        String url = ConexaoRalratroPlaza.getBaseUrl() + URL_REGISTRO;

        Map<String, String> parametros = new HashMap<>();
        parametros.put(PARAM_TOKEN, regId);
        parametros.put(PARAM_PLATAFORMA, PLATAFORMA);
        // Store IDs are joined with commas; for example, stores 3, 8 and 15 give "3,8,15".
        parametros.put(PARAM_FAVORITAS, getStringParametroIdFavoritos(favoritos));

        try {
            post(url, parametros, cookie);
            // The token is saved only after a 200 or 204 reply; on IOException it is left as it
            // was and false is returned.
            RalratroPlazaApplication.setTokenNotificacao(regId);
            return true;
        } catch (IOException e) {
            Log.e(ServerSyncUtil.class.getSimpleName(), "Falha ao registrar o token", e);
            return false;
        }
    }

    /**
     * Post genérico. Dados vem em objeto do tipo map.
     *
     * @param endpoint  Endereço para enviar os dados requisitados
     * @param parametros Parametros a serem enviados como body
     * @param cookie O cookie usado para autenticar as requisições
     * @throws IOException se houver problemas durante a execução.
     */
    private static void post(String endpoint, Map<String, String> parametros, String cookie)
            throws IOException {

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked exception, not an IOException, so registrar
            // does not catch it.
            throw new IllegalArgumentException(INVALID_URL + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = parametros.entrySet().iterator();

        // constrói o corpo da requisição
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            // Pairs are joined with '&' and there is no trailing separator. The order follows
            // HashMap iteration, so it is not fixed.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();
        // The byte count, not the character count, sets the streaming length below.
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            // This must be set before the output stream is opened, and exactly bytes.length bytes
            // must then be written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod(TIPO_HTTP);
            conn.setDoOutput(true);

            // Colocando API key
            conn.setRequestProperty(RalratroPlazaApplication.getAPIKeyCabecalho(), RalratroPlazaApplication.getAPIKey());

            // Adicionando cookie
            conn.setRequestProperty("Cookie", cookie);

            // Setando HTTP content header
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // Post de dados no corpo da conexão
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // Enviando
            int status = conn.getResponseCode();
            // Only 200 and 204 count as success; any other status, including other 2xx codes,
            // raises IOException.
            if (status != 200 && status != 204) {
                throw new IOException(POST_FAILED + status);
            }
        } finally {
            if (conn != null) {
                // This runs in finally, so the connection is released on success and on failure.
                conn.disconnect();
            }
        }
    }

    /**
     * Método para pegar a string que será mandada para o servidor com todos os FavoritoBDModels.
     */
    private static String getStringParametroIdFavoritos(List<FavoritoBDModel> favoritos) {
        // An empty list returns "" here; otherwise the last-element read below would use index -1.
        if (favoritos.size() == 0)
            return "";

        // This capacity is only an initial size; the builder grows as needed.
        StringBuilder sb = new StringBuilder(favoritos.size());
        for (int i = 0; i < favoritos.size() - 1; i++) {
            sb.append(favoritos.get(i).getIdLoja() + CONCATENADOR_FAVORITOS);
        }
        sb.append(favoritos.get(favoritos.size() - 1).getIdLoja());
        return sb.toString();
    }
}
