/*
 * Drives MenuScreen through its first run and menus by setting MatchCanvas's static key flags,
 * stepping update frames and then checking the screen number, the static menuIndex, the music and
 * sound flags and what loadGame reads back. Each test starts with the save record store deleted,
 * menuIndex zero and music off, so values left by an earlier test do not leak in. The press helper
 * holds a key for exactly one update and then runs ten more so a fade can finish before the next
 * input. Tests that need finer timing set the flags and call update themselves.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuScreenTest {

    private MenuScreen menu;

    @Before
    public void firstRun() throws Exception {
        Started.canvas();
        // Deleting the save makes every test a first run; any exception is swallowed because there
        // may be no store to delete.
        try {
            RecordStore.deleteRecordStore("RBS2009RMS_GameSave");
        } catch (Exception noStoreYet) {
        }
        // These are statics that other tests change, so they are reset before the menu is built.
        MenuScreen.menuIndex = 0;
        MenuScreen.musicOn = false;
        menu = new MenuScreen();
    }

    /** Holds a key flag for one update, then runs the frames of any fade that follows. */
    private void press(String key) throws Exception {
        // Keys are static boolean fields of MatchCanvas looked up by name through reflection, so a
        // misspelt key throws NoSuchFieldException instead of passing silently.
        MatchCanvas.class.getDeclaredField(key).setBoolean(null, true);
        menu.update(0);
        // The flag is cleared before the extra frames run, so the key is seen as held in one
        // update only.
        MatchCanvas.class.getDeclaredField(key).setBoolean(null, false);
        for (int i = 0; i < 10; i++) {
            menu.update(0);
        }
    }

    private void toMainMenu() throws Exception {
        // Confirms the default language, then answers the music prompt with the left soft key and
        // checks that screen 0 is shown.
        press("key5Held");
        press("softKeyLeft");
        assertEquals(0, menu.screen);
    }

    @Test
    public void firstRunLanguageIsChosenAndSaved() throws Exception {
        // From index 0, up wraps to 4, so the two downward presses pass through 0 and stop at 1.
        press("key2Held");
        assertEquals(4, MenuScreen.menuIndex);
        press("key8Held");
        press("key8Held");
        assertEquals(1, MenuScreen.menuIndex);
        press("key5Held");

        assertEquals(59, menu.screen);
        assertEquals(1, MatchCanvas.text.language);
        // Zeroing menuIndex first means the check after loadGame can only pass if the saved
        // language index was read back.
        MenuScreen.menuIndex = 0;
        assertTrue(MatchCanvas.loadGame());
        assertEquals(1, MenuScreen.menuIndex);
    }

    @Test
    public void aLanguageConfirmedWithAHeldKeyLeavesTheMusicPromptWaiting() {
        // The key stays held for twelve frames, so this checks that one long hold does not also
        // answer the music prompt.
        MatchCanvas.key5Held = true;
        for (int i = 0; i < 12; i++) {
            menu.update(0);
        }
        MatchCanvas.key5Held = false;
        assertEquals(59, menu.screen);
        assertFalse(MenuScreen.musicOn);
    }

    @Test
    public void savedLanguageSkipsTheLanguageScreen() {
        // Arranged as if a save with language index 4 had been loaded; selectedRow starts at -1 so
        // the check below shows enterMainMenu changed it.
        MatchCanvas.saveLoaded = true;
        MenuScreen.menuIndex = 4;
        MatchCanvas.career.selectedRow = -1;
        menu.enterMainMenu();
        // Cleared again because it is static and would make later tests act as if a save had been
        // loaded.
        MatchCanvas.saveLoaded = false;

        assertEquals(59, menu.screen);
        assertEquals(4, MatchCanvas.text.language);
        assertNotEquals(-1, MatchCanvas.career.selectedRow);
    }

    @Test
    public void musicPromptLeadsToTheMainMenu() throws Exception {
        press("key5Held");
        // The right soft key leaves the prompt for screen 0 with music still off.
        press("softKeyRight");
        assertEquals(0, menu.screen);
        assertFalse(MenuScreen.musicOn);

        press("key8Held");
        press("key8Held");
        // Two downward presses put the cursor on item 2, which opens screen 1; going back returns
        // with the cursor still on that item.
        press("key5Held");
        assertEquals(1, menu.screen);
        press("softKeyRight");
        assertEquals(0, menu.screen);
        assertEquals(2, menu.cursor);
    }

    @Test
    public void optionsToggleAndConfirm() throws Exception {
        toMainMenu();
        press("key8Held");
        press("key8Held");
        // Main menu item 2 opens the options, the screen 1 that the last step of this test returns
        // to.
        press("key5Held");
        // Each confirm on the music row toggles the flag; the check shows it ends off.
        press("key5Held");
        assertFalse(MenuScreen.musicOn);
        press("key8Held");
        press("key5Held");
        assertFalse(MenuScreen.sfxOn);
        // Sound is turned back on by hand because the flag is static.
        MenuScreen.sfxOn = true;

        // The first banner flag is set so the check below can show that accepting on screen 63
        // clears it.
        MatchCanvas.match.bannerShown[0] = true;
        press("key8Held");
        press("key5Held");
        assertEquals(63, menu.screen);
        press("softKeyLeft");
        assertFalse(MatchCanvas.match.bannerShown[0]);

        // With a career team chosen, screen 60 asks first: the right soft key keeps both the team
        // and the banner, and the left one sets the team to -1 and clears the banner.
        CareerData.selectedPair = 2;
        MatchCanvas.match.bannerShown[0] = true;
        press("key8Held");
        press("key5Held");
        assertEquals(60, menu.screen);
        press("softKeyRight");
        assertEquals(2, CareerData.selectedPair);
        assertTrue(MatchCanvas.match.bannerShown[0]);
        press("key5Held");
        press("softKeyLeft");
        assertEquals(-1, CareerData.selectedPair);
        assertFalse(MatchCanvas.match.bannerShown[0]);

        press("key8Held");
        press("key5Held");
        // The last row opens screen 58, and confirming there returns to the options at screen 1.
        assertEquals(58, menu.screen);
        press("key5Held");
        assertEquals(1, menu.screen);
    }

    @Test
    public void helpPagesScrollAndAboutShowsItsText() throws Exception {
        toMainMenu();
        // Three upward presses from item 0 wrap round to a lower item of the main menu.
        press("key2Held");
        press("key2Held");
        press("key2Held");
        press("key5Held");
        press("key8Held");
        press("key5Held");
        assertEquals(55, menu.screen);
        assertEquals(45, ScreenUtil.pendingTexts[0]);

        // A box and text 44 are queued so render has something to scroll; each render with key 8
        // held moves the offset by 16, so two give -32 and one with key 2 gives back -16.
        ScreenUtil.setBox(4, 40, 168, 40);
        ScreenUtil.queueText(44, 0);
        // Every render draws into a new 176 by 220 image, so nothing drawn earlier carries over.
        menu.render(Image.createImage(176, 220).getGraphics(), 0);
        MatchCanvas.key8Held = true;
        menu.render(Image.createImage(176, 220).getGraphics(), 0);
        menu.render(Image.createImage(176, 220).getGraphics(), 0);
        MatchCanvas.key8Held = false;
        assertEquals(-32, ScreenUtil.scrollOffset);
        MatchCanvas.key2Held = true;
        menu.render(Image.createImage(176, 220).getGraphics(), 0);
        MatchCanvas.key2Held = false;
        assertEquals(-16, ScreenUtil.scrollOffset);

        // Two backs return to the previous list; the row below opens screen 64 and queues text 47.
        press("softKeyRight");
        press("softKeyRight");
        press("key8Held");
        press("key5Held");
        assertEquals(64, menu.screen);
        assertEquals(47, ScreenUtil.pendingTexts[0]);
    }

    @Test
    public void exitConfirmStopsTheCanvas() throws Exception {
        toMainMenu();
        // One upward press from item 0 wraps round to the main menu item that opens screen 61.
        press("key2Held");
        press("key5Held");
        assertEquals(61, menu.screen);
        // Set first, so clearing it shows that the left soft key on screen 61 stops the canvas.
        MatchCanvas.running = true;
        press("softKeyLeft");
        assertFalse(MatchCanvas.running);
    }

    @Test
    public void inputWaitsForTheFadeAndBackNeedsHistory() throws Exception {
        // On a first run, the right soft key on the language screen opens screen 58.
        press("softKeyRight");
        assertEquals(58, menu.screen);

        // Key 5 and the right soft key come in back-to-back updates with no fade frames between
        // them; after the fade the test expects screen 59, as its name says the second key waits
        // for the first key's change.
        MatchCanvas.key5Held = true;
        menu.update(0);
        MatchCanvas.key5Held = false;
        MatchCanvas.softKeyRight = true;
        menu.update(0);
        MatchCanvas.softKeyRight = false;
        for (int i = 0; i < 10; i++) {
            menu.update(0);
        }
        assertEquals(59, menu.screen);
    }
}
