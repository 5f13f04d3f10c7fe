package com.android.pelrivik.language

/**
 * The app's languages. languageMap is keyed by the index stored under "user_language"; the keys run
 * from 0 to size-1 with no gaps, because LocalManageUtil walks the map by index. The index equals
 * languageId. gameId is a placeholder for the server-side id of each language.
 */
class Language {
    object LANGUAGE {
        private const val GAME_ID = "YOUR_GAME_ID"

        @JvmField
        val languageMap: LinkedHashMap<Int, LanguageModel> = linkedMapOf(
            0 to LanguageModel(0, "en", "English", GAME_ID, "en"),
            1 to LanguageModel(1, "zh_CN", "简体中文", GAME_ID, "zh", "CN"),
            2 to LanguageModel(2, "zh_TW", "繁體中文", GAME_ID, "zh", "TW"),
            3 to LanguageModel(3, "ja", "日本語", GAME_ID, "ja"),
            4 to LanguageModel(4, "ko", "한국어", GAME_ID, "ko"),
            5 to LanguageModel(5, "es", "Español", GAME_ID, "es"),
            6 to LanguageModel(6, "pt", "Português", GAME_ID, "pt", "BR"),
            7 to LanguageModel(7, "fr", "Français", GAME_ID, "fr"),
            8 to LanguageModel(8, "de", "Deutsch", GAME_ID, "de"),
            9 to LanguageModel(9, "ru", "Русский", GAME_ID, "ru"),
            10 to LanguageModel(10, "it", "Italiano", GAME_ID, "it"),
            11 to LanguageModel(11, "ar", "العربية", GAME_ID, "ar"),
            12 to LanguageModel(12, "tr", "Türkçe", GAME_ID, "tr"),
            13 to LanguageModel(13, "th", "ไทย", GAME_ID, "th"),
            14 to LanguageModel(14, "vi", "Tiếng Việt", GAME_ID, "vi"),
            // Android reports Indonesian as "in"; the upload code is "id".
            15 to LanguageModel(15, "id", "Bahasa Indonesia", GAME_ID, "in")
        )

        /** Keyed by languageId, which equals the index, so this is the same map. */
        @JvmField
        val LANGUAGES_MAP: Map<Int, LanguageModel> = languageMap
    }
}
