/*
 * Toolbar action that lets the user pick a PNG file and adds it to the selected document as an
 * image. The chosen file's name and bytes become an image element. A step is then built against
 * the document's last executed step, and the redo action is fired to run it. The selected document
 * comes from selection notices, which also switch the action on or off. The icon and the toolbar
 * slot are set once injection is done.
 */
package net.daltelio.desktop.vp.img;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.History;
import net.daltelio.desktop.vp.api.history.Redo;
import net.daltelio.desktop.vp.api.ui.Dialog;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.ui.ToolBar;
import net.daltelio.desktop.vp.api.ui.VPAbstractAction;
import net.daltelio.desktop.vp.api.ui.Warn;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.ui.ImageKey;

/**
 * Adds a PNG file to the selected document as an image, through a step that redo runs.
 */
@Named
public class AddImage extends VPAbstractAction implements DocumentSelectionChangeListener {

    @Inject
    private final ToolBar toolbar = null;
    @Inject
    private final Dialog dialog = null;
    @Inject
    private final Warn warn = null;
    @Inject
    private final History history = null;
    @Inject
    private final Redo redo = null;

    /**
     * The document last reported selected; null while none is, which also disables the action.
     */
    private DocumentNode selectedDocument;

    public AddImage() {
        super(ImageTexts.ADD_IMAGE, ImageTexts.SET_IMAGE_TOOLTIP, true);
    }

    /**
     * Runs on its own thread, as the file chooser waits for the user.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Null means the chooser was cancelled, and then nothing is added.
                File file = dialog.showOpenFile("png", "PNG Image");
                if (file == null) {
                    return;
                }
                try {
                    // The whole file is read into memory and kept with the file's name.
                    ImageElement element = new ImageElement(file.getName(), Files.readAllBytes(file.toPath()));
                    new AddImageHS(history, selectedDocument.getLastExecutedHistoryStep(),
                            new AddImageROHSDB(element, selectedDocument));
                    // Redo is fired with the same event so that the step just built gets executed.
                    redo.actionPerformed(event);
                } catch (IOException e) {
                    // A failed read is reported as a warning carrying the exception's message.
                    warn.addWarning(e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void notifyDocumentSelected(DocumentNode selectedDocument) {
        this.selectedDocument = selectedDocument;
        setEnabled(selectedDocument != null);
    }

    @PostConstruct
    private void setup() {
        setIcons(ImageTexts.NS, ImageKey.get("add"));
        toolbar.add(this);
    }
}
