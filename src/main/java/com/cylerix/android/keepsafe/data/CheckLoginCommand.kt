package com.cylerix.android.keepsafe.data

// 登入广播
class CheckLoginCommand
