/*
 * Builds a query string starting with "?" from the map's key=value pairs joined by "&", without
 * encoding them. An empty map yields "?".
 */
package com.tellatra.zabanak2;

import java.util.Map;

public class getParms {

    public String getValue(Map<String, String> parms) {
        String strValue = "?";
        for (int i = 0; i < parms.size(); i++) {
            strValue += parms.keySet().toArray()[i] + "=" + parms.values().toArray()[i];
            if (i + 1 < parms.size()) {
                strValue += "&";
            }
        }
        return strValue;
    }

}
