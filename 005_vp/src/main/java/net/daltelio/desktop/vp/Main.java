package net.daltelio.desktop.vp;

import javax.swing.SwingUtilities;

import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.api.ui.UserInterface;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Starts the program: the context of the beans of net.daltelio.desktop.vp, then the main window.
 */
@Configuration
@ComponentScan("net.daltelio.desktop.vp")
@EnableCaching
public class Main {

	public static void main(String[] args) {
		start();
	}

	/**
	 * Builds the context on the calling thread, which must not be the event thread, as beans wait
	 * for it.
	 */
	public static ConfigurableApplicationContext start() {
		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// Set before refresh, so beans made during refresh can already reach the context.
		ContextHolder.context = context;
		context.register(Main.class);
		context.refresh();
		// The window is shown on the event thread, and only after every bean exists.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				context.getBean(UserInterface.class).setVisible(true);
			}
		});
		return context;
	}

	@Bean
	public CacheManager cacheManager() {
		// Backs @EnableCaching with maps held in memory.
		return new ConcurrentMapCacheManager();
	}
}
