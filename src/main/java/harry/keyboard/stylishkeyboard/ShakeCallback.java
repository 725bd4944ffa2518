/*
 * Receives shake strength and every raw accelerometer reading from ShakeDetector.
 */
package harry.keyboard.stylishkeyboard;

public interface ShakeCallback {

	public void onShakeDetected(float shakePower);
	public void onMotionUpdate(float x,float y,float z);
}
