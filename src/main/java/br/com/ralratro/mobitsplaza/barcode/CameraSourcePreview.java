package br.com.ralratro.mobitsplaza.barcode;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.Frame;

import java.io.IOException;

/**
 * Holds the SurfaceView the camera preview is drawn on, stretched over the whole view. The camera
 * starts once both a start was asked for and the surface exists, whichever comes last, and the
 * overlay is then told the size of the upright frame.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private boolean inicioPedido;
    private boolean superficieDisponivel;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                superficieDisponivel = true;
                try {
                    iniciarSePronto();
                } catch (IOException | SecurityException e) {
                    Log.e(TAG, "Nao foi possivel iniciar a camera", e);
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                superficieDisponivel = false;
            }
        });
        addView(surfaceView);
    }

    /**
     * Starts the camera now if the surface exists, or as soon as it does. A null source only
     * stops the current one.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException, SecurityException {
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        if (this.cameraSource != null) {
            inicioPedido = true;
            iniciarSePronto();
        }
    }

    /**
     * Stops the camera; start may be called again with the same source.
     */
    public void stop() {
        inicioPedido = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Releases the camera source and its detector for good.
     */
    public void release() {
        inicioPedido = false;
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void iniciarSePronto() throws IOException, SecurityException {
        if (!inicioPedido || !superficieDisponivel || cameraSource == null) {
            return;
        }
        cameraSource.start(surfaceView.getHolder());
        inicioPedido = false;
        if (overlay != null) {
            Size tamanho = cameraSource.getPreviewSize();
            if (tamanho != null) {
                boolean deLado = cameraSource.getRotacaoQuadro() == Frame.ROTATION_90
                        || cameraSource.getRotacaoQuadro() == Frame.ROTATION_270;
                int largura = deLado ? tamanho.getHeight() : tamanho.getWidth();
                int altura = deLado ? tamanho.getWidth() : tamanho.getHeight();
                overlay.setCameraInfo(largura, altura, cameraSource.getCameraFacing());
            }
            overlay.clear();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int larguraExata = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int alturaExata = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(larguraExata, alturaExata);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
