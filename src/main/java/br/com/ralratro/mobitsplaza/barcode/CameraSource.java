package br.com.ralratro.mobitsplaza.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera preview on a SurfaceHolder and feeds the preview frames (NV21) to a Detector on
 * a background thread. Frames that arrive while the detector is busy replace the waiting one, so
 * the detector always gets the newest frame and the camera never waits for it.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private static final String TAG = "CameraSource";
    private static final int QUANTIDADE_BUFFERS = 3;

    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int larguraPedida = 1024;
    private int alturaPedida = 768;
    private float fpsPedido = 30.0f;
    private String focusMode;
    private String flashMode;

    private final Object lockCamera = new Object();
    private Camera camera;
    private Size previewSize;
    private int rotacaoQuadro;

    private Thread threadDeteccao;
    private ProcessadorDeQuadros processador;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.detector = detector;
    }

    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("Contexto e detector sao obrigatorios");
            }
            cameraSource = new CameraSource(context, detector);
        }

        /**
         * CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1).
         */
        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Camera invalida: " + facing);
            }
            cameraSource.facing = facing;
            return this;
        }

        /**
         * Wanted preview size, in either orientation; the closest size the camera offers is used.
         */
        public Builder setRequestedPreviewSize(int largura, int altura) {
            if (largura <= 0 || altura <= 0) {
                throw new IllegalArgumentException("Tamanho invalido: " + largura + "x" + altura);
            }
            cameraSource.larguraPedida = largura;
            cameraSource.alturaPedida = altura;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Taxa de quadros invalida: " + fps);
            }
            cameraSource.fpsPedido = fps;
            return this;
        }

        /**
         * A Camera.Parameters.FOCUS_MODE_ value, or null for the camera's default. A mode the camera
         * lacks is ignored.
         */
        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        /**
         * A Camera.Parameters.FLASH_MODE_ value, or null to leave the flash alone. A mode the camera
         * lacks is ignored.
         */
        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera and starts the preview on the holder and the detection thread. Does nothing
     * if already started. Any failure to open or configure the camera comes out as IOException,
     * with the camera released.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (lockCamera) {
            if (camera != null) {
                return this;
            }
            Camera aberta = abrirCamera();
            try {
                configurar(aberta);
                aberta.setPreviewDisplay(holder);
                processador = new ProcessadorDeQuadros();
                aberta.setPreviewCallbackWithBuffer(processador);
                int tamanhoBuffer = previewSize.getWidth() * previewSize.getHeight()
                        * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
                for (int i = 0; i < QUANTIDADE_BUFFERS; i++) {
                    aberta.addCallbackBuffer(new byte[tamanhoBuffer]);
                }
                aberta.startPreview();
            } catch (IOException | RuntimeException e) {
                aberta.release();
                processador = null;
                throw e instanceof IOException ? (IOException) e : new IOException("Falha ao iniciar a camera", e);
            }
            camera = aberta;
            threadDeteccao = new Thread(processador, "CameraSource-deteccao");
            threadDeteccao.start();
        }
        return this;
    }

    /**
     * Stops the detection thread and the preview and releases the camera, which start can open
     * again. The detector is kept.
     */
    public void stop() {
        ProcessadorDeQuadros parar;
        Thread thread;
        synchronized (lockCamera) {
            parar = processador;
            thread = threadDeteccao;
            processador = null;
            threadDeteccao = null;
            if (camera != null) {
                try {
                    camera.stopPreview();
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.setPreviewDisplay(null);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "Falha ao parar a previa", e);
                }
                camera.release();
                camera = null;
            }
        }
        if (parar != null) {
            parar.encerrar();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops the camera and releases the detector for good.
     */
    public void release() {
        stop();
        detector.release();
    }

    /**
     * Preview size in the camera's own orientation, or null before the first start.
     */
    public Size getPreviewSize() {
        synchronized (lockCamera) {
            return previewSize;
        }
    }

    /**
     * Clockwise quarter turns that bring a frame upright on the current display (Frame.ROTATION_).
     */
    public int getRotacaoQuadro() {
        synchronized (lockCamera) {
            return rotacaoQuadro;
        }
    }

    public int getCameraFacing() {
        return facing;
    }

    private Camera abrirCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    Camera aberta = Camera.open(id);
                    if (aberta == null) {
                        throw new IOException("Camera " + id + " nao abriu");
                    }
                    int grausTela = grausDaTela();
                    // The frame bytes are never mirrored, while the front preview is; so the turn
                    // that makes a frame upright and the one given to the preview differ there.
                    if (info.facing == CAMERA_FACING_FRONT) {
                        rotacaoQuadro = ((info.orientation + grausTela) % 360) / 90;
                        aberta.setDisplayOrientation((360 - (info.orientation + grausTela) % 360) % 360);
                    } else {
                        rotacaoQuadro = ((info.orientation - grausTela + 360) % 360) / 90;
                        aberta.setDisplayOrientation(rotacaoQuadro * 90);
                    }
                    return aberta;
                } catch (RuntimeException e) {
                    throw new IOException("Camera " + id + " indisponivel", e);
                }
            }
        }
        throw new IOException("Nenhuma camera com facing " + facing);
    }

    /**
     * Rotation of the display from its natural orientation, in degrees.
     */
    private int grausDaTela() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null || windowManager.getDefaultDisplay() == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void configurar(Camera aberta) {
        Camera.Parameters parametros = aberta.getParameters();

        Camera.Size tamanho = escolherTamanho(parametros.getSupportedPreviewSizes());
        if (tamanho != null) {
            parametros.setPreviewSize(tamanho.width, tamanho.height);
        }
        int[] faixa = escolherFaixaFps(parametros.getSupportedPreviewFpsRange());
        if (faixa != null) {
            parametros.setPreviewFpsRange(faixa[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    faixa[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        parametros.setPreviewFormat(ImageFormat.NV21);

        if (focusMode != null && suporta(parametros.getSupportedFocusModes(), focusMode)) {
            parametros.setFocusMode(focusMode);
        } else if (focusMode != null) {
            Log.i(TAG, "Modo de foco nao suportado: " + focusMode);
        }
        if (flashMode != null && suporta(parametros.getSupportedFlashModes(), flashMode)) {
            parametros.setFlashMode(flashMode);
        } else if (flashMode != null) {
            Log.i(TAG, "Modo de flash nao suportado: " + flashMode);
        }

        aberta.setParameters(parametros);

        Camera.Size efetivo = aberta.getParameters().getPreviewSize();
        previewSize = new Size(efetivo.width, efetivo.height);
    }

    private static boolean suporta(List<String> modos, String modo) {
        return modos != null && modos.contains(modo);
    }

    /**
     * Camera sizes are landscape, so the wanted size is compared with its long side as width.
     */
    private Camera.Size escolherTamanho(List<Camera.Size> tamanhos) {
        if (tamanhos == null || tamanhos.isEmpty()) {
            return null;
        }
        int larguraAlvo = Math.max(larguraPedida, alturaPedida);
        int alturaAlvo = Math.min(larguraPedida, alturaPedida);
        Camera.Size melhor = null;
        int menorDiferenca = Integer.MAX_VALUE;
        for (Camera.Size tamanho : tamanhos) {
            int diferenca = Math.abs(tamanho.width - larguraAlvo) + Math.abs(tamanho.height - alturaAlvo);
            if (diferenca < menorDiferenca) {
                menorDiferenca = diferenca;
                melhor = tamanho;
            }
        }
        return melhor;
    }

    /**
     * The ranges are in thousandths of a frame per second; picks the one closest to the wanted
     * rate at both ends.
     */
    private int[] escolherFaixaFps(List<int[]> faixas) {
        if (faixas == null || faixas.isEmpty()) {
            return null;
        }
        int alvo = (int) (fpsPedido * 1000.0f);
        int[] melhor = null;
        int menorDiferenca = Integer.MAX_VALUE;
        for (int[] faixa : faixas) {
            int diferenca = Math.abs(alvo - faixa[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(alvo - faixa[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diferenca < menorDiferenca) {
                menorDiferenca = diferenca;
                melhor = faixa;
            }
        }
        return melhor;
    }

    /**
     * Receives preview buffers on the camera's callback thread and hands the newest one to the
     * detector on its own thread. Each buffer goes back to the camera once the detector is done
     * with it, or at once if a newer frame replaced it.
     */
    private class ProcessadorDeQuadros implements Runnable, Camera.PreviewCallback {
        private final Object lockQuadro = new Object();
        private boolean ativo = true;
        private byte[] pendente;
        private int proximoId;

        @Override
        public void onPreviewFrame(byte[] dados, Camera cameraQueEnviou) {
            byte[] descartado;
            synchronized (lockQuadro) {
                if (!ativo) {
                    return;
                }
                descartado = pendente;
                pendente = dados;
                lockQuadro.notifyAll();
            }
            if (descartado != null) {
                cameraQueEnviou.addCallbackBuffer(descartado);
            }
        }

        void encerrar() {
            synchronized (lockQuadro) {
                ativo = false;
                pendente = null;
                lockQuadro.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] dados;
                Size tamanho;
                int rotacao;
                synchronized (lockQuadro) {
                    while (ativo && pendente == null) {
                        try {
                            lockQuadro.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!ativo) {
                        return;
                    }
                    dados = pendente;
                    pendente = null;
                }
                synchronized (lockCamera) {
                    tamanho = previewSize;
                    rotacao = rotacaoQuadro;
                }

                try {
                    Frame quadro = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(dados), tamanho.getWidth(), tamanho.getHeight(), ImageFormat.NV21)
                            .setId(proximoId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime())
                            .setRotation(rotacao)
                            .build();
                    detector.receiveFrame(quadro);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Falha ao processar o quadro", e);
                }

                synchronized (lockCamera) {
                    if (camera != null && processador == this) {
                        camera.addCallbackBuffer(dados);
                    }
                }
            }
        }
    }
}
