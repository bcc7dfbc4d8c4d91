package br.com.ralratro.mobitsplaza.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Desfoca imagens de fundo (cabeçalho do menu lateral, tela de fidelidade). The work is done in
 * plain Java on a reduced copy: three box-blur passes in each direction, which together
 * approximate a gaussian blur.
 */
public class BlurBuilder {

    /**
     * The copy is 40% of the original size; the blur is applied there and the view scales it up.
     */
    private static final float ESCALA = 0.4f;
    private static final int RAIO = 7;
    private static final int PASSADAS = 3;

    /**
     * Returns a new, smaller, blurred bitmap, or null when there is no image. The original is not
     * changed. The context is not needed by this implementation.
     */
    public static Bitmap blur(Context context, Bitmap imagem) {
        if (imagem == null || imagem.getWidth() == 0 || imagem.getHeight() == 0) {
            return null;
        }

        int largura = Math.max(1, Math.round(imagem.getWidth() * ESCALA));
        int altura = Math.max(1, Math.round(imagem.getHeight() * ESCALA));

        Bitmap reduzida = Bitmap.createScaledBitmap(imagem, largura, altura, true);

        int[] pixels = new int[largura * altura];
        reduzida.getPixels(pixels, 0, largura, 0, 0, largura, altura);
        if (reduzida != imagem) {
            reduzida.recycle();
        }

        int[] auxiliar = new int[pixels.length];
        for (int i = 0; i < PASSADAS; i++) {
            // Each pass reads one array and writes the other, so two passes bring the result back.
            borrar(pixels, auxiliar, largura, altura, RAIO, true);
            borrar(auxiliar, pixels, largura, altura, RAIO, false);
        }

        return Bitmap.createBitmap(pixels, largura, altura, Bitmap.Config.ARGB_8888);
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with a sliding sum per channel. Pixels
     * past the edge repeat the edge pixel.
     */
    private static void borrar(int[] origem, int[] destino, int largura, int altura, int raio, boolean horizontal) {
        int linhas = horizontal ? altura : largura;
        int comprimento = horizontal ? largura : altura;
        int janela = raio * 2 + 1;

        for (int linha = 0; linha < linhas; linha++) {
            int inicio = horizontal ? linha * largura : linha;
            int passo = horizontal ? 1 : largura;

            int somaA = 0, somaR = 0, somaG = 0, somaB = 0;
            for (int k = -raio; k <= raio; k++) {
                int cor = origem[inicio + limitar(k, comprimento) * passo];
                somaA += (cor >>> 24) & 0xFF;
                somaR += (cor >> 16) & 0xFF;
                somaG += (cor >> 8) & 0xFF;
                somaB += cor & 0xFF;
            }

            for (int i = 0; i < comprimento; i++) {
                destino[inicio + i * passo] = ((somaA / janela) << 24) | ((somaR / janela) << 16)
                        | ((somaG / janela) << 8) | (somaB / janela);

                int sai = origem[inicio + limitar(i - raio, comprimento) * passo];
                int entra = origem[inicio + limitar(i + raio + 1, comprimento) * passo];
                somaA += ((entra >>> 24) & 0xFF) - ((sai >>> 24) & 0xFF);
                somaR += ((entra >> 16) & 0xFF) - ((sai >> 16) & 0xFF);
                somaG += ((entra >> 8) & 0xFF) - ((sai >> 8) & 0xFF);
                somaB += (entra & 0xFF) - (sai & 0xFF);
            }
        }
    }

    private static int limitar(int posicao, int comprimento) {
        if (posicao < 0) {
            return 0;
        }
        return posicao >= comprimento ? comprimento - 1 : posicao;
    }
}
