/*
 * Makes plain text fit for HTML by escaping non-breaking spaces and line breaks.
 */
package memento;

public class HtmlText {
    public static String toHtmlText(String s) {
        s = s.replace("\u00A0", "&nbsp;");
        s = s.replace("\n", "<br/>\n");
        return s;
    }
}
