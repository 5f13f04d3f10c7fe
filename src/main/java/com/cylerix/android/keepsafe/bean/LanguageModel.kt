/*
 * Describes one selectable language: the primary constructor fills the four core fields, and each
 * secondary constructor chains to the one before it, adding androidLocal and then country, which
 * otherwise stay empty.
 */
package com.cylerix.android.keepsafe.bean

class LanguageModel(
    val languageId: Int,
    /**
     * 上传缓存的本地文件名称
     */
    val uploadLocal: String,
    /**
     * 设置/详情页显示文案
     */
    val settingDisplayName: String,
    val gameId: String
){
    /**
     * Android本地文件名称,除了缓存部分
     */
    var androidLocal: String = ""
        private set
    var country: String = ""
        private set

    constructor(
        languageId: Int,
        uploadLocal: String,
        settingDisplayName: String,
        gameId: String,
        androidLocal: String
    ) : this(languageId, uploadLocal, settingDisplayName, gameId) {
        this.androidLocal = androidLocal
    }

    constructor(
        languageId: Int,
        uploadLocal: String,
        settingDisplayName: String,
        gameId: String,
        androidLocal: String,
        country: String
    ) : this(languageId, uploadLocal, settingDisplayName, gameId, androidLocal) {
        // Set after delegation, so it replaces the empty default, and the private setter keeps
        // callers from changing it later.
        this.country = country
    }


}
