package net.daltelio.desktop.vp.api.ui;

import java.io.File;
import java.util.concurrent.Future;

import net.daltelio.desktop.vp.ui.Namespace;

/**
 * Asks the user; an answer of null means cancelled.
 */
public interface Dialog {

    /**
     * The answer comes through a Future, so callers wait on it; a null result means the user
     * cancelled.
     */
    @SuppressWarnings("unchecked")
    <A> Future<A> ask(Namespace contextNamespace, String question, A... proposal);

    @SuppressWarnings("unchecked")
    <A> Future<A> ask(Namespace contextNamespace, String dialogTitle, String question, A... proposal);

    /**
     * The yes or no answer comes through the Future.
     */
    Future<Boolean> confirm(Namespace namespace, String title, String question, String yesLabel, String noLabel);

    /**
     * @return the chosen file, null when cancelled.
     */
    File showOpenFile(String fileExtension, String fileFormatDescription);

    /**
     * @return the chosen file, null when cancelled.
     */
    File showSaveFile(String fileExtension, String fileFormatDescription);
}
