/*
 * Holds a code and a state string read from a JSON object. A missing key is only logged, and it
 * leaves that field and any field after it null.
 */
package com.selmelio.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Code {
    private String code,state;

    public Code(JSONObject codeJSON){
        try {
            code = codeJSON.getString("code");
            state = codeJSON.getString("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
