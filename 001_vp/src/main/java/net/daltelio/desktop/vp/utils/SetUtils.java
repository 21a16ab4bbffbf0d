package net.daltelio.desktop.vp.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import net.daltelio.desktop.vp.api.ui.MouseParticipant;
import net.daltelio.desktop.vp.api.vpd.DalteLioNode;

public class SetUtils {

    /**
     * @return the last element in the set's order, null for an empty set.
     */
    public static <T> T findLast(Set<T> set) {
        // Walks the whole set to reach its end; "last" follows the set's iteration order, so for a
        // hash set it has no fixed meaning.
        T last = null;
        for (T element : set) {
            last = element;
        }
        return last;
    }

    /**
     * @return the participants of the nodes that are of that type.
     */
    public static <T> Set<T> getParticipiants(Set<DalteLioNode> nodes, Class<T> type) {
        // Keeps the nodes' order, and a participant shared by two nodes appears once. A null
        // participant is skipped, since isInstance(null) is false.
        Set<T> participants = new LinkedHashSet<T>();
        for (DalteLioNode node : nodes) {
            MouseParticipant participant = node.getParticipant();
            if (type.isInstance(participant)) {
                participants.add(type.cast(participant));
            }
        }
        return participants;
    }
}
