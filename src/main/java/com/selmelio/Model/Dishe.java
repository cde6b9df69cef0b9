/*
 * Holds one dish's id, name and price read from JSON, plus a changeable ordered count. A getString
 * failure is only logged, leaving the failed field and those after it null. num is 0 both when its
 * key is absent and when an earlier key fails.
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Dishe {
    private String id,name,price;
    private int num;

    public Dishe(JSONObject disheJSON){
        try {
            id = disheJSON.getString("id");
            name = disheJSON.getString("name");
            price = disheJSON.getString("price");
            num = disheJSON.optInt("num",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
