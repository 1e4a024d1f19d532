package com.fenletra.sensorlab;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would on a phone (Robolectric is the host), lets it run on fed sensor
 * readings and GPS fixes, and prints what the screen shows. Not part of the test run:
 * mvn -B test -Dtest=AppStart [-Dactions=...] [-Dphone.lacks=...]
 *
 * actions, comma-separated and done in order: wait:SECONDS (readings keep coming), tap:VIEW_ID,
 * menu:TITLE, up, back, row:N (a recording in the list), share:N, delete:N, answer:BUTTON_TEXT,
 * show. Without actions it waits three seconds. The screen is printed at the end.
 * phone.lacks: sensors the phone does not have, from accelerometer, magnetic, gyroscope, light,
 * proximity, pressure, steps, temperature, humidity (default: temperature,humidity).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * NAMES and TYPES are parallel: the name at an index stands for the sensor type at the same
     * index, so both arrays must change together.
     */
    private static final String[] NAMES = {"accelerometer", "magnetic", "gyroscope", "light", "proximity",
            "pressure", "steps", "temperature", "humidity"};
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_PRESSURE, Sensor.TYPE_STEP_COUNTER,
            Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY};

    @Test
    public void start() throws Exception {
        // Commas on both ends make each check match a whole name only. With phone.lacks set to
        // empty this is ",,", so the phone has every sensor.
        String lacks = "," + System.getProperty("phone.lacks", "temperature,humidity") + ",";
        AppHost host = new AppHost().grant(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS);
        for (int i = 0; i < NAMES.length; i++) {
            if (!lacks.contains("," + NAMES[i] + ",")) {
                // Only the sensors not listed are put on the phone; a listed name that is not in
                // NAMES is ignored.
                host.phone(TYPES[i]);
            }
        }
        host.launch();
        String actions = System.getProperty("actions", "");
        // Actions run in the given order. With no actions set, the app just runs for three seconds
        // of readings.
        for (String action : (actions.isEmpty() ? "wait:3" : actions).split(",")) {
            // An action with no colon is all verb, so "up" gives the verb "up" and an empty arg.
            // "wait:1.5" gives "wait" and "1.5".
            String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
            String arg = action.substring(verb.length()).replaceFirst("^:", "");
            System.out.println("> " + action);
            switch (verb) {
                // The wait time is parsed as a double, so fractions of a second work.
                case "wait": host.feed(Double.parseDouble(arg)); break;
                case "tap": host.tap(arg); break;
                case "menu": host.menu(arg); break;
                case "up": host.up(); break;
                case "back": host.back(); break;
                case "row": host.row(Integer.parseInt(arg)); break;
                case "share": host.rowButton(Integer.parseInt(arg), "list_item_btn_share"); break;
                case "delete": host.rowButton(Integer.parseInt(arg), "list_item_btn_delete"); break;
                case "answer": host.answer(arg); break;
                case "show": System.out.print(host.describe()); break;
                default: throw new IllegalArgumentException("unknown action " + action);
            }
            // System intents from this action are printed and removed here, so each one shows
            // under the action that raised it.
            while (!host.systemIntents.isEmpty()) {
                System.out.println("system: " + host.systemIntents.remove(0));
            }
        }
        System.out.print(host.describe());
        host.close();
    }
}
