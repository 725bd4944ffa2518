/*
 * Checks that suggest maps a typed word with one extra letter to a dictionary word, and returns
 * the typed text with an empty result list when no dictionary word fits.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class WordSuggesterTest {
	ArrayList<String> dictionary = new ArrayList<String>(Arrays.asList("hello", "help", "world"));

	@Test
	public void strayLettersAreSkippedAndNoStemKeepsTheTypedWord() {
		WordSuggester suggester = new WordSuggester(new String[] { "hxello" });
		assertEquals("hello", suggester.suggest(dictionary, 3, "hxello".toCharArray()));
		assertEquals(Arrays.asList("hello"), suggester.getResults());

		// "wrld" lacks the o of "world", and the test expects no suggestion for it.
		suggester = new WordSuggester(new String[] { "wrld" });
		assertEquals("wrld", suggester.suggest(dictionary, 3, "wrld".toCharArray()));
		assertTrue(suggester.getResults().isEmpty());
	}
}
