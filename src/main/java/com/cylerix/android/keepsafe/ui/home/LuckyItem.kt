package com.cylerix.android.keepsafe.ui.home

import android.content.Context

data class LuckyItem(
        val title: String?,
        val subTitle: String?,
        val icon: Int?,
        val eventChildId: String?,
        val clickFunction: ((Context) -> Unit)?
)
