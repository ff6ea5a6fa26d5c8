/*
 * Fluent splitter: of(separator) creates an instance, withTrim and withSkipEmpty set options on
 * that same instance, and split applies them to each item. Trimming runs before the emptiness
 * check, so a whitespace-only item is tested in its trimmed form.
 */
package app.util;

import java.util.LinkedList;
import java.util.List;

public class StringSplitter {
    private boolean skipEmpty;
    private boolean trim;
    private String separator;

    private StringSplitter(String separator){
        this.separator = separator;
    }

    public StringSplitter withSkipEmpty(){
        skipEmpty = true;
        return this;
    }

    public StringSplitter withTrim(){
        trim = true;
        return this;
    }

    public static StringSplitter of(String separator){
        return new StringSplitter(separator);
    }

    public List split(String str){
        // String.split treats separator as a regular expression, so characters such as "." or "|"
        // must be escaped; trailing empty strings are already removed here.
        String[] all = str.split(separator);
        // Returns a new LinkedList on each call, in source order.
        List<String> list = new LinkedList<>();
        for (String item : all){
            if(trim) item = item.trim();
            if(skipEmpty && StringUtils.isEmpty(item)) continue;

            list.add(item);
        }
        return list;
    }
}
