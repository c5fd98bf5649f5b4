// Stand-in for the Flutter embedding's ActivityPluginBinding: gives the activity the plug-in runs in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
	Activity getActivity();
}
