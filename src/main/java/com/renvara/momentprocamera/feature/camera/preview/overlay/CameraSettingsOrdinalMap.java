/*
 * Builds two lookup tables at class load that turn CameraSettings.FpsMode and
 * CameraSettings.ExternalLens ordinals into fixed numbers from 1 to 7, in the order the
 * assignments are listed. Callers index a table with a constant's ordinal() and read the number
 * back. A constant that no assignment names reads 0, the Java default for a new int array.
 */
package com.renvara.momentprocamera.feature.camera.preview.overlay;

import com.renvara.momentprocamera.data.domain.CameraSettings;

// Maps enum ordinals to switch case indices
public final class CameraSettingsOrdinalMap {
	/**
	 * Sized by values().length when the class loads, so the table always has one slot per FpsMode
	 * constant, even after the enum gains members.
	 */
	public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode = new int[CameraSettings.FpsMode.values().length];
	/**
	 * Declared without an initializer and allocated once inside the static block, which finishes
	 * during class initialization, before any outside code can read the field.
	 */
	public static final int[] $SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$ExternalLens;

	static {
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS24.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS25.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS30.ordinal()] = 3;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS48.ordinal()] = 4;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS50.ordinal()] = 5;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS60.ordinal()] = 6;
		$SwitchMap$com$renvara$momentprocamera$data$domain$CameraSettings$FpsMode[CameraSettings.FpsMode.FPS120.ordinal()] = 7;
		// Allocated only after the FpsMode table is full. Its length follows
		// ExternalLens.values(), so a lens constant added later gets a slot that reads 0.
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
