/*
 * Stores a primary ARGB colour, an optional secondary ARGB colour, a type code and an empty flag,
 * and moves them to and from JSON. fromJson marks the secondary colour present when "A2" is
 * non-null. toJson writes the four secondary channels only when that flag is set, and it always
 * writes "IsEmpty".
 */
package widget;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Color2 implements Serializable {
     private int r;
     private int r2;
     private int a;
     private int a2;
     private int g;
     private int g2;
     private int b;
     private int b2;
     private int type;
     private boolean hasSecondary;
     private boolean empty;

     public int getA() {
         return this.a;
     }

     public int getB() {
        return this.b;
     }

     public int getG() {
        return this.g;
     }

     public JSONObject toJson() throws JSONException {
        JSONObject theJson = new JSONObject();
        theJson.put("A", this.a);
        theJson.put("R", this.r);
        theJson.put("G", this.g);
        theJson.put("B", this.b);
        theJson.put("Type", this.type);
        if(this.hasSecondary()) {
           theJson.put("A2", this.a2);
           theJson.put("R2", this.r2);
           theJson.put("G2", this.g2);
           theJson.put("B2", this.b2);
        }

        theJson.put("IsEmpty", this.empty);
        return theJson;
     }

     public int getR() {
        return this.r;
     }

     public boolean isEmpty() {
        return this.empty;
     }

     public boolean hasSecondary() {
        return this.hasSecondary;
     }

     public void fromJson(JSONObject json) throws JSONException {
        // The four primary channels are required: getInt throws JSONException when one is missing
        // or not numeric, and fields assigned before the failure keep their new values.
        this.a = json.getInt("A");
        this.r = json.getInt("R");
        this.g = json.getInt("G");
        this.b = json.getInt("B");
        this.type = json.optInt("Type");
        // Missing optional keys read as 0 or false. For example,
        // {"A":1,"R":2,"G":3,"B":4,"A2":255} gives a secondary colour with alpha 255 and red,
        // green and blue 0.
        this.a2 = json.optInt("A2");
        this.r2 = json.optInt("R2");
        this.g2 = json.optInt("G2");
        this.b2 = json.optInt("B2");
        this.empty = json.optBoolean("IsEmpty");
        // The secondary color counts as present once "A2" is given.
        if(!json.isNull("A2")) {
           this.hasSecondary = true;
        }

     }
}
