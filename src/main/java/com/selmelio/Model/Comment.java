/*
 * Holds one review parsed from a JSON object, with its username, rate, time, touxiang and content
 * kept as strings behind getters only. Keys are read in that order inside one try, so a missing
 * key leaves that field and every later one null.
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    private String content,rate,time,touxiang,username;

    public Comment(JSONObject commentJSON){
        try {
            username = commentJSON.getString("username");
            rate = commentJSON.getString("rate");
            time = commentJSON.getString("time");
            touxiang = commentJSON.getString("touxiang");
            content = commentJSON.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getContent() {
        return content;
    }

    public String getRate() {
        return rate;
    }

    public String getTime() {
        return time;
    }

    public String getTouxiang() {
        return touxiang;
    }

    public String getUsername() {
        return username;
    }
}
