// Stand-in for Google Play Services Vision (play-services-vision), which no registry serves here:
// a detector turns camera frames into detected items and hands them to a processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items of type T in a Frame. {@link #receiveFrame(Frame)} runs {@link #detect(Frame)} on the
 * calling thread and passes the result to the processor set with {@link #setProcessor(Processor)}.
 */
public abstract class Detector<T> {

    private final Object lockProcessador = new Object();
    private Processor<T> processador;

    /**
     * Returns the items found in the frame, keyed by an id unique within the result.
     */
    public abstract SparseArray<T> detect(Frame frame);

    /**
     * True when the detector can work; a subclass that needs something missing returns false.
     */
    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (lockProcessador) {
            if (processador != null && processador != processor) {
                processador.release();
            }
            processador = processor;
        }
    }

    /**
     * Detects in the frame and delivers the detections, even an empty set, to the processor. Does
     * nothing but detect when no processor is set.
     */
    public void receiveFrame(Frame frame) {
        SparseArray<T> itens = detect(frame);
        Detections<T> deteccoes = new Detections<T>(itens, frame.getMetadata(), isOperational());
        Processor<T> atual;
        synchronized (lockProcessador) {
            atual = processador;
        }
        if (atual != null) {
            atual.receiveDetections(deteccoes);
        }
    }

    /**
     * Releases the processor; the detector delivers nothing afterwards.
     */
    public void release() {
        synchronized (lockProcessador) {
            if (processador != null) {
                processador.release();
                processador = null;
            }
        }
    }

    /**
     * Receives the result of each frame, on the thread that called receiveFrame.
     */
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /**
     * The items found in one frame, with that frame's metadata.
     */
    public static class Detections<T> {
        private final SparseArray<T> itens;
        private final Frame.Metadata metadata;
        private final boolean operacional;

        public Detections(SparseArray<T> detectedItems, Frame.Metadata frameMetadata, boolean detectorIsOperational) {
            this.itens = detectedItems != null ? detectedItems : new SparseArray<T>();
            this.metadata = frameMetadata;
            this.operacional = detectorIsOperational;
        }

        public SparseArray<T> getDetectedItems() {
            return itens;
        }

        public Frame.Metadata getFrameMetadata() {
            return metadata;
        }

        public boolean detectorIsOperational() {
            return operacional;
        }
    }
}
