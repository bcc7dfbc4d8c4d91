// Stand-in for Google Play Services Vision (play-services-vision), which no registry serves here:
// one image handed to a Detector, camera bytes (NV21/YV12) with their metadata.
package com.google.android.gms.vision;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/**
 * An image for a Detector: camera bytes whose first width*height bytes are the luminance plane, as
 * in NV21 and YV12.
 */
public class Frame {

    /**
     * Clockwise rotation, in quarter turns, that brings the image upright.
     */
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final Metadata metadata;
    private final ByteBuffer dados;

    private Frame(Metadata metadata, ByteBuffer dados) {
        this.metadata = metadata;
        this.dados = dados;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * The camera bytes. Their first width*height bytes are the luminance.
     */
    public ByteBuffer getGrayscaleImageData() {
        return dados;
    }

    public static class Metadata {
        private int width;
        private int height;
        private int id;
        private long timestampMillis;
        private int rotation;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public int getRotation() {
            return rotation;
        }
    }

    public static class Builder {
        private final Metadata metadata = new Metadata();
        private ByteBuffer dados;

        /**
         * Camera bytes of the given size. Only NV21 and YV12 are accepted, the formats whose first
         * plane is the full-size luminance.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (data == null) {
                throw new IllegalArgumentException("Sem dados de imagem");
            }
            if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Formato de imagem nao suportado: " + format);
            }
            if (width <= 0 || height <= 0 || data.capacity() < width * height) {
                throw new IllegalArgumentException("Dimensoes invalidas para os dados: " + width + "x" + height);
            }
            this.dados = data;
            metadata.width = width;
            metadata.height = height;
            return this;
        }

        public Builder setId(int id) {
            metadata.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            metadata.timestampMillis = timestampMillis;
            return this;
        }

        /**
         * One of the ROTATION_ constants.
         */
        public Builder setRotation(int rotation) {
            metadata.rotation = rotation;
            return this;
        }

        public Frame build() {
            if (dados == null) {
                throw new IllegalStateException("Frame sem imagem: chame setImageData");
            }
            // The metadata is copied, so a builder used again does not change frames already built.
            Metadata copia = new Metadata();
            copia.width = metadata.width;
            copia.height = metadata.height;
            copia.id = metadata.id;
            copia.timestampMillis = metadata.timestampMillis;
            copia.rotation = metadata.rotation;
            return new Frame(copia, dados);
        }
    }
}
