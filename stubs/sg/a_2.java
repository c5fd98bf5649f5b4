// Stand-in under the obfuscated name SoundPlayerPlugin imports: sg.a_2 is the Flutter embedding's
// ActivityAware, taking sg.c_2 (ActivityPluginBinding).
package sg;

public interface a_2 {
	void onAttachedToActivity(c_2 binding);

	void onDetachedFromActivityForConfigChanges();

	void onReattachedToActivityForConfigChanges(c_2 binding);

	void onDetachedFromActivity();
}
