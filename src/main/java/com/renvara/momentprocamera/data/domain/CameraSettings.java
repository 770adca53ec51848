package com.renvara.momentprocamera.data.domain;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Range;
import android.util.Size;

import com.renvara.base.presentation.AppModel;
import com.renvara.momentprocamera.aspectratio.AspectRatio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The camera's settings: photo or video mode, flash, guides, timer, format, HDR+, frame rate, video
 * resolution, the external lens per mode and the manual controls (ISO, shutter, EV, WB, focus).
 *
 * Written in Java so that callers may read the boolean and list settings both as properties
 * (isRawMode, manualControls) and as calls (isRawMode(), getManualControls()).
 * The device, the recording state and the preview size belong to this run only: they are transient,
 * so they are neither stored nor copied by update().
 */
public class CameraSettings extends CommonSettingsWithMemory implements AppModel {

    public enum ExternalLens { NO_LENS, WIDE, TELE, MACRO, SUPERFISH, FISHEYE, ANAMORPHIC }

    public enum FlashMode {
        OFF("Off"), AUTO("Auto"), ON("On"), ALWAYS_ON("Always On");

        private final String label;

        FlashMode(String label) {
            this.label = label;
        }

        /**
         * ALWAYS_ON keeps the torch lit, which is how a video names it.
         */
        public String getStateName(boolean isPhoto) {
            return this == ALWAYS_ON && !isPhoto ? "Torch" : label;
        }
    }

    /**
     * The ordinal is what the grid overlay receives: 0 off, 1 square, 2 thirds, 3 golden.
     */
    public enum GridMode {
        OFF("Off"), SQUARE("Square"), THRIRDS("Thirds"), GOLDEN("Golden");

        private final String label;

        GridMode(String label) {
            this.label = label;
        }

        public String getStateName(boolean isPhoto) {
            return label;
        }
    }

    public enum FpsMode {
        FPS24(24), FPS25(25), FPS30(30), FPS48(48), FPS50(50), FPS60(60), FPS120(120);

        private final int fps;

        FpsMode(int fps) {
            this.fps = fps;
        }

        public int getFps() {
            return fps;
        }
    }

    public static final String FORMAT_JPEG = "JPEG";
    public static final String FORMAT_RAW = "RAW";
    public static final String HDR_PLUS_OFF = "HDR+ Off";
    public static final String HDR_PLUS = "HDR+";
    public static final String HDR_PLUS_ENHANCED = "HDR+ Enhanced";

    /**
     * Video heights the app records: 720p, 1080p and 2160p (4K).
     */
    public static final List<Integer> VIDEO_ACCEPTED_HEIGHTS = Collections.unmodifiableList(Arrays.asList(720, 1080, 2160));
    private static final int[] DELAYS_MS = {0, 3000, 10000};
    private static final int HIGH_SPEED_FPS = 120;

    private boolean photoMode = true;
    private FlashMode flashMode = FlashMode.OFF;
    private GridMode gridMode = GridMode.OFF;
    private int delay = 0;
    private String format = FORMAT_JPEG;
    private String hdrPlusMode = HDR_PLUS_OFF;
    private FpsMode fpsMode = FpsMode.FPS30;
    private int videoHeight = 1080;
    private final List<AdvancedCameraSetting> manualControls = new ArrayList<>();

    private transient Device device;
    private transient boolean preparingToRecord;
    private transient Date recordingStarted;
    private transient Size previewSize;

    public CameraSettings() {
        manualControls.add(new AdvancedCameraSetting("ISO", "ISO", 100f, 3200f, true));
        manualControls.add(new AdvancedCameraSetting("S", "Shutter speed", 4f, 11500f, true));
        manualControls.add(new AdvancedCameraSetting("EV", "Exposure compensation", -2f, 2f, true));
        manualControls.add(new AdvancedCameraSetting("WB", "White balance", 2000f, 8000f, false));
        manualControls.add(new AdvancedCameraSetting("F", "Focus", 0f, 1f, false));
    }

    /**
     * Copies the stored settings of other into this object; the device, recording state and
     * preview size of this run stay. Controls keep their identity, since screens hold them.
     */
    public void update(CameraSettings other) {
        if (other == this) return;
        photoMode = other.photoMode;
        flashMode = other.flashMode;
        gridMode = other.gridMode;
        delay = other.delay;
        format = other.format;
        hdrPlusMode = other.hdrPlusMode;
        fpsMode = other.fpsMode;
        videoHeight = other.videoHeight;
        for (AdvancedCameraSetting stored : other.manualControls) {
            AdvancedCameraSetting own = findAdvancedOption(stored.getName());
            if (own != null) {
                own.setMode(stored.getMode());
                own.setValue(stored.getValue());
            }
        }
        saveSettingForMode(true, other.getSettingForMode(true));
        saveSettingForMode(false, other.getSettingForMode(false));
    }

    // region modes
    public boolean isPhotoMode() {
        return photoMode;
    }

    public boolean isVideoMode() {
        return !photoMode;
    }

    /**
     * Photo becomes video and back. Video has no auto or single flash, so those turn off.
     */
    public void switchCameraMode() {
        photoMode = !photoMode;
        if (!photoMode && (flashMode == FlashMode.AUTO || flashMode == FlashMode.ON)) {
            flashMode = FlashMode.OFF;
        }
    }
    // endregion

    // region flash
    public FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * Photo: OFF, AUTO, ON, ALWAYS_ON and back to OFF. Video: OFF and ALWAYS_ON (torch).
     * Nothing changes while the flash can't be changed.
     */
    public void nextFlashMode() {
        if (!allowFlashChange()) return;
        if (photoMode) {
            FlashMode[] modes = FlashMode.values();
            flashMode = modes[(flashMode.ordinal() + 1) % modes.length];
        } else {
            flashMode = flashMode == FlashMode.ALWAYS_ON ? FlashMode.OFF : FlashMode.ALWAYS_ON;
        }
    }

    /**
     * The flash can change on a camera with a flash, out of HDR+, while exposure is automatic.
     */
    public boolean allowFlashChange() {
        boolean flashSupported = device == null || device.isFlashSupported();
        return flashSupported && !isHDRMode() && !isHDREnhancedMode() && isSettingAuto("ISO");
    }

    /**
     * With manual exposure (auto-exposure off) the camera can't meter the flash, so it turns off.
     */
    public void updateFlashRegardingExposure() {
        if (!isSettingAuto("ISO") || !isSettingAuto("S")) {
            flashMode = FlashMode.OFF;
        }
    }

    /**
     * HDR+ merges several frames, which a flash would spoil.
     */
    public void disableFlashForHDR() {
        if (isHDRMode() || isHDREnhancedMode()) {
            flashMode = FlashMode.OFF;
        }
    }
    // endregion

    // region grid and timer
    public GridMode getGridMode() {
        return gridMode;
    }

    public GridMode gridMode() {
        return gridMode;
    }

    public boolean isGridOn() {
        return gridMode != GridMode.OFF;
    }

    /**
     * OFF, SQUARE, THRIRDS, GOLDEN and back to OFF.
     */
    public void nextGridMode() {
        GridMode[] modes = GridMode.values();
        gridMode = modes[(gridMode.ordinal() + 1) % modes.length];
    }

    /**
     * Shutter delay in milliseconds: 0, 3000 or 10000.
     */
    public int delay() {
        return delay;
    }

    public boolean isDelayOn() {
        return delay > 0;
    }

    public void nextDelayMode() {
        int index = 0;
        for (int i = 0; i < DELAYS_MS.length; i++) {
            if (DELAYS_MS[i] == delay) index = i;
        }
        delay = DELAYS_MS[(index + 1) % DELAYS_MS.length];
    }
    // endregion

    // region format and HDR+
    public String getFormat() {
        return format;
    }

    public boolean isRawMode() {
        return FORMAT_RAW.equals(format);
    }

    /**
     * JPEG and RAW in turn. HDR+ works on JPEG only, so RAW turns it off.
     */
    public void nextFormatMode() {
        format = isRawMode() ? FORMAT_JPEG : FORMAT_RAW;
        if (isRawMode()) hdrPlusMode = HDR_PLUS_OFF;
    }

    public String getHdrPlusMode() {
        return hdrPlusMode;
    }

    public boolean isHDRMode() {
        return HDR_PLUS.equals(hdrPlusMode);
    }

    public boolean isHDREnhancedMode() {
        return HDR_PLUS_ENHANCED.equals(hdrPlusMode);
    }

    /**
     * Off, HDR+, HDR+ Enhanced (when the device supports it) and back to off; HDR+ shoots JPEG.
     */
    public void nextHDRPlusMode() {
        if (isHDRMode()) {
            hdrPlusMode = device != null && device.supportsHDRPlusEnhanced() ? HDR_PLUS_ENHANCED : HDR_PLUS_OFF;
        } else if (isHDREnhancedMode()) {
            hdrPlusMode = HDR_PLUS_OFF;
        } else {
            hdrPlusMode = HDR_PLUS;
            format = FORMAT_JPEG;
        }
    }
    // endregion

    // region video
    public FpsMode getFpsMode() {
        return fpsMode;
    }

    public boolean isHighSpeedVideoMode() {
        return fpsMode.getFps() >= HIGH_SPEED_FPS;
    }

    public boolean isHighSpeedRecordingVideoMode() {
        return isVideoMode() && isHighSpeedVideoMode();
    }

    /**
     * The next frame rate the current camera records at the current resolution, in FpsMode order,
     * wrapping to the first. Without a camera every mode counts.
     */
    public void nextFpsMode() {
        FpsMode[] modes = FpsMode.values();
        for (int step = 1; step <= modes.length; step++) {
            FpsMode candidate = modes[(fpsMode.ordinal() + step) % modes.length];
            if (isFpsSupported(candidate.getFps())) {
                fpsMode = candidate;
                return;
            }
        }
    }

    private boolean isFpsSupported(int fps) {
        CameraCharacteristics characteristics = currentCharacteristics();
        if (characteristics == null) return true;
        int target = ntscFPS(fps);
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                if (range.getUpper() >= target) return true;
            }
        }
        Range<Integer>[] highSpeed = highSpeedRanges(characteristics);
        if (highSpeed != null) {
            for (Range<Integer> range : highSpeed) {
                if (range.getUpper() >= target) return true;
            }
        }
        return false;
    }

    /**
     * The frame rate a camera is asked for: PAL-like rates (25, 50) and 48 are recorded from the
     * next NTSC-family rate (30, 60) that cameras offer.
     */
    public static int ntscFPS(int fps) {
        switch (fps) {
            case 25:
                return 30;
            case 48:
            case 50:
                return 60;
            default:
                return fps;
        }
    }

    /**
     * The frame-rate ranges of the current camera: high-speed ranges for the current resolution in
     * high-speed mode, the auto-exposure target ranges otherwise; null without a camera.
     */
    public Range<Integer>[] fpsRanges() {
        CameraCharacteristics characteristics = currentCharacteristics();
        if (characteristics == null) return null;
        if (isHighSpeedVideoMode()) {
            Range<Integer>[] highSpeed = highSpeedRanges(characteristics);
            if (highSpeed != null) return highSpeed;
        }
        return characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
    }

    private Range<Integer>[] highSpeedRanges(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size resolution = getVideoResolution();
        if (map == null || resolution == null) return null;
        try {
            return map.getHighSpeedVideoFpsRangesFor(resolution);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 720, 1080 and 2160 in turn, skipping heights the current camera can't record.
     */
    public void nextVideoResolutionMode() {
        int index = VIDEO_ACCEPTED_HEIGHTS.indexOf(videoHeight);
        for (int step = 1; step <= VIDEO_ACCEPTED_HEIGHTS.size(); step++) {
            int candidate = VIDEO_ACCEPTED_HEIGHTS.get((index + step) % VIDEO_ACCEPTED_HEIGHTS.size());
            if (currentCharacteristics() == null || recorderSize(candidate) != null) {
                videoHeight = candidate;
                return;
            }
        }
    }

    public boolean isHDResolution() {
        return videoHeight == 720;
    }

    public boolean isFullHDResolution() {
        return videoHeight == 1080;
    }

    public boolean isUltraHDResolution() {
        return videoHeight == 2160;
    }

    /**
     * The video size: the widest recorder size of the current camera with the chosen height, or
     * 16:9 at that height without a camera.
     */
    public Size getVideoResolution() {
        Size size = currentCharacteristics() == null ? null : recorderSize(videoHeight);
        return size != null ? size : new Size(videoHeight * 16 / 9, videoHeight);
    }

    /**
     * The video size for a recorder: landscape or portrait, and for the GL recorder rounded down
     * to multiples of 16, which video encoders need.
     */
    public Size videoResolution(boolean landscape, boolean glRecorder) {
        Size size = getVideoResolution();
        int width = Math.max(size.getWidth(), size.getHeight());
        int height = Math.min(size.getWidth(), size.getHeight());
        if (glRecorder) {
            width -= width % 16;
            height -= height % 16;
        }
        return landscape ? new Size(width, height) : new Size(height, width);
    }

    private Size recorderSize(int height) {
        CameraCharacteristics characteristics = currentCharacteristics();
        StreamConfigurationMap map = characteristics == null ? null : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(MediaRecorder.class);
        Size best = null;
        if (sizes != null) {
            for (Size size : sizes) {
                if (size.getHeight() == height && (best == null || size.getWidth() > best.getWidth())) best = size;
            }
        }
        return best;
    }

    public boolean isRecording() {
        return preparingToRecord || recordingStarted != null;
    }

    public void setPreparingToRecord(boolean preparing) {
        preparingToRecord = preparing;
    }

    public void setRecordingStarted(Date started) {
        recordingStarted = started;
    }

    /**
     * When the recording started, in epoch milliseconds; now when nothing records.
     */
    public long videoRecordingElapsedTime() {
        return recordingStarted != null ? recordingStarted.getTime() : System.currentTimeMillis();
    }
    // endregion

    // region device and lenses
    public Device getDevice() {
        return device;
    }

    public void configureDevice(Device device) {
        this.device = device;
    }

    public Camera currentCamera() {
        if (device == null) throw new IllegalStateException("No device configured yet");
        return device.currentCamera();
    }

    private CameraCharacteristics currentCharacteristics() {
        if (device == null) return null;
        try {
            return device.currentCamera().getCharacteristics();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isUsingFrontCamera() {
        return device != null && device.isUsingFront();
    }

    public boolean isUsingBackCamera() {
        return !isUsingFrontCamera();
    }

    /**
     * Front and back in turn; the other side starts on its standard lens.
     */
    public void invertLens() {
        if (device != null) {
            device.invertLens();
            device.resetLensMode();
        }
    }

    public Device.LensMode nextLensMode() throws Device.NotDualLensCameraException {
        if (device == null) throw new Device.NotDualLensCameraException("No device configured yet");
        return device.nextLensMode();
    }

    public String lensMode() {
        return device != null ? device.lensMode() : Device.STD_LENS_NAME;
    }

    /**
     * The preview size for the aspect ratio: the smallest camera preview size at least as big as
     * the view and within the maximum, else the biggest within the maximum.
     */
    public Size updatePreviewSize(AspectRatio aspectRatio, int width, int height, int maxWidth, int maxHeight) {
        CameraCharacteristics characteristics = currentCharacteristics();
        StreamConfigurationMap map = characteristics == null ? null : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] choices = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (choices == null || choices.length == 0) {
            previewSize = new Size(width, height);
            return previewSize;
        }
        Size bigEnough = null;
        Size notBigEnough = null;
        for (Size option : choices) {
            boolean matches = option.getHeight() * aspectRatio.getWidth() == option.getWidth() * aspectRatio.getHeight();
            if (!matches || option.getWidth() > maxWidth || option.getHeight() > maxHeight) continue;
            long area = (long) option.getWidth() * option.getHeight();
            if (option.getWidth() >= width && option.getHeight() >= height) {
                if (bigEnough == null || area < (long) bigEnough.getWidth() * bigEnough.getHeight()) bigEnough = option;
            } else if (notBigEnough == null || area > (long) notBigEnough.getWidth() * notBigEnough.getHeight()) {
                notBigEnough = option;
            }
        }
        previewSize = bigEnough != null ? bigEnough : notBigEnough != null ? notBigEnough : choices[0];
        return previewSize;
    }

    public Size currentPreviewSize() {
        return previewSize;
    }
    // endregion

    // region external lens
    public ExternalLens externalLens() {
        return getSettingForMode(photoMode);
    }

    public void selectExternalLens(ExternalLens lens) {
        saveSettingForMode(photoMode, lens);
    }

    /**
     * External lenses clip onto the back camera: turning to the front puts them aside, turning
     * back restores them. Called before the camera turns.
     */
    public void updateExternalLensSetting() {
        if (isUsingFrontCamera()) {
            updateSettingsWhenLensTurnOn();
        } else {
            updateSettingsWhenLensTurnOff();
        }
    }

    /**
     * Nothing is known to be attached when the app starts.
     */
    public void resetExternalLensSetting() {
        saveSettingForMode(true, ExternalLens.NO_LENS);
        saveSettingForMode(false, ExternalLens.NO_LENS);
    }

    public boolean isAnamorphic() {
        return externalLens() == ExternalLens.ANAMORPHIC;
    }

    public boolean isWide() {
        return externalLens() == ExternalLens.WIDE;
    }

    public boolean isTele() {
        return externalLens() == ExternalLens.TELE;
    }

    public boolean isMacro() {
        return externalLens() == ExternalLens.MACRO;
    }

    public boolean isSuperfish() {
        return externalLens() == ExternalLens.SUPERFISH;
    }

    public boolean isFisheye() {
        return externalLens() == ExternalLens.FISHEYE;
    }
    // endregion

    // region manual controls
    public List<AdvancedCameraSetting> getManualControls() {
        return manualControls;
    }

    public AdvancedCameraSetting findAdvancedOption(String name) {
        for (AdvancedCameraSetting setting : manualControls) {
            if (setting.getName().equals(name)) return setting;
        }
        return null;
    }

    public Float settingValue(String name) {
        AdvancedCameraSetting setting = findAdvancedOption(name);
        return setting == null ? null : setting.getValue();
    }

    public String settingDescription(String name) {
        AdvancedCameraSetting setting = findAdvancedOption(name);
        return setting == null ? null : setting.getDescription();
    }

    public boolean isSettingAuto(String name) {
        AdvancedCameraSetting setting = findAdvancedOption(name);
        return setting == null || setting.isAuto();
    }

    public boolean isAutoFocus() {
        return isSettingAuto("F");
    }

    /**
     * True when every control that affects exposure is on auto.
     */
    public boolean isAutoExposed() {
        for (AdvancedCameraSetting setting : manualControls) {
            if (setting.getAffectsExposure() && !setting.isAuto()) return false;
        }
        return true;
    }

    public Float minExposureValue() {
        AdvancedCameraSetting ev = findAdvancedOption("EV");
        return ev == null ? null : ev.getMinValue();
    }

    public Float maxExposureValue() {
        AdvancedCameraSetting ev = findAdvancedOption("EV");
        return ev == null ? null : ev.getMaxValue();
    }

    /**
     * Sets the control of that name to manual with the value, kept within its range.
     */
    public void manualSetup(AdvancedCameraSetting setting, float value) {
        AdvancedCameraSetting own = findAdvancedOption(setting.getName());
        if (own == null) return;
        own.setMode(CameraSettingMode.MANUAL);
        own.setValue(value);
        own.abideByRange(false);
    }

    /**
     * Puts the control of that name back on auto. Its exposure partners follow through the control
     * panel, which refreshes each one's label as it goes.
     */
    public void autoSetup(AdvancedCameraSetting setting) {
        AdvancedCameraSetting own = findAdvancedOption(setting.getName());
        if (own == null) return;
        own.setMode(CameraSettingMode.AUTO);
    }
    // endregion

    @Override
    public String toString() {
        return "CameraSettings(photoMode=" + photoMode + ", flash=" + flashMode + ", grid=" + gridMode + ", delay=" + delay
                + ", format=" + format + ", hdrPlus=" + hdrPlusMode + ", fps=" + fpsMode + ", videoHeight=" + videoHeight
                + ", lens=" + externalLens() + ", controls=" + manualControls + ")";
    }
}
