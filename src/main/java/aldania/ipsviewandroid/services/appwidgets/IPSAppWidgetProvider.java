/*
 * Receives the system's lifecycle callbacks for the app widgets. Only onUpdate does work, handing
 * the ids the system asks to refresh to WidgetUpdater in a single call with -1 as the last
 * argument. onEnabled and onDisabled, called when the first widget is placed and the last one
 * removed, only log around the base call, and onDeleted just defers to the base class.
 */
package aldania.ipsviewandroid.services.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import logging.Logger;

import updater.WidgetUpdater;

public class IPSAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.log("IPSWidgetProvider", "===========================================================");
        Logger.log("IPSWidgetProvider", "IPSWidgetProvider.onDisabled");
        Logger.log("IPSWidgetProvider", "===========================================================");

        super.onDisabled(context);

    }

    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);
        Logger.log("IPSWidgetProvider", "===========================================================");
        Logger.log("IPSWidgetProvider", "IPSWidgetProvider.onEnabled");
        Logger.log("IPSWidgetProvider", "===========================================================");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.log("IPSWidgetProvider", "IPSWidgetProvider.onUpdate");

        WidgetUpdater.updateAppWidgets(context, appWidgetManager, appWidgetIds, -1);
    }

}
