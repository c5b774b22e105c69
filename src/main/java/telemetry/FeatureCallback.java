/*
 * Wraps one telemetry record as a remote service call. When the call is accepted, the untyped
 * service and completion source are cast, and the record goes to the client's telemetry service.
 * The task then completes with a null result.
 */
package telemetry;

import remote.ServiceCall;

import service.ServiceClient;
import service.TelemetryRecord;

import tasks.TaskResultSource;

public final class FeatureCallback implements ServiceCall {

  public final TelemetryRecord feature;

  public FeatureCallback(TelemetryRecord feature) {
    this.feature = feature;
  }

  // Hands the record to the connected service and completes the task.
  @Override
  public final void accept(Object methodService, Object completionSource) {
    TelemetryRecord feature = this.feature;
    ServiceClient client = (TelemetryServiceClient) methodService;
    TaskResultSource source = (TaskResultSource) completionSource;
    int apiVersion = TelemetryClient.API_VERSION;
    ((TelemetryService) client.getService()).logTelemetry(feature);
    // Reached only after logTelemetry returns normally; if that call throws, this method leaves
    // the task without a result.
    source.setResult(null);
  }

}
