package com.ixroto.mobile.api.utilities;

/**
 * Media states information class. It holds information on if the audio or video of the local peer is on.
 * Also if the video of the remote peer is on.
 *
 */
public class MediaState {

    public boolean localAudio;
    public boolean localVideo;
    public boolean remoteVideo;
    /**
     * -1 means no capture device position has been set.
     */
    public int  captureDevicePosition = -1;

}
