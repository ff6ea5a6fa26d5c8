/*
 * Wraps the StringJoiner constructor; with delimiter ", ", prefix "[" and suffix "]", joining a
 * and b gives "[a, b]".
 */
package app.text;

import java.util.StringJoiner;

public abstract class JoinerFactory {
    public static StringJoiner newJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
