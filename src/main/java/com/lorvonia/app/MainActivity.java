/*
 * Starts a Cordova activity that, once the parent's setup finishes, loads the configured launch
 * URL into its web view.
 */
package com.lorvonia.app;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
