/*
 * Logging contract with one method per message category, plus a nested stopwatch, Performance,
 * that reports total elapsed time and named milestones.
 */
package net.daltelio.desktop.vp.log;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public interface Log {

    public void cache(String msg);

    public void calculated(String for_what, Object msg);

    public void checkThat(Object require, String msg);

    public void found(Object msg);

    public void log(Object msg);

    public void methodIn(String msg);

    public void missing(Object key, String msg);

    public void notify(Object string);

    public void override(String for_what, Object old_value, Object new_value);

    public void searching(Object look_what);

    public void show(Object msg);

    public void system(Object msg);

    public void user(Object msg);

    public void voteEnlargeLogging();

    public void voteShortenLogging();

    public Performance turing(String string);

    public void timeout(URL need, String canoncialName);

    public static class Performance {

        private static final String SEPARATOR = ", ";
        private static final int THREASHOLD = 3000;
        /**
         * Set at construction; each toString measures the total from here to the moment it is
         * called.
         */
        private final long start = System.currentTimeMillis();
        @SuppressWarnings("MapReplaceableByEnumMap")
        private final Map<Long, String> milestones = new LinkedHashMap<>();
        private final String name;

        public Performance(String name) {
            this.name = name;
        }

        public void addMilestone(String name) {
            // Milestones are keyed by millisecond, so two reached in the same millisecond share
            // one entry, such as "load, parse".
            milestones.merge(System.currentTimeMillis(), name, (first, later) -> first + SEPARATOR + later);
        }

        @Override
        public String toString() {
            long now = System.currentTimeMillis();

            // Builds "name: total", then each milestone with the time since the previous one, for
            // example "job: 120 miliseconds: parse after 50 miliseconds, draw after 70
            // miliseconds".
            String text = name + ": ";
            text += toHumanReadable(now - start);
            long last = start;

            // Iterates in the order the milestones were first added, as the LinkedHashMap keeps
            // it.
            for (Long out : milestones.keySet()) {
                if (last == start)
                    text += ": ";
                else
                    text += SEPARATOR;
                text += milestones.get(out) + " after ";
                text += toHumanReadable(out - last);

                last = out;
            }

            return text;
        }

        private static String toHumanReadable(long complete) {

            // Above 3000 ms the value is rounded to whole seconds: 4600 gives "5 seconds", while
            // 3000 stays "3000 miliseconds".
            if (complete > THREASHOLD) {
                return Math.round(complete / 1000d) + " seconds";
            } else
                return complete + " miliseconds";
        }

    }
}
