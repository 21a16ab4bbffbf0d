/*
 * Loads a saved document: it checks the marker string, reads the page size, then rebuilds the
 * chain of history steps by reflection, each linked to the one built before it. The node is either
 * a new one with its own panel and draw area or one that reuses the target's panel, and an
 * ObjectInputStream subclass swaps the document placeholder in step data for the chosen document.
 * The work runs in a FutureTask on the calling thread, so the returned future is already done and
 * any failure comes out of get.
 */
package net.daltelio.desktop.vp.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.History;
import net.daltelio.desktop.vp.History.HistoryStep;
import net.daltelio.desktop.vp.api.io.DrawArea;
import net.daltelio.desktop.vp.api.ui.KeyframeSlider;
import net.daltelio.desktop.vp.pd.official.DrawPanel;

/**
 * Reads what DefaultDocumentWriterImpl writes: "VPD", width, height, then the history steps.
 */
@Named
public class VPFileReader {

    /**
     * Stands for the document in a saved step.
     */
    enum Placeholder {
        /**
         * The only constant; VPDocumentNode.writeReplace writes it in place of itself.
         */
        DOCUMENT
    }

    @Inject
    private final History history = null;
    @Inject
    private final KeyframeSlider slider = null;

    /**
     * @param target
     *            the document that the read steps act on; null makes a new one.
     * @return a document whose last executed step is the last step read, the first one read having
     *         no previous; a step class that cannot be loaded fails with its ClassNotFoundException.
     */
    public Future<VPDocumentNode> readFully(final File file, final VPDocumentNode target) {
        // run executes read on the caller's thread before returning, so get never blocks; an
        // exception from read is kept and get rethrows it wrapped in an ExecutionException.
        FutureTask<VPDocumentNode> task = new FutureTask<VPDocumentNode>(() -> read(file, target));
        task.run();
        return task;
    }

    private VPDocumentNode read(File file, VPDocumentNode target) throws Exception {
        try (DocumentInput in = new DocumentInput(new FileInputStream(file))) {
            // readUTF expects a string written by writeUTF; any other first string fails as not a
            // VPD document.
            if (!"VPD".equals(in.readUTF())) {
                throw new IOException(file + " is no VPD document");
            }
            int width = in.readInt();
            int height = in.readInt();
            VPDocumentNode result;
            // New document: the node needs a panel around the draw area and the area needs the
            // node, so the area gets its document only after the node exists.
            if (target == null) {
                DrawArea drawArea = new DrawArea(width, height);
                result = new VPDocumentNode(new DrawPanel(file.getName(), drawArea, slider));
                drawArea.setDocument(result);
                result.setFile(file);
                in.document = result;
            } else {
                // With a target, the returned node is a fresh one sharing the target's panel,
                // while placeholders in the step data resolve to the target itself.
                result = new VPDocumentNode(target.getDrawPanel());
                in.document = target;
            }
            HistoryStep<?> last = null;
            // The step count comes first; zero or a negative count reads no steps and leaves the
            // last step null.
            for (int count = in.readInt(); count > 0; count--) {
                Class<?> stepClass = Class.forName(in.readUTF());
                Object data = in.readObject();
                for (Constructor<?> constructor : stepClass.getConstructors()) {
                    int parameters = constructor.getParameterCount();
                    // Reads as parameters == 3 || (parameters == 2 && last == null): the first
                    // public constructor taking history, previous and data, or, only for the first
                    // step, one taking history and data, as NewDocumentHS has. A class with
                    // neither is read but skipped, and the chain goes on from the step before.
                    // Example: NewDocumentHS then AddKeyframeHS gives an AddKeyframeHS whose
                    // previous is the NewDocumentHS.
                    if (parameters == 3 || parameters == 2 && last == null) {
                        last = (HistoryStep<?>) (parameters == 3 ? constructor.newInstance(history, last, data)
                                : constructor.newInstance(history, data));
                        break;
                    }
                }
            }
            result.setLastExecutedHistoryStep(last);
            return result;
        }
    }

    private static class DocumentInput extends ObjectInputStream {

        private VPDocumentNode document;

        DocumentInput(InputStream in) throws IOException {
            super(in);
            // Without this the stream never calls resolveObject, and placeholders would stay in
            // the step data.
            enableResolveObject(true);
        }

        @Override
        protected Object resolveObject(Object obj) {
            // The identity check holds because an enum constant deserializes to the same instance.
            return obj == Placeholder.DOCUMENT ? document : obj;
        }
    }
}
