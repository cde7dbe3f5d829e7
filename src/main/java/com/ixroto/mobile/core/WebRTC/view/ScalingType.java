package com.ixroto.mobile.core.WebRTC.view;

/**
 * Chooses how a frame's aspect ratio is fitted into its view region.
 */
public enum ScalingType {
  /** Video fits inside the view, keeping the video aspect ratio. */
  SCALE_ASPECT_FIT,
  /** Video stretches to fill the view, but still respecting the video aspect ratio. */
  SCALE_ASPECT_FILL,
  /** A mix of SCALE_ASPECT_FIT and SCALE_ASPECT_FILL. */
  SCALE_ASPECT_BALANCED,
}
