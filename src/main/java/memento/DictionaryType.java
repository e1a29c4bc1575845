/*
 * Names the two dictionary file formats and picks one from a file's extension.
 */
package memento;

import org.apache.commons.io.FilenameUtils;

public enum DictionaryType {
    XDXF,
    TEXT;

    public static DictionaryType[] copyValues() {
        return values().clone();
    }

    public static DictionaryType fromFileName(String fileName) {
        // The match ignores case, so "Words.XDXF" gives XDXF. Any other extension, or none,
        // reaches the throw.
        String fileExt = FilenameUtils.getExtension(fileName).toLowerCase();
        if(fileExt.equals("xdxf")) return XDXF;
        if(fileExt.equals("txt")) return TEXT;
        throw new IllegalArgumentException("Unknown dictionary type. Dictionary file \"" + fileName + " must have extension .xdxf or .txt");
    }
}
