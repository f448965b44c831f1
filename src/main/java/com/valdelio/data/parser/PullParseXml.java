/*
 * Reads a chapter list from an XML stream, turning the attributes of each item element into a
 * Section. Attributes are read by position rather than name and re-decoded from ISO-8859-1 to GBK.
 * Every section gets the caller's VIP flag, and parse or IO errors end the loop with the sections
 * gathered so far.
 */
package com.valdelio.data.parser;

import com.valdelio.data.Section;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParseXml {

    /**
     * Reads the chapter "item" entries of the XML stream into sections.
     */
    public List<Section> pullParseXml(InputStream inputStream, boolean isvip) throws Exception {

        String id;
        String href;
        String roll;
        List<Section> sections = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            // Reading as ISO-8859-1 keeps every byte as one char, so the getBytes calls below can
            // restore the raw bytes for GBK decoding.
            xmlPullParser.setInput(inputStream, "ISO-8859-1");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        sections = new ArrayList<Section>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if ("item".equals(name)) {
                            // Positions 0, 1 and 3 are taken and position 2 is skipped, so
                            // attribute order matters; an item with fewer than four attributes
                            // makes getAttributeValue throw, and that exception is not caught
                            // here.
                            id = xmlPullParser.getAttributeValue(0);
                            href = xmlPullParser.getAttributeValue(1);
                            roll = xmlPullParser.getAttributeValue(3);
                            // Each value is turned back into its ISO-8859-1 bytes and decoded as
                            // GBK; for example, two chars standing for one two-byte GBK character
                            // become that one character.
                            id = new String(id.getBytes("ISO-8859-1"), "GBK");
                            href = new String(href.getBytes("ISO-8859-1"), "GBK");
                            roll = new String(roll.getBytes("ISO-8859-1"), "GBK");
                            // Sections are appended in document order, and a duplicate item yields
                            // a duplicate section.
                            Section s = new Section(id, href, roll, isvip);
                            sections.add(s);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sections;
    }

}
