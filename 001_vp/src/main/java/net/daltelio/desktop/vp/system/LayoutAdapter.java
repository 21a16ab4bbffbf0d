package net.daltelio.desktop.vp.system;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A layout manager whose subclasses only place the components; it asks for the size the container
 * has.
 */
public abstract class LayoutAdapter implements LayoutManager {

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // The preferred size is whatever size the container already has, so the layout never asks
        // to grow.
        return parent.getSize();
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // An empty minimum, so the container may shrink to nothing.
        return new Dimension();
    }
}
