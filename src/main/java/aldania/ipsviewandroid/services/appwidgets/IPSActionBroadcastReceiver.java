/*
 * Handles broadcasts from the home-screen widgets: a click carries a control type and an object id
 * in its extras, which become a request against the configured host, followed by a widget refresh.
 * Before any request the stored configuration must have a host and the network must be available;
 * otherwise the click is dropped without a refresh. Any broadcast whose action is not ACTION_CLICK
 * just refreshes every widget.
 */
package aldania.ipsviewandroid.services.appwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.widget.WidgetPreferences;

import zendanex.ZendaNex;

import logging.Logger;

import updater.WidgetUpdater;

public class IPSActionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("IPSAlarmManagerBroadcastReceiver", "OnReceive with ACTION=" + intent.getAction());

        if ("ACTION_CLICK".equals(intent.getAction())) {

            // Every extra defaults to -1 when absent; the widget refreshed afterwards is taken
            // from the separate appWidgetId extra, not from WIDGETID.
            int controlType = intent.getIntExtra("CONTROLTYPE", -1);
            int position = intent.getIntExtra("POSITION", -1);
            int widgetId = intent.getIntExtra("WIDGETID", -1);
            int appWidgetIdx = intent.getIntExtra("WIDGETIDX", -1);
            int id = intent.getIntExtra("ID", -1);

            Logger.log("IPSAlarmManagerBroadcastReceiver", "   Extra WidgetID=" + widgetId);
            Logger.log("IPSAlarmManagerBroadcastReceiver", "   Extra WidgetIdx=" + appWidgetIdx);
            Logger.log("IPSAlarmManagerBroadcastReceiver", "   Extra Position=" + position);
            Logger.log("IPSAlarmManagerBroadcastReceiver", "   Extra ControlType=" + controlType);
            Logger.log("IPSAlarmManagerBroadcastReceiver", "   Extra ID=" + id);

            WidgetPreferences.init(context);
            // The configuration is loaded anew on each broadcast, after WidgetPreferences.init has
            // been called with the same context.
            ZendaNex ips = WidgetPreferences.loadWidgetConfig(context);

            if (!ips.hasHost()) {
                Logger.log("IPSAppWidgetHost", "ConnectionSettings NOT valid - ignore ...");
                return;
            }
            if (!ips.isNetworkAvailable(context)) {
                Logger.log("IPSAppWidgetHost", "Proxy NOT online - ignore ...");
                return;
            }

            if (controlType == 4) {
                // Type 4 toggles a boolean: the current value of id is read and its negation
                // requested, e.g. true becomes a request for false.
                ips.requestAction(id, !ips.getBooleanValue(id));
                WidgetUpdater.updateWidget(context, intent.getIntExtra("appWidgetId", -1));
            } else if (controlType == 3) {
                // Type 3 runs script id with "WebFront" as second argument and every other
                // argument null; the refresh follows only after runScriptAndWait returns.
                ips.runScriptAndWait(id,
                        "WebFront",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                WidgetUpdater.updateWidget(context, intent.getIntExtra("appWidgetId", -1));
            } else if (controlType == 6) {
                WidgetUpdater.updateWidget(context, intent.getIntExtra("appWidgetId", -1));
            } else if (controlType == 7) {
                WidgetUpdater.updateAllWidgets(context);
            }
        } else {
            WidgetUpdater.updateAllWidgets(context);
        }
    }

}
