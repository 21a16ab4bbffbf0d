/*
 * Checks that a Moment's text round-trips through format and parse, which loose input parse
 * accepts, that before is a strict order, and which strings parse refuses.
 */
package net.daltelio.desktop.vp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MomentTest {

    @Test
    public void aFormattedMomentParsesBackAndBadTextIsRefused() {
        // Covers zero, under one second, over a minute and a negative count, and each must come
        // back as the same millisecond value.
        for (int ms : new int[] { 0, 7, 1500, 61001, -250 }) {
            assertEquals(ms, Moment.parse(Moment.newMoment(ms).format()).getMS());
        }
        assertEquals("1.500", Moment.newMoment(1500).format());
        // One fraction digit counts as tenths, so 2.5 gives 2500 ms; the next line shows that
        // surrounding spaces are trimmed, so " 3 " gives 3000.
        assertEquals(2500, Moment.parse("2.5").getMS());
        assertEquals(3000, Moment.parse(" 3 ").getMS());
        assertTrue(Moment.NULL_MOMENT.before(Moment.newMoment(1)));
        // before is strict, so a moment is not before an equal one.
        assertFalse(Moment.newMoment(1).before(Moment.newMoment(1)));
        // Empty text, four fraction digits, a comma separator, letters and an eight-digit number
        // must each throw IllegalArgumentException.
        for (String bad : new String[] { "", "1.2345", "1,5", "abc", "99999999" }) {
            try {
                Moment.parse(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
