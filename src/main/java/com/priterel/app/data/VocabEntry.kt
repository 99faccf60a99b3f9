package com.priterel.app.data

/** A vocabulary word with its forms, IPA, Chinese gloss, example and the sentence it was found in. */
data class VocabEntry(
    val lemma: String,
    val forms: List<String>,
    val ipa: String,
    val cn: String,
    val example: String,
    var sourceSentence: String = ""
)
