/*
 * Mirrors the logged-in user in the default SharedPreferences. The constructor loads the fields,
 * setVal copies a login response and saves it, and isLogin reloads from storage and counts a
 * stored userid above 0 as logged in. setTouxiangUrl and setCoin write to storage at once, while
 * setUserId, setUserName and setUserTel change memory only until save runs.
 */
package com.selmelio.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private int userId;
    private String userName,userTel,touxiangUrl,coin;
    private SharedPreferences settings;
    private Context context;

    public void setTouxiangUrl(String touxiangUrl) {
        this.touxiangUrl = touxiangUrl;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("touxiangUrl",touxiangUrl);
        editor.commit();
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public int getUserId() {
        return userId;
    }

    public String getTouxiangUrl() {
        return touxiangUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setCoin(String coin) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("coin",coin);
        editor.commit();
        this.coin = coin;
    }

    public String getCoin() {
        return coin;
    }

    public Context getContext() {
        return context;
    }

    public User(Context context){
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(context);

        userId = settings.getInt("userid",0);
        userName = settings.getString("username","");
        userTel = settings.getString("telphone","");
        touxiangUrl = settings.getString("touxiangUrl","");
        // Coin defaults to "0" while the other strings default to empty. A userId of 0 means no
        // stored user.
        coin = settings.getString("coin","0");
    }

    /**
     * A missing key or a non-numeric "id" throws to the caller. Fields assigned before the failing
     * key are already changed in memory, but nothing is saved.
     */
    public boolean setVal(JSONObject reJSON) throws JSONException {
        touxiangUrl = reJSON.getString("touxiang");
        userId = reJSON.getInt("id");
        userName = reJSON.getString("username");
        userTel = reJSON.getString("telphone");

        return save();
    }

    /**
     * Writes every field except coin, which only setCoin stores. Returns the commit result.
     */
    public boolean save(){
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("userid",userId);
        editor.putString("touxiangUrl",touxiangUrl);
        editor.putString("telphone",userTel);
        editor.putString("username",userName);


        return editor.commit();
    }

    /**
     * Reloading discards unsaved in-memory changes to these four fields. Coin is not reloaded.
     */
    public boolean isLogin(){
        userId = settings.getInt("userid",0);
        userName = settings.getString("username","");
        userTel = settings.getString("telphone","");
        touxiangUrl = settings.getString("touxiangUrl","");

        return userId>0;
    }

    public boolean logout(){
        SharedPreferences.Editor editor = settings.edit();
        // Clears every key in the default preferences file, not only the ones this class writes.
        // In-memory fields keep their values until isLogin reloads them, and isLogin then reads
        // userid 0 and returns false.
        editor.clear();
        return editor.commit();
    }
}
