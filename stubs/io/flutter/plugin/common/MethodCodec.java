// Stand-in for Flutter's MethodCodec. Here calls and replies pass between the host and the plug-ins
// as Java objects, so a codec encodes nothing; it is only the type the channel constructor takes.
package io.flutter.plugin.common;

public interface MethodCodec {
}
