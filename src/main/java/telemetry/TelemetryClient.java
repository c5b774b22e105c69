/*
 * Client that logs telemetry records through an API descriptor shared by every instance. log hands
 * Features.TELEMETRY, a false flag and a FeatureCallback wrapping the record to a request builder.
 * It then runs the built request through the inherited execute and returns its pending task.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.g_2;

import api.ApiClient;
import api.ClientApi;

import features.Features;

import service.TelemetryLogger;
import service.TelemetryOptions;
import service.TelemetryRecord;

import tasks.PendingTask;

public final class TelemetryClient extends ApiClient implements TelemetryLogger {

  private static final ClientApi.Key CLIENT_SETTINGS = new ClientApi.Key<>();
  private static final ClientApi.Factory CLIENT_BUILDER = new TelemetryClientFactory();
  private static final ClientApi API;
  public static final int API_VERSION = 0;



  public TelemetryClient(Context context, TelemetryOptions options) {
    super(context, API, options, ApiClient.Settings.DEFAULT);
  }

  @Override
  public final PendingTask<Void> log(TelemetryRecord feature) {
      g_2.a_2 builder = g_2.a();
        builder.d(Features.TELEMETRY);
        builder.c(false);
        builder.b(new FeatureCallback(feature));
      return execute(builder.a());
  }

  static {
    // Static initializers run in textual order, so the factory and key fields declared above are
    // already set when the descriptor is built here.
    API = new ClientApi<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_SETTINGS);
  }
}
