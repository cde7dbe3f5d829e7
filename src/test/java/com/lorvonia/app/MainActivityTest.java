/*
 * Starts MainActivity under Robolectric and checks which URL its Cordova WebView was asked to
 * load. The static loadedUrl helper is shared with the apprtc test.
 */
package com.lorvonia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Finds the Cordova WebView under the activity's content and returns the URL it was asked to load. */
    public static String loadedUrl(Activity activity) {
        // The search starts at the window's decor view, so the WebView is found wherever the
        // activity placed it. The URL is also printed next to the activity's class name.
        String url = shadowOf(find(activity.getWindow().getDecorView())).getLastLoadedUrl();
        System.out.println(activity.getClass().getName() + " loaded " + url);
        return url;
    }

    /**
     * Searches depth-first, children in index order. The first WebView found wins, and null comes
     * back when there is none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startsAndLoadsTheLaunchUrlOfConfigXml() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://localhost/index.html", loadedUrl(activity));
    }
}
