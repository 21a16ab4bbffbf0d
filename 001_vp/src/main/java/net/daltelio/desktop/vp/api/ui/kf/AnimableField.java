/*
 * Wraps an animated int field so that it can be saved: only the declaring class and the field name
 * are serialized, and the reflective Field is looked up again and made accessible on first use
 * after reading. Two instances are equal when their canonical names match, so a field read back
 * compares equal to the one saved and works as a map key.
 */
package net.daltelio.desktop.vp.api.ui.kf;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * An {@link Animated} field of a {@link Keyframer} class; saved with the keyframes by its class and
 * name.
 */
public final class AnimableField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class<?> declaringClass;
    private final String name;
    /**
     * Transient, because Field is not serializable; it is null after deserialization until field()
     * fills it.
     */
    private transient Field field;

    private AnimableField(Field field) {
        this.declaringClass = field.getDeclaringClass();
        this.name = field.getName();
        this.field = field;
    }

    public static AnimableField load(Field field) {
        field.setAccessible(true);
        return new AnimableField(field);
    }

    private Field field() {
        if (field == null) {
            try {
                field = declaringClass.getDeclaredField(name);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // A saved field that the class no longer declares fails here, with the canonical
                // name as the message.
                throw new IllegalStateException(getCanoncialName(), e);
            }
        }
        return field;
    }

    public Integer getInteger(Keyframer keyframer) {
        try {
            // The cast is to Integer, so an int field comes back boxed.
            return (Integer) field().get(keyframer);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(getCanoncialName(), e);
        }
    }

    /**
     * @throws IllegalArgumentException
     *             when the value does not fit the field, such as null for an int.
     */
    public void setInteger(Keyframer keyframer, Integer value) {
        try {
            field().set(keyframer, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(getCanoncialName(), e);
        }
    }

    public String getCanoncialName() {
        return declaringClass.getName() + "." + name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AnimableField && ((AnimableField) obj).getCanoncialName().equals(getCanoncialName());
    }

    @Override
    public int hashCode() {
        return getCanoncialName().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
