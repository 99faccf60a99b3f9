/*
 * Fixed group keys in display order; label throws on unknown keys.
 */
package com.priterel.app.data

object Groups {
    val order = listOf("A", "B", "C")
    val names = mapOf(
        "A" to "A 组 · 读自己的 App",
        "B" to "B 组 · 科技与网络生活",
        "C" to "C 组 · 生活与兴趣",
    )

    fun label(key: String): String = names.getValue(key)
}
