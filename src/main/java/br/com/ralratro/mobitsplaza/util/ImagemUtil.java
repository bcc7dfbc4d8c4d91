/*
 * Turns an image file or a URL into a Bitmap. The file path is decoded at reduced size and turned
 * upright from its EXIF data, and the URL is read and decoded as is. Both return null when
 * decoding cannot produce a bitmap.
 */
package br.com.ralratro.mobitsplaza.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.InputStream;
import java.net.URL;

public class ImagemUtil {

    /**
     * Decodes an image scaled down to fit roughly within maxWidth by maxHeight, using RGB_565, then
     * rotates it according to its EXIF orientation. Returns null if decoding fails.
     */
    public static Bitmap decodificarBitmapDoArquivo(String caminhoArquivo, int maxWidth, int maxHeight) {
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        // Bounds-only pass: only outWidth and outHeight are filled, and no pixels are allocated.
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(caminhoArquivo, opcoes);
        int inHeight = opcoes.outHeight;
        int inWidth = opcoes.outWidth;
        opcoes.inPreferredConfig = Bitmap.Config.RGB_565;
        int scale = 1;
        // Example: a 4000x3000 image with a 1000x1000 limit gives scale 3 from the height. 4000/3
        // = 1333 is still over 1000, so scale becomes round(4.0) = 4 and the result is 1000x750.
        // The decoder rounds inSampleSize down to a power of two, so a scale of 3 acts as 2.
        if (inHeight > maxHeight) {
            scale = Math.round((float) inHeight / (float) maxHeight);
        }
        if (inWidth / scale > maxWidth) {
            scale = Math.round((float) inWidth / (float) maxWidth);
        }
        opcoes.inSampleSize = scale;
        opcoes.inJustDecodeBounds = false;
        // This is null if the file cannot be decoded. createBitmap then throws, the catch keeps
        // the null, and null is returned.
        Bitmap bitmap = BitmapFactory.decodeFile(caminhoArquivo, opcoes);
        try {
            ExifInterface ei;
            ei = new ExifInterface(caminhoArquivo);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (Exception e) {
            // em caso de falha, mantém o bitmap sem rotação
        }

        return bitmap;
    }

    public static Bitmap decodificarBitmapDeUrl(String imageUrl) {
        // This is a blocking network read, so it must not run on the main thread. Any failure,
        // including a content type that is not an InputStream, yields null.
        try (InputStream in = (InputStream) new URL(imageUrl).getContent()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
