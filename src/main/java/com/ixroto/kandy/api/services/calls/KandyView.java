/*
 * Thin subclass of VideoView that adds only the two-argument constructor, so it can be inflated
 * from layout XML with its attributes.
 */
package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.util.AttributeSet;

import com.ixroto.mobile.core.WebRTC.view.VideoView;

/**
 * The view that shows local or remote call video; it is handed to the call engine as its VideoView.
 */
public class KandyView extends VideoView {

    public KandyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
