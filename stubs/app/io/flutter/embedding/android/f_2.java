// Stand-in for the Flutter activity of the Flutter engine (the host, not in this repository):
// an Activity that makes an engine in onCreate and hands it to its own configure hook q.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class f_2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        q(new a_2(this));
    }

    /** Configure hook: called once with the new engine. */
    public void q(a_2 flutterEngine) {
    }
}
