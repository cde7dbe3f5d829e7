/*
 * Maps a priority to the thread pool of one of two singleton executors; MASTER and the default
 * branch use the main request pool, and a null priority throws NullPointerException at the switch.
 */
package com.ixroto.kandy.http;

import java.util.concurrent.ExecutorService;

public class ExecutorSelector {

    public static ExecutorService selectExecutor (CancelableExecutor.Priority priority) {
    	ExecutorService result;
		switch (priority) {
		case MASTER:
			result = (RequestExecutor.getInstance().getExecutor());
			break;

		case LOW_PRIORITY:
			result = LowPriorityRequestExecutor.getInstance().getExecutor();
			break;
		default:
			result = (RequestExecutor.getInstance().getExecutor());
			break;
		}
		return result;
    }

}
