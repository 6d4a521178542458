/*
 * Converts a weekday flag array to and from comma-separated "true"/"false" text, the form stored
 * for Alarm.daysOfWeek.
 */
package app.alarm.dao.convert;

import java.util.ArrayList;
import java.util.Arrays;

public class BoolArrayConverter {

    public String boolArrayToString(boolean[] lista){
        StringBuilder sb = new StringBuilder();

        // A null array yields an empty string, the same result as an empty array.
        if(lista == null)
            return "";

        for(boolean item : lista  ){
            sb.append(item + ",");
        }
        // remove last comma
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    public boolean [] stringToBoolArray(String lista ){
        boolean [] bool;
        int i = 0;
        // The result always has seven slots; an empty string gives all false, and slots past the
        // parsed items stay false.
        bool = new boolean[7];
        if(lista.equals(""))
            return bool;
        ArrayList <String> al = new ArrayList<String>(Arrays.asList(lista.split(",")));
        for (String s : al) {
            // parseBoolean gives true only for "true" in any letter case; any other item reads as
            // false.
            bool[i++] = Boolean.parseBoolean(s);
        }
        return bool;
    }
}
