package net.daltelio.desktop.vp.api.ui.kf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.kf.FramerAnimationValues;

/**
 * Something whose {@link Animated} fields keyframes set.
 */
public interface Keyframer {

    /**
     * Sets each animated field to its value at that moment: the value of the last keyframe at or
     * before it that holds the field, or, before the first of them, the first one's. A field that
     * no keyframe holds stays as it is.
     */
    default void reset(Set<Keyframe> keyframes, Moment moment) {
        List<Keyframe> inTime = new ArrayList<Keyframe>(keyframes);
        // Sorted by time, since the given set may be in any order.
        inTime.sort(Comparator.comparingInt(keyframe -> keyframe.getMoment().getMS()));
        Map<AnimableField, Integer> values = new HashMap<AnimableField, Integer>();
        for (Keyframe keyframe : inTime) {
            FramerAnimationValues framerValues = keyframe.findAnimationsFor(this);
            if (framerValues != null) {
                // Strictly after the moment only: a keyframe exactly at the moment counts as at or
                // before it.
                boolean later = moment.before(keyframe.getMoment());
                for (Entry<AnimableField, Integer> value : framerValues.entrySet()) {
                    // Keyframes up to the moment overwrite in time order. Later keyframes only
                    // fill fields not yet set, so before the first keyframe the earliest value
                    // wins. For example, with keyframes at 1000 and 2000 ms and a moment of 500
                    // ms, the value from 1000 ms is used.
                    if (!later || !values.containsKey(value.getKey())) {
                        values.put(value.getKey(), value.getValue());
                    }
                }
            }
        }
        for (Entry<AnimableField, Integer> value : values.entrySet()) {
            value.getKey().setInteger(this, value.getValue());
        }
    }
}
