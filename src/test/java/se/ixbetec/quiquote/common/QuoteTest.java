/*
 * Checks that Quote caps a quote at 500 characters and a person at 32, turns line breaks and tabs
 * into spaces, and trims both ends.
 */
package se.ixbetec.quiquote.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuoteTest {

    private static String repeat(char c, int times) {
        return new String(new char[times]).replace('\0', c);
    }

    @Test
    public void quoteAndPersonAreCappedAndCleaned() {
        Quote quote = new Quote(repeat('q', 600), repeat('p', 40), 0xFFED9A9B, 7L);
        assertEquals(repeat('q', 500), quote.getQuote());
        assertEquals(repeat('p', 32), quote.getPerson());

        quote.setQuote("  Two\nlines\r\tand a tab\t ");
        quote.setPerson("\nAda\tLovelace ");
        assertEquals("Two lines  and a tab", quote.getQuote());
        assertEquals("Ada Lovelace", quote.getPerson());

        // Cut first, then trimmed: leading blanks count towards the cap.
        quote.setQuote("   " + repeat('q', 600));
        // Three spaces plus 600 letters are cut to 500 characters, three of them spaces, and
        // trimming those leaves 497.
        assertEquals(repeat('q', 497), quote.getQuote());
    }
}
