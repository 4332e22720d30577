/*
 * Stand-in for the LINE Game SDK (Trident, a sign-in service that is not here): the UI language.
 */
package com.linecorp.trident.android.binding;

public enum TridentLanguage {
    TridentEnglish, TridentKorean, TridentChineseTraditional, TridentChineseSimplified, TridentJapanese,
    TridentIndonesian, TridentThai, TridentVietnamese, TridentPortuguese, TridentDeutsch, TridentSpanish,
    TridentUserDefinedLanguage
}
