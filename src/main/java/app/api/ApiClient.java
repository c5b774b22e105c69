/*
 * Contract with fetch, taking ApiOptions, and subscribe, taking any number of APIs.
 */
package app.api;

public interface ApiClient {
    k3.l_2<LevelResult> fetch(ApiOptions options);

    k3.l_2<FlagResult> subscribe(j2.g_2... apis);
}
