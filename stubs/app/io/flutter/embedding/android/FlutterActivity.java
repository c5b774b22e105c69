// Stand-in for the Flutter activity of the Flutter engine (the host, not in this repository):
// an Activity that makes an engine in onCreate and hands it to its own hook configureFlutterEngine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This only calls the hook; Flutter's own activity also builds its view and registers the
        // plug-ins.
        configureFlutterEngine(new FlutterEngine(this));
    }

    /** Configure hook: called once with the new engine. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
