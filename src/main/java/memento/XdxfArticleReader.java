/*
 * Turns XDXF dictionary entries into ParsedArticle values for the commands, which read them as a
 * TermSource. The constructor opens an XdxfReader on the file. iterator() passes that reader's
 * entry iterator, together with this object, to ParsedArticleIterator. toArticle keeps the entry's
 * headword and transcriptions and renders each definition node to HTML through the recursive
 * toHtml. close releases the XdxfReader opened by the constructor.
 */
package memento;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class XdxfArticleReader implements Closeable, TermSource<ParsedArticle> {
    /**
     * Created once in the constructor and closed only by close.
     */
    private final XdxfReader reader;

    public XdxfArticleReader(File file) throws FileNotFoundException, XMLStreamException {
        reader = new XdxfReader(file);
    }

    /**
     * Turns a node's children into HTML: text is escaped, formatting tags kept, reference and
     * metadata tags dropped.
     */
    private String toHtml(XmlNode node) {
        StringBuilder buf = new StringBuilder();
        for(Object child : node.getChildren()) {
            // Children are either text (String) or elements (XmlNode). A child of any other type
            // adds nothing.
            if(child instanceof String) {
                String text = (String) child;
                // Escape first so the &nbsp; and <br/> that toHtmlText inserts stay markup.
                text = StringEscapeUtils.escapeHtml4(text);
                buf.append(HtmlText.toHtmlText(text));
            }
            else if(child instanceof XmlNode) {
                // The checks run in order, so each tag name needs to appear in only one list.
                String tag = ((XmlNode) child).getTag();
                if(Arrays.asList("k", "tr").contains(tag)) {
                    // parsed separately
                    continue;
                }
                // The whole subtree of these tags is dropped, including any text nested inside
                // them, not just the tag itself.
                if(Arrays.asList("cmt", "co", "kref", "dtrn", "rref", "iref", "abbr", "ex_orig", "ex_tran", "sr", "categ").contains(tag)) {
                    // skip
                    continue;
                }
                if(Arrays.asList("b", "i", "u", "sub", "sup", "big", "small", "blockquote").contains(tag)) {
                    // Recurses so formatting nested inside these tags is converted too.
                    buf.append("<" + tag + ">" + toHtml((XmlNode) child) + "</" + tag + ">");
                }
                else if("br".equals(tag)) {
                    // An empty br element becomes a self-closing line break. Any children it has
                    // are ignored.
                    buf.append("<br/>");
                }
                else if(Arrays.asList("deftext", "gr", "etm", "di").contains(tag)) {
                    // just print contents
                    buf.append(toHtml((XmlNode) child));
                }
                else if("c".equals(tag)) {
                    // 'color' attribute
                    buf.append("<font color=\"" + StringEscapeUtils.escapeHtml4(((XmlNode) child).getAttribute("c")) + "\">" + toHtml((XmlNode) child) + "</font>");
                }
                else if("ex".equals(tag)) {
                    // example
                    buf.append("<i>" + toHtml((XmlNode) child) + "</i>");
                }
                else {
                    // Any unlisted tag aborts the whole iteration unchecked; new tags must be
                    // added above.
                    throw new IllegalStateException("Illegal tag: " + tag);
                }
            }
        }
        return buf.toString();
    }

    /**
     * Builds one article from an entry: the headword becomes text, and each definition node is run
     * through toHtml.
     */
    ParsedArticle toArticle(DictionaryEntry e) {
        ParsedArticle res = new ParsedArticle();
        res.text = e.headword;
        // The entry's list is shared, not copied.
        res.transcriptions = e.transcriptions;
        for(XmlNode def : e.definitions) {
            String html = toHtml(def);
            // Definitions that render blank, e.g. holding only skipped tags, are dropped.
            if(StringUtils.isNotBlank(html)) {
                res.definitions.add(html);
            }
        }
        return res;
    }

    @Override
    public Iterator<ParsedArticle> iterator() {
        // Every iterator shares the single underlying reader, so iterating twice continues where
        // the last stopped.
        return new ParsedArticleIterator(this, reader.iterator());
    }

    @Override
    public void close() {
        // Closes the shared reader, which also ends any iterator that is still open.
        reader.close();
    }
}
