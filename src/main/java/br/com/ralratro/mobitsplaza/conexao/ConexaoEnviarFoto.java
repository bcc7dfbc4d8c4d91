package br.com.ralratro.mobitsplaza.conexao;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;

/**
 * POSTs the photo of a receipt to the loyalty receipts endpoint, as multipart/form-data with a
 * single JPEG file part named recibo[imagem]; the answer and the errors are those of ConexaoEnviarNota.
 */
public class ConexaoEnviarFoto extends ConexaoEnviarNota {

    private static final String NOME_CAMPO = "recibo[imagem]";
    private static final String NOME_ARQUIVO = "nota.jpg";
    private static final String TIPO_ARQUIVO = "image/jpeg";
    private static final int QUALIDADE_JPEG = 80;
    private static final String QUEBRA = "\r\n";

    private Bitmap foto;
    private final String boundary;
    /**
     * Built once, on the first request for the body, which happens off the UI thread.
     */
    private byte[] corpo;

    public ConexaoEnviarFoto(ConexaoListener listener, Bitmap foto, String cookie) {
        super(listener, null, cookie);
        this.foto = foto;
        this.boundary = "----RalratroPlaza" + UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        return headers;
    }

    /**
     * The body holds binary JPEG data, so it is written as bytes. The base class would turn the
     * entity into text first, which would corrupt it.
     */
    @Override
    protected void preencherRequesBody(OutputStream os) throws JSONException, IOException {
        byte[] bytes = getCorpo();
        os.write(bytes);
        os.flush();
        // Closing the stream ends the request body, so nothing may be written after this.
        os.close();
    }

    @Override
    public HttpEntity getParametros() throws IOException {
        ByteArrayEntity entity = new ByteArrayEntity(getCorpo());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    /**
     * Without a photo (the capture could not be decoded) nothing is sent and the request fails.
     */
    private byte[] getCorpo() throws IOException {
        if (corpo != null) {
            return corpo;
        }
        if (foto == null) {
            throw new IOException("Nenhuma foto para enviar");
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!foto.compress(Bitmap.CompressFormat.JPEG, QUALIDADE_JPEG, jpeg)) {
            throw new IOException("Nao foi possivel comprimir a foto");
        }

        Charset ascii = Charset.forName("US-ASCII");
        ByteArrayOutputStream multipart = new ByteArrayOutputStream(jpeg.size() + 512);
        String cabecalhoParte = "--" + boundary + QUEBRA
                + "Content-Disposition: form-data; name=\"" + NOME_CAMPO + "\"; filename=\"" + NOME_ARQUIVO + "\"" + QUEBRA
                + "Content-Type: " + TIPO_ARQUIVO + QUEBRA
                + QUEBRA;
        multipart.write(cabecalhoParte.getBytes(ascii));
        jpeg.writeTo(multipart);
        multipart.write((QUEBRA + "--" + boundary + "--" + QUEBRA).getBytes(ascii));

        corpo = multipart.toByteArray();
        // The bitmap is no longer needed once the bytes exist.
        foto = null;
        return corpo;
    }

    /**
     * A cached answer makes no sense for an upload, and offline the request should fail as
     * "no internet" instead of asking the cache.
     */
    @Override
    protected boolean habilitarCache() {
        return false;
    }
}
