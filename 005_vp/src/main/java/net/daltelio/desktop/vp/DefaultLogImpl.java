/*
 * Writes the program's log messages to the console through one java.util.logging logger with its
 * own handler, each kind of message at a fixed level. An index into a seven-step scale of levels
 * decides what gets printed, and voteEnlargeLogging and voteShortenLogging move it one step at a
 * time.
 */
package net.daltelio.desktop.vp;

import java.net.URL;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Named;

import net.daltelio.desktop.vp.log.Log;

/**
 * Logs to the console: what the user sees and does at INFO, the program's inner workings at FINE
 * and below, shown once logging is enlarged.
 */
@Named
public class DefaultLogImpl implements Log {

	/**
	 * Ordered from fewest to most messages; the index into it is the current verbosity.
	 */
	private static final Level[] LEVELS = { Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE,
			Level.FINER, Level.FINEST };

	private final Logger logger = Logger.getLogger("net.daltelio.desktop.vp");
	/**
	 * Index 2 is INFO, so at start only show, user and timeout messages print; override messages
	 * at CONFIG need one enlarge vote, FINE messages two and FINER messages three.
	 */
	private int level = 2;

	public DefaultLogImpl() {
		ConsoleHandler handler = new ConsoleHandler();
		// The handler lets everything through, so only the logger's level filters.
		handler.setLevel(Level.ALL);
		logger.addHandler(handler);
		// Keeps records from also reaching the root logger's console handler, which would print
		// them a second time.
		logger.setUseParentHandlers(false);
		// Must match the starting index, as the vote methods step from the index and not from the
		// logger's level.
		logger.setLevel(LEVELS[level]);
	}

	@Override
	public void cache(String msg) {
		logger.fine("Cache: " + msg);
	}

	@Override
	public void calculated(String for_what, Object msg) {
		logger.fine("Calculated " + for_what + " " + msg);
	}

	@Override
	public void checkThat(Object require, String msg) {
		logger.finer("Check that " + require + " " + msg);
	}

	@Override
	public void found(Object msg) {
		logger.fine("Found: " + msg);
	}

	@Override
	public void log(Object msg) {
		logger.fine(String.valueOf(msg));
	}

	@Override
	public void methodIn(String msg) {
		logger.finer("In: " + msg);
	}

	@Override
	public void missing(Object key, String msg) {
		logger.fine("Missing " + key + ": " + msg);
	}

	@Override
	public void notify(Object string) {
		logger.finer("Notify " + string);
	}

	@Override
	public void override(String for_what, Object old_value, Object new_value) {
		logger.config("Override " + for_what + ": " + old_value + " by " + new_value);
	}

	@Override
	public void searching(Object look_what) {
		logger.finer("Searching " + look_what);
	}

	@Override
	public void show(Object msg) {
		logger.info("Show: " + msg);
	}

	@Override
	public void system(Object msg) {
		logger.fine("System: " + msg);
	}

	@Override
	public void user(Object msg) {
		logger.info("User: " + msg);
	}

	@Override
	public synchronized void voteEnlargeLogging() {
		// Clamped: at FINEST more enlarge votes stay at index 6, and at SEVERE more shorten votes
		// stay at 0.
		level = Math.min(level + 1, LEVELS.length - 1);
		logger.setLevel(LEVELS[level]);
	}

	@Override
	public synchronized void voteShortenLogging() {
		level = Math.max(level - 1, 0);
		logger.setLevel(LEVELS[level]);
	}

	@Override
	public Performance turing(String string) {
		return new Performance(string);
	}

	@Override
	public void timeout(URL need, String canoncialName) {
		logger.warning("Timeout on " + need + ": " + canoncialName);
	}
}
