/*
 * Fires shakeCallback on each sensor event whose total acceleration exceeds 2.3 g, and ignores
 * accuracy changes. Exceptions thrown inside either listener's try block go to E2.a_2.a and are
 * not rethrown.
 */
package app.background

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class ShakeDetector : SensorEventListener {

    var shakeCallback: G6.a_2? = null

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (E2.a_2.b(this)) return
        try {
            // ignore
        } catch (t: Throwable) {
            E2.a_2.a(t, this)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (E2.a_2.b(this)) return
        try {
            // With no callback set, the event is skipped before any math is done.
            val callback = shakeCallback ?: return

            // get x, y, and z values in units of g
            val x = (event.values[0] / SensorManager.GRAVITY_EARTH).toDouble()
            val y = (event.values[1] / SensorManager.GRAVITY_EARTH).toDouble()
            val z = (event.values[2] / SensorManager.GRAVITY_EARTH).toDouble()

            // compute
            val gForce: Double = Math.sqrt(x * x + y * y + z * z)

            // At rest, gravity alone gives about 1 g. For example, (2.0, 1.5, 0.5) g gives
            // sqrt(6.5) ≈ 2.55 and fires the callback, while (1.5, 1.0, 1.0) gives ≈ 2.06 and does
            // not.
            if (gForce > 2.3) {
                callback.a()
            }
        } catch (t: Throwable) {
            E2.a_2.a(t, this)
        }
    }
}
