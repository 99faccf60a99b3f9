/*
 * Lists every saved word as a card and lets the user remove any of them. BackBar is the top bar
 * this screen shares with ReviewScreen. The list lives in local state, loaded from state.db.all()
 * on first composition. Each removal deletes the word by id, refreshes the shared counts and
 * reloads the whole list, so the card disappears and the title count drops. An empty list shows a
 * hint above an empty LazyColumn.
 */
package com.priterel.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priterel.app.AppState

/** 顶栏：返回 + 标题，生词本和复习共用 */
@Composable
internal fun BackBar(title: String, onBack: () -> Unit) {
    // The back button comes first and the title follows it, both centred vertically in one
    // full-width row.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The bar only calls onBack; the caller decides where back leads.
        TextButton(onClick = onBack) { Text("← 返回") }
        Text(title, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun WordBookScreen(state: AppState, onBack: () -> Unit) {
    // A snapshot of db, read again after each removal.
    var words by remember { mutableStateOf(state.db.all()) }

    Column(Modifier.fillMaxSize()) {
        // The count comes from the snapshot, so it changes only when words is reassigned after a
        // removal.
        BackBar("生词本（${words.size} 个）", onBack)
        if (words.isEmpty()) {
            Text(
                "生词本还是空的：读文章时点绿色的词，就能加进来。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 18.dp),
            )
        }
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keys must be unique, and each word's database id serves. Keying by id keeps each
            // card tied to its own word when an earlier one is removed.
            items(words, key = { it.id }) { w ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text("${w.lemma}  ${w.ipa}", fontWeight = FontWeight.Bold)
                        Text(w.cn, style = MaterialTheme.typography.bodyLarge)
                        Text(w.example, style = MaterialTheme.typography.bodyMedium)
                        if (w.sourceSentence.isNotBlank()) {
                            Text(w.sourceSentence, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
                        }
                        // Box and due date are shown exactly as stored, e.g. "第 1 盒" with
                        // tomorrow's date for a word just saved.
                        Text(
                            "来自《${w.articleTitle}》 · 第 ${w.box} 盒 · ${w.due} 复习",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Order matters here: delete first, then refresh the counts, then re-read
                        // all(). Reading again instead of filtering locally keeps the list equal
                        // to what the database holds.
                        TextButton(onClick = {
                            state.db.remove(w.id)
                            state.refreshCounts()
                            words = state.db.all()
                        }) { Text("移出生词本") }
                    }
                }
            }
        }
    }
}
