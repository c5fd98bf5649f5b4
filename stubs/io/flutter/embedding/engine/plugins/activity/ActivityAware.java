// Stand-in for the Flutter embedding's ActivityAware: a plug-in told of the activity it runs in.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
	void onAttachedToActivity(ActivityPluginBinding binding);

	void onDetachedFromActivityForConfigChanges();

	void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

	void onDetachedFromActivity();
}
