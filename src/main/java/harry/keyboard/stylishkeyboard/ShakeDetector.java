/*
 * Detects shakes from the first accelerometer and forwards every reading, all through static
 * state. isSensorAvailable must run first with a non-null Context, because it sets the appContext
 * that startListening reads. startListening then registers the shared listener and stores the
 * callback, and stopListening unregisters it. The listener's baseline fields live in one static
 * object, so they survive a stop and restart.
 */
package harry.keyboard.stylishkeyboard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeDetector {
	private static Context appContext = null;
	private static Boolean sensorAvailable;
	private static float shakeThreshold = 15.0f;
	private static int shakeIntervalMs = 200;
	private static SensorManager sensorManager;
	private static Sensor accelerometer;
	private static ShakeCallback shakeCallback;
	private static boolean listening = false;

	public static boolean isListening() {
		return listening;
	}
	public static void stopListening() {
		listening = false;
		try {
			if (sensorManager != null && sensorListener != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public static void startListening(ShakeCallback callback) {
		sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			accelerometer = sensors.get(0);
			// listening takes registerListener's result, so it stays false when registration
			// fails.
			listening = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			shakeCallback=callback;
		}
	}


	public static boolean isSensorAvailable(Context aContext) {
		appContext = aContext;
		// The answer is cached by the first call. A first call with a null Context stores false,
		// and later calls keep returning false even with a valid Context.
		if (sensorAvailable == null) {
			boolean sensorFound = false;
			if (appContext != null) {
				sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
				sensorFound = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
				sensorAvailable = sensorFound;
			}else{
				sensorAvailable = Boolean.FALSE;
			}
		}
		return sensorAvailable;
	}
	private static SensorEventListener sensorListener = new SensorEventListener() {

		private long currentTime = 0, timeDelta = 0, lastTime = 0,lastShakeTime = 0;
		private float x = 0.0f, y = 0.0f, z = 0.0f,
				lastX = 0.0f, lastY = 0.0f, lastZ = 0.0f, shakeForce=0.0f;

		public void onSensorChanged(SensorEvent event) {
			currentTime = event.timestamp;
			x = event.values[SensorManager.DATA_X];
			y = event.values[SensorManager.DATA_Y];
			z = event.values[SensorManager.DATA_Z];

			// lastTime 0 marks the first event, which only sets the baseline.
			if (lastTime == 0) {
				lastTime = currentTime;
				lastShakeTime = currentTime;
				lastX = x;
				lastY = y;
				lastZ = z;
			} else {
				timeDelta = currentTime - lastTime;
				if (timeDelta > 0) {
					// Force compares axis sums. From (0, 0, 9.8) to (12, 5, 9.8) the sum goes from
					// 9.8 to 26.8, so the force of 17 exceeds the threshold of 15.
					shakeForce = Math.abs(x + y + z - lastX - lastY - lastZ);
					if (Float.compare(shakeForce, shakeThreshold) > 0) {
						// Nanosecond timestamps become milliseconds here. lastShakeTime moves on
						// every over-threshold reading, including suppressed ones, so a callback
						// needs 200 ms since the previous strong reading.
						if ((currentTime - lastShakeTime) / 1000000 >= shakeIntervalMs) {
							shakeCallback.onShakeDetected(shakeForce);
						}
						lastShakeTime = currentTime;
					}
					lastX = x;
					lastY = y;
					lastZ = z;
					lastTime = currentTime;
				}
			}
			shakeCallback.onMotionUpdate(x, y, z);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};
}
