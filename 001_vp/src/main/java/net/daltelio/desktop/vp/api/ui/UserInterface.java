/*
 * The main window as a Swing frame, with its namespace "net.daltelio:ui" and two places in its
 * north area for components.
 */
package net.daltelio.desktop.vp.api.ui;

import java.awt.Component;

import javax.swing.JFrame;

import net.daltelio.desktop.vp.ui.Namespace;

/**
 * The main window.
 */
public abstract class UserInterface extends JFrame {

    public static final Namespace NS = Namespace.getNamespace("net.daltelio", "ui");

    public abstract void addCenterOfNorth(Component component);

    public abstract void addRightOfNorh(Component component);
}
