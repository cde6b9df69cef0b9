/*
 * Holds one search-result product with id, title from "name", price and sales as strings. It
 * stores no picture, and a missing key leaves that field and any later one null.
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProduct {
    private String id,title,price,sales;

    public SearchProduct(JSONObject productJSON){
        try {
            id = productJSON.getString("id");
            title = productJSON.getString("name");
            price = productJSON.getString("price");
            sales = productJSON.getString("sales");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSales() {
        return sales;
    }

    public String getPrice() {
        return price;
    }

    public String getId() {
        return id;
    }
}
