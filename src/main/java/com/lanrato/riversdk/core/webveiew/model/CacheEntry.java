package com.lanrato.riversdk.core.webveiew.model;

/**
 * One web resource kept in the local web cache: its url, the content hash it is stored under, and
 * the file it was saved to.
 */
public class CacheEntry {

    private final String url;
    private final String hash;
    private String filePath;
    private String fileName;

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() { return url; }

    public String getHash() { return hash; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    /** Whether the url names a page (an .html/.htm file) rather than a script, style or image. */
    public boolean isHtml() {
        if (url == null) {
            return false;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        path = path.toLowerCase();
        return path.endsWith(".html") || path.endsWith(".htm");
    }
}
