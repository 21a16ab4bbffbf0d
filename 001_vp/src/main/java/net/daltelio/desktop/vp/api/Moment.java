/*
 * Holds a time in whole milliseconds and converts it to and from seconds text with three decimals,
 * e.g. "1.500" parses to 1500 ms and 1500 formats back to "1.500".
 */
package net.daltelio.desktop.vp.api;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A point in time of the animation, in milliseconds; written as seconds with three decimals, e.g.
 * "1.500".
 */
public final class Moment implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Allows surrounding blanks, an optional minus, one to six whole seconds and an optional
     * fraction of one to three digits.
     */
    private static final Pattern FORMAT = Pattern.compile("\\s*(-?)(\\d{1,6})(?:\\.(\\d{1,3}))?\\s*");

    public static final Moment NULL_MOMENT = new Moment(0);

    private final int ms;

    private Moment(int ms) {
        this.ms = ms;
    }

    public static Moment newMoment(int ms) {
        return new Moment(ms);
    }

    /**
     * @throws IllegalArgumentException
     *             when the text is not a time as {@link #format()} writes it.
     */
    public static Moment parse(String text) {
        Matcher m = FORMAT.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a time: " + text);
        }
        // A short fraction is padded on the right, so "1.5" gives "500" and thus 1500 ms; a
        // missing fraction counts as 0.
        String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
        int value = Integer.parseInt(m.group(2)) * 1000 + Integer.parseInt(fraction);
        // The sign is applied to the combined value, so "-1.250" gives -1250, not -750.
        return new Moment(m.group(1).isEmpty() ? value : -value);
    }

    public String format() {
        // Working on the absolute value keeps the minus in front, so -1250 formats as "-1.250";
        // the long cast keeps Math.abs correct even for Integer.MIN_VALUE.
        return (ms < 0 ? "-" : "") + String.format("%d.%03d", Math.abs((long) ms) / 1000, Math.abs((long) ms) % 1000);
    }

    public int getMS() {
        return ms;
    }

    public boolean before(Moment other) {
        return ms < other.ms;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Moment && ((Moment) obj).ms == ms;
    }

    @Override
    public int hashCode() {
        return ms;
    }

    @Override
    public String toString() {
        return format();
    }
}
