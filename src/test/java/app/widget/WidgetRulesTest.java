/*
 * Robolectric tests of the app.widget helpers: file storage of widgets, images and media through a
 * Context, the preferences shared with Flutter, JSON round trips of the model classes, and the
 * colour and image utilities. Most tests reuse the layout() fixture, which is built from one JSON
 * text and has two images under the same hash to show which copy wins. storageRoundTrips expects
 * nothing stored at its start, so each test relies on the fresh application Robolectric gives it.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import widget.Color2;
import widget.Image;
import widget.Widget;
import widget.WidgetLayout;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * StorageUtils and WidgetPreferences read and write this application's private files and
     * shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds layout 1 ('V', 2 by 1) with three images and two widgets. Hash 7 appears twice, with
     * data 'first' and then 'second', and hash 8 once. The first widget has ID 5, images 7 and 8,
     * text 'A' and colour (1,2,3) at alpha 255. The second has Image1 -1 and no Color key. Each
     * call returns a new object, so the comparison in modelJson builds the layout twice.
     */
    private static WidgetLayout layout() throws JSONException {
        WidgetLayout layout = new WidgetLayout();
        // org.json's parser accepts the unquoted keys and single-quoted strings used in this text.
        layout.fromJson(new JSONObject("{ID:1,Name:'V',Width:2,Height:1,Images:["
                + "{Height:1,Width:1,ImageHash:7,ImageData:'first'},{Height:1,Width:1,ImageHash:7,ImageData:'second'},"
                + "{Height:1,Width:1,ImageHash:8,ImageData:'eight'}],AppWidgets:["
                + "{WidgetIdx:0,ControlType:4,Position:0,TextImageAlignment:0,ID:5,Image1:7,Image2:8,Text:'A',"
                + "Color:{A:255,R:1,G:2,B:3}},{WidgetIdx:0,ControlType:6,Position:1,TextImageAlignment:0,Image1:-1}]}"));
        return layout;
    }

    @Test
    public void storageRoundTrips() throws Exception {
        // Before anything is stored, a missing image reads as the empty string and the widget list
        // as an empty list, not as null or an exception.
        assertEquals("", StorageUtils.readImage(context, 7));
        assertEquals(List.of(), StorageUtils.readAppWidgets(context));

        WidgetLayout layout = layout();
        // Widgets, images and media are written by three separate calls, and the reads below check
        // each one.
        StorageUtils.saveAppWidgets(layout, context);
        StorageUtils.storeImages(context, layout);
        StorageUtils.storeMedia(context, 3, "content", context);

        List<Widget> widgets = StorageUtils.readAppWidgets(context);
        // Both widgets come back in the order they were stored, so index 0 is the one with text
        // 'A'.
        assertEquals(2, widgets.size());
        assertEquals("A", widgets.get(0).getText());
        // The stored colour {A:255,R:1,G:2,B:3} must convert to the same int as Color.rgb(1, 2,
        // 3), which is fully opaque.
        assertEquals(Color.rgb(1, 2, 3), ColorUtils.toColor(widgets.get(0).getColor()));
        // The second widget had no Color key, and its colour is still null after the round trip.
        assertNull(widgets.get(1).getColor());
        // Hash 7 was given twice, and the first entry, 'first', is the one kept.
        assertEquals("first", StorageUtils.readImage(context, 7));
        assertEquals("eight", StorageUtils.readImage(context, 8));
        assertEquals("content", StorageUtils.readMedia(context, 3));
    }

    @Test
    public void readsCloseTheFilesTheyOpen() throws Exception {
        // The stores run on the plain context, so only the two reads below go through the tracking
        // wrapper.
        StorageUtils.storeMedia(context, 3, "content", context);
        StorageUtils.saveAppWidgets(layout(), context);
        List<FileInputStream> opened = new ArrayList<>();
        // The reads open their files through openFileInput of the context they are given, so this
        // wrapper records every stream they open.
        Context tracking = new ContextWrapper(context) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                FileInputStream in = super.openFileInput(name);
                opened.add(in);
                return in;
            }
        };

        assertEquals("content", StorageUtils.readMedia(tracking, 3));
        assertEquals(2, StorageUtils.readAppWidgets(tracking).size());
        // One stream for the media file and one for the widget list: each read opens exactly one
        // file.
        assertEquals(2, opened.size());
        for (FileInputStream in : opened) {
            // available() on a closed FileInputStream throws IOException, which is how the test
            // proves that each stream was closed.
            assertThrows(IOException.class, in::available);
        }
    }

    @Test
    public void preferencesResolveTheCurrentConnectionAndReadIntsStoredAsInts() {
        // Keys use Flutter's shared_preferences layout: the 'flutter.' prefix, and
        // 'flutter.<index>|<name>' for values of one connection. ConnectionIdx 2 selects
        // connection 2, and the certificate key is built from host and port as 'two:82'.
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putInt("flutter.ConnectionIdx", 2)
                .putString("flutter.2|Host", "two").putString("flutter.2|Port", "82")
                .putInt("flutter.2|ViewID", 44).putLong("flutter.2|Auth", 1)
                .putBoolean("flutter.BadCertificateValidated|two:82", true).commit();
        WidgetPreferences.init(context);

        // Index -1 resolves to the current connection, 2, which gives host 'two' and view id 44
        // (stored with putInt).
        assertEquals("two", WidgetPreferences.getHost(-1));
        assertEquals(44, WidgetPreferences.getViewId(-1));
        // Auth was stored with putLong and still reads as 1.
        assertEquals(1, WidgetPreferences.getAuth(2));
        assertTrue(WidgetPreferences.isBadCertificateValidated(-1));
        // Connection 1 has no keys, so its host is '' and its view id is -1.
        assertEquals("", WidgetPreferences.getHost(1));
        assertEquals(-1, WidgetPreferences.getViewId(1));

        // 1234.9 comes back as 1234.0, so the fractional part is dropped. getLastUpdate(-1) is
        // expected to give 0.0 even though connection 2 is current and has a value, so -1 is not
        // resolved here.
        WidgetPreferences.setLastUpdate(2, 1234.9);
        assertEquals(1234.0, WidgetPreferences.getLastUpdate(2), 0);
        assertEquals(0.0, WidgetPreferences.getLastUpdate(-1), 0);
    }

    @Test
    public void modelJsonKeepsRequiredOptionalAndSecondaryFields() throws Exception {
        // Each call lacks a required key and must throw JSONException: the Widget has no
        // TextImageAlignment, the Image has no ImageData, and the layout has neither Images nor
        // AppWidgets.
        assertThrows(JSONException.class, () -> new Widget().fromJson(new JSONObject("{WidgetIdx:0,ControlType:4,Position:0}")));
        assertThrows(JSONException.class, () -> new Image().fromJson(new JSONObject("{Height:1,Width:1,ImageHash:7}")));
        assertThrows(JSONException.class, () -> new WidgetLayout().fromJson(new JSONObject("{ID:1,Name:'V',Width:2,Height:1}")));

        Widget plain = new Widget();
        // With only the required keys, the scale factor defaults to 1.0, the text to '', and
        // toJson writes no Color key.
        plain.fromJson(new JSONObject("{WidgetIdx:0,ControlType:4,Position:0,TextImageAlignment:0}"));
        assertEquals(1.0f, plain.getImageScaleFactor(), 0);
        assertEquals("", plain.getText());
        assertFalse(plain.toJson().has("Color"));

        Color2 primary = new Color2();
        primary.fromJson(new JSONObject("{A:1,R:2,G:3,B:4}"));
        // Without A2 or R2 there is no secondary colour and none is written; when A2 and R2 are
        // present, R2 = 6 survives toJson.
        assertFalse(primary.hasSecondary());
        assertFalse(primary.toJson().has("R2"));
        Color2 secondary = new Color2();
        secondary.fromJson(new JSONObject("{A:1,R:2,G:3,B:4,A2:5,R2:6}"));
        assertTrue(secondary.hasSecondary());
        assertEquals(6, secondary.toJson().getInt("R2"));

        WidgetLayout copy = new WidgetLayout();
        // Parsing a layout's JSON and writing it again must give exactly the text of a freshly
        // built layout.
        copy.fromJson(layout().toJson());
        assertEquals(layout().toJson().toString(), copy.toJson().toString());
    }

    @Test
    public void colorsAndImages() throws Exception {
        Color2 empty = new Color2();
        // IsEmpty:true makes the colour count as empty despite its channels, so toColor returns
        // the given fallback 5. A null colour gives 0.
        empty.fromJson(new JSONObject("{A:255,R:9,G:9,B:9,IsEmpty:true}"));
        assertEquals(0, ColorUtils.toColor(null));
        assertEquals(5, ColorUtils.toColor(empty, 5));

        ImageCache cache = new ImageCache();
        // The images are added in order, so for the duplicate hash 7 the value 'first' is the one
        // found. The unused -1 and the unknown 9 both give null.
        cache.addAll(layout().getImages());
        assertEquals("first", cache.lookupValue(7));
        assertNull(cache.lookupValue(-1));
        assertNull(cache.lookupValue(9));

        // Width 101 scaled by 0.5 gives 50, so 50.5 is rounded down. A factor of 1 and a negative
        // factor both return the same Bitmap object, not a new one.
        Bitmap image = Bitmap.createBitmap(101, 10, Bitmap.Config.ARGB_8888);
        assertEquals(50, ImageCache.scale(image, 0.5f).getWidth());
        assertSame(image, ImageCache.scale(image, 1.0f));
        assertSame(image, ImageCache.scale(image, -2.0f));
    }
}
