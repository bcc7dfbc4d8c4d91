package br.com.ralratro.mobitsplaza.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view laid over the camera preview. It draws its graphics and converts positions in
 * the camera frame into positions in this view. CameraSourcePreview tells it the size of the
 * upright frame and which camera is in use; a view stretched over the whole preview then maps a
 * frame point by scaling each axis, mirroring horizontally for the front camera.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    private final List<T> graphics = new ArrayList<T>();
    private int larguraQuadro;
    private int alturaQuadro;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Something drawn over the preview. Its coordinates come from the camera frame and are mapped
     * with the translate and scale methods, which may be called from any thread.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Converts a horizontal length in frame pixels into view pixels.
         */
        public float scaleX(float horizontal) {
            return horizontal * overlay.fatorLargura();
        }

        public float scaleY(float vertical) {
            return vertical * overlay.fatorAltura();
        }

        /**
         * Converts a frame x into a view x, mirrored for the front camera.
         */
        public float translateX(float x) {
            if (overlay.isCameraFrontal()) {
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Size of the upright camera frame, and the camera facing (CameraSource constants).
     */
    public void setCameraInfo(int larguraQuadro, int alturaQuadro, int facing) {
        synchronized (lock) {
            this.larguraQuadro = larguraQuadro;
            this.alturaQuadro = alturaQuadro;
            this.facing = facing;
        }
        postInvalidate();
    }

    private float fatorLargura() {
        synchronized (lock) {
            return larguraQuadro > 0 ? (float) getWidth() / larguraQuadro : 1.0f;
        }
    }

    private float fatorAltura() {
        synchronized (lock) {
            return alturaQuadro > 0 ? (float) getHeight() / alturaQuadro : 1.0f;
        }
    }

    private boolean isCameraFrontal() {
        synchronized (lock) {
            return facing == CameraSource.CAMERA_FACING_FRONT;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<T> copia;
        synchronized (lock) {
            copia = new ArrayList<T>(graphics);
        }
        for (T graphic : copia) {
            graphic.draw(canvas);
        }
    }
}
