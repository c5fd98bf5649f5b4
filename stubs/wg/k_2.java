// Stand-in under the obfuscated name SoundPlayerPlugin imports: wg.k_2 is Flutter's MethodChannel
// (e(handler) setMethodCallHandler), k_2.c_2 its MethodCallHandler and k_2.d_2 its Result
// (a success, b error, c notImplemented), as thin adapters over the io.flutter stand-in.
package wg;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class k_2 extends MethodChannel {
	public k_2(BinaryMessenger messenger, String name) {
		super(messenger, name);
	}

	public void e(final c_2 handler) {
		setMethodCallHandler(handler == null ? null : (call, result) -> handler.onMethodCall(new j_2(call.method, call.arguments), new d_2() {
			public void a(Object reply) {
				result.success(reply);
			}

			public void b(String errorCode, String errorMessage, Object errorDetails) {
				result.error(errorCode, errorMessage, errorDetails);
			}

			public void c() {
				result.notImplemented();
			}
		}));
	}

	public interface c_2 {
		void onMethodCall(j_2 call, d_2 result);
	}

	public interface d_2 {
		void a(Object result);

		void b(String errorCode, String errorMessage, Object errorDetails);

		void c();
	}
}
