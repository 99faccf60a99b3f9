/*
 * Stores vocabulary words in one SQLite table and schedules their reviews in Leitner boxes 1 to 5.
 * addWord puts a new lemma in box 1, due after the first LEITNER_DAYS interval from Dates. review
 * moves a word up one box or back to box 1, then resets its due date from that box's interval. The
 * counting and listing queries read the same table and compare due dates as text against
 * Dates.today(). Each query closes its cursor before returning.
 */
package com.priterel.app.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLite-backed vocabulary storage + Leitner spaced-repetition scheduling
 * (boxes 1..5, intervals taken from LEITNER_DAYS). due <= today means review
 * today.
 */
class WordDb(context: Context) :
    SQLiteOpenHelper(context, "reader.db", null, 1) {

    /**
     * Because lemma is UNIQUE, each word can be stored at most once; box starts at 1 unless set.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE words(
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                lemma TEXT UNIQUE NOT NULL,
                ipa TEXT, cn TEXT, example TEXT,
                article_id TEXT, article_title TEXT, source_sentence TEXT,
                box INTEGER NOT NULL DEFAULT 1,
                due TEXT NOT NULL)"""
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    // ----- storage -----

    fun addWord(v: VocabEntry, article: Article): Boolean {
        // A lemma that is already stored returns false with no write. insert returns -1 on
        // failure, so the result is true only when a new row id was created.
        if (contains(v.lemma)) return false
        val cv = ContentValues().apply {
            put("lemma", v.lemma)
            put("ipa", v.ipa)
            put("cn", v.cn)
            put("example", v.example)
            put("article_id", article.id)
            put("article_title", article.titleCn)
            put("source_sentence", v.sourceSentence)
            put("box", 1)
            put("due", Dates.todayPlus(LEITNER_DAYS[0]))
        }
        return writableDatabase.insert("words", null, cv) > 0
    }

    /**
     * True when at least one row has exactly this lemma.
     */
    fun contains(lemma: String): Boolean {
        val c = readableDatabase.query("words", arrayOf("id"), "lemma=?", arrayOf(lemma), null, null, null)
        val r = c.moveToFirst(); c.close(); return r
    }

    /**
     * Gathers every stored lemma; a set has no order.
     */
    fun lemmas(): Set<String> {
        val out = mutableSetOf<String>()
        val c = readableDatabase.query("words", arrayOf("lemma"), null, null, null, null, null)
        while (c.moveToNext()) out.add(c.getString(0))
        c.close()
        return out
    }

    fun count(): Int {
        val c = readableDatabase.rawQuery("SELECT COUNT(*) FROM words", null)
        c.moveToFirst(); val n = c.getInt(0); c.close(); return n
    }

    /**
     * Because due is TEXT, this is a string comparison, so overdue words count along with today's.
     */
    fun dueCount(): Int {
        val c = readableDatabase.rawQuery("SELECT COUNT(*) FROM words WHERE due<=?", arrayOf(Dates.today()))
        c.moveToFirst(); val n = c.getInt(0); c.close(); return n
    }

    fun boxCount(box: Int): Int {
        val c = readableDatabase.rawQuery("SELECT COUNT(*) FROM words WHERE box=?", arrayOf(box.toString()))
        c.moveToFirst(); val n = c.getInt(0); c.close(); return n
    }

    /**
     * The nullable text columns become empty strings, while id, lemma, box and due are NOT NULL
     * and are read as they are.
     */
    private fun Cursor.readRow() = WordRecord(
        getLong(getColumnIndexOrThrow("id")),
        getString(getColumnIndexOrThrow("lemma")),
        getString(getColumnIndexOrThrow("ipa")) ?: "",
        getString(getColumnIndexOrThrow("cn")) ?: "",
        getString(getColumnIndexOrThrow("example")) ?: "",
        getString(getColumnIndexOrThrow("article_id")) ?: "",
        getString(getColumnIndexOrThrow("article_title")) ?: "",
        getString(getColumnIndexOrThrow("source_sentence")) ?: "",
        getInt(getColumnIndexOrThrow("box")),
        getString(getColumnIndexOrThrow("due"))
    )

    /**
     * Lists the words with the soonest due first, and breaks ties by lemma.
     */
    fun all(): List<WordRecord> {
        val out = mutableListOf<WordRecord>()
        val c = readableDatabase.query("words", null, null, null, null, null, "due ASC, lemma ASC")
        while (c.moveToNext()) out.add(c.readRow())
        c.close()
        return out
    }

    fun dueToday(): List<WordRecord> {
        val out = mutableListOf<WordRecord>()
        // This uses the same filter as dueCount, so its size matches dueCount() taken at the same
        // moment.
        val c = readableDatabase.query("words", null, "due<=?", arrayOf(Dates.today()), null, null, "due ASC, lemma ASC")
        while (c.moveToNext()) out.add(c.readRow())
        c.close()
        return out
    }

    /**
     * A known word moves up one box, capped at 5; an unknown one returns to box 1. For example,
     * box 5 known stays at 5, and box 3 unknown becomes 1. The new due date uses
     * LEITNER_DAYS[newBox - 1], so that table needs five entries.
     */
    fun review(w: WordRecord, known: Boolean) {
        val newBox = if (known) minOf(w.box + 1, 5) else 1
        val cv = ContentValues().apply {
            put("box", newBox)
            put("due", Dates.todayPlus(LEITNER_DAYS[newBox - 1]))
        }
        writableDatabase.update("words", cv, "id=?", arrayOf(w.id.toString()))
    }

    /**
     * Deletes by row id; an unknown id changes nothing.
     */
    fun remove(id: Long) {
        writableDatabase.delete("words", "id=?", arrayOf(id.toString()))
    }
}
