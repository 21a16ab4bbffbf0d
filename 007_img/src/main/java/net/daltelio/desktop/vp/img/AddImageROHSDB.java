/*
 * Holds the two inputs of the add-image step, the image element and its target document, both
 * fixed at construction and serialized with the step's data.
 */
package net.daltelio.desktop.vp.img;

import java.io.Serializable;

import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The data of {@link AddImageHS}: the image and the document it goes into.
 */
public class AddImageROHSDB implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ImageElement element;
    private final DocumentNode document;

    public AddImageROHSDB(ImageElement element, DocumentNode document) {
        this.element = element;
        this.document = document;
    }

    public ImageElement getElement() {
        return element;
    }

    public DocumentNode getDocument() {
        return document;
    }

    @Override
    public String toString() {
        // Shows as the image's name, since ImageElement.toString returns that name.
        return element.toString();
    }
}
