/*
 * Finds the fields marked @Animated that are declared directly on a Keyframer class. Spring caches
 * the result per class under "animationFields" when the method is called through its proxy.
 */
package net.daltelio.desktop.vp;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.api.ui.kf.AnimableField;
import net.daltelio.desktop.vp.api.ui.kf.Animated;
import net.daltelio.desktop.vp.api.ui.kf.Keyframer;
import net.daltelio.desktop.vp.log.Log;

import org.springframework.cache.annotation.Cacheable;

@Named
public class AnimationIntrospector {

	@Inject
	private final Log log = null;

	@Cacheable("animationFields")
	public Set<AnimableField> findFields(Class<Keyframer> clazz) {

		Set<AnimableField> fields = new HashSet<AnimableField>();

		// getDeclaredFields covers only this class, so @Animated fields inherited from a
		// superclass are not found.
		for (Field field : clazz.getDeclaredFields()) {
			try {
				if (field.getAnnotation(Animated.class) != null) {
					fields.add(AnimableField.load(field));
				}
			} catch (Exception e) {
				log.log(e.getMessage());
			}
		}

		log.found(fields.size() + " fields are @" + Animated.class.getSimpleName() + ".");

		// A class without any loadable @Animated field is rejected with a NullPointerException.
		// AddKeyframe does not catch that exception.
		if (fields.isEmpty()) {
			throw new NullPointerException(clazz.getSimpleName() + " has no field with @" + Animated.class.getSimpleName());
		}

		Set<AnimableField> resultSet = fields;

		// With assertions enabled, the result is wrapped as unmodifiable.
		assert (resultSet = Collections.unmodifiableSet(fields)) != null;
		return resultSet;
	}

}
