/*
 * Holds one product shown on a shop page, parsed from JSON with its title taken from the "name"
 * key and the other fields from keys of the same name. A missing key leaves that field and the
 * ones read after it null.
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductForShopInfo {
    private String id,title,price,sales,pic;

    public ProductForShopInfo(JSONObject productJSON){
        try {
            id = productJSON.getString("id");
            title = productJSON.getString("name");
            pic = productJSON.getString("pic");
            price = productJSON.getString("price");
            sales = productJSON.getString("sales");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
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
