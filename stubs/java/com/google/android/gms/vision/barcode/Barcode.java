// Stand-in for Google Play Services Vision (play-services-vision), which no registry serves here:
// a barcode found by BarcodeDetector, with its text, symbology, kind of content and corners.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One decoded barcode. It is Parcelable because the scanner screen returns it in an Intent.
 */
public class Barcode implements Parcelable {

    // Symbologies. They are bit flags, so a set of them is their sum (BarcodeDetector.Builder).
    public static final int ALL_FORMATS = 0;
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    // Kinds of content (valueFormat).
    public static final int EMAIL = 2;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;

    /** Symbology, one of the format flags. */
    public int format;
    /** The text exactly as encoded. */
    public String rawValue;
    /** Text for display; the decoder sets it to the encoded text too. */
    public String displayValue;
    /** Kind of content, one of the valueFormat constants (TEXT when nothing more specific). */
    public int valueFormat;
    /** Corners of the code in the upright frame's pixel coordinates. */
    public Point[] cornerPoints;

    public Barcode(int format, String rawValue, String displayValue, int valueFormat, Point[] cornerPoints) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.valueFormat = valueFormat;
        this.cornerPoints = cornerPoints != null ? cornerPoints : new Point[0];
    }

    protected Barcode(Parcel in) {
        format = in.readInt();
        rawValue = in.readString();
        displayValue = in.readString();
        valueFormat = in.readInt();
        int quantidade = in.readInt();
        cornerPoints = new Point[quantidade];
        for (int i = 0; i < quantidade; i++) {
            cornerPoints[i] = new Point(in.readInt(), in.readInt());
        }
    }

    /**
     * Smallest axis-aligned rectangle holding every corner; empty when there are no corners.
     */
    public Rect getBoundingBox() {
        if (cornerPoints == null || cornerPoints.length == 0) {
            return new Rect();
        }
        int esquerda = Integer.MAX_VALUE;
        int topo = Integer.MAX_VALUE;
        int direita = Integer.MIN_VALUE;
        int base = Integer.MIN_VALUE;
        for (Point p : cornerPoints) {
            esquerda = Math.min(esquerda, p.x);
            topo = Math.min(topo, p.y);
            direita = Math.max(direita, p.x);
            base = Math.max(base, p.y);
        }
        return new Rect(esquerda, topo, direita, base);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format);
        dest.writeString(rawValue);
        dest.writeString(displayValue);
        dest.writeInt(valueFormat);
        Point[] pontos = cornerPoints != null ? cornerPoints : new Point[0];
        dest.writeInt(pontos.length);
        for (Point p : pontos) {
            dest.writeInt(p.x);
            dest.writeInt(p.y);
        }
    }

    public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
