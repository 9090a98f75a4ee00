/*
 * Draws one frame of the startup animation per call, choosing what to show from a static frame
 * counter shared by every call. Frames 1 to 19 show the header and logo; frame 20 adds the sound
 * question and prompt bar and stops the counter. Frames 21 to 29 show three intro images, and
 * frames 30 to 38 blink two images in alternating order. Frames 39 and 40 bob the final images
 * before they settle. The counter advances only while soundPrompted is false, so the sequence
 * moves past frame 20 only once that flag is false again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup splash-screen frame compositor: draws one frame of the intro
 * animation per call, pausing on the sound prompt at frame 20.
 */
public final class SplashScreen {
    /**
     * Incremented before drawing, so the first call draws frame 1.
     */
    static int frameCount = 0;
    static boolean soundPrompted = false;

    public static void drawSplash(Graphics g, Image promptBar, Image logo, Image header, Image background,
                                  Image introMiddle, Image introRight, Image blinkFrameA, Image blinkFrameB,
                                  Image finalLeft, Image finalRight, int w, int h) {
        if (!soundPrompted) {
            frameCount++;
        }
        g.setColor(0);
        // The screen is cleared to black over a fixed 500 by 500 area regardless of w and h; from
        // frame 80 on nothing else is drawn.
        g.fillRect(0, 0, 500, 500);
        if (frameCount < 20) {
            // Anchor 17 is HCENTER|TOP, so the image is centered horizontally on the given x with
            // its top at the given y.
            g.drawImage(header, w / 2, 30, 17);
            g.drawImage(logo, w / 2, h / 2, 17);
            return;
        }
        if (frameCount == 20) {
            // The counter stops here until the sound prompt is answered.
            soundPrompted = true;
            g.drawImage(header, w / 2, 30, 17);
            g.drawImage(logo, w / 2, h / 2, 17);
            // -1 gives white, since only the low 24 bits of the color are used.
            g.setColor(-1);
            g.drawString("是否开启音效", w / 2, h - 70, 17);
            g.drawImage(promptBar, 0, h - promptBar.getHeight(), 0);
            return;
        }
        if (frameCount > 20 && frameCount < 30) {
            // Anchor 3 centers the background on both axes; anchor 0 places the other images by
            // their top-left corner.
            g.drawImage(background, w / 2, h / 2, 3);
            g.drawImage(logo, 60, 95, 0);
            g.drawImage(introMiddle, 135, 95, 0);
            g.drawImage(introRight, 210, 95, 0);
            return;
        }
        if (frameCount >= 30 && frameCount < 80) {
            g.drawImage(background, w / 2, h / 2, 3);
            if (frameCount < 32) {
                // Frames 30 and 31 show A-B-A; each later frame up to 38 swaps the pattern, so
                // even frames from 32 show B-A-B.
                g.drawImage(blinkFrameA, 60, 85, 0);
                g.drawImage(blinkFrameB, 135, 85, 0);
                g.drawImage(blinkFrameA, 210, 85, 0);
                return;
            }
            if (frameCount >= 32 && frameCount < 33) {
                g.drawImage(blinkFrameB, 60, 85, 0);
                g.drawImage(blinkFrameA, 135, 85, 0);
                g.drawImage(blinkFrameB, 210, 85, 0);
                return;
            }
            if (frameCount >= 33 && frameCount < 34) {
                g.drawImage(blinkFrameA, 60, 85, 0);
                g.drawImage(blinkFrameB, 135, 85, 0);
                g.drawImage(blinkFrameA, 210, 85, 0);
                return;
            }
            if (frameCount >= 34 && frameCount < 35) {
                g.drawImage(blinkFrameB, 60, 85, 0);
                g.drawImage(blinkFrameA, 135, 85, 0);
                g.drawImage(blinkFrameB, 210, 85, 0);
                return;
            }
            if (frameCount >= 35 && frameCount < 36) {
                g.drawImage(blinkFrameA, 60, 85, 0);
                g.drawImage(blinkFrameB, 135, 85, 0);
                g.drawImage(blinkFrameA, 210, 85, 0);
                return;
            }
            if (frameCount >= 36 && frameCount < 37) {
                g.drawImage(blinkFrameB, 60, 85, 0);
                g.drawImage(blinkFrameA, 135, 85, 0);
                g.drawImage(blinkFrameB, 210, 85, 0);
                return;
            }
            if (frameCount >= 37 && frameCount < 38) {
                g.drawImage(blinkFrameA, 60, 85, 0);
                g.drawImage(blinkFrameB, 135, 85, 0);
                g.drawImage(blinkFrameA, 210, 85, 0);
                return;
            }
            if (frameCount >= 38 && frameCount < 39) {
                g.drawImage(blinkFrameB, 60, 85, 0);
                g.drawImage(blinkFrameA, 135, 85, 0);
                g.drawImage(blinkFrameB, 210, 85, 0);
                return;
            }
            if (frameCount >= 39 && frameCount < 40) {
                // Garbage collection is requested once, on the first frame that switches to the
                // final images.
                System.gc();
                g.drawImage(finalLeft, 60, 83, 0);
                g.drawImage(logo, 135, 87, 0);
                g.drawImage(finalRight, 210, 83, 0);
                return;
            }
            if (frameCount >= 40 && frameCount < 41) {
                // The vertical offsets swap between frames 39 and 40 (83/87 versus 87/83), giving
                // a short bounce before the settled layout.
                g.drawImage(finalLeft, 60, 87, 0);
                g.drawImage(logo, 135, 83, 0);
                g.drawImage(finalRight, 210, 87, 0);
                return;
            }
            // Settled title frame.
            g.drawImage(finalLeft, 60, 90, 0);
            g.drawImage(logo, 135, 85, 0);
            g.drawImage(finalRight, 210, 95, 0);
        }
    }
}
