package com.dalterio.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the game (GameRun) under Robolectric against the server stand-in.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.dalterio.example.Launcher
 */
public class Launcher {

    public static void main(String[] args) {
        // This must be set before runClasses starts Robolectric, which reads it then.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(GameRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[host] failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // Exits 1 if any failure occurred, else 0. System.exit also ends threads the run left
        // behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
