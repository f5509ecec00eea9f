/*
 * Turns an XML ad feed into an AdList with a pull parser: the item element's start tag opens a new
 * AdItem, text events are buffered, and each field's end tag copies the buffered text into the
 * open item. When the item's end tag arrives, the item is kept only if its target package is not
 * installed, and reading stops once five items have been kept. Any exception, including a bad
 * number or a missing open item, makes parse return null instead of a partial list.
 */
package com.calvonia.appwall;

import android.app.Activity;
import android.util.Log;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.promotion.PromotionHelper;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdParser {
    /**
     * A weak reference, so holding a parser does not keep the activity alive; get() is called for
     * each item and yields whatever the reference holds at that moment.
     */
    WeakReference<Activity> activityRef;
    String xml;

    public AdParser(Activity activity, String xml){
        this.activityRef = new WeakReference(activity);
        this.xml = xml;
    }

    /**
     * Makes a single pass over the string with a freshly created parser, so parse can be called
     * again on the same instance.
     */
    public AdList parse(){
        try{
            AdList list = new AdList();
            AdList.AdItem current = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // The string is encoded to bytes with one charset name and read back with an input
            // encoding, so both names must be supported by the platform or the call throws and
            // parse returns null.
            parser.setInput(new ByteArrayInputStream(xml.getBytes(StringResolver.resolve(""))), StringResolver.resolve(""));
            int eventType = parser.getEventType();
            // Holds only the latest TEXT event; any text event, including whitespace between tags,
            // overwrites it, so each field reads the text that came right before its own end tag.
            String txt = null;
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (parser.getName().equals(StringResolver.resolve(""))) {
                            // at most five ads are read
                            if(list.getAds().size() >= 5)
                                return list;

                            // The limit is checked at the next item start against items actually
                            // kept, and skipped installed ones do not count, so a feed of eight
                            // items with three installed can still yield five.
                            current = list.new AdItem();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (parser.getName().equals(StringResolver.resolve(""))) {
                            // Java asserts run only when assertions are enabled; otherwise a
                            // closing item tag with no open item throws a NullPointerException,
                            // which is caught below.
                            assert current != null;

                            // skip ads whose target is already installed
                            if(!PromotionHelper.isPackageInstalled(activityRef.get(), current.getPackageName())){
                                list.addAd(current);
                                Log.d(StringResolver.resolve(""), current.getId() + StringResolver.resolve("") +
                                        current.getRank() + StringResolver.resolve("") + current.getPackageName() + StringResolver.resolve("") + current.getUrl());
                            }
                            // Cleared so that a field tag appearing outside any item finds no open
                            // item.
                            current = null;
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            assert current != null && txt != null;
                            current.setId(txt);
                            txt = null;
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            // the name is not stored and the text is kept
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            assert current != null && txt != null;
                            current.setPackageName(txt);
                            txt = null;
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            assert current != null && txt != null;
                            current.setDescription(txt);
                            txt = null;
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            assert current != null && txt != null;
                            current.setUrl(txt);
                            txt = null;
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            assert current != null && txt != null;
                            // parseInt throws on non-numeric text or text with surrounding
                            // whitespace, which ends the whole parse with null.
                            current.setRank(Integer.parseInt(txt));
                            txt = null;
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            assert current != null && txt != null;
                            // Keeps only the text before the first separator: if the separator is
                            // at index 2, only the first two characters are parsed as the version.
                            int pos = txt.indexOf(StringResolver.resolve(""), 0);
                            if(-1 != pos)
                                txt = txt.substring(0, pos);
                            current.setVersion(Integer.parseInt(txt));
                            txt = null;
                        } else if(parser.getName().equals(StringResolver.resolve(""))) {
                            assert current != null && txt != null;
                            // The slot text must also parse as an integer, or the whole parse
                            // fails.
                            current.setSlot(Integer.parseInt(txt));
                            txt = null;
                        }
                        break;
                    }
                    case XmlPullParser.TEXT: {
                        txt = parser.getText();
                        break;
                    }
                }
                eventType = parser.next();
            }
            return list;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
