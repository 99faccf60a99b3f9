/*
 * Builds one AppState from loaded articles, a WordDb and a private preferences file, then hands it
 * to the Compose tree. App holds the current Screen in remembered state and swaps between home,
 * reading, word book and review. Each of the three other screens goes back to Home through its own
 * callback or the system back button. HomeScreen shows the mastered-word count and the review and
 * word-book entries, then lists articles under each key of Groups.order, with ArticleCard drawing
 * each one and its read mark.
 */
package com.priterel.app

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priterel.app.data.Article
import com.priterel.app.data.Groups
import com.priterel.app.data.WordDb
import com.priterel.app.data.loadArticles
import com.priterel.app.ui.PriteRelTheme
import com.priterel.app.ui.ReadingScreen
import com.priterel.app.ui.ReviewScreen
import com.priterel.app.ui.WordBookScreen

val FONT_SIZES = listOf(17, 20, 24)
val FONT_LABELS = listOf("中", "大", "特大")

/**
 * Extension on any Context, so any code holding a context can show a short toast in one call.
 */
fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // State is built inside onCreate and is not put into savedInstanceState, so a recreated
        // activity builds a new AppState and loads the articles again.
        val state = AppState(loadArticles(this), WordDb(this), getSharedPreferences("priterel", MODE_PRIVATE))
        setContent { PriteRelTheme { App(state) } }
    }
}

@Composable
fun App(state: AppState) {
    // remember keeps the screen across recompositions but not across activity recreation, so a
    // recreated activity starts again at Home.
    var screen by remember { mutableStateOf<Screen>(Screen.Home) }
    // Back is only intercepted away from Home; on Home the handler is disabled, so the system back
    // button goes to the activity as usual.
    BackHandler(enabled = screen !is Screen.Home) { screen = Screen.Home }

    // Binding screen to s lets the smart cast to Screen.Reading reach articleId, which the
    // delegated property on its own would not allow.
    when (val s = screen) {
        is Screen.Home -> HomeScreen(
            state = state,
            onOpenArticle = { screen = Screen.Reading(it) },
            onOpenWordBook = { screen = Screen.WordBook },
            onStartReview = { screen = Screen.Review },
        )
        is Screen.Reading -> {
            // first throws NoSuchElementException if no article has this id; the ids come from
            // HomeScreen cards, which are drawn from state.articles.
            val article = state.articles.first { it.id == s.articleId }
            ReadingScreen(state, article) { screen = Screen.Home }
        }
        is Screen.WordBook -> WordBookScreen(state) { screen = Screen.Home }
        is Screen.Review -> ReviewScreen(state) { screen = Screen.Home }
    }
}

// ---------------------------------------------------------------------------
// 首页：分组列表 · 生词本/复习入口
// ---------------------------------------------------------------------------
@Composable
fun HomeScreen(
    state: AppState,
    onOpenArticle: (String) -> Unit,
    onOpenWordBook: () -> Unit,
    onStartReview: () -> Unit,
) {
    // Items are emitted in this order: top spacer, the stats card with its buttons, then each
    // group's header followed by its articles, then a bottom spacer.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Spacer(Modifier.height(12.dp)) }
        // 顶部数据 + 入口
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Card(Modifier.fillMaxWidth()) {
                    Text(
                        "已掌握 ${state.masteredCount} / ${state.totalWords} 个词",
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(14.dp),
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = onStartReview,
                        enabled = state.dueCount > 0,
                    ) { Text("开始复习（${state.dueCount} 个待复习）") }
                    OutlinedButton(onClick = onOpenWordBook) { Text("生词本") }
                }
            }
        }
        // 文章分组
        Groups.order.forEach { groupKey ->
            item {
                Text(
                    Groups.label(groupKey),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            val gArticles = state.articles.filter { it.group == groupKey }
            // Keying by id keeps item identity when the list changes; ids must be unique across
            // all groups, because LazyColumn throws on duplicate keys.
            items(gArticles, key = { it.id }) { article ->
                ArticleCard(state, article) { onOpenArticle(article.id) }
            }
        }
        item { Spacer(Modifier.height(12.dp)) }
    }
}

@Composable
fun ArticleCard(state: AppState, article: Article, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(14.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                // weight(1f) gives the title the leftover width, so a long title wraps and the
                // read mark stays at the right edge.
                Text(article.titleCn, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                if (state.isRead(article.id)) {
                    Text("✓ 已读完", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
                }
            }
            Text(article.titleEn, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
            // For example, an article with level 2 and 12 vocab entries shows "难度 2 · 生词 12 个".
            Text("难度 ${article.level} · 生词 ${article.vocab.size} 个",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}
