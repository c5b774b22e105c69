/*
 * Persists widget data in app-private files, each holding one Java-serialized String. Widget JSON
 * goes in appwidgets.txt, the layout JSON in view.txt, and image or media data in files named
 * Image<id>.dat and Media<id>.dat. Writers and readers must agree on these names and on a single
 * writeObject per file. The read, write and save methods catch exceptions and log them through
 * Logger, so I/O failures are not rethrown, and readers fall back to an empty string or an empty
 * list.
 */
package app.widget;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import zendanex.ZendaNex;
import logging.Logger;
import widget.Widget;
import widget.WidgetLayout;

public class StorageUtils {

    /**
     * Returns "" when the file is absent or unreadable, or when it holds something other than a
     * String, since a failed cast lands in the same catch.
     */
    public static String readFile(Context ctx, String filename) {
        String result = "";
        try (FileInputStream fis = ctx.openFileInput(filename);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            result = (String) is.readObject();
            Logger.info("IPSStorageUtils", "Load Content from File " + filename);
        } catch (Exception e) {
            Logger.error("IPSStorageUtils", "Error while reading Content from File=" + filename + ": " + ZendaNex.exceptionMessage(e), e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the file that storeImages writes for an id, so both must keep the Image<id>.dat
     * pattern.
     */
    public static String readImage(Context ctx, int idx) {
        return readFile(ctx, "Image" + idx + ".dat");
    }

    /**
     * Pairs with storeMedia through the shared Media<id>.dat name.
     */
    public static String readMedia(Context ctx, int id) {
        return readFile(ctx, "Media" + id + ".dat");
    }

    /**
     * Widgets are added as they are parsed, so an error partway through returns the ones read
     * before it. A file holding "", which saveAppWidgets writes for a null widget list, fails to
     * parse as a JSON array and gives an empty list.
     */
    public static List<Widget> readAppWidgets(Context ctx) {
        List<Widget> result = new Vector<Widget>();
        try (FileInputStream fis = ctx.openFileInput("appwidgets.txt");
             ObjectInputStream is = new ObjectInputStream(fis)) {
            String widgets = (String) is.readObject();
            JSONArray list = new JSONArray(widgets);
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = list.getJSONObject(i);
                Widget widget = new Widget();
                widget.fromJson(jsonObject);
                result.add(widget);
            }
        } catch (Exception e) {
            Logger.error("IPSStorageUtils", "Error while reading AppWidgets from internal Storage: ", e);
        }
        return result;
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name, so each write keeps only the latest
     * content.
     */
    public static void writeFile(Context ctx, String fileName, String content) {
        try (FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(content);
            os.flush();
            os.close();
            Logger.info("IPSStorageUtils", "Write Content to File " + fileName);
        } catch (Exception e) {
            Logger.error("IPSStorageUtils", "Error while saving Content to File=" + fileName + ": " + ZendaNex.exceptionMessage(e), e);
            e.printStackTrace();
        }
    }

    /**
     * Builds an ImageCache from the layout's images and writes each widget's first and second
     * image under its id. An id of -1, or one with no matching image hash, gives null and is
     * skipped. An image shared by several widgets is written once per reference.
     */
    public static void storeImages(Context ctx, WidgetLayout layout) {
        if ((layout != null) && (layout.getWidgets() != null)) {
            ImageCache cache = new ImageCache();
            cache.addAll(layout.getImages());
            for (Widget widget: layout.getWidgets()) {
                String image = cache.lookupValue(widget.getImage1());
                if (image != null) {
                    Logger.info("IPSStorageUtils", "Store Image Image" + widget.getImage1() + ".dat");
                    writeFile(ctx, "Image" + widget.getImage1() + ".dat", image);
                }
                image = cache.lookupValue(widget.getImage2());
                if (image != null) {
                    Logger.info("IPSStorageUtils", "Store Image Image" + widget.getImage2() + ".dat");
                    writeFile(ctx, "Image" + widget.getImage2() + ".dat", image);
                }
            }
        }
    }

    public static void storeMedia(Context ctx, int id, String content, Context context) {
        writeFile(ctx, "Media" + id + ".dat", content);
    }

    /**
     * Joins every widget's toJson into one JSON array string. A null widget list stores an empty
     * string, and a null layout throws inside the try and is only logged.
     */
    public static void saveAppWidgets(WidgetLayout layout, Context ctx) {
        try {
            String res = "";
            if (layout.getWidgets() != null) {
                JSONArray appwidgets = new JSONArray();
                for (Widget widget : layout.getWidgets()) {
                    appwidgets.put(widget.toJson());
                }
                res = appwidgets.toString();
            }
            try (FileOutputStream fos = ctx.openFileOutput("appwidgets.txt", Context.MODE_PRIVATE);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(res);
                os.flush();
                os.close();
            }
        } catch (Exception e) { Logger.error("IPSStorageUtils", "Error while saving AppWidgets to internal Storage: ", e); }
    }

    /**
     * Stores the whole layout's JSON text in view.txt. If layout is null or toJson fails, the
     * error is logged before the file is opened and nothing is written.
     */
    public static void saveView(WidgetLayout layout, Context ctx) {
        try {
            String res = layout.toJson().toString();
            try (FileOutputStream fos = ctx.openFileOutput("view.txt", Context.MODE_PRIVATE);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(res);
                os.flush();
                os.close();
            }
        } catch (Exception e) { Logger.error("IPSStorageUtils", "Error while saving View to internal Storage: ", e); }
    }

}
