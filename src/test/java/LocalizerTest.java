/*
 * Localizer.wrap: lines end at '\n', fit the width with every drawn character one glyph wide, and
 * an '@' takes no width and stays with the character it marks.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LocalizerTest {

    @Test
    public void wrapHonoursNewlinesWidthAndHighlightMarks() throws Exception {
        // The game's font needs a running device.
        GameHarness.start();
        int w = Localizer.charWidth;
        assertArrayEquals(new String[] {"一二", "三四", "五", "六"}, Localizer.wrap("一二三四五\n六", 2 * w));
        assertArrayEquals(new String[] {"@一二", "三@四"}, Localizer.wrap("@一二三@四", 2 * w));
        assertArrayEquals(new String[] {"一二", "@三"}, Localizer.wrap("一二@三", 2 * w));
        assertArrayEquals(new String[] {"一", "", "二"}, Localizer.wrap("一\n\n二", 5 * w));
    }
}
