/*
 * Callback, held by ApiOptions, that receives a TimeWindow update.
 */
package app.api;

public interface ResultListener {
    void onResult(TimeWindow update);
}
