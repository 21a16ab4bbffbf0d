package net.daltelio.desktop.vp.api.ui;

/**
 * What a node of the layer tree stands for on the page.
 */
public interface MouseParticipant {
}
