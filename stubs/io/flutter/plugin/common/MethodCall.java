// Stand-in for Flutter's MethodCall: a method name and its arguments (a Map of named arguments, or null).
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
	public final String method;
	public final Object arguments;

	public MethodCall(String method, Object arguments) {
		this.method = method;
		this.arguments = arguments;
	}

	@SuppressWarnings("unchecked")
	public <T> T arguments() {
		return (T) arguments;
	}

	@SuppressWarnings("unchecked")
	public <T> T argument(String key) {
		if (arguments == null) {
			return null;
		}
		if (arguments instanceof Map) {
			return (T) ((Map<?, ?>) arguments).get(key);
		}
		throw new ClassCastException("arguments are not a Map: " + arguments.getClass());
	}

	public boolean hasArgument(String key) {
		return arguments instanceof Map && ((Map<?, ?>) arguments).containsKey(key);
	}
}
