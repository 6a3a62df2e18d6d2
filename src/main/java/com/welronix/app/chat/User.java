/*
 * Holds a chat user's avatar, which from reads from the JSON field "Avatar".
 */
package com.welronix.app.chat;

import org.json.JSONObject;

public class User {
    private String avatar;

    public static User from(JSONObject json) {
        User user = new User();
        user.avatar = json.optString("Avatar");
        return user;
    }

    public String getAvatar() {
        return avatar;
    }
}
