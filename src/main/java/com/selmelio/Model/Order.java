/*
 * Holds one order parsed from a JSON object as strings, plus a code array that is read only when
 * state is "1". Setters can change most fields after parsing. getYouxiaoqi reformats the stored
 * deadline on every call rather than at parse time.
 */
package com.selmelio.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    private String id,name,shopName,pic,num,sumPrice,type;
    private String state,orderNumber,youxiaoqi;
    private JSONArray codeArray;

    /**
     * Keys are read in sequence inside one try, so a missing key leaves that field and every later
     * one null. For example, a missing "num" also leaves sumPrice, youxiaoqi, state and type null.
     */
    public Order(JSONObject orderJSON){
        try {
            id = orderJSON.getString("product_id");
            name = orderJSON.getString("product_name");
            shopName = orderJSON.getString("shop_name");
            pic = orderJSON.getString("product_pic");
            orderNumber = orderJSON.getString("order_number");
            num = orderJSON.getString("num");
            sumPrice = orderJSON.getString("sumprice");
            youxiaoqi = orderJSON.getString("deadline");
            state = orderJSON.getString("state");
            type = orderJSON.getString("type");

            // For any other state, including a missing one, codeArray stays null, so callers of
            // getCodeArray must handle null.
            if("1".equals(state)){
                codeArray = orderJSON.getJSONArray("code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONArray getCodeArray() {
        return codeArray;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Changing state here neither loads nor clears codeArray, which keeps what the constructor
     * read.
     */
    public void setState(String state){this.state = state;}

    public String getPic() {
        return pic;
    }

    public String getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    /**
     * Reformats the stored "yyyy-MM-dd HH:mm:ss" deadline as the date alone in 年月日 form, dropping
     * the time. A deadline in another form is returned as stored.
     */
    public String getYouxiaoqi() {

        String pat1 = "yyyy-MM-dd HH:mm:ss" ;
        String pat2 = "yyyy年MM月dd日";
        // Both formatters are created on each call, so calls share no SimpleDateFormat instance.
        SimpleDateFormat sdf1 = new SimpleDateFormat(pat1);
        SimpleDateFormat sdf2 = new SimpleDateFormat(pat2);

        Date d = null;
        try {
            d = sdf1.parse(youxiaoqi);
        }catch(Exception e) {
            e.printStackTrace();
        }

        // A null youxiaoqi makes parse throw, so null is returned in that case too.
        return d == null ? youxiaoqi : sdf2.format(d);
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public void setYouxiaoqi(String youxiaoqi) {
        this.youxiaoqi = youxiaoqi;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
