/*
 * Holds two lookup tables, built once at class load, that turn SplittingType and Quadrant ordinals
 * into fixed numbers; unassigned constants read 0. These SplittingType numbers differ from those
 * in SplittingTypeOrdinalMap, where EXPOSURE is 1 rather than 2, so the two arrays are not
 * interchangeable.
 */
package com.renvara.momentprocamera.feature.camera.preview.splittingcomponent;

import com.renvara.momentprocamera.feature.camera.preview.draggable.SplittingType;

// Maps enum ordinals to switch case indices
public final class SplittingComponentOrdinalMap {
	public static final int[] $SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType = new int[SplittingType.values().length];
	public static final int[] $SwitchMap$com$renvara$momentprocamera$feature$camera$preview$splittingcomponent$Quadrant;

	static {
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType[SplittingType.FOCUS.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType[SplittingType.EXPOSURE.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$draggable$SplittingType[SplittingType.FOCUS_EXPOSURE.ordinal()] = 3;
		// Allocated inside the static block after the SplittingType table is filled, with one slot
		// per Quadrant constant at load time.
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$splittingcomponent$Quadrant = new int[Quadrant.values().length];
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$splittingcomponent$Quadrant[Quadrant.BOTTOM_RIGHT.ordinal()] = 1;
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$splittingcomponent$Quadrant[Quadrant.BOTTOM_LEFT.ordinal()] = 2;
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$splittingcomponent$Quadrant[Quadrant.TOP_RIGHT.ordinal()] = 3;
		$SwitchMap$com$renvara$momentprocamera$feature$camera$preview$splittingcomponent$Quadrant[Quadrant.TOP_LEFT.ordinal()] = 4;
	}
}
