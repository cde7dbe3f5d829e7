/*
 * Runs a Looper on its own thread and takes Runnables posted through a Handler that is created on
 * that thread. Calling start() runs run(), which prepares the looper, builds the handler, releases
 * the latch that dispatchTask waits on, and then enters the loop. A stop request is itself posted,
 * so the looper quits only after the tasks already queued ahead of it.
 */
package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.concurrent.CountDownLatch;

public class WorkerThread extends Thread {

	private static String TAG = "WorkerThread";

	private Handler handler = null;

	public Looper myLooper;

	// Released once the handler exists, so dispatched tasks wait for it
	private CountDownLatch threadRunLatch;

	private boolean stopped;

	public WorkerThread(String threadName) {

		setName(threadName);
		// TAG is static, so each new instance appends one more suffix to the shared tag.
		TAG += "-" + threadName;

		threadRunLatch = new CountDownLatch(1);
		stopped = false;

	}

	/**
	 * Run the looper and continue to remain in the loop till it is quit
	 */
	private void runLooper() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Entering the loop");
		try {
			Looper.loop();
			LogManager.log(Constants.LogLevel.INFO, TAG, "Exited successfully.");
		} catch (Exception e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception is occurred on looper.", e);
			LogManager.log(Constants.LogLevel.INFO, TAG, "Re-initializing the looper.");
			// An exception thrown by a task ends Looper.loop, and calling it again resumes work on
			// the same queue.
			runLooper();
		}
	}

	public void dispatchTask(Runnable task) {
		try {
			threadRunLatch.await();
		} catch (InterruptedException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "WorkerThread Run Latch InterruptedException ", e);
		}
		handler.post(task);
	}

	protected void requestStop() {
		if (!stopped) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					LogManager.log(Constants.LogLevel.INFO, TAG, "Exiting by request...");
					myLooper.quit();
					stopped = true;
				}
			});
		}

	}

	@Override
	public void run() {

		Looper.prepare();

		// This call needs to be run on Worker thread.
		handler = new Handler();

		threadRunLatch.countDown();

		myLooper = Looper.myLooper();

		runLooper();
	}
}
