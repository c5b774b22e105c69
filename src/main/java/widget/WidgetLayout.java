/*
 * Holds a named layout with an ID, a width, a height, and ordered lists of images and widgets. It
 * converts the whole tree to and from JSON by handing each element to Image or Widget. toJson
 * writes images under "Images" and widgets under "AppWidgets". fromJson rebuilds both lists in
 * array order.
 */
package widget;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetLayout implements Serializable {
     private int height;
     private int id;
     private int width;
     private String name;
     private List<Widget> widgets;
     private List<Image> images;

     /**
      * The no-argument form starts with an empty name and no images or widgets.
      */
     public WidgetLayout() { this(""); }

     public WidgetLayout(String name) {
        this.images = new Vector<>();
        this.widgets = new Vector<>();
        this.name = name;
     }

     /**
      * The getters return the live lists, so elements callers add or remove there change what
      * toJson writes next.
      */
     public List<Widget> getWidgets() {
        return this.widgets;
     }

     public List<Image> getImages() {
        return this.images;
     }

     public JSONObject toJson() throws JSONException {
        JSONArray jsonImages = new JSONArray();
        for(Image image : this.images) {
           jsonImages.put(image.toJson());
        }

        JSONArray jsonWidgets = new JSONArray();
        for(Widget widget : this.widgets) {
           jsonWidgets.put(widget.toJson());
        }

        JSONObject jsonWidgetLayout = new JSONObject();
        jsonWidgetLayout.put("ID", this.id);
        jsonWidgetLayout.put("Name", this.name);
        jsonWidgetLayout.put("Width", this.width);
        jsonWidgetLayout.put("Height", this.height);
        jsonWidgetLayout.put("Images", jsonImages);
        jsonWidgetLayout.put("AppWidgets", jsonWidgets);
        return jsonWidgetLayout;
     }

     public void fromJson(JSONObject json) throws JSONException {
        this.id = json.getInt("ID");
        this.name = json.getString("Name");
        this.width = json.getInt("Width");
        this.height = json.getInt("Height");
        // A new list replaces the old one instead of clearing it, so lists handed out earlier by
        // getImages no longer track this layout. The same applies to widgets below.
        this.images = new Vector<>();
        // "Images" is required: getJSONArray throws when it is missing, after the fields above and
        // the images list have already been replaced.
        JSONArray jsonImages = json.getJSONArray("Images");

        Image image;
        for(int idx = 0; idx < jsonImages.length(); ++idx) {
           JSONObject jsonImage = jsonImages.getJSONObject(idx);
           image = new Image();
           image.fromJson(jsonImage);
           this.images.add(image);
        }

        this.widgets = new Vector<>();
        // "AppWidgets" is optional. For example,
        // {"ID":1,"Name":"a","Width":2,"Height":3,"Images":[]} yields empty image and widget
        // lists.
        JSONArray jsonWidgets = json.optJSONArray("AppWidgets");
        if(jsonWidgets != null) {
           for(int idx = 0; idx < jsonWidgets.length(); ++idx) {
              // Each array element must be a JSON object, otherwise getJSONObject throws and the
              // widgets added so far remain in the list.
              JSONObject jsonWidget = jsonWidgets.getJSONObject(idx);
              Widget widget = new Widget();
              widget.fromJson(jsonWidget);
              this.widgets.add(widget);
           }
        }

     }

     public void setId(int id) {
        this.id = id;
     }
}
