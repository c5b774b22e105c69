package aldania.ipsviewandroid;

import io.flutter.embedding.android.f_2;
import io.flutter.embedding.engine.a_2;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends f_2 {
    @Override
    public void q(a_2 flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }
}
