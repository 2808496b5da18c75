/*
 * Gives tests the engine's native calls as read from the engine log tag, one message per call with
 * its arguments.
 */
package com.qualerex;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads what the engine stand-in logged: one line per native call, with its arguments. */
public final class EngineLog {

	public static List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** The first call that starts with prefix, waiting up to 5 s for one made on another thread. */
	public static String waitFor(String prefix) throws InterruptedException {
		// Rereads the whole log each round, so a call made between rounds is still found; returns
		// null after 100 rounds of 50 ms.
		for (int i = 0; i < 100; i++) {
			for (String call : calls()) {
				if (call.startsWith(prefix)) {
					return call;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}
}
