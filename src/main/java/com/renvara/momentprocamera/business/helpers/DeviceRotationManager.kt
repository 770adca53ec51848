/*
 * Turns accelerometer, magnetic field and orientation sensor readings into orientation events for
 * OrientationChangeUseCase. start() creates a HandlerThread and registers the class for all three
 * sensors, so onSensorChanged runs on that thread. Orientation events update sliding averages of
 * pitch and roll and publish sky-level or macro-level events. Accelerometer events turn those
 * averages into a 90°-step device orientation and publish the in-plane gravity angle as a
 * horizon-level event. The shared averages, sign factors and lastOrientation tie the two paths
 * together, and each event kind reuses one mutable instance.
 */
package com.renvara.momentprocamera.business.helpers

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase.DeviceOrientationEvent
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase.HorizonLevelChangedOrientationEvent
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase.MacroLevelOrientationEvent
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase.OrientationEvent
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase.SkyLevelOrientationEvent
import kotlin.math.abs

class DeviceRotationManager(
		private val sensorManager: SensorManager,
		private val orientationChangedUseCase: OrientationChangeUseCase
) : SensorEventListener {

	private var started = false

	/**
	 * Latest raw accelerometer values. Nothing is processed until both this and geomagneticMatrix
	 * are set.
	 */
	private var gravityMatrix: FloatArray? = null
	private var geomagneticMatrix: FloatArray? = null
	private var averageAzimuth: Float = 0.toFloat()
	private var averagePitch: Float = 0.toFloat()
	private var averageRoll: Float = 0.toFloat()
	/**
	 * 360 is the sentinel for "no orientation decided yet". Real values are 0, 90, 180 or 270.
	 */
	private var lastOrientation = 360
	/**
	 * Signs of the latest orientation event's angles. calculateOrientation applies the pitch and
	 * roll factors to averages that are never negative.
	 */
	private var signFactorAzimuth: Int = 1
	private var signFactorPitch: Int = 1
	private var signFactorRoll: Int = 1

	/**
	 * Fixes the size of the three averaging windows at construction, so it must not change
	 * afterwards.
	 */
	private var smoothness: Int = 100

	private val orientationAngles = FloatArray(3)
	private val rotationMatrix = FloatArray(9)
	/**
	 * Created with 360/360 and then mutated in place by updateDeviceOrientation. Observers always
	 * get this same object.
	 */
	private val deviceOrientation: DeviceOrientationEvent = DeviceOrientationEvent(
			lastOrientation, lastOrientation
	)

	private val horizonLevelOrientation = HorizonLevelChangedOrientationEvent(0.0)

	private val skyLevelOrientation = SkyLevelOrientationEvent(0F, 0F)

	private val macroLevelOrientation = MacroLevelOrientationEvent(0F, 0F)

	private val azimuths: FloatArray = FloatArray(smoothness)
	private val pitches: FloatArray = FloatArray(smoothness)
	private val rolls: FloatArray = FloatArray(smoothness)


	override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
	}

	/**
	 * A magnetic event only stores its values. Accelerometer and orientation events are handled
	 * only after both vectors exist and getRotationMatrix succeeds.
	 */
	override fun onSensorChanged(event: SensorEvent) {

		event.run {
			gravityMatrix = if (sensor.type == Sensor.TYPE_ACCELEROMETER) values else gravityMatrix
			geomagneticMatrix = if (sensor.type == Sensor.TYPE_MAGNETIC_FIELD) values else geomagneticMatrix
		}

		if (gravityMatrix != null &&
				geomagneticMatrix != null &&
				SensorManager.getRotationMatrix(rotationMatrix, null, gravityMatrix, geomagneticMatrix)) {
			SensorManager.getOrientation(rotationMatrix, orientationAngles)

			if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
				handleAccelerometerSensorChanged(event)
			} else if (event.sensor.type == Sensor.TYPE_ORIENTATION) {
				signFactorAzimuth = when {
					event.values[ORIENTATION_ANGLE_AZIMUTH_ARRAY_POSITION] < 0 -> -1
					event.values[ORIENTATION_ANGLE_AZIMUTH_ARRAY_POSITION] == 0F -> 0
					else -> 1
				}
				signFactorPitch = if (event.values[ORIENTATION_ANGLE_PITCH_ARRAY_POSITION] < 0) -1 else 1
				signFactorRoll =
						if (event.values[ORIENTATION_ANGLE_ROLL_ARRAY_POSITION] < 0) -1 else 1

				averageAzimuth = addValueForAverage(event.values[ORIENTATION_ANGLE_AZIMUTH_ARRAY_POSITION], azimuths)

				averagePitch = addValueForAverage(event.values[ORIENTATION_ANGLE_PITCH_ARRAY_POSITION], pitches)

				averageRoll = addValueForAverage(event.values[ORIENTATION_ANGLE_ROLL_ARRAY_POSITION], rolls)

				handleHorizonLevelChange(event)
			}

		}
	}

	/**
	 * Moving average over a window of fixed length. It shifts every entry left by one, appends
	 * |value| and divides by the full length, including the starting zeros. With smoothness 100
	 * and an empty window, a first value of 50 returns 0.5, so the average ramps up over 100
	 * samples.
	 */
	private fun addValueForAverage(value: Float, array: FloatArray): Float {

		var sum = 0f

		for (i in 1 until smoothness) {
			array[i - 1] = array[i]
			sum += array[i - 1]
		}

		array[smoothness - 1] = abs(value)
		sum += abs(value)

		return sum / smoothness
	}

	/**
	 * Takes the averaged pitch and roll through calculateOrientation and analyseRotation, then
	 * publishes the gravity angle of this accelerometer event.
	 */
	private fun handleAccelerometerSensorChanged(event: SensorEvent) {
		// Get the Azimuth Orientation, this gives us a hint about the orientation vector,
		// mostly relatively useful to detect the macro orientation portrait and landscape)
		Math.atan2(Math.toRadians(averageAzimuth.toDouble()), Math.toRadians(averagePitch.toDouble()))

		analyseRotation(
				calculateOrientation(
						averagePitch,
						averageRoll
				)
		)

		handleOrientationSensorChanged(event)
	}

	private fun handleOrientationSensorChanged(event: SensorEvent) {
		// Angle of the gravity vector in the device's x/y plane
		val angleRadiantArray = Math.atan2(event.values[0].toDouble(), event.values[1].toDouble())
		// For example, x=9.8 and y=0 give 90°, and x=0 and y=9.8 give 0°.
		val angleDegree = angleRadiantArray / (Math.PI / 180)
		// The angle degree is the rotation that we observe in the horizontal axis.
		val horizonLevelOrientationEvent = updateHorizonLevelOrientation(angleDegree)

		notifyStakeholders(horizonLevelOrientationEvent)
	}

	/**
	 * Uses the raw pitch of this orientation event, not the average. For |pitch| from 26 through
	 * 90, neither range matches and nothing is published.
	 */
	private fun handleHorizonLevelChange(event: SensorEvent) {
		if (isSkyLevelRange(event.values[ORIENTATION_ANGLE_PITCH_ARRAY_POSITION])) {
			// In this range we are working with pitch + roll to calculate the horizon leveling.
			// We exclude the azimuth because it isn't predictable on this range.

			val horizonOrientationEvent = updateSkyLevelOrientation(
					pitch = event.values[ORIENTATION_ANGLE_PITCH_ARRAY_POSITION],
					roll = event.values[ORIENTATION_ANGLE_ROLL_ARRAY_POSITION])

			notifyStakeholders(horizonOrientationEvent)
		} else if (isMacroLevelRange(event.values[ORIENTATION_ANGLE_PITCH_ARRAY_POSITION])) {
			// In this range we are working with only z (by rotation) and x, y
			val horizonOrientationEvent = updateMacroLevelOrientation(
					pitch = event.values[ORIENTATION_ANGLE_PITCH_ARRAY_POSITION],
					roll = event.values[ORIENTATION_ANGLE_ROLL_ARRAY_POSITION])

			notifyStakeholders(horizonOrientationEvent)
		}
	}

	/**
	 * The sky level range is above the 90° rotation range of event.values[1]
	 */
	private fun isSkyLevelRange(rotationOfHorizonLevel: Float): Boolean {
		return abs(rotationOfHorizonLevel) > SKY_RANGE_ANGLE
	}

	/**
	 * The macro level range is below the 26° rotation range of event.values[1]
	 */
	private fun isMacroLevelRange(rotationOfHorizonLevel: Float): Boolean {
		return abs(rotationOfHorizonLevel) < MACRO_RANGE_ANGLE
	}

	/**
	 * Maps codes 1/3/6/8 to 90/270/0/180 and publishes only when the result differs from
	 * lastOrientation. When calculateOrientation returns lastOrientation itself, the value falls
	 * to the else branch and is dropped.
	 */
	private fun analyseRotation(exifRotation: Int) {
		val orientationDegree = (when (exifRotation) {
			1 -> 90
			3 -> 270
			6 -> 0
			8 -> 180
			else -> lastOrientation
		}
				).takeIf { it != lastOrientation }

		if (orientationDegree != null) {
			// On the first decision, the previous orientation is made 90° away (for example 0
			// reports 90 as previous), so observers always see a change.
			if (lastOrientation == 360) {
				lastOrientation = orientationToProvoke90DegreesRotation(orientationDegree)
			}
			val deviceOrientationEvent = updateDeviceOrientation(
					orientation = orientationDegree,
					previousOrientation = lastOrientation)
			notifyStakeholders(deviceOrientationEvent)
			lastOrientation = orientationDegree
		}
	}

	fun isLastOrientationPortrait() = lastOrientation == 0 || lastOrientation == 180

	/**
	 * Returns code 1, 3, 6 or 8, or lastOrientation to hold the current state. For example, roll
	 * 30 with signFactorRoll 1 gives 1, and with -1 gives 3. Roll 10 with pitch 100 and
	 * signFactorPitch -1 gives 6.
	 */
	private fun calculateOrientation(pitch: Float, roll: Float): Int {

		// In close to the horizontal range the roll
		// values change unpredictably so we just return the last valid orientation in this case.
		// This gives us hysteresis in the -26° to 26° range of the roll.
		return when {
			abs(roll) < 26 && (abs(pitch) > 180 - 20 || abs(pitch) < 26) -> lastOrientation
			signFactorRoll * roll >= 26 -> 1
			signFactorRoll * roll < -26 -> 3
			pitch * signFactorPitch < 0 -> 6
			else -> 8
		}
	}

	/**
	 * When inverted, only 90 and 270 swap. Otherwise, a sensor orientation of 270 turns the value
	 * by 180, so 90 becomes 270. Any other input is returned unchanged.
	 */
	fun calculateRotation(rotationDegrees: Int, sensorOrientation: Int, inverted: Boolean): Int {
		if (inverted) {
			return when (rotationDegrees) {
				90 -> 270
				270 -> 90
				else -> rotationDegrees
			}
		}

		// Here inverted is false, so this branch runs only when sensorOrientation is 270.
		if (isInvertedRotation(sensorOrientation, inverted)) {
			return when (rotationDegrees) {
				0 -> 180
				90 -> 270
				180 -> 0
				270 -> 90
				else -> rotationDegrees
			}
		}

		return rotationDegrees
	}

	fun isInvertedRotation(sensorOrientation: Int, inverted: Boolean) =
			(if (inverted) 180 else 270) == sensorOrientation

	/**
	 * Re-publishes the current orientation with previous set to 0. Does nothing until a first
	 * orientation has been decided.
	 */
	fun forceUpdate() {
		if (lastOrientation != 360) {
			Logger.i(javaClass.simpleName,
					"$this Device Rotation Manager has been reseted, informing last orientation " +
							"$lastOrientation")
			notifyStakeholders(updateDeviceOrientation(
					orientation = lastOrientation,
					previousOrientation = 0))
		}
	}

	/**
	 * A second call without stop() only logs. Otherwise the handler thread must exist before
	 * registration, because the handler tells the framework where to deliver callbacks.
	 */
	fun start() {
		if (started) {
			Logger.e(
					javaClass.simpleName,
					"WARNING! Attempted to start the Device Rotation Manager when it has already been started!"
			)
			return
		}

		startBackgroundThread()
		// Sampling period is 1,000,000 / 100 = 10,000 µs. Maximum report latency is 100,000 µs,
		// which lets the framework batch events.
		sensorManager.registerListener(
				this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				MICROSECONDS_IN_SECOND / MICRO_TO_MILLI_SECONDS_CONSTANT,
				MICROSECONDS_IN_SECOND / 10,
				handler
		)

		sensorManager.registerListener(
				this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				MICROSECONDS_IN_SECOND / MICRO_TO_MILLI_SECONDS_CONSTANT,
				MICROSECONDS_IN_SECOND / 10,
				handler
		)

		sensorManager.registerListener(
				this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				MICROSECONDS_IN_SECOND / MICRO_TO_MILLI_SECONDS_CONSTANT,
				MICROSECONDS_IN_SECOND / 10,
				handler
		)

		started = true
		Logger.i(javaClass.simpleName, "Started sensors monitoring..")
	}

	/**
	 * Unregistering before quitting the thread keeps callbacks from being posted to a looper that
	 * is shutting down. Resetting started allows start() again.
	 */
	fun stop() {
		sensorManager.unregisterListener(this)
		Logger.i(javaClass.simpleName, "Stopped sensors monitoring.")
		stopBackgroundThread()
		started = false
	}

	/**
	 * Previous orientation reported on the first decision. 0 and 90 map to each other, 180 maps to
	 * 270, and all else maps to 0.
	 */
	private fun orientationToProvoke90DegreesRotation(orientation: Int) = when (orientation) {
		0 -> 90
		90 -> 0
		180 -> 270
		else -> 0
	}

	private fun startBackgroundThread() {
		handlerThread = HandlerThread("RotationManager")
		handlerThread!!.apply {
			start()
			handler = Handler(looper)
		}
		Logger.i(javaClass.simpleName, "Rotation Manager thread started.")
	}

	private fun stopBackgroundThread() {
		handlerThread?.quit()
		handlerThread = null
		handler = null
		Logger.i(javaClass.simpleName, "Rotation Manager thread stopped.")
	}

	/**
	 * Observer exceptions are caught and logged so they cannot escape from the sensor callback.
	 */
	private fun notifyStakeholders(event: OrientationEvent) {
		try {
			orientationChangedUseCase.notifyObservers(event)
		} catch (ex: Exception) {
			Logger.i(javaClass.simpleName, "Failed to notify observers: ", ex)
		}
	}

	private fun updateDeviceOrientation(orientation: Int,
	                                    previousOrientation: Int): DeviceOrientationEvent {
		deviceOrientation.orientation = orientation
		deviceOrientation.previousOrientation = previousOrientation
		return deviceOrientation
	}

	private fun updateHorizonLevelOrientation(eventRotation: Double): HorizonLevelChangedOrientationEvent {
		horizonLevelOrientation.rotation = eventRotation
		return horizonLevelOrientation
	}

	/**
	 * Like the other update functions, this mutates a shared instance. An observer that keeps the
	 * event must copy it before the next sensor event.
	 */
	private fun updateSkyLevelOrientation(pitch: Float,
	                                      roll: Float): SkyLevelOrientationEvent {
		skyLevelOrientation.pitch = pitch
		skyLevelOrientation.roll = roll
		return skyLevelOrientation
	}

	private fun updateMacroLevelOrientation(pitch: Float,
	                                        roll: Float): MacroLevelOrientationEvent {
		macroLevelOrientation.pitch = pitch
		macroLevelOrientation.roll = roll
		return macroLevelOrientation
	}

	companion object {
		private val MICROSECONDS_IN_SECOND = 1000000
		private val MICRO_TO_MILLI_SECONDS_CONSTANT = 100
		private val SKY_RANGE_ANGLE = 90
		private val MACRO_RANGE_ANGLE = 26

		private val ORIENTATION_ANGLE_AZIMUTH_ARRAY_POSITION = 0
		private val ORIENTATION_ANGLE_PITCH_ARRAY_POSITION = 1
		private val ORIENTATION_ANGLE_ROLL_ARRAY_POSITION = 2

		/**
		 * These live in the companion object, so every instance of the class shares one thread and
		 * one handler.
		 */
		private var handlerThread: HandlerThread? = null
		private var handler: Handler? = null

		/**
		 * Turns a rotation back by 90° with wraparound. For example, 180 gives 90, and any value
		 * below 90, such as 0, gives 270.
		 */
		fun rotateBy90(rotation: Int) = if (rotation < 90) 270 else rotation - 90
	}
}
