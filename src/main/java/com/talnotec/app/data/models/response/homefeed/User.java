package com.talnotec.app.data.models.response.homefeed;

public class User {
    private String id;
    private String username;
    private String roleId;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getRoleId() {
        return roleId;
    }
}
