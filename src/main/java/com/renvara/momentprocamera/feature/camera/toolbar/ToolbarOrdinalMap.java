/*
 * Builds five lookup tables at class load that turn ordinals of CameraSettingsEventType and of the
 * CameraSettings enums FlashMode, GridMode, FpsMode and ExternalLens into fixed case numbers
 * starting at 1. The first table is allocated in its field initializer, which runs before the
 * static block. The other four are each allocated in the block just before they are filled.
 * Readers index a table with a constant's ordinal() and get 0 for any constant that no assignment
 * here names.
 */
package com.renvara.momentprocamera.feature.camera.toolbar;

import com.renvara.momentprocamera.data.domain.CameraSettings;
import com.renvara.momentprocamera.data.domain.CameraSettingsEventType;

// Maps enum ordinals to switch case indices
public final class ToolbarOrdinalMap {
	/**
	 * Has one slot per CameraSettingsEventType constant. The static block fills sixteen slots with
	 * 1 to 16, and any slot it skips keeps 0.
	 */
	public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType = new int[CameraSettingsEventType.values().length];
	/**
	 * These four fields have no initializer and are each assigned exactly once in the static
	 * block. Because that block runs during class initialization, outside readers always see the
	 * arrays already allocated.
	 */
	public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FlashMode;
	public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode;
	public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode;
	public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens;

	static {
		// Numbers follow the listing order here, not the enum's declaration order. For example, if
		// REOPEN were declared third, slot 2 would hold 1. Reordering enum constants therefore
		// leaves every lookup result unchanged, because each slot is found through ordinal() at
		// load time.
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.REOPEN.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.UNSUPPORTED_FEATURE_NOTIFICATION.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.ZOOM_DISABLED.ordinal()] = 3;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_FORMAT.ordinal()] = 4;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_HDR_PLUS.ordinal()] = 5;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_FLASH.ordinal()] = 6;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_AFFECTED_EXPOSURE.ordinal()] = 7;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_DELAY.ordinal()] = 8;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_GRID.ordinal()] = 9;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_FPS.ordinal()] = 10;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.CAMERA_IS_READY.ordinal()] = 11;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.SETTING_CHANGE_VIDEO_RESOLUTION.ordinal()] = 12;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.VIDEO_RECORDING_STARTED.ordinal()] = 13;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.VIDEO_RECORDING_ENDING.ordinal()] = 14;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.ADVANCED_SETTING_CHANGE.ordinal()] = 15;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettingsEventType[CameraSettingsEventType.RESET_ALL.ordinal()] = 16;
		// Only ON, ALWAYS_ON and AUTO receive numbers, 1 to 3 in that order; any other FlashMode
		// constant reads 0.
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FlashMode = new int[CameraSettings.FlashMode.values().length];
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FlashMode[CameraSettings.FlashMode.ON.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FlashMode[CameraSettings.FlashMode.ALWAYS_ON.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FlashMode[CameraSettings.FlashMode.AUTO.ordinal()] = 3;
		// SQUARE, THRIRDS and GOLDEN get 1, 2 and 3; any other GridMode constant reads 0.
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode = new int[CameraSettings.GridMode.values().length];
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode[CameraSettings.GridMode.SQUARE.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode[CameraSettings.GridMode.THRIRDS.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$GridMode[CameraSettings.GridMode.GOLDEN.ordinal()] = 3;
		// The FpsMode and ExternalLens tables built here hold the same numbers as those in
		// CameraSettingsOrdinalMap: FPS24 through FPS120 map to 1 through 7, and NO_LENS through
		// ANAMORPHIC map to 1 through 7. They are still separate arrays, so writing into one
		// leaves the other untouched.
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode = new int[CameraSettings.FpsMode.values().length];
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS24.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS25.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS30.ordinal()] = 3;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS48.ordinal()] = 4;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS50.ordinal()] = 5;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS60.ordinal()] = 6;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS120.ordinal()] = 7;
		// Allocated last, after the FpsMode table is full. Its length follows
		// ExternalLens.values(), so a new lens constant gets a slot that reads 0 until an
		// assignment is added.
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens = new int[CameraSettings.ExternalLens.values().length];
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.NO_LENS.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.MACRO.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.SUPERFISH.ordinal()] = 3;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.FISHEYE.ordinal()] = 4;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.TELE.ordinal()] = 5;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.WIDE.ordinal()] = 6;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens[CameraSettings.ExternalLens.ANAMORPHIC.ordinal()] = 7;
	}
}
