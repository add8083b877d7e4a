// Part of the stand-ins for the gateway devices: what a stand-in device received, in order, for
// a test to read and to wait on.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Recorder<T> {
	private final List<T> items = new ArrayList<>();

	synchronized void add(T item) {
		items.add(item);
		notifyAll();
	}

	public synchronized List<T> list() {
		return new ArrayList<>(items);
	}

	/** Waits until at least count items came or timeoutMs passed; returns what came so far. */
	public synchronized List<T> await(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (long left = timeoutMs; items.size() < count && left > 0; left = end - System.currentTimeMillis()) {
			wait(left);
		}
		return list();
	}
}
