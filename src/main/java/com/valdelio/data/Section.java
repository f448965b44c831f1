/*
 * One chapter entry that PullParseXml builds from each item element, holding its id, href and roll
 * attributes plus a VIP flag.
 */
package com.valdelio.data;

public class Section {
    private String ids;
    private String hrefs;
    private String rolls;
    /**
     * Not read from the XML: the parser copies its caller's flag into every section of one stream,
     * so they all share the same value.
     */
    private boolean isvip;

    public Section(String id, String href, String roll, boolean isvip){
        this.ids = id;
        this.hrefs = href;
        this.rolls = roll;
        this.isvip = isvip;
    }

    public String getId() {
        return ids;
    }

    public void setId(String id) {
        this.ids = id;
    }

    public String getHref() {
        return hrefs;
    }

    public void setHref(String href) {
        this.hrefs = href;
    }

    public String getRoll() {
        return rolls;
    }

    public void setRoll(String roll) {
        this.rolls = roll;
    }

    public boolean getisVip() {
        return isvip;
    }

    public void setisVip(boolean isvip) {
        this.isvip = isvip;
    }

}
