/*
 * Checks that the apprtc MainActivity starts and loads the same launch URL, using the app test's
 * loadedUrl helper.
 */
package com.lorvonia.apprtc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndLoadsTheLaunchUrlOfConfigXml() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://localhost/index.html", com.lorvonia.app.MainActivityTest.loadedUrl(activity));
    }
}
