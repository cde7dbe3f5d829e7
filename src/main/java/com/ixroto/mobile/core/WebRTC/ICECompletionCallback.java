/*
 * Single callback fired when local ICE gathering counts as done.
 */
package com.ixroto.mobile.core.WebRTC;

/**
 * Called once when PCObserver considers local ICE candidate collection complete.
 */
public interface ICECompletionCallback {

	void onComplete();
}
