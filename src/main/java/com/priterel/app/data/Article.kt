/*
 * One article's text and vocabulary, with a lazy lookup from lowercased word form to entry.
 */
package com.priterel.app.data

data class Article(
    val id: String,
    val group: String,
    val titleEn: String,
    val titleCn: String,
    val level: String,
    val paragraphs: List<String>,
    val vocab: List<VocabEntry>,
) {
    /** 形态→词条的反查（含所有 forms） */
    val formToEntry: Map<String, VocabEntry> by lazy {
        buildMap {
            // If two entries share a form, the later entry wins.
            for (e in vocab) for (f in e.forms) put(f.lowercase(), e)
        }
    }
}
