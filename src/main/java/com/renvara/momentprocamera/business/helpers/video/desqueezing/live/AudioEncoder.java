/*
 * Records mono 16-bit PCM at 44.1 kHz from the microphone and encodes it to AAC-LC at 64 kbit/s.
 * prepare resets the run flags, configures and starts the codec, then reports that it is ready.
 * startRecording then starts one reader thread. The thread loops while capturing and while neither
 * a stop nor end of stream is flagged. Each chunk it reads goes to encode with a timestamp from
 * getPTSUs, followed by a frameAvailableSoon call. release drops the thread reference so that a
 * later start creates a new thread.
 */
package com.renvara.momentprocamera.business.helpers.video.desqueezing.live;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import com.renvara.momentprocamera.business.helpers.video.codec.MediaEncoder;
import com.renvara.momentprocamera.business.helpers.video.codec.MediaMuxerCaptureWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The microphone track of a live-desqueezed recording: AudioRecord PCM from the MIC encoded to AAC.
 * Constructing it attaches it to the muxer.
 */
public class AudioEncoder extends MediaEncoder {
    private static final String TAG = "AudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int FRAMES_PER_BUFFER = 25;

    private AudioThread audioThread;

    public AudioEncoder(MediaMuxerCaptureWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    protected void prepare() throws IOException {
        // Resets the track index and the stop and end flags before the codec starts, because the
        // reader loop exits as soon as stopRequested or isEos is set.
        trackIndex = -1;
        isEos = false;
        stopRequested = false;
        // One channel, matching the CHANNEL_IN_MONO input that AudioRecord captures.
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        notifyPrepared();
    }

    /**
     * The microphone is read on its own thread from the start of the recording until the encoder
     * stops.
     */
    @Override
    protected void startRecording() {
        super.startRecording();
        // The null check keeps a repeated start from launching a second reader. release clears the
        // reference.
        if (audioThread == null) {
            audioThread = new AudioThread();
            audioThread.start();
        }
    }

    @Override
    protected void release() {
        audioThread = null;
        super.release();
    }

    private class AudioThread extends Thread {
        AudioThread() {
            super("AudioThread");
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least 25 chunks of 1024, so for example a minimum of 3528 bytes
            // still gives 25600 bytes.
            final int bufferSize = Math.max(SAMPLES_PER_FRAME * FRAMES_PER_BUFFER, minBufferSize);
            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // If the microphone cannot be opened, the thread just ends. The finally block
                // still releases the recorder.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) return;
                // Each read fills at most these 1024 bytes, which is 512 mono 16-bit samples.
                final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
                audioRecord.startRecording();
                while (isCapturing && !stopRequested && !isEos) {
                    buf.clear();
                    final int readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
                    // Zero or a negative error code is skipped and the loop reads again.
                    if (readBytes > 0) {
                        // read leaves the position unchanged, so the position is set to the byte
                        // count and then flipped. That leaves the limit at readBytes and the
                        // position at 0, so encode sees exactly the bytes that were read.
                        buf.position(readBytes);
                        buf.flip();
                        encode(buf, readBytes, getPTSUs());
                        frameAvailableSoon();
                    }
                }
                audioRecord.stop();
            } catch (final Exception e) {
                Log.e(TAG, "AudioThread#run", e);
            } finally {
                if (audioRecord != null) audioRecord.release();
            }
        }
    }
}
