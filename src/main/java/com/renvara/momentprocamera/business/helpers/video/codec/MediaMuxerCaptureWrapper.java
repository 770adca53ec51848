/*
 * Shares one MP4 MediaMuxer between at most one MediaVideoEncoder and one other encoder. Encoders
 * register from their constructors and each calls start after adding its track. The muxer only
 * starts when the number of start calls reaches the number of registered encoders. Each encoder's
 * release calls stop, and once that count drops back to zero the file is finalized and onFinished
 * runs.
 */
package com.renvara.momentprocamera.business.helpers.video.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An MP4 MediaMuxer shared by a video and an optional audio encoder: it starts once every encoder
 * has added its track and stops when the last one stops, and then hands the finished file on.
 */
public class MediaMuxerCaptureWrapper {
    private final MediaMuxer mediaMuxer;
    /**
     * Registered encoders, from 0 to 2; start and stop compare startedCount with it.
     */
    private int encoderCount;
    private int startedCount;
    private boolean isStarted;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private final Runnable onFinished;

    public MediaMuxerCaptureWrapper(String outputPath, Runnable onFinished) throws IOException {
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.onFinished = onFinished;
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) videoEncoder.prepare();
        if (audioEncoder != null) audioEncoder.prepare();
    }

    public void startRecording() {
        if (videoEncoder != null) videoEncoder.startRecording();
        if (audioEncoder != null) audioEncoder.startRecording();
    }

    /**
     * Only the references are cleared here; each encoder thread finishes later and calls stop on
     * the muxer through its weak reference.
     */
    public void stopRecording() {
        if (videoEncoder != null) videoEncoder.stopRecording();
        videoEncoder = null;
        if (audioEncoder != null) audioEncoder.stopRecording();
        audioEncoder = null;
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }

    public void setLocation(float latitude, float longitude) {
        mediaMuxer.setLocation(latitude, longitude);
    }

    public void setOrientationHint(int degrees) {
        mediaMuxer.setOrientationHint(degrees);
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (videoEncoder != null) throw new IllegalArgumentException("Video encoder already added.");
            videoEncoder = encoder;
        } else {
            if (audioEncoder != null) throw new IllegalArgumentException("Audio encoder already added.");
            audioEncoder = encoder;
        }
        // Recomputed from the two slots, so registering video and then audio gives 2.
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
        encoder.onMuxerAttached(this);
    }

    synchronized boolean start() {
        startedCount++;
        // With video and audio registered, the first start returns false and the second starts the
        // muxer and wakes the encoder waiting on it.
        if (encoderCount > 0 && startedCount == encoderCount) {
            mediaMuxer.start();
            isStarted = true;
            notifyAll();
        }
        return isStarted;
    }

    synchronized void stop() {
        startedCount--;
        // Closes the file when the last started encoder stops; onFinished runs on that encoder's
        // thread with the muxer lock held.
        if (encoderCount > 0 && startedCount <= 0) {
            mediaMuxer.stop();
            mediaMuxer.release();
            isStarted = false;
            onFinished.run();
        }
    }

    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer accepts tracks only before it starts.
        if (isStarted) throw new IllegalStateException("muxer already started");
        return mediaMuxer.addTrack(format);
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive while no encoder has started are dropped silently.
        if (startedCount > 0) mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }
}
