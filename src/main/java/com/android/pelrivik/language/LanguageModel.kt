package com.android.pelrivik.language

/**
 *@description: 语言model
 *@param：[languageId 语言id]
 *uploadLocal 多语言接口传输标识
 *androidLocal android系统语言标识
 *settingDisplayName 多语言设置界面显示的名称
 *gameId 当前游戏标识
 */
class LanguageModel(val languageId: Int, val uploadLocal: String, val settingDisplayName: String, val gameId: String) {
    /**
     * Stays empty unless the five- or six-argument constructor supplies it; country likewise stays
     * empty unless the six-argument constructor is used.
     */
    var androidLocal: String = ""
        private set
    var country: String = ""
        private set

    constructor(languageId: Int, uploadLocal: String, settingDisplayName: String, gameId: String, androidLocal: String) : this(languageId, uploadLocal, settingDisplayName, gameId) {
        this.androidLocal = androidLocal
    }

    /**
     * Chains through the five-argument constructor, so androidLocal is set before country.
     */
    constructor(languageId: Int, uploadLocal: String, settingDisplayName: String, gameId: String, androidLocal: String, country: String) : this(languageId, uploadLocal, settingDisplayName, gameId, androidLocal) {
        this.country = country
    }

    /** The name the settings screen shows for this language. */
    fun getLanguageName(): String = settingDisplayName
}
