/*
 * Describes one widget in a layout: index, control type, position, ID, font size, two image
 * numbers, text-image alignment, scale factor, text and an optional Color2. It converts all of
 * these to and from JSON. toJson serializes the colour through Color2.toJson and nests it under
 * "Color". fromJson requires four keys, gives the rest defaults, and builds a Color2 only when
 * "Color" holds an object.
 */
package widget;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Widget implements Serializable {
     private int widgetIdx;
     private int controlType;
     private int position;
     private int id;
     private int fontSize;
     private int textImageAlignment;
     private int image2;
     private int image1;
     private float imageScaleFactor;
     private String text;
     private Color2 color;

     public Color2 getColor() {
        return this.color;
     }

     public int getControlType() {
        return this.controlType;
     }

     public int getFontSize() {
        return this.fontSize;
     }

     public int getId() {
        return this.id;
     }

     public int getImage1() {
        return this.image1;
     }

     public int getImage2() {
        return this.image2;
     }

     public float getImageScaleFactor() {
        return this.imageScaleFactor;
     }

     public JSONObject toJson() throws JSONException {
        JSONObject json = null;

        // The colour is serialized first, and json stays null when the widget has no colour.
        if (this.color != null) {
           json = this.color.toJson();
        }

        JSONObject theJson = new JSONObject();
        theJson.put("WidgetIdx", this.widgetIdx);
        theJson.put("ID", this.id);
        theJson.put("ControlType", this.controlType);
        theJson.put("Position", this.position);
        theJson.put("FontSize", this.fontSize);
        theJson.put("Image1", this.image1);
        theJson.put("Image2", this.image2);
        theJson.put("TextImageAlignment", this.textImageAlignment);
        theJson.put("ImageScaleFactor", this.imageScaleFactor);
        theJson.put("Text", this.text);
        // org.json drops a key that is put with null, so a widget without colour has no "Color"
        // entry; the same happens to "Text" while text is null.
        theJson.put("Color", json);
        return theJson;
     }

     public int getPosition() {
        return this.position;
     }

     public String getText() {
        return this.text;
     }

     public int getTextImageAlignment() {
        return this.textImageAlignment;
     }

     public int getWidgetIdx() {
        return this.widgetIdx;
     }

     public void fromJson(JSONObject json) throws JSONException {
        // These four keys are required: getInt throws JSONException if one is missing or not
        // numeric, leaving the fields already read changed.
        this.widgetIdx = json.getInt("WidgetIdx");
        this.controlType = json.getInt("ControlType");
        this.position = json.getInt("Position");
        this.textImageAlignment = json.getInt("TextImageAlignment");
        this.id = json.optInt("ID", 0);
        this.fontSize = json.optInt("FontSize", 0);
        this.image1 = json.optInt("Image1", 0);
        this.image2 = json.optInt("Image2", 0);
        // The scale defaults to 1.0 rather than 0, and the double is narrowed to float, so 0.1 is
        // stored as the nearest float value.
        this.imageScaleFactor = (float) json.optDouble("ImageScaleFactor", 1.0D);
        this.text = json.optString("Text", "");
        // optJSONObject gives null both when "Color" is absent and when it is not an object, so
        // either case skips the colour. color then keeps whatever value it held before this call.
        if(json.optJSONObject("Color") != null) {
           this.color = new Color2();
           this.color.fromJson(json.getJSONObject("Color"));
        }

     }

     public void setText(String text) {
        this.text = text;
     }
}
