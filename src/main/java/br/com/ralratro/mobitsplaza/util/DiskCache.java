/*
 * Keeps a flat directory of image files named after their URLs, so a downloaded image can be found
 * again by URL. The constructor picks the directory, on external storage when it is mounted and in
 * the app cache directory otherwise, and empties it if it already exists. gravarBitmap turns a
 * Bitmap into JPEG bytes and passes them to gravarStream, which writes them to disk. recuperar
 * looks up the same name and returns its path. All three methods share the directory chosen at
 * construction and the same sanitize-plus-".jpg" naming rule.
 */
package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCache {

    /**
     * Regex character class for the characters that are not kept in file names: colon, backslash,
     * slash, star, question mark, pipe, angle brackets, º, °, ª and space. Each one found becomes
     * "_".
     */
    private static final String SANITIZE_CHARS_PROIBIDOS = "[:\\\\/*?|<>º°ª ]";
    private static final String SANITIZE_CHAR_REPLACE = "_";
    private static final String SD_CARD_NAO_ENCONTRADO = "SDCard não encontrado.";
    private static final String USUARIO_COM_PROTECAO = "É possível que o usuário use algum programa de proteção de disco. Não foi possível criar cache.";

    private String diretorioDosNossosArquivos;
    private File diretorio;
    private String DIVISOR = "/";
    private String EXTENSAO = ".jpg";

    public DiskCache(Context context, String diretorio) {
        this.diretorioDosNossosArquivos = diretorio;

        String estado = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(estado)) {
            // The path is <external storage>/<app_name>/<diretorio>. When storage is not mounted,
            // the app cache directory is used as is and the diretorio argument plays no part.
            this.diretorio = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + DIVISOR + context.getString(R.string.app_name) + DIVISOR + diretorioDosNossosArquivos);
        } else {
            Log.w(DiskCache.class.getSimpleName(), SD_CARD_NAO_ENCONTRADO);
            this.diretorio = context.getCacheDir();
        }

        // If mkdirs fails, the directory stays missing, and recuperar and gravarStream then return
        // null instead of touching files.
        if (!this.diretorio.exists()) {
            try {
                this.diretorio.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
                Log.w(DiskCache.class.getSimpleName(), USUARIO_COM_PROTECAO);
            }
        } else {
            // Limpa o cache existente e recria o diretório
            File[] arquivos = this.diretorio.listFiles();
            // listFiles returns null when the path cannot be listed, and in that case nothing is
            // cleared or recreated.
            if (arquivos != null) {
                for (int i = 0; i < arquivos.length; i++) {
                    arquivos[i].delete();
                }
                this.diretorio.delete();
                this.diretorio.mkdirs();
            }
        }
    }

    /**
     * Returns the full path of a cached file whose name matches the sanitized URL, or null when
     * the directory or the file is missing.
     */
    public String recuperar(String url) {
        if (!diretorio.exists()) {
            return null;
        }
        String nomeArquivo = sanitize(url) + EXTENSAO;
        for (int i = 0; i < diretorio.list().length; i++) {
            if (diretorio.list()[i].equals(nomeArquivo)) {
                return diretorio + DIVISOR + nomeArquivo;
            }
        }
        return null;
    }

    public String gravarBitmap(String url, Bitmap img) throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // The bytes are always JPEG at quality 100, whatever the source format, so any
        // transparency is lost.
        img.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
        return gravarStream(url, bytearrayoutputstream);
    }

    /**
     * Writes the bytes under the sanitized name and returns its absolute path, or null when the
     * directory is missing. An existing file of that name is truncated and overwritten.
     */
    public String gravarStream(String url, ByteArrayOutputStream stream) throws IOException {
        if (!diretorio.exists()) {
            return null;
        }
        String nomeArquivo = sanitize(url) + EXTENSAO;
        File arquivofoto = new File(diretorio + DIVISOR + nomeArquivo);
        if (!arquivofoto.exists()) {
            arquivofoto.createNewFile();
        }
        FileOutputStream fileoutputstream = new FileOutputStream(arquivofoto);
        try {
            fileoutputstream.write(stream.toByteArray());
            fileoutputstream.flush();
        } finally {
            fileoutputstream.close();
        }
        stream.close();
        return arquivofoto.getAbsolutePath();
    }

    private String sanitize(String url) {
        return url.replaceAll(SANITIZE_CHARS_PROIBIDOS, SANITIZE_CHAR_REPLACE);
    }

}
