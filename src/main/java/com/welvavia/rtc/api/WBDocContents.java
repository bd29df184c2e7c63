/*
 * Mutable holder with public fields for a document's URL lists, thumbnail URL lists, type, name
 * and id.
 */
package com.welvavia.rtc.api;

import java.util.List;

public class WBDocContents {
    public List<String> urls;
    public List<String> thumbUrls;
    public Constants.WBDocType type;
    public String name;
    public String docId;

    /**
     * Leaves both URL lists null; only name, docId and type get defaults.
     */
    public WBDocContents() {
        this.name = "";
        this.docId = "";
        this.type = Constants.WBDocType.NORMAL;
    }
}
