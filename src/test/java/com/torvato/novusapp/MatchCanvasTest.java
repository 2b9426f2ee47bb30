/*
 * Checks MatchCanvas outside a match: start-up ends on the menus with its sprites loaded, a frame
 * still runs after paint throws, and a game save written to its record store reads back the same
 * values. It also checks that a missing save or one in another format is refused, and that hiding
 * pauses only outside screen 58. Each test takes the started canvas from Started and deletes the
 * save store first.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MatchCanvasTest {

    private MatchCanvas canvas;

    @Before
    public void noSave() throws Exception {
        canvas = Started.canvas();
        try {
            // Deleting fails when no store exists yet; that case is ignored.
            RecordStore.deleteRecordStore("RBS2009RMS_GameSave");
        } catch (Exception noStoreYet) {
        }
        // saveLoaded is static and would otherwise carry over a previous test's load.
        MatchCanvas.saveLoaded = false;
    }

    @Test
    public void splashAndLoadingEndOnTheMenus() {
        assertEquals(1, MatchCanvas.state);
        // loadStep 100 marks loading complete, and the pass arrow holds two frames.
        assertEquals(100, canvas.loadStep);
        assertNotNull(MatchCanvas.staminaBar);
        assertEquals(2, MatchCanvas.passArrow.getRawFrameCount());
        assertNotNull(MenuScreen.allDiscSprite);
    }

    @Test
    public void paintingGoesOnAfterAnErrorInAFrame() {
        MatchCanvas.state = 1;
        MatchCanvas.paused = false;
        Started.frames(10);
        MatchCanvas.options.screen = 0;
        MatchCanvas.options.cursor = 0;
        // This Graphics throws OutOfMemoryError from setColor. paint must not let it out, and the
        // next frame still moves the cursor from 0 to 1 on key 8.
        canvas.paint(new Graphics() {
            public void setColor(int rgb) {
                throw new OutOfMemoryError();
            }
        });
        MatchCanvas.key8Held = true;
        Started.frames(1);
        MatchCanvas.key8Held = false;
        assertEquals(1, MatchCanvas.options.cursor);
    }

    @Test
    public void saveLoadsBackEqual() throws Exception {
        // Values in the menu, career, results table and match banners are moved off their defaults
        // before serializing and persisting.
        MenuScreen.menuIndex = 3;
        MatchCanvas.career.unlocked[5] = true;
        MatchCanvas.career.hitCounts[9] = 300;
        CareerData.results[4][2][1] = -2;
        CareerData.phase = 7;
        MatchCanvas.career.ranking[0] = 5;
        MatchCanvas.match.bannerShown[15] = true;
        MatchCanvas.career.selectedRow = 4;
        MatchCanvas.serializeGame();
        MatchCanvas.persistSave();
        // the store was closed again, so it can be deleted and written once more
        RecordStore.deleteRecordStore("RBS2009RMS_GameSave");
        MatchCanvas.persistSave();

        // Each value is reset before loading, so the asserts show it came from the store.
        MenuScreen.menuIndex = 0;
        MatchCanvas.career.unlocked[5] = false;
        MatchCanvas.career.hitCounts[9] = 0;
        CareerData.results[4][2][1] = 0;
        CareerData.phase = 0;
        MatchCanvas.career.ranking[0] = 0;
        MatchCanvas.match.bannerShown[15] = false;
        MatchCanvas.career.selectedRow = -1;
        assertTrue(MatchCanvas.loadGame());

        assertTrue(MatchCanvas.saveLoaded);
        assertEquals(3, MenuScreen.menuIndex);
        assertTrue(MatchCanvas.career.unlocked[5]);
        assertEquals(300, MatchCanvas.career.hitCounts[9]);
        assertEquals(-2, CareerData.results[4][2][1]);
        assertEquals(7, CareerData.phase);
        assertEquals(5, MatchCanvas.career.ranking[0]);
        assertTrue(MatchCanvas.match.bannerShown[15]);
        assertEquals(4, MatchCanvas.career.selectedRow);
    }

    @Test
    public void noSaveOrAnotherFormatIsNotLoaded() throws Exception {
        assertFalse(MatchCanvas.loadGame());

        RecordStore store = RecordStore.openRecordStore("RBS2009RMS_GameSave", true);
        // A single four-byte record, which loadGame refuses as another format without setting
        // saveLoaded.
        store.addRecord(new byte[] {5, 0, 0, 0}, 0, 4);
        store.closeRecordStore();
        assertFalse(MatchCanvas.loadGame());
        assertFalse(MatchCanvas.saveLoaded);
    }

    @Test
    public void hidingOutsideAMatchPausesUntilTheLeftSoftKey() {
        // On screen 0, hiding pauses. A plain update keeps the pause, and only the left soft key
        // resumes.
        MatchCanvas.options.screen = 0;
        canvas.hideNotify();
        assertTrue(MatchCanvas.paused);

        MatchCanvas.options.update(0);
        assertTrue(MatchCanvas.paused);
        MatchCanvas.softKeyLeft = true;
        MatchCanvas.options.update(0);
        assertFalse(MatchCanvas.paused);

        // On screen 58, hiding does not pause.
        MatchCanvas.options.screen = 58;
        canvas.hideNotify();
        assertFalse(MatchCanvas.paused);
    }
}
