/*
 * Feeds made-up accelerometer readings through Robolectric's shadow SensorManager into
 * ShakeDetector's static listener and records its callbacks. The test checks which readings count
 * as shakes, the power each reports, that every reading gives a motion update, and that listening
 * can be started and stopped. read depends on manager being set by the test first.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
	final List<Float> shakes = new ArrayList<Float>();
	int motions;
	SensorManager manager;
	Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/**
	 * Only z is set; the timestamp is converted from milliseconds to the nanoseconds sensor events
	 * carry, so 1300 ms becomes 1300000000.
	 */
	void read(long ms, float z) {
		SensorEvent e = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 0, z })
				.setTimestamp(ms * 1000000L).build();
		shadowOf(manager).sendSensorEventToListeners(e);
	}

	@Test
	public void strongChangesAreReportedOnceEachPause() {
		Context ctx = RuntimeEnvironment.getApplication();
		manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// The sensor has to be registered with the shadow manager before isSensorAvailable and
		// startListening can find it.
		shadowOf(manager).addSensor(sensor);
		assertTrue(ShakeDetector.isSensorAvailable(ctx));
		ShakeDetector.startListening(new ShakeCallback() {
			public void onShakeDetected(float shakePower) {
				shakes.add(shakePower);
			}

			public void onMotionUpdate(float x, float y, float z) {
				motions++;
			}
		});
		assertTrue(ShakeDetector.isListening());
		read(1000, 9.25f); // baseline
		read(1300, 40f); // strong: reported
		read(1320, 35f); // weak
		read(1350, 75f); // strong, 50 ms after the last one
		read(1600, 30f); // strong, after the pause
		// Each power is the change in z from the previous reading: 40 − 9.25 = 30.75, and |30 −
		// 75| = 45. The 35 reading changes by only 5. The 75 reading changes by 40, but it comes
		// 50 ms after a reported shake and is not reported.
		assertEquals(Arrays.asList(30.75f, 45f), shakes);
		// Every reading, the baseline included, reaches onMotionUpdate, whether or not it is
		// reported as a shake.
		assertEquals(5, motions);
		ShakeDetector.stopListening();
		assertFalse(ShakeDetector.isListening());
	}
}
