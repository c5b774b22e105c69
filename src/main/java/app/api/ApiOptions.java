/*
 * Settings for a request: a list of APIs, an optional listener with its executor, and an enabled
 * flag. Outside the package, instances come from ApiOptionsBuilder.build. The builder starts with
 * an empty list and enabled set to true, and each addApi call appends one API.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import l2.p_2;

public final class ApiOptions {
    private final List apis;
    private final ResultListener listener;
    private final Executor executor;
    private final boolean enabled;

    /**
     * The listener is checked only when an executor is given, so a listener without an executor,
     * or neither of them, passes.
     */
    ApiOptions(List apis, ResultListener listener, Executor executor, boolean enabled) {
        p_2.k(apis, "APIs must not be null.");
        p_2.b(!apis.isEmpty(), "APIs must not be empty.");
        if (executor != null) {
            p_2.k(listener, "Listener must not be null when listener executor is set.");
        }

        this.apis = apis;
        this.listener = listener;
        this.executor = executor;
        this.enabled = enabled;
    }

    public static ApiOptionsBuilder builder() {
        return new ApiOptionsBuilder();
    }

    public List<j2.g_2> getApis() {
        return this.apis;
    }

    public ResultListener getListener() {
        return this.listener;
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public static class ApiOptionsBuilder {
        private final List apis;
        private ResultListener listener;
        private Executor executor;
        private boolean enabled;

        public ApiOptionsBuilder() {
            this.apis = new ArrayList();
            this.enabled = true;
        }

        public ApiOptionsBuilder addApi(j2.g_2 api) {
            this.apis.add(api);
            return this;
        }

        /**
         * Hands over the builder's own list, not a copy, so options built from one builder share
         * it and later addApi calls show up in them.
         */
        public ApiOptions build() {
            return new ApiOptions(this.apis, this.listener, this.executor, this.enabled);
        }
    }
}
