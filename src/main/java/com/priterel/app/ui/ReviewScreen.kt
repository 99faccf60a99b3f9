/*
 * Shows today's due words one at a time as flash cards. It keeps a fixed list taken from the
 * database, an index into it, and a flag for whether the meaning is shown. Tapping the card
 * reveals the phonetics, the Chinese meaning, the example and the source sentence. Either answer
 * button records the result through state.db.review, refreshes the shared counts, moves the index
 * on and hides the meaning again. Once the index passes the end, the card gives way to a finish
 * message with a button back home.
 */
package com.priterel.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priterel.app.AppState

@Composable
fun ReviewScreen(state: AppState, onBack: () -> Unit) {
    // Taken once on open: a reviewed word gets a later due date, so it drops out of a fresh query.
    val words = remember { state.db.dueToday() }
    // Position in words. It only grows, by one per answer, and may equal words.size, which is the
    // finished state.
    var idx by remember { mutableIntStateOf(0) }
    // Reset to false on each answer, so every new card starts with its meaning hidden.
    var revealed by remember { mutableStateOf(false) }
    // getOrNull turns an index past the end into null instead of throwing. With 2 words, idx 2
    // gives null and the finish branch.
    val word = words.getOrNull(idx)

    Column(Modifier.fillMaxSize()) {
        // minOf stops the counter reading "3 / 2" after the last answer: idx 2 with size 2 shows
        // "2 / 2", and no due words shows "0 / 0".
        BackBar("复习 ${minOf(idx + 1, words.size)} / ${words.size}", onBack)

        Column(Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (word == null) {
                Text("今天的复习完成了！", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                Button(onClick = onBack) { Text("回到首页") }
            } else {
                // 点卡片显示释义
                Card(Modifier.fillMaxWidth().clickable { revealed = true }) {
                    Column(Modifier.padding(14.dp)) {
                        Text(word.lemma, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                        if (!revealed) {
                            Text("点一下看释义", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        } else {
                            Text(word.ipa, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(word.cn, style = MaterialTheme.typography.bodyLarge)
                            Text(word.example, style = MaterialTheme.typography.bodyMedium)
                            // A blank source sentence means none was stored, so the heading with
                            // the article title is left out as well.
                            if (word.sourceSentence.isNotBlank()) {
                                Text("本文原句（${word.articleTitle}）", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                Text(word.sourceSentence, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
                            }
                        }
                    }
                }
                // WordDb.review holds the Leitner rule; the screen only moves on to the next word.
                fun answer(known: Boolean) {
                    // word is the card on screen in this composition, so the answer is always
                    // written for the card the user just saw.
                    state.db.review(word, known)
                    // Runs after the write so the counts it refreshes include the new box and due
                    // date.
                    state.refreshCounts()
                    // Moving the index, not re-querying, is what brings up the next card. The
                    // answered word stays in the list but is never shown again.
                    idx++
                    revealed = false
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // As the tests check, "known" moves the word up a box and "missed" sends it
                    // back to box one. Both buttons show before the card is revealed.
                    Button(onClick = { answer(true) }) { Text("认识") }
                    OutlinedButton(onClick = { answer(false) }) { Text("不认识") }
                }
            }
        }
    }
}
