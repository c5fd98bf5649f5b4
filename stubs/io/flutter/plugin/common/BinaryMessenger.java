// Stand-in for the Flutter engine's messenger (the engine cannot be had here). It hands each call sent
// to a channel name to the handler registered for that name: at once on the sender's thread, or on a
// background thread for a channel made with a background task queue. A reply may come later, from any
// thread, through the Result given with the call.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BinaryMessenger {
	public static final class TaskQueue {
		private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "flutter-background-task-queue");
			t.setDaemon(true);
			return t;
		});
	}

	private static final class Registration {
		final MethodChannel.MethodCallHandler handler;
		final TaskQueue taskQueue;

		Registration(MethodChannel.MethodCallHandler handler, TaskQueue taskQueue) {
			this.handler = handler;
			this.taskQueue = taskQueue;
		}
	}

	private final Map<String, Registration> handlers = new HashMap<>();

	public TaskQueue makeBackgroundTaskQueue() {
		return new TaskQueue();
	}

	public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue) {
		if (handler == null) {
			handlers.remove(channel);
		} else {
			handlers.put(channel, new Registration(handler, taskQueue));
		}
	}

	// Sends a call to the channel's handler; a channel with no handler answers notImplemented.
	public void send(String channel, MethodCall call, MethodChannel.Result result) {
		Registration r;
		synchronized (this) {
			r = handlers.get(channel);
		}
		if (r == null) {
			result.notImplemented();
		} else if (r.taskQueue == null) {
			deliver(r.handler, call, result);
		} else {
			r.taskQueue.executor.execute(() -> deliver(r.handler, call, result));
		}
	}

	// As the engine does, a handler's RuntimeException is answered as an error.
	private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
		try {
			handler.onMethodCall(call, result);
		} catch (RuntimeException e) {
			result.error("error", String.valueOf(e), null);
		}
	}
}
