/*
 * The screens the app can show; Reading carries its article id.
 */
package com.priterel.app

sealed interface Screen {
    data object Home : Screen
    data class Reading(val articleId: String) : Screen
    data object Review : Screen
    data object WordBook : Screen
}
