package ru.vellanix.proximabox.model;

import java.io.Serializable;

import lombok.Value;

/**
 * An image url with the size of the picture behind it, in pixels. A size the server did not send
 * stays 0.
 */
@Value
public class Image implements Serializable {

    String url;
    int width;
    int height;

    /**
     * Width divided by height, e.g. 1600×900 gives 1.78. An unknown size counts as square (1).
     */
    public float getAspect() {
        return width > 0 && height > 0 ? (float) width / height : 1f;
    }

    /**
     * An image known only by its url. A null url gives null.
     */
    public static Image from(String url) {
        return url == null ? null : new Image(url, 0, 0);
    }
}
