/*
 * History step whose execute appends the data's image, wrapped in a new tree node, to the data's
 * document. It then hands that document to the layer bean as its root and asks the file bean to
 * repaint.
 */
package net.daltelio.desktop.vp.img;

import net.daltelio.desktop.vp.History;
import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.api.io.Files;
import net.daltelio.desktop.vp.api.layer.Layer;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * Adds an image to its document as the last layer node.
 */
public class AddImageHS extends History.HistoryStep<AddImageROHSDB> {

    public AddImageHS(History history, History.HistoryStep<?> previous, AddImageROHSDB data) {
        super(history, previous, data);
    }

    @Override
    public void execute() {
        DocumentNode document = data.getDocument();
        // Inserting at the current child count puts the node after every existing child, so the
        // image becomes the last layer.
        document.insert(new ImageNode(data.getElement()), document.getChildCount());
        ContextHolder.context.getBean(Layer.class).setRoot(document);
        ContextHolder.context.getBean(Files.class).repaint();
    }
}
