/*
 * Holds a cover image's id, URL and aspect ratio, and builds a URL with a width parameter.
 */
package com.talnotec.app.data.models.response.music;

import java.io.Serializable;

public class CoverItemResponse implements Serializable {

    private int id;
    private String url;
    private float ratio;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Clamps the width to 300..1920 and appends it as w; 200 yields "&w=300", 2500 yields
     * "&w=1920".
     */
    public String getUrl(int wantedSize) {
        int newSize;
        if (wantedSize >= 300 && wantedSize <= 1920) {
            newSize = wantedSize;
        } else if (wantedSize < 300) {
            newSize = 300;
        } else {
            newSize = 1920;
        }
        return url + "&w=" + newSize;
    }
}
