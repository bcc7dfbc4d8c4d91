package br.com.ralratro.mobitsplaza.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws the bounding box of one barcode over the preview. The barcode is replaced with
 * updateItem, usually from the detector's thread.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final float LARGURA_TRACO = 4.0f;

    private final Paint pincel;
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        pincel = new Paint();
        pincel.setColor(Color.GREEN);
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setStrokeWidth(LARGURA_TRACO);
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode atual = barcode;
        if (atual == null) {
            return;
        }
        RectF caixa = new RectF(atual.getBoundingBox());
        // With the front camera translateX mirrors, so left and right may swap; sort() fixes that.
        caixa.set(translateX(caixa.left), translateY(caixa.top), translateX(caixa.right), translateY(caixa.bottom));
        caixa.sort();
        canvas.drawRect(caixa, pincel);
    }
}
