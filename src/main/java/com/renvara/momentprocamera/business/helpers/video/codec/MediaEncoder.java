/*
 * Base for an encoder whose own thread moves MediaCodec output into one track of a shared
 * MediaMuxerCaptureWrapper. The constructor registers with the muxer, starts a thread running run,
 * and blocks until that thread signals on sync. Callers then prepare, startRecording, call
 * frameAvailableSoon for each frame and finally stopRecording. The flags shared with the thread
 * (isCapturing, stopRequested, requestDrain) change under sync, and each change wakes the waiting
 * loop. On stop the loop drains, queues an end of stream, drains again and then releases the codec
 * and this encoder's share of the muxer.
 */
package com.renvara.momentprocamera.business.helpers.video.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder feeding one track of a MediaMuxerCaptureWrapper. Each encoder drains its
 * codec on its own thread: a drain is requested per frame (frameAvailableSoon) and, on stop, the
 * end of stream is signalled and drained before the codec is released.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    /**
     * Timeout in microseconds for each dequeue call, which is 10 ms.
     */
    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    /**
     * Lock and condition for the flags the encoder thread reads; every state change notifies on
     * it.
     */
    protected final Object sync = new Object();
    protected volatile boolean isCapturing;
    protected volatile boolean stopRequested;
    protected boolean isEos;
    protected int trackIndex;
    protected MediaCodec mediaCodec;
    protected final MediaEncoderListener listener;
    /**
     * Held weakly, so the encoder does not keep the muxer alive; once the reference is cleared,
     * drain and release skip all muxer work.
     */
    private final WeakReference<MediaMuxerCaptureWrapper> weakMuxer;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Pending drain requests; each loop pass uses one, so three frames announced close together
     * lead to three drains.
     */
    private int requestDrain;
    /**
     * Set when this encoder has added its track and called start on the muxer; release uses it to
     * call the muxer's stop once for this encoder.
     */
    private boolean muxerStarted;
    private long prevOutputPTSUs = 0;

    public MediaEncoder(MediaMuxerCaptureWrapper muxer, MediaEncoderListener listener) {
        if (muxer == null) throw new NullPointerException("MediaMuxerCaptureWrapper is null");
        this.listener = listener;
        weakMuxer = new WeakReference<>(muxer);
        // addEncoder throws IllegalArgumentException if the muxer already holds an encoder of this
        // kind, and that happens before any thread is started.
        muxer.addEncoder(this);
        // The lock is taken before the thread starts, so run cannot reach its notify before this
        // wait releases the lock; an interrupt ends the wait early and is ignored.
        synchronized (sync) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected abstract void prepare() throws IOException;

    /**
     * Tells the listener the started codec is ready. A listener exception is only logged, so the
     * codec stays started either way.
     */
    protected void notifyPrepared() {
        if (listener != null) {
            try {
                listener.onPrepared(this);
            } catch (final Exception e) {
                Log.e(getClass().getSimpleName(), "prepare:", e);
            }
        }
    }

    /**
     * Called by the muxer's addEncoder during the constructor, before the encoder thread exists.
     */
    protected void onMuxerAttached(MediaMuxerCaptureWrapper muxer) {
    }

    /**
     * Returns false when nothing is being captured, so the caller need not send the frame.
     */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            // Frames announced before startRecording or after a stop request are refused, so no
            // drain is queued behind the end of stream.
            if (!isCapturing || stopRequested) return false;
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (sync) {
            // These flags are reset before the constructor is woken, so the encoder starts idle.
            stopRequested = false;
            requestDrain = 0;
            sync.notify();
        }
        while (true) {
            final boolean localStop;
            final boolean localDrain;
            // Flags are copied under the lock and the codec is drained outside it, so
            // frameAvailableSoon and stopRecording do not block during a drain.
            synchronized (sync) {
                localStop = stopRequested;
                localDrain = requestDrain > 0;
                if (localDrain) requestDrain--;
            }
            // A stop takes priority over pending drains: the second drain collects the buffers
            // that the end-of-stream input produces.
            if (localStop) {
                drain();
                signalEndOfStream();
                drain();
                release();
                break;
            }
            if (localDrain) {
                drain();
            } else {
                // Sleeps until a frame, a start or a stop notifies; an interrupt ends the loop at
                // once.
                synchronized (sync) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // However the loop ended, the encoder is left stopped and not capturing, so later
        // frameAvailableSoon calls return false.
        synchronized (sync) {
            stopRequested = true;
            isCapturing = false;
        }
    }

    protected void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            stopRequested = false;
            sync.notifyAll();
        }
    }

    protected void stopRecording() {
        synchronized (sync) {
            // Ignored unless capturing and not already stopping, so repeated calls queue only one
            // stop.
            if (!isCapturing || stopRequested) return;
            stopRequested = true;
            sync.notifyAll();
        }
    }

    protected void release() {
        try {
            // The listener hears onStopped before the codec is torn down; if it throws, the error
            // is logged and release goes on.
            if (listener != null) listener.onStopped(this);
        } catch (Exception e) {
            Log.e(TAG, "failed onStopped", e);
        }
        // Cleared first so the encode and drain loops, which test it, end.
        isCapturing = false;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
            mediaCodec = null;
        }
        // Only an encoder that called start on the muxer calls stop, which keeps the muxer's
        // started count balanced.
        if (muxerStarted) {
            MediaMuxerCaptureWrapper muxer = weakMuxer.get();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    Log.e(TAG, "failed stopping muxer", e);
                }
            }
            muxerStarted = false;
        }
    }

    protected void signalEndOfStream() {
        // A null buffer with length 0 makes encode queue an empty input flagged end of stream.
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues raw input (audio); a length of 0 or less marks the end of the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // Retries every 10 ms until an input buffer is free, and gives up without queuing if
        // capture ends or the codec is released in the meantime.
        while (isCapturing && mediaCodec != null) {
            int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputIndex < 0) continue;
            ByteBuffer input = mediaCodec.getInputBuffer(inputIndex);
            input.clear();
            if (buffer != null) input.put(buffer);
            if (length <= 0) {
                isEos = true;
                mediaCodec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mediaCodec.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, 0);
            }
            break;
        }
    }

    protected void writeEncodedData(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, MediaMuxerCaptureWrapper muxer) {
        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
    }

    /**
     * Moves what the codec has encoded to the muxer. The track is added when the codec reports its
     * output format, and writing waits until every encoder of the muxer has added its track.
     */
    protected void drain() {
        MediaMuxerCaptureWrapper muxer = weakMuxer.get();
        if (mediaCodec == null || muxer == null) return;
        int tries = 0;
        // Leaves on an end-of-stream buffer, when capture ends, or on the sixth empty poll in a
        // row (about 60 ms) while no end of stream is queued; after one is queued it keeps polling
        // until the codec returns it.
        while (isCapturing) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!isEos && ++tries > 5) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // trackIndex and muxerStarted hold a single track, so a second format report is
                // rejected.
                if (muxerStarted) throw new IllegalStateException("format changed twice");
                MediaFormat format = mediaCodec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                muxerStarted = true;
                // start returns false until every registered encoder has called it; this thread
                // then waits on the muxer, rechecking every 100 ms until the last start's
                // notifyAll, and an interrupt returns without draining.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer encoded = mediaCodec.getOutputBuffer(index);
                // Codec config data is already carried in the format given to addTrack, so it is
                // not written as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && encoded != null) {
                    tries = 0;
                    if (!muxerStarted) throw new IllegalStateException("drain: muxer hasn't started");
                    // The sample is stamped with the current clock rather than the codec's time,
                    // and never earlier than the previous sample.
                    bufferInfo.presentationTimeUs = getPTSUs();
                    writeEncodedData(encoded, bufferInfo, muxer);
                    prevOutputPTSUs = bufferInfo.presentationTimeUs;
                }
                mediaCodec.releaseOutputBuffer(index, false);
                // The end-of-stream buffer clears isCapturing, which ends this drain and any later
                // encode or drain.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Presentation time in microseconds, never going back.
     */
    protected long getPTSUs() {
        // For example, if the clock reads 5,000 µs but the last sample was stamped 5,200 µs, 5,200
        // is returned.
        long result = System.nanoTime() / 1000L;
        return Math.max(result, prevOutputPTSUs);
    }
}
