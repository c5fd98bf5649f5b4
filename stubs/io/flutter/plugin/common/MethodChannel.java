// Stand-in for Flutter's MethodChannel: registers a handler for a channel name on the messenger,
// which hands it the calls sent to that name (on the task queue's thread when one is given).
package io.flutter.plugin.common;

public class MethodChannel {
	private final BinaryMessenger messenger;
	private final String name;
	private final BinaryMessenger.TaskQueue taskQueue;

	public MethodChannel(BinaryMessenger messenger, String name) {
		this(messenger, name, StandardMethodCodec.INSTANCE, null);
	}

	public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec, BinaryMessenger.TaskQueue taskQueue) {
		this.messenger = messenger;
		this.name = name;
		this.taskQueue = taskQueue;
	}

	public void setMethodCallHandler(MethodCallHandler handler) {
		messenger.setMessageHandler(name, handler, taskQueue);
	}

	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}

	public interface Result {
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void notImplemented();
	}
}
