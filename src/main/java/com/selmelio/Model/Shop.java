/*
 * Holds one shop row from the shop-list JSON that ShopFragment loads. It takes pic from
 * "thumbnail" and shopName from "name", and ShopFragment opens a shop's page with getId.
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop {
    private String id,shopName,pic,district,method,rate,commentNum;

    /**
     * Keys are read in order inside one try. Id is read first, so a later missing key, such as
     * "comment_num", leaves commentNum and method null but id set.
     */
    public Shop(JSONObject shopJSON){
        try {
            id = shopJSON.getString("id");
            shopName = shopJSON.getString("name");
            pic = shopJSON.getString("thumbnail");
            rate = shopJSON.getString("rate");
            district = shopJSON.getString("district");
            commentNum = shopJSON.getString("comment_num");
            method = shopJSON.getString("method");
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

    public String getCommentNum() {
        return commentNum;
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
