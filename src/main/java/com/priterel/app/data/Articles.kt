/*
 * Loads articles from the articles.json asset and attaches to each vocabulary entry its source
 * sentence. splitSentences breaks paragraphs into trimmed sentences; loadArticles parses the JSON
 * into Article and VocabEntry objects, then searches those sentences for each entry's forms.
 */
package com.priterel.app.data

import android.content.Context
import org.json.JSONObject

fun splitSentences(paragraphs: List<String>): List<String> {
    val out = mutableListOf<String>()
    // Splits on whitespace after . ! or ?, except right after Mr., Ms. or Dr. "Dr. Lee came. He
    // sat." gives "Dr. Lee came." and "He sat."
    val re = Regex("(?<!Mr\\.)(?<!Ms\\.)(?<!Dr\\.)(?<=[.!?])\\s+")
    for (p in paragraphs) {
        for (s in re.split(p)) {
            val t = s.trim()
            // Blank pieces left by splitting are dropped.
            if (t.isNotEmpty()) out.add(t)
        }
    }
    return out
}

fun loadArticles(context: Context): List<Article> {
    val text = context.assets.open("articles.json").bufferedReader().use { it.readText() }
    // getJSONArray and getString throw on a missing key, so one bad field aborts the whole load.
    val arr = JSONObject(text).getJSONArray("articles")
    val out = mutableListOf<Article>()
    for (i in 0 until arr.length()) {
        val o = arr.getJSONObject(i)
        val paras = mutableListOf<String>()
        val pa = o.getJSONArray("paragraphs")
        for (j in 0 until pa.length()) paras.add(pa.getString(j))
        val vocab = mutableListOf<VocabEntry>()
        val va = o.getJSONArray("vocab")
        for (j in 0 until va.length()) {
            val vo = va.getJSONObject(j)
            val forms = mutableListOf<String>()
            val fa = vo.getJSONArray("forms")
            for (k in 0 until fa.length()) forms.add(fa.getString(k))
            vocab.add(
                VocabEntry(
                    lemma = vo.getString("w"),
                    forms = forms,
                    ipa = vo.getString("ipa"),
                    cn = vo.getString("cn"),
                    example = vo.getString("ex"),
                )
            )
        }
        // art holds the same vocab list, so sourceSentence set below is visible through art.vocab.
        val art = Article(
            id = o.getString("id"),
            group = o.getString("group"),
            titleEn = o.getString("titleEn"),
            titleCn = o.getString("titleCn"),
            level = o.getString("level"),
            paragraphs = paras,
            vocab = vocab,
        )
        // 计算每个生词的原句
        val sentences = splitSentences(paras)
        for (v in vocab) {
            // The first sentence matching any form wins; with \b boundaries "run" does not match
            // "runs", so each inflection must be listed in forms.
            val s = sentences.firstOrNull { sent ->
                v.forms.any { f ->
                    Regex("(?i)\\b" + Regex.escape(f) + "\\b").containsMatchIn(sent)
                }
            }
            // No matching sentence leaves an empty string.
            v.sourceSentence = s ?: ""
        }
        out.add(art)
    }
    return out
}
