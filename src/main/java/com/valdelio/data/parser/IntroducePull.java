/*
 * Turns an XML metadata stream into book records with a pull parser. Each dc-metadata element
 * starts a fresh BookInfo, the dc:Title, dc:Creator, dc:Subject and dc:Description elements inside
 * it fill its fields, and its end tag appends it to the list. Text is read as ISO-8859-1 and
 * re-decoded as GBK. Parse and IO errors are printed, and the records finished so far are
 * returned.
 */
package com.valdelio.data.parser;

import com.valdelio.data.BookInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroducePull {
    public List<BookInfo> introducexml(InputStream inputStream) throws Exception {
        List<BookInfo> introducelist = null;
        BookInfo introduce = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = parserFactory.newPullParser();
            // ISO-8859-1 maps each byte to exactly one char, so getBytes("ISO-8859-1") later
            // recovers the raw bytes unchanged for decoding as GBK.
            xmlPullParser.setInput(inputStream, "ISO-8859-1");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // getEventType returns START_DOCUMENT right after setInput, so the list
                        // exists before any tag is handled.
                        introducelist = new ArrayList<BookInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("dc-metadata".equals(xmlPullParser.getName())) {
                            // The dc: elements below write into this object, so they must sit
                            // inside a dc-metadata element; otherwise introduce is null and the
                            // call throws.
                            introduce = new BookInfo();
                        }else if ("dc:Title".equals(xmlPullParser.getName())) {
                            // next() moves to the element text. An empty element yields END_TAG
                            // instead, whose getText() is null, and reads as "".
                            xmlPullParser.next();
                            String bookname=xmlPullParser.getText();
                            // For example, a character GBK stores as two bytes first arrives as
                            // two ISO-8859-1 chars; getBytes yields those two bytes again and GBK
                            // decodes them back into the one character.
                            bookname=bookname==null?"":new String(bookname.getBytes("ISO-8859-1"),"GBK");
                            introduce.setbookname(bookname);
                        }else if ("dc:Creator".equals(xmlPullParser.getName())){
                            xmlPullParser.next();
                            String creator=xmlPullParser.getText();
                            creator=creator==null?"":new String(creator.getBytes("ISO-8859-1"),"GBK");
                            introduce.setauthor(creator);
                        }else if ("dc:Subject".equals(xmlPullParser.getName())){
                            // Unlike the other fields, an empty dc:Subject makes getText null and
                            // the decoding throw; the catch prints it and leaves sort null while
                            // parsing goes on.
                            try{
                                xmlPullParser.next();
                                String book_sort=xmlPullParser.getText();
                                book_sort=new String(book_sort.getBytes("ISO-8859-1"),"GBK");
                                introduce.setsort(book_sort);

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else if ("dc:Description".equals(xmlPullParser.getName())){
                            xmlPullParser.next();
                            String book_introduce=xmlPullParser.getText();
                            book_introduce=book_introduce==null?"":new String(book_introduce.getBytes("ISO-8859-1"),"GBK");
                            introduce.setintroduce(book_introduce);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("dc-metadata".equals(xmlPullParser.getName())) {
                            // The record is added only at its end tag, so a block cut off by an
                            // error is not returned; clearing introduce makes stray dc: tags
                            // outside a block fail.
                            introducelist.add(introduce);
                            introduce=null;
                        }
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
        return introducelist;
    }
}
