/*
 * Carries an image translation to the client as plain longs. Id and version are fixed at
 * construction, and the image, language, key and small image are referenced by numeric id rather
 * than as objects. Only getters exist, so an instance keeps its constructor values.
 */
package net.daltelio.server.vp.i8n.bean;

import java.io.Serializable;

/**
 * UnObfuscated pojo for html client.
 */
public class ImageTranslationBean implements Serializable {

    private final long id;
    private final long version;
    private long image;
    private long language;
    private long key;
    private long smallImage;

    public long getId() {
        return id;
    }

    public long getVersion() {
        return version;
    }

    public long getImage() {
        return image;
    }

    public long getLanguage() {
        return language;
    }

    public long getKey() {
        return key;
    }

    public long getSmallImage() {
        return smallImage;
    }


    public ImageTranslationBean(long id, long version, long image, long language, long key, long smallImage) {
        this.id = id;
        this.version = version;
        this.image = image;
        this.language = language;
        this.key = key;
        this.smallImage = smallImage;
    }
}
