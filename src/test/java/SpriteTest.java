/*
 * A one-shot sprite: it reports finished after its last step, and the screen effects that share
 * one Sprite (the flash, the attack frames) can select the same action again to replay it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpriteTest {

    @Test
    public void aFinishedOneShotActionPlaysAgainWhenSelectedAgain() throws Exception {
        // The emulator has to run for Image.createImage to work.
        GameHarness.start();
        Sprite flash = new Sprite("/spr/flash.sprite", "/spr/flash.png");
        int ticks = flash.steps[0][1];
        flash.setAction(0);
        for (int i = 1; i < ticks; i++) {
            flash.update();
        }
        assertFalse("still playing before its last tick", flash.finished);
        flash.update();
        assertTrue("finished after its last tick", flash.finished);
        flash.setAction(0);
        assertFalse("selecting it again replays it", flash.finished);
    }
}
