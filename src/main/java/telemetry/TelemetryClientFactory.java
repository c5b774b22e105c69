/*
 * Creates the connection for the telemetry API. buildClient casts the untyped options to
 * TelemetryOptions and passes them, together with the context, looper, config and both listeners,
 * to a new TelemetryServiceClient.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import api.ClientApi;

import remote.ConnectedListener;
import remote.ConnectionFailedListener;

import service.ClientConfig;
import service.TelemetryOptions;

final class TelemetryClientFactory extends ClientApi.Factory {
   @Override
  public final ClientApi.Connection buildClient(Context context, Looper looper, ClientConfig config, Object options, ConnectedListener connectedListener, ConnectionFailedListener failedListener) {
    // Options of any other type make this cast throw ClassCastException, while null passes through
    // unchanged.
    TelemetryOptions telemetryOptions = (TelemetryOptions) options;
    return new TelemetryServiceClient(context, looper, config, telemetryOptions, connectedListener, failedListener);
  }
}
