/*
 * Picks the user interface language once the Spring context has refreshed: the default locale's
 * language, or English when it has none. The range goes first to I8n, so later lookups use it,
 * then to every LanguageChangeListener bean.
 */
package net.daltelio.desktop.vp;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.i8n.LanguageChangeListener;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Sets the language of the default locale, once the context has started, on I8n and every
 * LanguageChangeListener.
 */
@Named
public class LanguageController implements ApplicationListener<ContextRefreshedEvent> {

	public static final Locale.LanguageRange FALLBACK_RANGE = new Locale.LanguageRange("en");

	@Inject
	private final I8n i8n = null;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		String language = Locale.getDefault().getLanguage();
		// An empty language code, as the root locale has, falls back to "en"; a default locale of
		// de_AT gives the range "de".
		Locale.LanguageRange range = language.isEmpty() ? FALLBACK_RANGE : new Locale.LanguageRange(language);
		i8n.setLanguage(range);
		// Listeners are looked up from the context at event time, and the whole pass repeats on
		// each refresh.
		for (LanguageChangeListener listener : event.getApplicationContext()
				.getBeansOfType(LanguageChangeListener.class).values()) {
			listener.changedTo(range);
		}
	}
}
