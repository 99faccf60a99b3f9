/*
 * Robolectric UI tests that launch MainActivity on a fixed 411×891 dp screen. They drive the home
 * screen, an article, the word dialog, the word book and review by their visible texts. Helpers
 * find nodes by text, compare their positions and recreate the activity to prove that settings and
 * words persist. Other helpers open their own WordDb on the activity to read or seed stored words
 * directly. tapWord finds a word's character offset in the laid-out paragraph and taps that glyph,
 * because taps on words are located by position within the text. The first tests assert zero
 * counts, so each test expects an empty word book at launch.
 */
package com.priterel.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.priterel.app.data.Dates
import com.priterel.app.data.Groups
import com.priterel.app.data.LEITNER_DAYS
import com.priterel.app.data.WordDb
import com.priterel.app.data.loadArticles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Each job from MainActivity, the app's start. Native graphics make taps on words land. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppTest {
    /**
     * Launches MainActivity before each test and gives access to both the node finders and the
     * activity itself.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    /**
     * The unclipped top, in root coordinates, lets tests check the vertical order of nodes even
     * when one lies off screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top
    /**
     * Recreating the activity drops all in-memory state, so whatever shows afterwards must have
     * been reloaded from storage.
     */
    private fun restart() = rule.activityRule.scenario.recreate()
    /**
     * Opens a separate WordDb, closed by use, to read what the app itself wrote.
     */
    private fun words() = WordDb(rule.activity).use { it.all() }

    private fun layoutOf(text: String): TextLayoutResult {
        val out = mutableListOf<TextLayoutResult>()
        // The substring match lets a short fragment select the whole paragraph. The action puts
        // its layout into out, which is read at out[0].
        rule.onNodeWithText(text, substring = true).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!(out)
        return out[0]
    }

    /** Taps the middle of [word] inside the paragraph that holds it. */
    private fun tapWord(word: String) {
        val layout = layoutOf(word)
        // Word boundaries stop "mute" matching inside a longer word. The offset aims at the
        // middle: a match starting at 40 for "mute" gives 40 + 2 = 42.
        val at = Regex("\\b$word\\b").find(layout.layoutInput.text)!!.range.first + word.length / 2
        // getBoundingBox returns the glyph's box in the text node's own coordinates, the same
        // space performTouchInput uses.
        rule.onNodeWithText(word, substring = true).performTouchInput { click(layout.getBoundingBox(at).center) }
    }

    /** Saves words of "周末烤面包" in [box], due today, and restarts so home counts them. */
    private fun seed(box: Int, vararg lemmas: String) {
        // Article "c1" holds the lemmas passed in; first throws if a lemma or the article is
        // missing.
        val article = loadArticles(rule.activity).first { it.id == "c1" }
        WordDb(rule.activity).use { db ->
            for (l in lemmas) db.addWord(article.vocab.first { it.lemma == l }, article)
            // The UPDATE has no WHERE clause, so it moves every stored row. seed(5) with no lemmas
            // therefore puts the flour saved by an earlier seed(4) into box 5, due today.
            db.writableDatabase.execSQL("UPDATE words SET box=?, due=?", arrayOf<Any>(box, Dates.today()))
        }
        restart()
    }

    @Test fun homeShowsCountsAndArticlesUnderTheirGroups() {
        shows("已掌握 0 / 0 个词")
        rule.onNodeWithText("开始复习（0 个待复习）").assertIsNotEnabled()
        shows("生词本")
        val titles = listOf("这个 App 怎样陪你读", "安静的手机", "周末烤面包")
        // For each group, its label sits above its own title and below the previous group's title,
        // so the groups appear in Groups.order with titles listed in the same order.
        Groups.order.forEachIndexed { i, key ->
            assertTrue(top(Groups.label(key)) < top(titles[i]))
            if (i > 0) assertTrue(top(titles[i - 1]) < top(Groups.label(key)))
        }
        shows("A Quiet Phone")
        shows("难度 B1 · 生词 3 个")
    }

    @Test fun articleOpensAndBothBacksReturnHome() {
        click("安静的手机")
        rule.onNodeWithText("Dr. Lee checked", substring = true).assertExists()
        click("← 返回")
        shows("生词本")
        click("安静的手机")
        shows("字号中")
        Espresso.pressBack()
        shows("生词本")
    }

    @Test fun fontSizeChangesAndSurvivesRestart() {
        click("安静的手机")
        // The middle size (字号中) is the default at 20 sp, and 特大 gives 24 sp. Reading the value
        // again after restart proves the choice was stored.
        assertEquals(20f, layoutOf("Dr. Lee").layoutInput.style.fontSize.value)
        click("字号特大")
        assertEquals(24f, layoutOf("Dr. Lee").layoutInput.style.fontSize.value)
        restart()
        click("安静的手机")
        assertEquals(24f, layoutOf("Dr. Lee").layoutInput.style.fontSize.value)
    }

    @Test fun tappedWordShowsItsDialogWithSourceSentence() {
        click("安静的手机")
        // The tap lands on the inflected "notifications", yet the dialog shows the lemma
        // "notification" together with the paragraph sentence that holds it.
        tapWord("notifications")
        rule.onNode(isDialog()).assertExists()
        shows("notification  /ˌnəʊtɪfɪˈkeɪʃn/")
        shows("n. 通知，提醒")
        shows("I got a notification from the bank.")
        shows("Dr. Lee checked the notifications on her phone before dinner.")
    }

    @Test fun addedWordIsStoredDueTomorrowAndShownAsSaved() {
        click("安静的手机")
        tapWord("mute")
        click("加入生词本")
        assertEquals("已加入生词本，明天开始复习", ShadowToast.getTextOfLatestToast())
        val w = words().single()
        // A new word starts in box 1, due tomorrow, and keeps its article's id "b1".
        assertEquals(listOf("mute", "b1", "1", Dates.todayPlus(1)), listOf(w.lemma, w.articleId, "${w.box}", w.due))
        tapWord("mute")
        shows("已在生词本里 ✓")
        rule.onNodeWithText("加入生词本").assertDoesNotExist()
        click("关闭")
        click("← 返回")
        shows("已掌握 0 / 1 个词")
    }

    @Test fun readMarkTogglesAndSurvivesRestart() {
        click("周末烤面包")
        rule.onNodeWithText("标记为读完").performScrollTo().performClick()
        assertEquals("已标记读完，做得不错", ShadowToast.getTextOfLatestToast())
        restart()
        shows("✓ 已读完")
        click("周末烤面包")
        rule.onNodeWithText("✓ 已读完（点此取消）").performScrollTo().performClick()
        shows("标记为读完")
        click("← 返回")
        rule.onNodeWithText("✓ 已读完").assertDoesNotExist()
    }

    @Test fun wordBookListsSavedWordsAndRemovesOne() {
        click("周末烤面包")
        for (w in listOf("flour", "dough")) {
            tapWord(w)
            click("加入生词本")
        }
        click("← 返回")
        click("生词本")
        shows("flour  /ˈflaʊə(r)/")
        shows("dough  /dəʊ/")
        // The first card is dough's, so removing it leaves flour and home reads 0 mastered out of
        // 1.
        rule.onAllNodesWithText("移出生词本")[0].performClick()
        rule.onNodeWithText("dough  /dəʊ/").assertDoesNotExist()
        shows("flour  /ˈflaʊə(r)/")
        click("← 返回")
        shows("已掌握 0 / 1 个词")
    }

    @Test fun reviewMovesKnownUpAndMissedBackToBoxOne() {
        seed(1, "flour", "dough")
        click("开始复习（2 个待复习）")
        // Dough is the first card shown, and tapping its lemma reveals the meaning.
        click("dough")
        shows("n. 面团")
        click("认识")
        click("不认识")
        shows("今天的复习完成了！")
        val (dough, flour) = words().sortedBy { it.lemma }
        assertEquals(listOf(2, 1), listOf(dough.box, flour.box))
        // Known dough moves to box 2 and is due LEITNER_DAYS[1] days later. Missed flour goes back
        // to box 1, due tomorrow.
        assertEquals(listOf(Dates.todayPlus(LEITNER_DAYS[1]), Dates.todayPlus(1)), listOf(dough.due, flour.due))
        click("回到首页")
        rule.onNodeWithText("开始复习（0 个待复习）").assertIsNotEnabled()
    }

    @Test fun knownFromBoxFourIsMasteredAndStaysInBoxFive() {
        seed(4, "flour")
        click("开始复习（1 个待复习）")
        // Knowing a word from box 4 makes it count as mastered. A known word already in box 5
        // stays there.
        click("认识")
        click("回到首页")
        shows("已掌握 1 / 1 个词")
        seed(5)
        click("开始复习（1 个待复习）")
        click("认识")
        assertEquals(5, words().single().box)
        click("← 返回")
        shows("已掌握 1 / 1 个词")
    }
}
