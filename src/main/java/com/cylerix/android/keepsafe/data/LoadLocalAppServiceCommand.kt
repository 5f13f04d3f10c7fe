package com.cylerix.android.keepsafe.data

// 加载本地应用信息插入
class LoadLocalAppServiceCommand
