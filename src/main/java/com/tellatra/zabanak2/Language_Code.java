package com.tellatra.zabanak2;

/**
 * Languages offered by the translation screen. Each row is {display name, language code}; the code
 * is what goes into the translation request's langpair. Rows are indexed by position, so the menu
 * built from this list uses the row index as the item id.
 */
public class Language_Code {

    public String[][] Language_Code = {
            {"English", "en"},
            {"Persian", "fa"},
            {"Arabic", "ar"},
            {"German", "de"},
            {"French", "fr"},
            {"Spanish", "es"},
            {"Italian", "it"},
            {"Portuguese", "pt"},
            {"Russian", "ru"},
            {"Turkish", "tr"},
            {"Dutch", "nl"},
            {"Swedish", "sv"},
            {"Polish", "pl"},
            {"Greek", "el"},
            {"Hebrew", "he"},
            {"Hindi", "hi"},
            {"Urdu", "ur"},
            {"Chinese", "zh-CN"},
            {"Japanese", "ja"},
            {"Korean", "ko"},
            {"Indonesian", "id"},
            {"Vietnamese", "vi"},
    };
}
