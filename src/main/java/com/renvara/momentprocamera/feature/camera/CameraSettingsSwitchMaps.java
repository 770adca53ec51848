/*
 * Holds three lookup tables that turn constants of CameraSettingsEventType,
 * CameraSettings.ExternalLens and CameraSettings.GridMode into small case numbers. Each table is
 * an int array sized to its enum's values().length and indexed by a constant's ordinal(). The
 * static initializer fills the listed constants with 1, 2, 3 and so on, in the order written. Code
 * can then look up table[constant.ordinal()] and branch on a fixed number, so the case numbers do
 * not depend on where a constant sits in its enum.
 */
package com.renvara.momentprocamera.feature.camera;

import com.renvara.momentprocamera.data.domain.CameraSettings;
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType;

/**
 * Holds only static state; the tables are built once, when the class is first initialized.
 */
public final class CameraSettingsSwitchMaps {
    /**
     * Created in its declaration, which runs before the static block below, so the block can write
     * into it at once. Any event type not listed there keeps Java's default of 0.
     */
    public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType = new int[CameraSettingsEventType.values().length];
    /**
     * Left unassigned here and set exactly once in the static block, as a final field must be.
     */
    public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens;
    public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode;

    static {
        // Example: if SETTING_CHANGE_FLASH had ordinal 4, element 4 would become 1. The number
        // written depends only on the line's place in this list, here the first of nineteen.
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_FLASH.ordinal()] = 1;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE.ordinal()] = 2;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.CONFIGURE_LENS.ordinal()] = 3;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_GRID.ordinal()] = 4;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_INVERT.ordinal()] = 5;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_LENS.ordinal()] = 6;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SHOOT.ordinal()] = 7;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.VIDEO_RECORDING_STARTED.ordinal()] = 8;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.VIDEO_RECORDING_ENDING.ordinal()] = 9;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.AUDIO_RECORDING_STARTING.ordinal()] = 10;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.AUDIO_RECORDING_STOPPING.ordinal()] = 11;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SWITCH_CAMERA_MODE.ordinal()] = 12;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.RESET_ALL.ordinal()] = 13;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.CAMERA_CLOSE.ordinal()] = 14;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.PREVIEW_READY.ordinal()] = 15;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.REOPEN.ordinal()] = 16;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.ADVANCED_SETTING_CHANGE.ordinal()] = 17;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_FORMAT.ordinal()] = 18;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.ZOOM_DISABLED.ordinal()] = 19;
        // The lens table is sized only after all nineteen event entries are written. Seven lenses
        // are listed, from NO_LENS at 1 to ANAMORPHIC at 7.
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens = new int[CameraSettings.ExternalLens.values().length];
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.NO_LENS.ordinal()] = 1;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.WIDE.ordinal()] = 2;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.TELE.ordinal()] = 3;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.MACRO.ordinal()] = 4;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.SUPERFISH.ordinal()] = 5;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.FISHEYE.ordinal()] = 6;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.ANAMORPHIC.ordinal()] = 7;
        // Grid modes get 1 to 3 in the order SQUARE, THRIRDS, GOLDEN; any other constant would
        // read 0.
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode = new int[CameraSettings.GridMode.values().length];
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode[CameraSettings.GridMode.SQUARE.ordinal()] = 1;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode[CameraSettings.GridMode.THRIRDS.ordinal()] = 2;
        $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode[CameraSettings.GridMode.GOLDEN.ordinal()] = 3;
    }
}
