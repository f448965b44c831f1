/*
 * Pulls the text of the obookid element out of an XML stream and returns it. Each obookid start
 * tag moves the parser onto its text and overwrites the result, so the last such element wins; the
 * result is "" if there is none. An IO or number error inside the loop returns the value found so
 * far at once, and a parse error ends the loop the same way.
 */
package com.valdelio.data.parser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullXml {
    public String PullParseXml(InputStream inputStream) throws Exception {
        String obookid = "";
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            // Unlike the other parsers, input is decoded as GBK directly, so the text needs no
            // re-decoding afterwards.
            xmlPullParser.setInput(inputStream, "GBK");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                try {
                    // getName is null for text and document events; only start and end tags carry
                    // a name worth comparing.
                    name = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("obookid".equals(name)) {
                                // An empty obookid element makes getText() null, which reads as "".
                                xmlPullParser.next();
                                // Inner next() consumes the text event, so the loop's own next()
                                // then lands on the obookid end tag, which is ignored.
                                obookid = xmlPullParser.getText() == null ? "" : xmlPullParser.getText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("obookid".equals(name)) {
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                    }
                    eventType = xmlPullParser.next();
                    name = null;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return obookid;
                } catch (IOException e) {
                    e.printStackTrace();
                    return obookid;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return obookid;
    }
}
