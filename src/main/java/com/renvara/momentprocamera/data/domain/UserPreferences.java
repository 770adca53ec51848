package com.renvara.momentprocamera.data.domain;

import java.io.File;

/**
 * The user's preferences, stored whole by UserPreferencesRepository.
 *
 * Written in Java so that callers may read each preference as a property or call its getter
 * (locationFolder and getLocationFolder(), firstTimeOpen and isFirstTimeOpen). The folder is kept as
 * its path so that the stored record holds only plain values.
 */
public class UserPreferences {

    /**
     * Video bit rate; LOW lets the recorder derive it from frame rate and size, the others are
     * fixed rates in bits per second.
     */
    public enum BITRATE {
        LOW(0), MEDIUM(24_000_000), HIGH(50_000_000), ULTRA(100_000_000);

        private final int rate;

        BITRATE(int rate) {
            this.rate = rate;
        }

        public int getRate() {
            return rate;
        }
    }

    /**
     * Live view renderings: focus peaking (FP), greyscale focus peaking (FPG) and zebra stripes on
     * highlights, shadows or both.
     */
    public enum RENDER {
        UNALTERED, FOCUS_PEAKING, FOCUS_PEAKING_AND_GRAYSCALE, ZEBRA_HIGHLIGHT, ZEBRA_HIGHLIGHT_AND_FP,
        ZEBRA_HIGHLIGHT_AND_FPG, ZEBRA_SHADOW, ZEBRA_SHADOW_AND_FP, ZEBRA_SHADOW_AND_FPG, ZEBRA_COMBINED,
        ZEBRA_COMBINED_AND_FP, ZEBRA_COMBINED_AND_FPG
    }

    /**
     * True on a fresh install, so the first-run screens show once.
     */
    private boolean firstTimeOpen = true;
    private boolean saveOnCustomFolder;
    private String locationFolder;
    private boolean focusPeakingRendererOn;
    private boolean highlightClippingRendererOn;
    private boolean shadowClippingRendererOn;
    private boolean trackLocation;
    private boolean showWaveformHistogram;
    private boolean showHistogram;
    private String uriSAF = "";
    private boolean anamorphicDesqueeze;
    private String deviceFeatures = "";
    private BITRATE bitRateOption = BITRATE.LOW;

    public UserPreferences(boolean saveOnCustomFolder, File locationFolder) {
        this.saveOnCustomFolder = saveOnCustomFolder;
        this.locationFolder = locationFolder.getAbsolutePath();
    }

    public boolean getFirstTimeOpen() { return firstTimeOpen; }
    public boolean isFirstTimeOpen() { return firstTimeOpen; }
    public void setFirstTimeOpen(boolean firstTimeOpen) { this.firstTimeOpen = firstTimeOpen; }

    public boolean getSaveOnCustomFolder() { return saveOnCustomFolder; }
    public void setSaveOnCustomFolder(boolean saveOnCustomFolder) { this.saveOnCustomFolder = saveOnCustomFolder; }

    public File getLocationFolder() { return new File(locationFolder); }
    public void setLocationFolder(File locationFolder) { this.locationFolder = locationFolder.getAbsolutePath(); }

    public boolean getFocusPeakingRendererOn() { return focusPeakingRendererOn; }
    public void setFocusPeakingRendererOn(boolean on) { this.focusPeakingRendererOn = on; }

    public boolean getHighlightClippingRendererOn() { return highlightClippingRendererOn; }
    public void setHighlightClippingRendererOn(boolean on) { this.highlightClippingRendererOn = on; }

    public boolean getShadowClippingRendererOn() { return shadowClippingRendererOn; }
    public void setShadowClippingRendererOn(boolean on) { this.shadowClippingRendererOn = on; }

    public boolean getTrackLocation() { return trackLocation; }
    public void setTrackLocation(boolean trackLocation) { this.trackLocation = trackLocation; }

    public boolean getShowWaveformHistogram() { return showWaveformHistogram; }
    public void setShowWaveformHistogram(boolean show) { this.showWaveformHistogram = show; }

    public boolean getShowHistogram() { return showHistogram; }
    public void setShowHistogram(boolean show) { this.showHistogram = show; }

    public String getUriSAF() { return uriSAF; }
    public void setUriSAF(String uriSAF) { this.uriSAF = uriSAF; }

    public boolean getAnamorphicDesqueeze() { return anamorphicDesqueeze; }
    public void setAnamorphicDesqueeze(boolean anamorphicDesqueeze) { this.anamorphicDesqueeze = anamorphicDesqueeze; }

    public String getDeviceFeatures() { return deviceFeatures; }
    public void setDeviceFeatures(String deviceFeatures) { this.deviceFeatures = deviceFeatures; }

    public BITRATE getBitRateOption() { return bitRateOption; }
    public void setBitRateOption(BITRATE bitRateOption) { this.bitRateOption = bitRateOption; }
}
