/*
 * Launches the app from its launcher activity, follows a recorded sign-in intent by hand, then
 * prints the stub server's platform base URL, the front screen's class name and each of its
 * visible texts on its own line.
 */
package app;

import android.app.Activity;
import android.content.Intent;

import com.welviro.sdk.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (mvn -q test -Dtest=Start): runs the app in its host against the
 * stub server, from its launcher MainActivity, and prints the texts the screen shows. A fresh
 * install has no session, so the app opens its sign-in screen.
 */
public class Start extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity front = launch();
        Intent next = deliverStartedIntents();
        // Robolectric records started activities and does not start them, so the login screen is
        // built from the recorded intent and becomes the screen whose texts are printed.
        if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            front = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            idle();
        }
        System.out.println("Stub server: " + server.getPlatformBaseUrl());
        System.out.println("Screen: " + front.getClass().getSimpleName());
        for (String text : visibleTexts(front)) {
            System.out.println("  " + text);
        }
    }
}
