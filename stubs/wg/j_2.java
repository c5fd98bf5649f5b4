// Stand-in under the obfuscated name SoundPlayerPlugin imports: wg.j_2 is Flutter's MethodCall
// (field a the method, a(key) an argument, b() the arguments, c(key) whether the argument is there).
package wg;

import io.flutter.plugin.common.MethodCall;

public class j_2 extends MethodCall {
	public final String a;

	public j_2(String method, Object arguments) {
		super(method, arguments);
		this.a = method;
	}

	public <T> T a(String key) {
		return argument(key);
	}

	public <T> T b() {
		return arguments();
	}

	public boolean c(String key) {
		return hasArgument(key);
	}
}
