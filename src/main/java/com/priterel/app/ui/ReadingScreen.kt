/*
 * Shows an article for reading, with its vocabulary words highlighted and tappable, plus font-size
 * controls and a read/unread toggle. Each paragraph goes through buildVocabText, which tags each
 * known word form with a "vocab" annotation that holds its lemma. A tap reads the annotation at
 * the tapped offset and stores the matching VocabEntry in selected. While selected is non-null, a
 * dialog shows that entry; if its lemma is not yet in state.savedLemmas, a button adds it through
 * state.db. Font index, read status and saved lemmas all come from the shared AppState.
 */
package com.priterel.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priterel.app.AppState
import com.priterel.app.FONT_LABELS
import com.priterel.app.FONT_SIZES
import com.priterel.app.data.Article
import com.priterel.app.data.VocabEntry
import com.priterel.app.toast

/**
 * A word is a run of ASCII letters and apostrophes, so hyphens, digits and accented letters split
 * words; for example, "well-known" gives two matches.
 */
private val WORD_PATTERN = Regex("[A-Za-z']+")

/**
 * Copies text in order and wraps each match found in article.formToEntry in a styled span tagged
 * with entry.lemma. Everything else is appended as is, so the output keeps every input character.
 */
private fun buildVocabText(text: String, article: Article): AnnotatedString = buildAnnotatedString {
    var last = 0
    for (m in WORD_PATTERN.findAll(text)) {
        // Copies the gap between the previous match and this one. For example, in "Hi, you" the
        // variable last is 2 after "Hi" and the next match starts at 4, so ", " is appended.
        if (m.range.first > last) append(text.substring(last, m.range.first))
        // Looks up the lowercased word, so "River" and "river" share one lookup, and a formToEntry
        // key with capitals never matches.
        val entry = article.formToEntry[m.value.lowercase()]
        if (entry != null) {
            // The annotation is pushed before the styled word and popped after it, so its range
            // covers exactly that word; the tap handler depends on this range.
            pushStringAnnotation("vocab", entry.lemma)
            withStyle(
                SpanStyle(
                    color = BrandTeal,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = TextDecoration.Underline,
                )
            ) {
                append(m.value)
            }
            pop()
        } else {
            append(m.value)
        }
        // range.last is inclusive, so adding 1 points just past the word.
        last = m.range.last + 1
    }
    // Copies the text after the last match, or the whole text when nothing matched.
    if (last < text.length) append(text.substring(last))
}

@Composable
fun ReadingScreen(state: AppState, article: Article, onBack: () -> Unit) {
    val context = LocalContext.current
    var selected by remember { mutableStateOf<VocabEntry?>(null) }
    // fontIdx indexes FONT_SIZES directly, so it must stay within that list's bounds.
    val fontSize = FONT_SIZES[state.fontIdx].sp
    val isRead = state.isRead(article.id)

    Column(Modifier.fillMaxSize()) {
        // 顶栏：返回 + 字号调节
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            TextButton(onClick = onBack) { Text("← 返回") }
            Row {
                // Each label's position is the index passed to setFont, and that same index
                // selects FONT_SIZES above, so the two lists are read in parallel.
                FONT_LABELS.forEachIndexed { idx, label ->
                    val current = idx == state.fontIdx
                    // The current size is drawn as a filled Button and the others as TextButtons.
                    if (current) {
                        Button(onClick = { state.setFont(idx) }) { Text("字号$label") }
                    } else {
                        TextButton(onClick = { state.setFont(idx) }) { Text("字号$label") }
                    }
                }
            }
        }

        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
        ) {
            Text(article.titleEn, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Text(
                "${article.titleCn} · 难度 ${article.level}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "提示：绿色带下划线的词是生词（共 ${article.vocab.size} 个），点一下看音标和意思，可以加进生词本慢慢复习。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(14.dp))

            for (para in article.paragraphs) {
                // Keyed on the paragraph text and the article id, so a font change reuses the
                // annotated string instead of rebuilding it.
                val annotated = remember(para, article.id) { buildVocabText(para, article) }
                // The click handler asks for annotations at exactly the tapped offset. Taps
                // outside a highlighted word find nothing and leave selected unchanged. The lemma
                // is then resolved through article.vocab, so if no entry has that lemma, selected
                // becomes null and no dialog opens.
                ClickableText(
                    text = annotated,
                    style = TextStyle(
                        color = Color(0xFF1A1A1A),
                        fontSize = fontSize,
                        lineHeight = fontSize * 1.6f,
                    ),
                    onClick = { offset ->
                        annotated.getStringAnnotations("vocab", offset, offset)
                            .firstOrNull()?.let { ann ->
                                selected = article.vocab.firstOrNull { it.lemma == ann.item }
                            }
                    },
                )
                Spacer(Modifier.height(14.dp))
            }

            Spacer(Modifier.height(8.dp))
            // isRead was read at the start of composition and picks between the undo button and
            // the mark-as-read button.
            if (isRead) {
                OutlinedButton(onClick = { state.setRead(article.id, false) }, modifier = Modifier.fillMaxWidth()) {
                    Text("✓ 已读完（点此取消）")
                }
            } else {
                Button(
                    onClick = {
                        state.setRead(article.id, true)
                        context.toast("已标记读完，做得不错")
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("标记为读完") }
            }
            Spacer(Modifier.height(28.dp))
        }
    }

    // 释义弹窗
    selected?.let { entry ->
        val alreadySaved = state.savedLemmas.contains(entry.lemma)
        // alreadySaved is checked against state.savedLemmas on each composition, so a saved lemma
        // shows a label in place of the add button.
        AlertDialog(
            onDismissRequest = { selected = null },
            confirmButton = {
                if (alreadySaved) {
                    Text("已在生词本里 ✓", color = MaterialTheme.colorScheme.primary)
                } else {
                    Button(onClick = {
                        if (state.db.addWord(entry, article)) {
                            state.refreshCounts()
                            context.toast("已加入生词本，明天开始复习")
                        }
                        selected = null
                    }) { Text("加入生词本") }
                }
            },
            dismissButton = { TextButton(onClick = { selected = null }) { Text("关闭") } },
            title = {
                Text("${entry.lemma}  ${entry.ipa}", fontWeight = FontWeight.Bold)
            },
            text = {
                Column {
                    Text(entry.cn, style = MaterialTheme.typography.bodyLarge)
                    Spacer(Modifier.height(10.dp))
                    Text("例句", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                    Text(entry.example, style = MaterialTheme.typography.bodyMedium)
                    // The source-sentence block appears only when sourceSentence has
                    // non-whitespace content.
                    if (entry.sourceSentence.isNotBlank()) {
                        Spacer(Modifier.height(10.dp))
                        Text("本文原句", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        Text(entry.sourceSentence, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
                    }
                }
            },
        )
    }
}
