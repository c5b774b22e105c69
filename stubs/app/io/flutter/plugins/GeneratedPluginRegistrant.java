// Stand-in for the plug-in list that Flutter's tooling generates; the plug-ins are not in this
// repository, so there is none to register.
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        // Only logs, whereas Flutter's generated class adds each plug-in to the engine.
        Log.i("GeneratedPluginRegistrant", "registerWith: no plug-ins in this build");
    }
}
