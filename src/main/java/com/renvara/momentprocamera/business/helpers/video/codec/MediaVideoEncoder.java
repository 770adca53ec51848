/*
 * Encodes H.264 ("video/avc") video from OpenGL frames and passes each encoded buffer to the muxer
 * wrapper under the inherited track index. The constructor builds a VideoEncoderCore for drawing.
 * prepare() then picks an encoder that accepts surface input, shrinks the size if needed, and
 * starts MediaCodec with an input Surface. setEglContext() hands that Surface to the core, and
 * drawFrame() draws into it. setFrameRate() must come before prepare(), because the format reads
 * frameRate, and prepare() must come before setEglContext(), because it creates inputSurface.
 */
package com.renvara.momentprocamera.business.helpers.video.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvara.base.utils.android.Logger;
import com.renvara.momentprocamera.business.helpers.video.VideoRecorder;

import java.nio.ByteBuffer;

import lombok.SneakyThrows;

public class MediaVideoEncoder extends MediaEncoder {
    private static final String TAG = "MediaVideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int IFRAME_INTERVAL = 3;

    /**
     * width and height can be lowered by adjustSizeForCodec during prepare; frameRate stays 0
     * until setFrameRate is called.
     */
    private int width, height, frameRate;
    private VideoRecorder.BitrateProvider bitrateCalculator;
    private Surface inputSurface;
    private VideoEncoderCore encoderCore;
    private Size supportedSize;

    public MediaVideoEncoder(MediaMuxerCaptureWrapper muxer, @Nullable MediaEncoderListener listener,
                             VideoRecorder.BitrateProvider bitrateCalculator, int width, int height,
                             boolean isMirrored, boolean isRotated, float previewResolutionHeight, float previewResolutionWidth,
                             boolean useGpuForEncoding) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        this.bitrateCalculator = bitrateCalculator;
        float surfaceRatio;
        // Divides the longer preview side by the shorter, so the ratio is at least 1 in either
        // orientation; for example, 1080x1920 and 1920x1080 both give about 1.778.
        if (previewResolutionWidth > previewResolutionHeight) {
            surfaceRatio = previewResolutionWidth / previewResolutionHeight;
        } else {
            surfaceRatio = previewResolutionHeight / previewResolutionWidth;
        }
        encoderCore = VideoEncoderCore.create("MediaVideoEncoder", isRotated, isMirrored, surfaceRatio, width, height, false, null, useGpuForEncoding);
    }

    @Override
    protected void onMuxerAttached(MediaMuxerCaptureWrapper muxer) {}

    @Override
    protected void writeEncodedData(ByteBuffer encodedData, @NonNull MediaCodec.BufferInfo encodedDataBufferInfo, MediaMuxerCaptureWrapper muxer) {
        writeToMuxer(encodedData,encodedDataBufferInfo,muxer);
    }

    private void writeToMuxer(ByteBuffer encodedData, MediaCodec.BufferInfo encodedDataBufferInfo, MediaMuxerCaptureWrapper muxer){
        // trackIndex is the base-class field that prepare resets to -1; samples go to whatever
        // track index the base class holds at write time.
        muxer.writeSampleData(trackIndex, encodedData, encodedDataBufferInfo);
    }

    @SneakyThrows
    @Override
    protected void prepare() {
        Log.i(TAG, "prepare: ");
        // Resets the per-session state before codec lookup. If no codec is found, prepare returns
        // early, so mediaCodec is not created and notifyPrepared is not called.
        trackIndex = -1;
        isEos = false;
        stopRequested = false;
        final MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE);
        if (videoCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        // Must run before the format is built, because it may replace width and height, and the
        // bitrate below is computed from the final size.
        adjustSizeForCodec(videoCodecInfo);
        Log.i(TAG, "selected codec: " + videoCodecInfo.getName());
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        Log.d(TAG, "Video file width/height: " + width + " , " + height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bitrate provider gets the adjusted size and the current frameRate, which is 0 if
        // setFrameRate was never called.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrateCalculator.bitrate(width, height, frameRate));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        Log.i(TAG, "format: " + format);

        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // get Surface for encoder input
        // this method only can call between #configure and #start
        inputSurface = mediaCodec.createInputSurface();	// API >= 18
        mediaCodec.start();
        Log.i(TAG, "prepare finishing");
        // Listeners are told only after the codec has started and the input surface exists.
        notifyPrepared();
    }

    @Override
    protected void release() {
        Log.i(TAG, "release:");
        // Each resource is nulled after release, so a second call skips it before the base class
        // releases its own state.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (encoderCore != null) {
            encoderCore.release();
            encoderCore = null;
        }

        super.release();
    }

    @Override
    protected void signalEndOfStream() {
        Log.d(TAG, "sending EOS to encoder");
        // With surface input there is no input buffer to flag, so end of stream is signalled on
        // the codec itself, and isEos records that it was sent.
        mediaCodec.signalEndOfInputStream();	// API >= 18
        isEos = true;
    }

    private void adjustSizeForCodec(MediaCodecInfo videoCodecInfo){
        // Shrink the recording size to the largest one the selected codec supports, keeping the ratio.
        supportedSize = new Size(
                videoCodecInfo.getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().getSupportedWidths().getUpper(),
                videoCodecInfo.getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().getSupportedHeights().getUpper()
        );
        Logger.instance.log(MediaVideoEncoder.class.getSimpleName(), String.format("Trying to record %s,%s and %s,%s is supported",
                width,
                height,
                supportedSize.getWidth(),
                supportedSize.getHeight()
        ));
        // The clamp triggers only when height exceeds the codec's maximum width. Example:
        // 2160x3840 against a 1920x1080 limit gives a ratio of about 1.778, a height of 1920 and a
        // width of (int)(1920 / 1.778) = 1080.
        if(height > supportedSize.getWidth()) {
            double ratio = (height * 1.0) / width;
            Logger.instance.log(MediaVideoEncoder.class.getSimpleName(), String.format("Unsupported width/height %s,%s combination for the media codec selected. Current Ratio %s",
                    width,
                    height,
                    ratio
            ));
            // The new height is the larger of the two codec maxima, and the width is derived from
            // the saved ratio; the int cast truncates any fraction.
            height = Math.max(supportedSize.getWidth(), supportedSize.getHeight());
            width = (int)(height / ratio);
            Logger.instance.log(MediaVideoEncoder.class.getSimpleName(), String.format("Recording video at %s,%s dimensions.",
                    width,
                    height
            ));
        }
    }

    public void drawFrame(int textureId, float[] texMatrix, float[] stMatrix, float mZoomAmount) {
        // Frames are drawn only when the base class reports a frame is expected; otherwise the
        // texture is not drawn.
        if (super.frameAvailableSoon()) {
            encoderCore.draw(textureId, texMatrix, stMatrix, mZoomAmount);
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        Logger.instance.log(MediaVideoEncoder.class.getSimpleName(),"Target FPS set to: " + frameRate);
    }

    @Nullable
    public static MediaCodecInfo selectVideoCodec(final String mimeType) {
        Log.v(TAG, "selectVideoCodec:");
        // get the list of available codecs
        final MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        final MediaCodecInfo[] codecs = list.getCodecInfos();
        // find the first codec supporting mime
        for (final MediaCodecInfo codec : codecs) {
            if (!codec.isEncoder()) continue;	// skip decoders
            final String[] types = codec.getSupportedTypes();
            for (int i = 0; i < types.length; i++) {
                if (types[i].equalsIgnoreCase(mimeType)) {
                    Log.i(TAG, "codec:" + codec.getName() + ",MIME=" + types[i]);
                    final int format = selectColorFormat(codec, mimeType);
                    // selectColorFormat returns 0 for no match, so only a positive format accepts
                    // the codec; otherwise the search goes on.
                    if (format > 0) {
                        return codec;
                    }
                }
            }
        }
        return null;
    }
    /**
     * select color format available on specific codec and we can use.
     * @return 0 if no colorFormat is matched
     */
    private static int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        Log.i(TAG, "selectColorFormat: ");
        int result = 0;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
            // Priority is raised only around the capability query, and the finally block sets it
            // back to NORM_PRIORITY, not to whatever it was before.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        // Takes the first listed format that isRecognizedColorFormat accepts, which here can only
        // be COLOR_FormatSurface.
        for (final int colorFormat: caps.colorFormats) {
            if (isRecognizedColorFormat(colorFormat)) {
                result = colorFormat;
                break;
            }
        }
        if (result == 0)
            Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return result;
    }

    /**
     * Only surface input is usable by this encoder.
     */
    private static boolean isRecognizedColorFormat(final int colorFormat) {
        Log.i(TAG, "isRecognizedViewoFormat:colorFormat=" + colorFormat);
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    }

    public void setEglContext(EGLContext sharedContext, int textureId) {
        // inputSurface is null until prepare has created it and again after release, so the core
        // gets whatever is set at call time.
        encoderCore.setEglContext(sharedContext, textureId, inputSurface);
    }

    public static Size getSupportedSize(MediaCodecInfo videoCodecInfo) {
        // Makes the same maximum width and maximum height pair that adjustSizeForCodec computes,
        // each taken separately from the codec's supported ranges.
        return new Size(
                videoCodecInfo.getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().getSupportedWidths().getUpper(),
                videoCodecInfo.getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().getSupportedHeights().getUpper()
        );
    }
}
