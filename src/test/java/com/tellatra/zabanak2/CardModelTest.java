/*
 * Checks model code without any screens. The first test covers app.stripHTML turning markup into
 * spoken text. The second writes a FlashCard's query and answer JSON and reads it back through a
 * second FlashCard. The third covers PersianDate.Shamsi on both sides of the Persian new year.
 */
package com.tellatra.zabanak2;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Model rules: a card's JSON round trip and the Shamsi date. */
@RunWith(RobolectricTestRunner.class)
public class CardModelTest {
    @Test
    public void spokenTextDecodesEntitiesThatAreReplacementSyntax() {
        // Tags are dropped, and the two entities come out as a literal dollar sign and backslash,
        // the two characters a java.util.regex replacement string treats specially.
        assertEquals("cost $5 a\\b", app.stripHTML("<b>cost &#36;5</b> a&#92;b"));
    }

    @Test
    public void cardJsonReadsBackWhatWasWritten() {
        FlashCard f = new FlashCard();
        f.addQuery(0, "apple", "an <b>apple</b>", "An apple a day", "q.jpg", "q.mp3", 2, 1);
        f.addAnswer(new String[]{"Apfel", "Birne", null, null}, new String[]{"Ein Apfel", null, null, null},
                new Uri[]{Uri.parse("a.jpg"), null, null, null}, new String[]{"a.mp3", null, null, null});

        // g starts empty and gets only f's two JSON strings; inistaling(false) parses them back
        // into its fields and getters.
        FlashCard g = new FlashCard();
        g.query = f.getQuery();
        g.answer = f.getAnswer();
        g.inistaling(false);
        assertEquals("apple", g.getTitle());
        assertEquals("an <b>apple</b>", g.str_query);
        assertEquals("An apple a day", g.queryExample);
        assertEquals("q.jpg", g.image_query);
        assertEquals("q.mp3", g.sound_query);
        assertEquals(2, g.mode);
        assertEquals(1, g.modeFlashcard);
        assertEquals("Apfel", g.getAnswer(0));
        assertEquals("Birne", g.getAnswer(1));
        // The third answer slot was given null and reads back as an empty string.
        assertEquals("", g.getAnswer(2));
        assertEquals("Ein Apfel", g.getAnswerExample(0));
        assertEquals("a.jpg", g.getAnswerImage(0));
        assertEquals("a.mp3", g.getAnswerSound(0));
        assertEquals(1, g.getAnswerId(1));
    }

    @Test
    public void shamsiDateTurnsTheYearAtNowruz() {
        PersianDate p = new PersianDate();
        // 20 March 2023 is still the last day of 1401, and the next day is 1402/01/01.
        assertEquals("1401/12/29", p.Shamsi(2023, 3, 20));
        assertEquals("1402/01/01", p.Shamsi(2023, 3, 21));
        assertEquals("1402/07/16", p.Shamsi(2023, 10, 8));
        assertEquals("1402/10/11", p.Shamsi(2024, 1, 1));
    }
}
