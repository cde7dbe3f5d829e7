/*
 * Mutable holder of call media flags; captureDevicePosition starts at -1.
 */
package com.ixroto.mobile.core.WebRTC.utils;

public class WebRTCMediaState {
  public boolean localAudio;
  public boolean localVideo;

  public boolean remoteMute;

  public boolean remoteVideo;
  public int captureDevicePosition = -1;
}
