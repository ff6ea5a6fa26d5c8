/*
 * Persists an ETag and expiry timestamp for one cached resource as a single "etag,expiration" text
 * line at filePath. load parses that line and save writes it, so the two must keep the same
 * format. Unreadable content gives no etag and expiry 0, and load also deletes content it cannot
 * parse; isExpired then treats expiry 0 as expired.
 */
package app.util;

import java.io.IOException;
import java.util.Locale;

public class CacheInfo {

    private String filePath;
    private String etag;
    private long   expirationTs;

    public CacheInfo(String filePath) {
        this.filePath = filePath;
    }

    public void setExpiration(long expirationTs) {
        this.expirationTs = expirationTs;
    }

    public boolean isExpired(){
        // Compares epoch milliseconds; 0, the default and reset value, is earlier than any current
        // time.
        return expirationTs < System.currentTimeMillis();
    }

    public void load(){
        String text;
        try {
            text = FileUtils.readFileText(filePath);
        } catch (IOException e) {
            etag = null;
            expirationTs = 0;
            return;
        }

        // An etag containing a comma yields more than two parts, so the whole file is treated as
        // corrupt.
        String[] parts = text.split(",");
        if(parts.length != 2){
            delete();
            etag = null;
            expirationTs = 0;
            return;
        }

        etag = parts[0];
        // save formats a null etag as the text "null", so that text is mapped back to null here.
        if(etag.equals("null")){
          etag = null;
        }

        try {
            expirationTs = Long.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            Logger.logError("Got invalid expiration time: " + parts[1]);
            expirationTs = 0;
            delete();
        }
    }

    public void save() throws IOException {
        // Locale.ENGLISH keeps the number in ASCII digits that Long.valueOf in load can parse.
        String text = String.format(Locale.ENGLISH, "%s,%d", etag, expirationTs);
        FileUtils.writeText(filePath, text);
    }

    @Override
    public String toString() {
        return "CacheInfo{" + "etag='" + etag + "', expirationTs=" + expirationTs + '}';
    }

    public boolean hasEtag() {
        return etag != null;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void delete(){
        FileUtils.deleteFile(filePath);
    }

    public String getEtag() {
        return etag;
    }
}
