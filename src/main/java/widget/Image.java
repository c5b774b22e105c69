/*
 * Holds one image's height, width, type, integer hash and data string, and converts it to and from
 * JSON with keys named after those fields.
 */
package widget;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {
     private int height;
     private int width;
     private int imageType;
     private int imageHash;
     private String imageData;

     public String getImageData() {
        return this.imageData;
     }

     /**
      * The int hash is returned as its decimal string, so 42 becomes "42" and -7 becomes "-7".
      */
     public String getImageHash() {
        return String.valueOf(this.imageHash);
     }

     public JSONObject toJson() throws JSONException {
        JSONObject theJSON = new JSONObject();
        theJSON.put("Height", this.height);
        theJSON.put("Width", this.width);
        theJSON.put("ImageHash", this.imageHash);
        theJSON.put("ImageData", this.imageData);
        theJSON.put("ImageType", this.imageType);
        return theJSON;
     }

     public void fromJson(JSONObject json) throws JSONException {
        // Height, Width, ImageHash and ImageData are required, and getInt or getString throws
        // JSONException when one is missing. Fields read before the failure stay changed.
        // ImageType alone falls back to 0.
        this.height = json.getInt("Height");
        this.width = json.getInt("Width");
        this.imageHash = json.getInt("ImageHash");
        this.imageData = json.getString("ImageData");
        this.imageType = json.optInt("ImageType");
     }
}
