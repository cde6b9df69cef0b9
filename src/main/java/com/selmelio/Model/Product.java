/*
 * Holds one product from a JSON object, including its shop name and the string under "method", all
 * kept as strings behind getters.
 */
package com.selmelio.Model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private String id,title,price,sales,pic,shopName,methodString;
    private List<SearchProduct> productList;

    /**
     * Keys are read in order inside one try. For example, a missing "pic" leaves pic, price, sales
     * and methodString null.
     */
    public Product(JSONObject productJSON){
        try {
            id = productJSON.getString("id");
            title = productJSON.getString("title");
            shopName = productJSON.getString("shop_name");
            pic = productJSON.getString("pic");
            price = productJSON.getString("price");
            sales = productJSON.getString("sales");
            methodString = productJSON.getString("method");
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

    public String getShopName() {
        return shopName;
    }

    public String getMethodString() {
        return methodString;
    }

    public String getPrice() {
        return price;
    }

    public String getId() {
        return id;
    }
}
