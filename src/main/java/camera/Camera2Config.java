/*
 * Carries a config of Camera2 capture request options, plus a builder that collects them. The
 * builder keeps one mutable config. setCaptureRequestOption adds options one key at a time, and
 * fromConfig fills a fresh builder from an existing config using the
 * "camera2.captureRequest.option." prefix. build wraps the builder's current options in a new
 * Camera2Config.
 */
package camera;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.impl.l1_2;
import androidx.camera.core.impl.m1_2;
import androidx.camera.core.impl.n0_2;
import androidx.camera.core.impl.p1_2;
import androidx.camera.core.impl.u1_2;

import core.ConfigBuilder;

public class Camera2Config implements u1_2 {
    private final n0_2 config;


    public Camera2Config(n0_2 config) {
        this.config = config;
    }

    @Override
    public n0_2 getConfig() {
        return this.config;
    }


    public static final class Camera2ConfigBuilder implements ConfigBuilder<Camera2Config> {
        /**
         * Created per builder instance. getMutableConfig returns this same object and build reads
         * it, so options added through either path reach the next build.
         */
        private final m1_2 mutableConfig = m1_2.Y();


        // Copies every capture request option of the given config into a new builder.
        public static Camera2ConfigBuilder fromConfig(n0_2 config) {
            Camera2ConfigBuilder builder = new Camera2ConfigBuilder();
            config.c("camera2.captureRequest.option.",
                    (optionName) -> {
                        builder.getMutableConfig().q(optionName, config.g(optionName),
                                config.a(optionName));
                        return true;
                    });
            return builder;
        }

        @Override
        public l1_2 getMutableConfig() {
            return this.mutableConfig;
        }


        public Camera2Config build() {
            return new Camera2Config(p1_2.W(this.mutableConfig));
        }


        public <ValueT> Camera2ConfigBuilder setCaptureRequestOption(
                CaptureRequest.Key<ValueT> key, ValueT value) {
            // The typed CaptureRequest key is first converted into a config option through
            // CaptureRequestConfig. Returning this lets several option calls chain.
            n0_2.a_2 opt = impl.CaptureRequestConfig.createCaptureRequestOption(key);
            this.mutableConfig.v(opt, value);
            return this;
        }
    }


}
