/*
 * Snapshots the integer values of a set of animable fields read from one keyframer, so changes can
 * be found and copied elsewhere. The public constructor reads each field through getInteger.
 * withoutDuplicatesFrom compares two snapshots of the same keyframer and keeps only the fields
 * whose values differ. writeTo pushes whatever entries remain into another keyframer through
 * setInteger. Copies share the keyframer reference and the field set.
 */
package net.daltelio.desktop.vp.kf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.api.ui.kf.AnimableField;
import net.daltelio.desktop.vp.api.ui.kf.Keyframer;
import net.daltelio.desktop.vp.log.Log;

/**
 * A set of value for {@link AnimableField} with references to a
 * {@link Keyframer}. Using {@link AnimableField} as key, you get for each the
 * animated value inside {@link FramerAnimationValues}.
 *
 *
 */
@SuppressWarnings("javadoc")
public class FramerAnimationValues extends HashMap<AnimableField, Integer> {

    /**
     * Looked up once from the application context when the class is first initialised.
     */
    private static Log LOG = ContextHolder.context.getBean(Log.class);
    private final Keyframer keyframer;

    private final Set<AnimableField> fields;

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private FramerAnimationValues(FramerAnimationValues dirtyValues) {
        super(0);
        keyframer = dirtyValues.keyframer;
        fields = dirtyValues.fields;
    }

    /**
     * 
     * @param keyframer
     *            is the source instance of {@link Keyframer}
     * @param fields
     *            are the field to be processed
     */
    public FramerAnimationValues(Keyframer keyframer, Set<AnimableField> fields) {
        this.keyframer = keyframer;
        // An unmodifiable view rather than a copy, so later changes to the caller's set stay
        // visible here.
        this.fields = Collections.unmodifiableSet(fields);
        for (AnimableField name : fields) {
            put(name, name.getInteger(keyframer));
        }
    }

    /**
     * Reads fresh values from the keyframer instead of copying this map, so the result reflects
     * the keyframer's state at call time.
     */
    public FramerAnimationValues clearCopy() {
        return new FramerAnimationValues(keyframer, fields);
    }

    public Integer get(AnimableField field) {
        return super.get(field);
    }

    @Override
    @Deprecated
    public Integer get(Object key) {
        return super.get(key);
    }

    public Keyframer getKeyframer() {
        return keyframer;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (AnimableField field : keySet()) {
            if (!first)
                sb.append(",");
            sb.append(field);
            sb.append("=");
            sb.append(get(field));
            first = false;
        }
        return sb.toString();
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public FramerAnimationValues withoutDuplicatesFrom(FramerAnimationValues subtrahent) {
        // Returns null when the two snapshots come from different keyframer instances; identity,
        // not equality, is compared.
        if (subtrahent.keyframer == keyframer) {
            FramerAnimationValues cleanCopy = new FramerAnimationValues(this);
            // Only this snapshot's keys are visited, so fields present only in the subtrahent are
            // ignored.
            for (AnimableField key : keySet()) {

                Integer otherValue = subtrahent.get(key);
                Integer myValue = get(key);
                boolean differs;
                // Null-aware comparison: two nulls match, a single null differs, otherwise the int
                // values are compared. For example, this {x=5, y=3} against {x=5, y=4} yields
                // {y=3}.
                if (otherValue == null && myValue == null) {
                    differs = false;
                } else if (otherValue != null && myValue != null) {
                    differs = otherValue.intValue() != myValue.intValue();
                } else if (otherValue == null && myValue != null) {
                    differs = true;
                } else if (otherValue != null && myValue == null) {
                    differs = true;
                } else
                    throw new RuntimeException("Invalid differences");

                if (differs) {
                    LOG.found("Difference in field " + key.getCanoncialName() + " of " + subtrahent.getKeyframer()
                            + " because " + otherValue + " != " + myValue);
                    cleanCopy.put(key, myValue);
                }

            }
            return cleanCopy;
        } else
            return null;
    }

    /**
     * Writes the values to another keyframer.
     * 
     * @param target
     */
    public void writeTo(Keyframer target) {
        for (AnimableField p : keySet()) {
            p.setInteger(target, get(p));
        }
    }

}
