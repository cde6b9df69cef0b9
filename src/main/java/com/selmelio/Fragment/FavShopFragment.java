/*
 * Lists favourite shops instead of products by reusing FavProductFragment's request and error
 * handling. It points url at the shop endpoint, overrides show to read "shop_item" into Shop rows,
 * and overrides open to start the shop screen.
 */
package com.selmelio.Fragment;

import com.selmelio.Activity.ShopInfoActivity;
import com.selmelio.Adapter.ShopAdapter;
import com.selmelio.Model.Shop;
import com.selmelio.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的商家
 */
public class FavShopFragment extends FavProductFragment {
    private List<Shop> shopList = new ArrayList<Shop>();

    /**
     * The superclass field initializer has already run when this body executes, so the shop
     * endpoint replaces the product one before onCreateView sends the request.
     */
    public FavShopFragment() {
        url = "http://shop.example/api/getFavShop";
    }

    @Override
    protected void show(JSONObject reJSON) throws JSONException {
        JSONArray shopArray = reJSON.getJSONArray("shop_item");
        shopList = new ArrayList<Shop>();
        for (int i = 0; i < shopArray.length(); i++) {
            shopList.add(new Shop(shopArray.getJSONObject(i)));
        }
        listView.setAdapter(new ShopAdapter(getActivity(), R.layout.shop_item, shopList));
    }

    @Override
    protected void open(int position) {
        // Reads shopList, not the superclass productList, which stays empty here.
        ShopInfoActivity.actionStart(getActivity(), shopList.get(position).getId());
    }
}
