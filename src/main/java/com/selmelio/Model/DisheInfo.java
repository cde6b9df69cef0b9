/*
 * Holds a dish's name, price and count as read-only strings from JSON. Unlike Dishe, the count is
 * required here, so a missing "num" is logged and leaves num null. getString gives the text of a
 * JSON number, so a count of 2 reads as "2".
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class DisheInfo {
    private String name,price,num;

    public DisheInfo(JSONObject disheJSON){
        try {
            name = disheJSON.getString("name");
            price = disheJSON.getString("price");
            num = disheJSON.getString("num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }
}
