/*
 * One row of the words table, with its Leitner box and due date as stored.
 */
package com.priterel.app.data

data class WordRecord(
    val id: Long,
    val lemma: String,
    val ipa: String,
    val cn: String,
    val example: String,
    val articleId: String,
    val articleTitle: String,
    val sourceSentence: String,
    val box: Int,
    val due: String
)
