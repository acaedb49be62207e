package com.renravio.call;

import android.app.Activity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * The start: a fresh install runs the launcher, which opens the login screen and offers the free trial. Run
 * alone (mvn -B test -Dtest=StartTest) it is the README's start command: it saves the top screen to
 * target/screen.png and prints the texts it shows.
 */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallOpensTheLoginScreen() throws Exception {
        Activity top = start(MainActivity.class);
        Activity next;
        while ((next = followStarted()) != null) {
            top = next;
        }
        Activity login = top;
        assertEquals(LoginActivity.class, login.getClass());
        waitForText(login, login.getString(R.string.start_free_trial));

        saveScreen(login, new File("target/screen.png"));
        System.out.println("Screen " + login.getClass().getSimpleName() + ": " + texts(login));
    }
}
