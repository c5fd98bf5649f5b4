// Stand-in for Flutter's StandardMethodCodec (see MethodCodec: nothing is encoded here).
package io.flutter.plugin.common;

public final class StandardMethodCodec implements MethodCodec {
	public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

	private StandardMethodCodec() {
	}
}
