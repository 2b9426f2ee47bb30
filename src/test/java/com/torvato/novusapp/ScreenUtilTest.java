/*
 * Checks that the shared text bank measures texts by id in the chosen language, and that switching
 * language changes both the widths and the wide-font flag.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreenUtilTest {

    @Test
    public void textsAreLookedUpByIdInTheChosenLanguage() throws Exception {
        Started.canvas();
        ScreenUtil bank = MatchCanvas.text;

        bank.setLanguage(1);
        // id 0 is "Langue" in French: six glyphs of 11 pixels, or 8 in the small font
        assertEquals(66, bank.textWidth(0, 0));
        assertEquals(48, bank.textWidth(0, 1));
        assertEquals('L', bank.glyphCodes[bank.lineOffsets[0]]);
        assertFalse(ScreenUtil.wideFont);

        bank.setLanguage(3);
        // Under language 3 the same id measures 77 and the wide font is on; a width for id 197
        // shows that language's table reaches that far.
        assertEquals(77, bank.textWidth(0, 0));
        assertTrue(ScreenUtil.wideFont);
        assertTrue(bank.lineOffsets.length >= 198);
        assertTrue(bank.textWidth(197, 0) > 0);
    }
}
