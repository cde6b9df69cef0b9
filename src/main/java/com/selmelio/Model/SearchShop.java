/*
 * Holds one shop from a search result, read from keys prefixed "shop_", along with the
 * "product_item" array kept unparsed. getProductJSON hands callers that same array object.
 */
package com.selmelio.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShop {
    private String id,shopName,pic,district,method,rate;
    private JSONArray productJSON;

    public SearchShop(JSONObject shopJSON){
        try {
            id = shopJSON.getString("shop_id");
            shopName = shopJSON.getString("shop_name");
            pic = shopJSON.getString("shop_pic");
            rate = shopJSON.getString("shop_rate");
            district = shopJSON.getString("shop_district");
            method = shopJSON.getString("shop_method");
            // Read last, so a missing product array still leaves every string field filled, while
            // a missing earlier key leaves this null.
            productJSON = shopJSON.getJSONArray("product_item");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPic() {
        return pic;
    }

    public JSONArray getProductJSON() {
        return productJSON;
    }

    public String getDistrict() {
        return district;
    }

    public String getMethod() {
        return method;
    }

    public String getRate() {
        return rate;
    }
}
