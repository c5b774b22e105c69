/*
 * Refreshes the app's home-screen widgets. When a host is set and the network is up, it downloads
 * the view layout from the server and stores it; it then always draws every placed widget from the
 * stored cells. Both entry points lead into updateAppWidgets, which fetches the view, reads and
 * sorts the stored cells, resolves each cell's image once and builds one RemoteViews per widget
 * id. A click on a cell goes back as a broadcast to IPSActionBroadcastReceiver, carrying that
 * cell's data.
 */
package updater;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import aldania.ipsviewandroid.R;
import aldania.ipsviewandroid.services.appwidgets.IPSActionBroadcastReceiver;
import aldania.ipsviewandroid.services.appwidgets.IPSAppWidgetProvider;
import app.widget.ColorUtils;
import app.widget.ImageCache;
import app.widget.StorageUtils;
import app.widget.WidgetPreferences;
import logging.Logger;
import widget.Widget;
import widget.WidgetLayout;
import zendanex.ZendaNex;

/** Fetches the view's app widgets from the server and draws the placed home-screen widgets. */
public class WidgetUpdater {

    private static final String TAG = "IPSWidgetUpdater";

    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, IPSAppWidgetProvider.class));
        // Every widget id of this provider gets the same cells; an empty id array still fetches
        // and stores the view but draws nothing.
        updateAppWidgets(context, manager, appWidgetIds, -1);
    }

    public static void updateWidget(Context context, int appWidgetId) {
        updateAppWidgets(context, AppWidgetManager.getInstance(context), new int[] {appWidgetId}, -1);
    }

    /**
     * connectionIdx is the connection whose last update is recorded; -1 selects the current one.
     * A failed fetch keeps what is stored, and the widgets are drawn from that.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager manager, int[] appWidgetIds, int connectionIdx) {
        WidgetPreferences.init(context);
        ZendaNex ips = WidgetPreferences.loadWidgetConfig(context);
        // No request is made without a host or a connected network, and while offline every switch
        // shows its first image.
        boolean online = ips.hasHost() && ips.isNetworkAvailable(context);
        if (online) {
            // Resolving -1 here means the last-update time is recorded under the connection that
            // is currently selected.
            fetchView(context, ips, connectionIdx == -1 ? WidgetPreferences.getConnectionIdx() : connectionIdx);
        }

        // Read after the fetch, so freshly stored cells are drawn; after a failed fetch the older
        // stored cells are used.
        List<Widget> widgets = StorageUtils.readAppWidgets(context);
        // Cells are added in position order, so positions 3, 1, 2 are drawn as 1, 2, 3.
        Collections.sort(widgets, (a, b) -> Integer.compare(a.getPosition(), b.getPosition()));
        // every placed widget shows the same cells: their images are read once
        Bitmap[] images = new Bitmap[widgets.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = image(context, ips, online, widgets.get(i));
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            // Removes the existing children so that each update replaces the cells instead of
            // appending a second set.
            views.removeAllViews(R.id.widget_cells);
            for (int i = 0; i < images.length; i++) {
                views.addView(R.id.widget_cells, drawCell(context, widgets.get(i), images[i], appWidgetId));
            }
            // Pushes the full view set for this widget, replacing what the launcher showed.
            manager.updateAppWidget(appWidgetId, views);
        }
    }

    /** The view's layout is the media whose id is the view id, base64 of its JSON. */
    private static void fetchView(Context context, ZendaNex ips, int connectionIdx) {
        // The media id is the view id; null means the request failed or did not return a string.
        String content = ips.getMediaContent(ips.getViewId());
        if (content == null) {
            Logger.error(TAG, "View " + ips.getViewId() + " not loaded, the stored one is kept");
            return;
        }
        try {
            WidgetLayout layout = new WidgetLayout();
            // The base64 is decoded to UTF-8 text and parsed as JSON; malformed base64 or JSON
            // throws and ends up in the catch below.
            layout.fromJson(new JSONObject(new String(Base64.decode(content, Base64.DEFAULT), StandardCharsets.UTF_8)));
            StorageUtils.saveView(layout, context);
            StorageUtils.saveAppWidgets(layout, context);
            StorageUtils.storeImages(context, layout);
            // Written last, so the update time moves only when every save step succeeded; an
            // exception part-way leaves the earlier saves in place without a new time.
            WidgetPreferences.setLastUpdate(connectionIdx, System.currentTimeMillis());
        } catch (Exception e) {
            Logger.error(TAG, "View " + ips.getViewId() + " not readable: " + ZendaNex.exceptionMessage(e), e);
        }
    }

    /** Image 1, or for a switch that is on image 2, scaled; null when there is none. */
    private static Bitmap image(Context context, ZendaNex ips, boolean online, Widget widget) {
        // Only control type 4 with the server reporting true picks image 2. Each such cell costs
        // one GetValue request per update, and a failed request reads as false.
        boolean on = widget.getControlType() == 4 && online && ips.getBooleanValue(widget.getId());
        int image = on ? widget.getImage2() : widget.getImage1();
        // -1 means the cell has no image; the empty string then skips decoding.
        String imageData = image == -1 ? "" : StorageUtils.readImage(context, image);
        Bitmap bitmap = imageData.isEmpty() ? null : ImageCache.decodeBase64(imageData);
        // When decoding yields no bitmap, null is returned and drawCell leaves the cell's image
        // view unset.
        return bitmap == null ? null : ImageCache.scale(bitmap, widget.getImageScaleFactor());
    }

    private static RemoteViews drawCell(Context context, Widget widget, Bitmap image, int appWidgetId) {
        RemoteViews cell = new RemoteViews(context.getPackageName(), R.layout.appwidget_cell);
        cell.setTextViewText(R.id.cell_text, widget.getText());
        // A size of 0 or less keeps the layout's own text size.
        if (widget.getFontSize() > 0) {
            cell.setTextViewTextSize(R.id.cell_text, TypedValue.COMPLEX_UNIT_SP, widget.getFontSize());
        }
        cell.setInt(R.id.cell, "setBackgroundColor", ColorUtils.toColor(widget.getColor()));
        if (image != null) {
            cell.setImageViewBitmap(R.id.cell_image, image);
        }

        Intent click = new Intent(context, IPSActionBroadcastReceiver.class)
                .setAction("ACTION_CLICK")
                // one PendingIntent a cell: the data tells them apart
                .setData(Uri.parse("ipsview://widget/" + appWidgetId + "/" + widget.getPosition()))
                .putExtra("CONTROLTYPE", widget.getControlType())
                .putExtra("POSITION", widget.getPosition())
                .putExtra("WIDGETIDX", widget.getWidgetIdx())
                .putExtra("ID", widget.getId())
                .putExtra("WIDGETID", appWidgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Android 12 and later require a mutability flag on every PendingIntent; with
        // FLAG_IMMUTABLE the receiver can read the extras but not change them.
        cell.setOnClickPendingIntent(R.id.cell, PendingIntent.getBroadcast(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return cell;
    }
}
