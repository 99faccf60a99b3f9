/*
 * Holds app-wide Compose state: read article ids and font index come from SharedPreferences and
 * are written back on each change, while word counts and saved lemmas are read from WordDb. The
 * WordDb-derived values change only when refreshCounts is called, so callers must call it after
 * editing the database.
 */
package com.priterel.app

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.priterel.app.data.Article
import com.priterel.app.data.WordDb

/**
 * 全局状态：Compose 重组观察这里的 MutableState。
 * 已读集 + 复习计数 + 生词 lemma 集，让 UI 无需手动 invalidate。
 */
class AppState(
    val articles: List<Article>,
    val db: WordDb,
    private val prefs: SharedPreferences,
) {
    var readIds by mutableStateOf<Set<String>>(
        prefs.getStringSet("read_ids", emptySet())!!.toSet(),
    )
        private set

    var fontIdx by mutableStateOf(prefs.getInt("font_idx", 1))
        private set

    var savedLemmas by mutableStateOf(db.lemmas())
        private set

    var dueCount by mutableStateOf(db.dueCount())
        private set

    var totalWords by mutableStateOf(db.count())
        private set

    /** Words in box 5, the top Leitner box (the cap in WordDb.review). */
    var masteredCount by mutableStateOf(db.boxCount(5))
        private set

    /**
     * Re-queries all four WordDb values at once so they stay consistent with each other.
     */
    fun refreshCounts() {
        dueCount = db.dueCount()
        totalWords = db.count()
        masteredCount = db.boxCount(5)
        savedLemmas = db.lemmas()
    }

    fun setRead(id: String, read: Boolean) {
        // A new set is assigned instead of mutating in place, so the MutableState sees a changed
        // value and recomposes.
        val s = readIds.toMutableSet()
        if (read) s.add(id) else s.remove(id)
        readIds = s
        prefs.edit().putStringSet("read_ids", s).apply()
    }
    fun isRead(id: String): Boolean = id in readIds

    fun setFont(idx: Int) {
        fontIdx = idx
        prefs.edit().putInt("font_idx", idx).apply()
    }
}
