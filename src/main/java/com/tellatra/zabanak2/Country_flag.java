/*
 * Maps a language or country code to a record holding a display name, a Locale and a flag drawable
 * id. getCountryFlag removes spaces from the code and compares it, ignoring case, against the
 * table that allCountry builds anew on each call. It returns the first entry that matches. Failing
 * that, it returns a made-up "OTHER - " record with an English locale and the empty flag drawable.
 * Every record comes from a fresh list, so a caller can change its public fields without affecting
 * later lookups.
 */
package com.tellatra.zabanak2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plain mutable record with public fields, built only through allCountry or the fallback in
 * getCountryFlag.
 */
public class Country_flag {
    /**
     * Display text; for the fallback it is "OTHER - " followed by the spaceless input.
     */
    public String Name;
    /**
     * Code that getCountryFlag compares against, ignoring case; it is not unique in the table.
     */
    public String smallName;
    public Locale locale;
    /**
     * R.drawable resource id of the flag image.
     */
    public int drawableFlag;

    /**
     * Scans the table in order and returns the first entry whose code equals the input after
     * spaces are removed and both sides are upper-cased. For example, " en-us " becomes "en-us"
     * and matches the "EN-US" entry with Locale.US. A null input skips the scan and yields "OTHER
     * - " with nothing after it.
     */
    public static Country_flag getCountryFlag(String s) {
        String small = "";
        Country_flag cuntery_flag;
        cuntery_flag = new Country_flag();
        if (s != null) {
            // Removes every space, inner ones too, so "EN US" becomes "ENUS" and matches nothing;
            // other whitespace such as tabs is kept.
            small = s.replaceAll(" ", "");
            List<Country_flag> countery = allCountry();
            cuntery_flag = new Country_flag();
            for (int i = 0; i < countery.size(); i++) {
                // The first match wins, so when a code appears twice only the earlier entry can be
                // returned from here.
                if (small.toUpperCase().equals(countery.get(i).smallName.toUpperCase())) {

                    cuntery_flag = countery.get(i);
                    return cuntery_flag;
                }
            }
        }

        // Fallback when there is no match: a new record rather than a table entry, so both name
        // fields carry the input after the "OTHER - " prefix.
        cuntery_flag.smallName = "OTHER - " + small;
        cuntery_flag.Name = "OTHER - " + small;
        cuntery_flag.locale = Locale.ENGLISH;
        cuntery_flag.drawableFlag = R.drawable.empety_flag;
        return cuntery_flag;
    }


    /**
     * Builds the full table on every call, so each caller gets its own objects. The order of
     * entries decides which duplicate code getCountryFlag returns.
     */
    public static List<Country_flag> allCountry() {
        List<Country_flag> list = new ArrayList<>();
        Country_flag cunteryObject = new Country_flag();

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "AR";
        cunteryObject.Name = "Arabic";
        cunteryObject.locale = Locale.ENGLISH;
        cunteryObject.drawableFlag = R.drawable.ar;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "DE";
        cunteryObject.Name = "Germany";
        cunteryObject.locale = Locale.GERMANY;
        cunteryObject.drawableFlag = R.drawable.de;
        list.add(cunteryObject);


        cunteryObject = new Country_flag();
        cunteryObject.smallName = "EN";
        cunteryObject.Name = "English";
        cunteryObject.locale = Locale.ENGLISH;
        cunteryObject.drawableFlag = R.drawable.en;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "EN-UK";
        cunteryObject.Name = "English (United kingdom)";
        cunteryObject.locale = Locale.UK;
        cunteryObject.drawableFlag = R.drawable.en;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "EN-US";
        cunteryObject.Name = "English (United States)";
        cunteryObject.locale = Locale.US;
        cunteryObject.drawableFlag = R.drawable.en;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "EN-AU";
        cunteryObject.Name = "English (Australia)";
        // Locale lower-cases the language part, so "EN" here gives the same language as
        // Locale.ENGLISH, with country AU.
        cunteryObject.locale = new Locale("EN", "AU");
        cunteryObject.drawableFlag = R.drawable.en;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "EN-IN";
        cunteryObject.Name = "English (India)";
        cunteryObject.locale = new Locale("EN", "IN");
        cunteryObject.drawableFlag = R.drawable.en;
        list.add(cunteryObject);




        cunteryObject = new Country_flag();
        cunteryObject.smallName = "ES";
        cunteryObject.Name = "Spanish";
        cunteryObject.locale = new Locale("ES");
        cunteryObject.drawableFlag = R.drawable.es;
        list.add(cunteryObject);


        cunteryObject = new Country_flag();
        cunteryObject.smallName = "FA";
        cunteryObject.Name = "Persian";
        cunteryObject.locale = new Locale("FA");
        cunteryObject.drawableFlag = R.drawable.fa;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "FI";
        cunteryObject.Name = "Finnish";
        cunteryObject.locale = new Locale("FI");
        cunteryObject.drawableFlag = R.drawable.fl;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "FR";
        cunteryObject.Name = "French";
        cunteryObject.locale = Locale.FRENCH;
        cunteryObject.drawableFlag = R.drawable.fr;
        list.add(cunteryObject);


        cunteryObject = new Country_flag();
        cunteryObject.smallName = "HE";
        cunteryObject.Name = "Hebrew";
        cunteryObject.locale = new Locale("HE");
        cunteryObject.drawableFlag = R.drawable.he;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "HU";
        cunteryObject.Name = "Hungarian";
        cunteryObject.locale = new Locale("HU");
        cunteryObject.drawableFlag = R.drawable.hu;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "IT";
        cunteryObject.Name = "Italian";
        cunteryObject.locale = Locale.ITALIAN;
        cunteryObject.drawableFlag = R.drawable.it;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "JA";
        cunteryObject.Name = "Japanese";
        cunteryObject.locale = Locale.JAPANESE;
        cunteryObject.drawableFlag = R.drawable.ja;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "KO";
        cunteryObject.Name = "Korean";
        cunteryObject.locale = Locale.KOREAN;
        cunteryObject.drawableFlag = R.drawable.ko;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "NL";
        cunteryObject.Name = "Dutch";
        cunteryObject.locale = new Locale("NL");
        cunteryObject.drawableFlag = R.drawable.nl;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "PL";
        cunteryObject.Name = "Polish";
        cunteryObject.locale = new Locale("PL");
        cunteryObject.drawableFlag = R.drawable.pl;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "PT";
        cunteryObject.Name = "Portuguese";
        cunteryObject.locale = new Locale("PT");
        cunteryObject.drawableFlag = R.drawable.pt;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "RU";
        cunteryObject.Name = "Russian";
        cunteryObject.locale = new Locale("RU");
        cunteryObject.drawableFlag = R.drawable.ru;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "TR";
        cunteryObject.Name = "Turkish";
        cunteryObject.locale = new Locale("TR");
        cunteryObject.drawableFlag = R.drawable.tr;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        // Lower-case code, but lookups ignore case, so "ZH" still finds this entry, which has
        // Locale.CHINESE.
        cunteryObject.smallName = "zh";
        cunteryObject.Name = "Chinese";
        cunteryObject.locale = Locale.CHINESE;
        cunteryObject.drawableFlag = R.drawable.zh;
        list.add(cunteryObject);


        cunteryObject = new Country_flag();
        // Same "zh" code as the entry above, so getCountryFlag returns the plain Chinese entry and
        // this Taiwan entry is reached only through allCountry.
        cunteryObject.smallName = "zh";
        cunteryObject.Name = "Chinese(Taiwan)";
        cunteryObject.locale = new Locale("ZH", "TW");
        cunteryObject.drawableFlag = R.drawable.zh;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        // The code "IN" gives this Hindi entry with locale hi-IN; English for India uses the
        // separate code "EN-IN".
        cunteryObject.smallName = "IN";
        cunteryObject.Name = "Hindi";
        cunteryObject.locale = new Locale("hi", "IN");
        cunteryObject.drawableFlag = R.drawable.in;
        list.add(cunteryObject);


        cunteryObject = new Country_flag();
        // The first of two "BR" entries; a lookup of "BR" returns this one with the br drawable,
        // never the next one with the pt drawable.
        cunteryObject.smallName = "BR";
        cunteryObject.Name = "Portuguese";
        cunteryObject.locale = new Locale("PT");
        cunteryObject.drawableFlag = R.drawable.br;
        list.add(cunteryObject);

        cunteryObject = new Country_flag();
        cunteryObject.smallName = "BR";
        cunteryObject.Name = "Portuguese";
        cunteryObject.locale = new Locale("PT");
        cunteryObject.drawableFlag = R.drawable.pt;
        list.add(cunteryObject);


        cunteryObject = new Country_flag();
        cunteryObject.smallName = "AU";
        cunteryObject.Name = "Australian";
        cunteryObject.locale = new Locale("EN", "AU");
        cunteryObject.drawableFlag = R.drawable.au;
        list.add(cunteryObject);


        cunteryObject = new Country_flag();
        // An entry that is not a language, shown with an English locale and the same empty flag
        // drawable as the fallback.
        cunteryObject.smallName = "MUSIC";
        cunteryObject.Name = "MUSIC";
        cunteryObject.locale = new Locale("EN");
        cunteryObject.drawableFlag = R.drawable.empety_flag;
        list.add(cunteryObject);


        return list;
    }}
