// Stand-in for Google Play Services Vision (play-services-vision), which no registry serves here:
// finds barcodes of the requested symbologies in a Frame, decoding it here with ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes at most one barcode per frame. The frame is first turned upright by its rotation, so
 * corner points are in upright coordinates. When a linear symbology is wanted and nothing is found,
 * the frame is also tried a quarter turn further, since ZXing reads linear codes along rows only.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private static final int[] FORMATOS = {
            Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR, Barcode.DATA_MATRIX,
            Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E,
            Barcode.PDF417, Barcode.AZTEC };
    private static final BarcodeFormat[] FORMATOS_ZXING = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC };
    private static final int FORMATOS_LINEARES = Barcode.CODE_128 | Barcode.CODE_39 | Barcode.CODE_93
            | Barcode.CODABAR | Barcode.EAN_13 | Barcode.EAN_8 | Barcode.ITF | Barcode.UPC_A
            | Barcode.UPC_E | Barcode.PDF417;

    private final MultiFormatReader leitor = new MultiFormatReader();
    private final boolean tentarGirado;

    private BarcodeDetector(int formatos) {
        int mascara = formatos == Barcode.ALL_FORMATS ? todosOsFormatos() : formatos;
        List<BarcodeFormat> aceitos = new ArrayList<BarcodeFormat>();
        for (int i = 0; i < FORMATOS.length; i++) {
            if ((mascara & FORMATOS[i]) != 0) {
                aceitos.add(FORMATOS_ZXING[i]);
            }
        }
        Map<DecodeHintType, Object> dicas = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        dicas.put(DecodeHintType.POSSIBLE_FORMATS, aceitos);
        dicas.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        leitor.setHints(dicas);
        tentarGirado = (mascara & FORMATOS_LINEARES) != 0;
    }

    private static int todosOsFormatos() {
        int mascara = 0;
        for (int formato : FORMATOS) {
            mascara |= formato;
        }
        return mascara;
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> encontrados = new SparseArray<Barcode>();
        Luminancia imagem = girar(luminancia(frame), frame.getMetadata().getRotation());

        Result resultado = decodificar(imagem);
        boolean girado = false;
        if (resultado == null && tentarGirado) {
            resultado = decodificar(girar(imagem, Frame.ROTATION_90));
            girado = resultado != null;
        }

        if (resultado != null) {
            encontrados.put(0, converter(resultado, girado, imagem.altura));
        }
        return encontrados;
    }

    private Result decodificar(Luminancia imagem) {
        PlanarYUVLuminanceSource fonte = new PlanarYUVLuminanceSource(imagem.y, imagem.largura, imagem.altura,
                0, 0, imagem.largura, imagem.altura, false);
        try {
            return leitor.decodeWithState(new BinaryBitmap(new HybridBinarizer(fonte)));
        } catch (ReaderException e) {
            return null;
        } finally {
            leitor.reset();
        }
    }

    /**
     * Builds the Barcode. When the code was read in the extra quarter turn, each corner is mapped
     * back to the upright image, whose height is alturaUpright.
     */
    private static Barcode converter(Result resultado, boolean girado, int alturaUpright) {
        ResultPoint[] pontos = resultado.getResultPoints();
        List<Point> cantos = new ArrayList<Point>();
        if (pontos != null) {
            for (ResultPoint p : pontos) {
                if (p == null) {
                    continue;
                }
                int x = Math.round(p.getX());
                int y = Math.round(p.getY());
                // A clockwise quarter turn moved (x, y) of the upright image to (H-1-y, x).
                cantos.add(girado ? new Point(y, alturaUpright - 1 - x) : new Point(x, y));
            }
        }

        String texto = resultado.getText();
        return new Barcode(formatoVision(resultado.getBarcodeFormat()), texto, texto,
                tipoDeConteudo(resultado), cantos.toArray(new Point[0]));
    }

    private static int formatoVision(BarcodeFormat formato) {
        for (int i = 0; i < FORMATOS_ZXING.length; i++) {
            if (FORMATOS_ZXING[i] == formato) {
                return FORMATOS[i];
            }
        }
        return Barcode.ALL_FORMATS;
    }

    private static int tipoDeConteudo(Result resultado) {
        ParsedResultType tipo = ResultParser.parseResult(resultado).getType();
        switch (tipo) {
            case EMAIL_ADDRESS:
                return Barcode.EMAIL;
            case TEL:
                return Barcode.PHONE;
            case PRODUCT:
                return Barcode.PRODUCT;
            case SMS:
                return Barcode.SMS;
            case URI:
                return Barcode.URL;
            default:
                return Barcode.TEXT;
        }
    }

    /**
     * Luminance plane of the frame as width*height bytes: the first plane of the camera bytes.
     */
    private static Luminancia luminancia(Frame frame) {
        int largura = frame.getMetadata().getWidth();
        int altura = frame.getMetadata().getHeight();
        ByteBuffer dados = frame.getGrayscaleImageData();
        byte[] y;
        if (dados.hasArray() && dados.arrayOffset() == 0) {
            y = dados.array();
        } else {
            y = new byte[largura * altura];
            ByteBuffer copia = dados.duplicate();
            copia.rewind();
            copia.get(y, 0, y.length);
        }
        return new Luminancia(y, largura, altura);
    }

    /**
     * Turns the image clockwise by the given quarter turns (Frame.ROTATION_ constants).
     */
    private static Luminancia girar(Luminancia origem, int quartos) {
        int w = origem.largura;
        int h = origem.altura;
        byte[] in = origem.y;
        switch (quartos & 3) {
            case Frame.ROTATION_90: {
                byte[] out = new byte[w * h];
                // Output is h wide and w tall; its (x, y) shows input (y, h-1-x).
                for (int yo = 0; yo < w; yo++) {
                    for (int xo = 0; xo < h; xo++) {
                        out[yo * h + xo] = in[(h - 1 - xo) * w + yo];
                    }
                }
                return new Luminancia(out, h, w);
            }
            case Frame.ROTATION_180: {
                byte[] out = new byte[w * h];
                int n = w * h;
                for (int i = 0; i < n; i++) {
                    out[i] = in[n - 1 - i];
                }
                return new Luminancia(out, w, h);
            }
            case Frame.ROTATION_270: {
                byte[] out = new byte[w * h];
                // Output is h wide and w tall; its (x, y) shows input (w-1-y, x).
                for (int yo = 0; yo < w; yo++) {
                    for (int xo = 0; xo < h; xo++) {
                        out[yo * h + xo] = in[xo * w + (w - 1 - yo)];
                    }
                }
                return new Luminancia(out, h, w);
            }
            default:
                return origem;
        }
    }

    private static final class Luminancia {
        final byte[] y;
        final int largura;
        final int altura;

        Luminancia(byte[] y, int largura, int altura) {
            this.y = y;
            this.largura = largura;
            this.altura = altura;
        }
    }

    public static class Builder {

        private int formatos = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        /**
         * A sum of Barcode format flags; ALL_FORMATS (0) reads every symbology.
         */
        public Builder setBarcodeFormats(int format) {
            this.formatos = format;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formatos);
        }
    }
}
