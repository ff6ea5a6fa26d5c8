/*
 * String helpers that tolerate null.
 */
package app.util;

public abstract class StringUtils {
    /**
     * Maps null to "" and returns any other string as is.
     */
    public static String nullToEmpty(String str){
        return str == null ? "" : str;
    }

    /**
     * Only null and "" count as empty; whitespace does not.
     */
    public static boolean isEmpty(String str){
        if( str == null){
            return true;
        }
        return str.equals("");
    }

    /**
     * The delimiter follows every element, including the last: ["a","b"] with "\n" gives "a\nb\n".
     */
    public static String join(String[] array, String delimeter){
        StringBuilder sb = new StringBuilder();
        // A null array throws NullPointerException, an empty array gives "", and a null element is
        // appended as "null".
        for (String str : array){
            sb.append(str).append(delimeter);
        }
        return sb.toString();
    }
}
