/*
 * Drives the task panel, with handleKey turning GameCanvas key flags into tab, scroll and cursor
 * changes and paint drawing the chosen tab. initTasks builds the five Quest slots and loadSayLines
 * prepares the tab 0 text. The static revealed and claimed arrays start null, so resetFlags must
 * run before paint shows tab 1 or before markRevealed and markClaimed are called. Task names are
 * read from GameCanvas.game.taskPanel's slots, while descriptions come from this panel's own
 * slots.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Skills panel with two tabs toggled by up and down: tab 0 shows wrapped speech text, tab 1 lists
 * the five task slots. Up to visibleRows rows are visible at once; topSlot scrolls the list and
 * cursor is the row within the view.
 */
public final class TaskPanel
{

    TaskPanel()
    {
        slots = null;
        sayLines = null;
        tabIndex = 0;
        uiPage = 0;
        topSlot = 0;
        cursor = 0;
        active = false;
    }

    /**
     * Activates on tab 0 but keeps the current topSlot and cursor.
     */
    final void open()
    {
        active = true;
        tabIndex = 0;
        uiPage = 0;
    }

    /**
     * Leaves the panel inactive on tab 0. If the text cannot be read, sayLines becomes one empty
     * line, so paint still gets an array to loop over.
     */
    final void loadSayLines()
    {
        active = false;
        tabIndex = 0;
        uiPage = 0;
        try
        {
            String text = Localizer.loadSay("/say/127.say", GameCanvas.sayBase);
            // The wrap width is six times Localizer.charWidth.
            sayLines = Localizer.wrap(text, 6 * Localizer.charWidth);
        }
        catch (Exception e)
        {
            sayLines = new String[1];
            sayLines[0] = "";
        }
    }

    /**
     * Keys are checked in the order up, down, ok, left, right, and only the first pressed one is
     * handled. Each handled key clears all key states. Up and down cycle tabIndex between 0 and 1
     * and reset scrolling.
     */
    final void handleKey()
    {
        if(GameCanvas.upPressed)
        {
            GameCanvas.resetKeyStates();
            tabIndex--;
            if(tabIndex < 0)
            {
                tabIndex = 1;
            }
            topSlot = 0;
            cursor = 0;
            return;
        }
        if(GameCanvas.downPressed)
        {
            GameCanvas.resetKeyStates();
            tabIndex++;
            if(tabIndex > 1)
            {
                tabIndex = 0;
            }
            topSlot = 0;
            cursor = 0;
            return;
        }
        if(GameCanvas.okPressed)
        {
            GameCanvas.resetKeyStates();
            // OK asks for navigation back and closes the panel with its view reset.
            Navigation.backRequested = true;
            active = false;
            tabIndex = 0;
            uiPage = 0;
            topSlot = 0;
            cursor = 0;
            return;
        }
        if(GameCanvas.leftPressed)
        {
            GameCanvas.resetKeyStates();
            // Moves the cursor up within the view first, then scrolls topSlot, and stops at the
            // top (both 0).
            if(cursor <= 0)
            {
                if(topSlot <= 0)
                {
                    cursor = 0;
                    topSlot = 0;
                    return;
                }
                topSlot--;
            } else
            {
                cursor--;
            }
            return;
        }
        if(GameCanvas.rightPressed)
        {
            GameCanvas.resetKeyStates();
            // The cursor can reach at most min(5, visibleRows) - 1.
            byte maxCursor = 5 <= visibleRows ? 5 : visibleRows;
            // cursor + topSlot < 4 keeps the selected task index at 4 or below, matching the five
            // slots. With visibleRows 3, cursor stops at 2 and topSlot scrolls up to 2; for example,
            // cursor 2 and topSlot 1 gives index 3, so one more press shows index 4.
            if(cursor >= maxCursor - 1)
            {
                if(cursor + topSlot < 4)
                {
                    topSlot++;
                }
            } else
            if(cursor + topSlot < 4)
            {
                cursor++;
            }
        }
    }

    final void paint(Graphics g, int x, int y)
    {
        int iconX[] = {
            71, 120
        };
        int iconIdx[] = {
            6, 7
        };
        g.setColor(0x1a4e32);
        g.fillRect(x + 46, y + 63, 126, 25);
        for(int i = 0; i < 2; i++)
        {
            // Both tab icons, images 4 and 5, are always drawn. When the panel is active, the
            // selected tab is overdrawn with image 6 or 7.
            g.drawImage(GameCanvas.taskTabIcons[i + 4], x + iconX[i], y + 66, 0);
        }

        if(active)
        {
            g.drawImage(GameCanvas.moneyIcon, (x + 45) + 3, y + 67, 0);
            Localizer.drawTransformed(g, GameCanvas.moneyIcon, (byte)2, (x + 167) - 8, y + 67);
            g.drawImage(GameCanvas.taskTabIcons[iconIdx[tabIndex]], x + iconX[tabIndex], y + 66, 0);
        }
        g.setColor(0);
        if(tabIndex == 0 && sayLines != null)
        {
            for(int i = 0; i < sayLines.length; i++)
            {
                g.drawString(sayLines[i], x + 52, (y + 63) + i * Localizer.lineHeight + 26, 0);
            }

        }
        if(tabIndex == 1)
        {
            if(active)
            {
                // The highlight uses 24-pixel steps while rows are 25 pixels apart.
                GameCanvas.fillHighlightBar(g, x + 47, (y + 64) + (cursor + 1) * 24);
            }
            byte count = 5 <= visibleRows ? 5 : visibleRows;
            for(int i = 0; i < count; i++)
            {
                // Skips views past the five slots. With visibleRows 3 and topSlot at most 2, the
                // last index shown is 4.
                if(i + topSlot >= 5)
                {
                    continue;
                }
                g.setColor(0);
                // Unrevealed slots show a fixed placeholder string instead of the name.
                if(revealed[i + topSlot])
                {
                    g.drawString(GameCanvas.game.taskPanel.slots[i + topSlot].name, x + 46 + 2, (y + 62 + 1) + 25 * (i + 1), 0);
                    if(claimed[i + topSlot])
                    {
                        g.drawImage(GameCanvas.finishImage, x + 46 + 2 + 120, (y + 62 + 1) + 25 * (i + 1), 24);
                    }
                } else
                {
                    g.drawString("\uFF1F\uFF1F\uFF1F\uFF1F", x + 46 + 2, (y + 62 + 1) + 25 * (i + 1), 0);
                }
            }

            if(active)
            {
                GameCanvas.drawFrameBar(g, x + 46, y + 160);
                if(revealed[cursor + topSlot])
                {
                    GameCanvas.drawScrollingText(g, 0xe4ecdc, GameDataTables.describeQuest(slots[cursor + topSlot]), x + 47, y + 162, 124, Localizer.lineHeight);
                } else
                {
                    g.setColor(0xe4ecdc);
                    g.drawString("\u672A\u5F00\u542F", x + 47 + 5, y + 162, 0);
                }
            }
            // Scroll indicator for the selected index cursor + topSlot out of 5.
            GameCanvas.drawProgressBar(g, cursor + topSlot, 5, x + 167, y + 88, 4, 72);
            return;
        }
    }

    /**
     * Replaces both arrays with five entries each, all false.
     */
    public static void resetFlags()
    {
        revealed = null;
        revealed = new boolean[5];
        for(int i = 0; i < revealed.length; i++)
        {
            revealed[i] = false;
        }

        claimed = null;
        claimed = new boolean[5];
        for(int i = 0; i < claimed.length; i++)
        {
            claimed[i] = false;
        }

    }

    /**
     * i must be 0..4, and resetFlags must have created the array first.
     */
    public static void markRevealed(int i)
    {
        revealed[i] = true;
    }

    public static void markClaimed(int i)
    {
        claimed[i] = true;
    }

    public final void initTasks()
    {
        try
        {
            slots = null;
            slots = new Quest[5];
            // If a Quest constructor throws, the message is printed and the later slots stay null.
            for(int i = 0; i < slots.length; i++)
            {
                slots[i] = new Quest(i);
            }

        }
        catch(Exception e)
        {
            System.out.println("\u6DFB\u52A0\u4EFB\u52A1\u51FA\u9519" + e);
        }
    }

    private Quest slots[];
    private String sayLines[];
    /**
     * Static, so every panel shares the same revealed and claimed flags.
     */
    static boolean revealed[] = null;
    static boolean claimed[] = null;
    private int tabIndex;
    private int uiPage;
    private int topSlot;
    private int cursor;
    boolean active;
    /**
     * Rows visible at once; handleKey and paint both cap it at 5.
     */
    private static byte visibleRows = 3;

}
