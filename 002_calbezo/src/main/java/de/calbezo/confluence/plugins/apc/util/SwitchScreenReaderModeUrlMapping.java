/*
 * Maps each key to a list of values, appending to the existing list when a key repeats. Callers
 * can read back the first value if it is not blank.
 */
package de.calbezo.confluence.plugins.apc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SwitchScreenReaderModeUrlMapping extends HashMap<String, List<String>>
{

    public List<String> addValueForKey(String key, String value) {
        List<String> values;
        if (!containsKey(key)) {
            values = new ArrayList<String>();
        } else {
            values = get(key);
        }
        values.add(value);
        // Returns the previous mapping: null for a new key, otherwise the same list that was just
        // appended to.
        return put(key, values);
    }

    public String getFirstForKey(String key) {
        List<String> values = get(key);
        if(values != null) {
            String value = values.get(0);
            if (StringUtils.isNotBlank(value)) {
                return value;
            }
        }
        return null;
    }

}
