// Stand-in for the Flutter engine (the host, not in this repository); it draws nothing.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {

    /**
     * Unlike Flutter's engine, this constructor starts nothing.
     */
    public FlutterEngine(Context context) {
    }
}
