package com.priterel.app.data

/**
 * Leitner 间隔重复：各等级对应的复习间隔天数。
 */
val LEITNER_DAYS = intArrayOf(1, 2, 4, 7, 15)
