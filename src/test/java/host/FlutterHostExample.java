// Example host of the plug-ins: it stands in for the Flutter engine and plays the Dart side. Under
// Robolectric (the Android context and an activity) it attaches the plug-ins to one binding and one
// activity binding, then reads calls, one a line, "channel method {json arguments}", from the file
// named by the first argument or from standard input, sends each, waits for its reply while idling
// the main looper and prints "N channel.method -> reply". JSON whole numbers become Integer (Long when
// they do not fit), decimals Double, arrays List, objects HashMap; a string "@path" becomes that file's
// bytes and "$N" the reply of call N. A byte[] reply is written to a file whose path is printed. Empty
// lines and lines starting with # are skipped.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.belrotra.BelroTraPlugin;
import app.sound.SoundPlayerPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoadingSoundPoolShadow.class, DeviceAudioOutputShadow.class})
public class FlutterHostExample {

	static final long TIMEOUT_MS = 60000;

	// The plug-ins this host attaches, one a line.
	static Object[] plugins() {
		return new Object[] {
			new SoundPlayerPlugin(),
			new BelroTraPlugin(),
			new mediaencoder.BitmapEncoderPlugin(),
		};
	}

	public static void main(String[] args) {
		// A system property, since Robolectric runs the test in its own class loader
		if (args.length > 0) System.setProperty("host.calls", args[0]);
		org.junit.runner.Result r = new JUnitCore().run(FlutterHostExample.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BinaryMessenger messenger = attachAll(plugins());
		MediaEncoderDevice.prepare();
		String callsFile = System.getProperty("host.calls");
		BufferedReader in = callsFile != null ? Files.newBufferedReader(Paths.get(callsFile)) : new BufferedReader(new InputStreamReader(System.in));
		List<Object> replies = new ArrayList<>();
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\s+", 3);
			int n = replies.size() + 1;
			Object reply;
			try {
				Object arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue(), replies) : null;
				MediaEncoderDevice.beforeCall(parts[0], parts[1], arguments);
				reply = send(messenger, parts[0], parts[1], arguments);
			} catch (Exception e) {
				reply = new Reply("bad call: " + e);
			}
			replies.add(reply);
			System.out.println(n + " " + parts[0] + "." + (parts.length > 1 ? parts[1] : "") + " -> " + show(reply, n));
		}
	}

	// Attaches the plug-ins to one binding and one activity binding, through whichever
	// onAttachedToEngine/onAttachedToActivity each declares.
	public static BinaryMessenger attachAll(Object... plugins) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BinaryMessenger messenger = new BinaryMessenger();
		Object binding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger);
		Object activityBinding = (ActivityPluginBinding) () -> activity;
		for (Object plugin : plugins) {
			for (Method m : plugin.getClass().getMethods()) {
				if (m.getParameterCount() != 1) continue;
				Class<?> type = m.getParameterTypes()[0];
				if (m.getName().equals("onAttachedToEngine") && type.isInstance(binding)) m.invoke(plugin, binding);
				if (m.getName().equals("onAttachedToActivity") && type.isInstance(activityBinding)) m.invoke(plugin, activityBinding);
			}
		}
		return messenger;
	}

	// Sends one call and waits for its reply (a Reply for error and notImplemented), idling the main looper.
	public static Object send(BinaryMessenger messenger, String channel, String method, Object arguments) throws InterruptedException {
		Object[] reply = {new Reply("no reply within " + TIMEOUT_MS + " ms")};
		CountDownLatch answered = new CountDownLatch(1);
		messenger.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
			public void success(Object result) {
				reply[0] = result;
				answered.countDown();
			}

			public void error(String errorCode, String errorMessage, Object errorDetails) {
				success(new Reply("error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")"));
			}

			public void notImplemented() {
				success(new Reply("notImplemented"));
			}
		});
		for (long end = System.currentTimeMillis() + TIMEOUT_MS; answered.getCount() > 0 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return reply[0];
	}

	public static final class Reply {
		final String text;

		Reply(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	static Object fromJson(Object value, List<Object> replies) throws Exception {
		if (value == JSONObject.NULL) return null;
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			Map<String, Object> map = new HashMap<>();
			for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, fromJson(o.get(key), replies));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < a.length(); i++) list.add(fromJson(a.get(i), replies));
			return list;
		}
		if (value instanceof String && ((String) value).startsWith("@")) return Files.readAllBytes(Paths.get(((String) value).substring(1)));
		if (value instanceof String && ((String) value).startsWith("$")) return replies.get(Integer.parseInt(((String) value).substring(1)) - 1);
		return value;
	}

	static String show(Object reply, int n) throws Exception {
		if (reply instanceof byte[]) {
			File f = File.createTempFile("reply-" + n + "-", ".bin");
			Files.write(f.toPath(), (byte[]) reply);
			return "byte[" + ((byte[]) reply).length + "] in " + f.getAbsolutePath();
		}
		if (reply instanceof long[]) return Arrays.toString((long[]) reply);
		return String.valueOf(reply);
	}
}
