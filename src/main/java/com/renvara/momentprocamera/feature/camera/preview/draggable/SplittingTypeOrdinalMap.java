/*
 * Holds one lookup table, filled once at class load, that turns a SplittingType ordinal into a
 * fixed number: EXPOSURE gives 1, FOCUS_EXPOSURE gives 2, FOCUS gives 3, and any other constant
 * gives 0.
 */
package com.renvara.momentprocamera.feature.camera.preview.draggable;

// Maps enum ordinals to switch case indices
public final class SplittingTypeOrdinalMap {
	public static final int[] $SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType = new int[SplittingType.values().length];

	static {
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType[SplittingType.EXPOSURE.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType[SplittingType.FOCUS_EXPOSURE.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType[SplittingType.FOCUS.ordinal()] = 3;
	}
}
