package com.wellaren.device;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: opens the app from its launcher activity with the forum server stand-in, prints
 * the screen, then runs the steps of -Dsteps (tap:TEXT, type:HINT=TEXT, back; split by ';'), printing the
 * screen after each. Not a test: surefire runs it only when named with -Dtest=DeviceRun.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRun {
    @Test
    public void run() throws Exception {
        ForumServer forum = Device.startForum();
        try {
            Device device = new Device();
            device.launch();
            System.out.print(device.screen());
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.isBlank()) {
                    continue;
                }
                System.out.println("> " + step);
                if (step.equals("back")) {
                    device.back();
                } else if (step.startsWith("tap:")) {
                    device.tap(step.substring(4));
                } else if (step.startsWith("type:") && step.contains("=")) {
                    device.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
                } else {
                    throw new IllegalArgumentException("Unknown step: " + step);
                }
                System.out.print(device.screen());
            }
        } finally {
            forum.stop();
        }
    }
}
