/*
 * Pairs a moment with the animation values of any number of keyframers; Keyframer.reset looks up
 * its own values here to set its animated fields for a time.
 */
package net.daltelio.desktop.vp.api.ui.kf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.kf.FramerAnimationValues;

/**
 * The values of the animated fields of some {@link Keyframer}s at a moment.
 */
public class Keyframe implements Iterable<FramerAnimationValues>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Moment moment;
    /**
     * Kept in the order added; with two entries for one keyframer, findAnimationsFor returns the
     * first.
     */
    private final List<FramerAnimationValues> values = new ArrayList<FramerAnimationValues>();

    public Keyframe(Moment moment) {
        this.moment = moment;
    }

    public Moment getMoment() {
        return moment;
    }

    public void add(FramerAnimationValues framerValues) {
        values.add(framerValues);
    }

    /**
     * @return the values of that keyframer, null when this keyframe holds none.
     */
    public FramerAnimationValues findAnimationsFor(Keyframer keyframer) {
        for (FramerAnimationValues framerValues : values) {
            // Compares by identity, so only that very keyframer instance matches, not an equal
            // one.
            if (framerValues.getKeyframer() == keyframer) {
                return framerValues;
            }
        }
        return null;
    }

    @Override
    public Iterator<FramerAnimationValues> iterator() {
        return values.iterator();
    }

    @Override
    public String toString() {
        return moment + " " + values;
    }
}
