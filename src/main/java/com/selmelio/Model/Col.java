/*
 * Holds an id and name pair, built either directly or from a JSON object. On a failed JSON read
 * the error is only logged: a missing "id" leaves both fields null, while a missing "name" keeps
 * the id.
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Col {
    private String id,name;

    public Col(String id,String name){
        this.id = id;
        this.name = name;
    }

    public Col(JSONObject colJSON){
        try {
            id = colJSON.getString("id");
            name = colJSON.getString("name");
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
}
