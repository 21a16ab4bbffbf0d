package net.daltelio.desktop.vp.pd.official;

/**
 * The zoom of a draw panel; 100 shows the document at its size.
 */
public class ZoomPercent {

    public static final ZoomPercent DEFAULT = new ZoomPercent(100);

    private final int percent;

    public ZoomPercent(int percent) {
        // Not checked; zero or negative values reach the divisions in
        // RelativeKeyframeRecalculator.
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
