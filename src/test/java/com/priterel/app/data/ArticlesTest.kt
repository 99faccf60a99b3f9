/*
 * Checks that splitSentences ends sentences at ".", "?" and "!" but not after Dr., Ms. or Mr.,
 * trims spaces, and splits each input string separately.
 */
package com.priterel.app.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ArticlesTest {
    @Test fun splitSentencesSplitsAtEndsButNotAfterTitles() {
        assertEquals(listOf("Dr. Lee came.", "He sat."), splitSentences(listOf("Dr. Lee came. He sat.")))
        assertEquals(
            listOf("Ms. Wang met Mr. Li.", "Did they talk?", "Yes!", "They did."),
            splitSentences(listOf("Ms. Wang met Mr. Li. Did they talk?  Yes!", "They did. ")),
        )
    }
}
