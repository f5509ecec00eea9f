/*
 * Turns an XML string into a PromotionStore with a pull parser. Each start tag of the item element
 * opens a new StoreItem. Each TEXT event is kept, and the next end tag decides which field of that
 * item receives it. An item joins the store when its own end tag arrives. Any exception, such as a
 * number that Integer.parseInt rejects, makes parse return null instead of a partly filled store.
 */
package com.calvonia.promotion;

import android.util.Log;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigParser {
    public ConfigParser(String xmlSource) {
        this.xml = xmlSource;
    }

    String xml;

    public PromotionStore parse() {
        try {
        	PromotionStore store = new PromotionStore();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // The same resolved charset name encodes the string to bytes and tells the parser how
            // to decode them.
            xpp.setInput(new ByteArrayInputStream(xml.getBytes(StringResolver
                    .resolve(""))), StringResolver.resolve(""));

            int eventType = xpp.getEventType();
            // Holds the most recent text event; only the end tag of a recognized field clears it.
            String text = null;
            // Non-null only between an item's start and end tags; a field end tag outside an item
            // throws a NullPointerException, which the catch turns into a null result.
            PromotionStore.StoreItem activeItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals(StringResolver.resolve(""))) {
                            activeItem = store.new StoreItem();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace between tags is also a TEXT event, but a field's own text
                        // replaces it before that field's end tag is reached.
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG: {
                        // Closing the item adds it to the store and logs its key, maximum shows,
                        // image URL and package name; the break skips the text reset below.
                        if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null);
                            store.addItem(activeItem);
                        	Log.d(StringResolver.resolve(""), activeItem.getKey() + StringResolver.resolve("") + activeItem.getMaxShows() + StringResolver.resolve("") + activeItem.getImageUrl() + StringResolver.resolve("") + activeItem.getPackageName());
                            activeItem = null;
                            break;
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setKey(text);
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            // Numeric fields go through Integer.parseInt, so text such as "" or "
                            // 5" throws and the whole parse returns null.
                            activeItem.setMaxShows(Integer.parseInt(text));
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setImageUrl(text);
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setVideoUrl(text);
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setWidth(Integer.parseInt(text));
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setHeight(Integer.parseInt(text));
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setDuration(Integer.parseInt(text));
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setPackageName(text);
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setPriority(Integer.parseInt(text));
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                        	// keep only the number before the separator
                        	int idx = text.indexOf(StringResolver.resolve(""), 0);
                        	if ( -1 != idx) {
                        		text = text.substring(0, idx);
                        	}
                            activeItem.setVersion(Integer.parseInt(text));
                        } else if (xpp.getName().equals(StringResolver.resolve(""))) {
                        	assert(activeItem != null && text != null);
                            activeItem.setKeepFile(Integer.parseInt(text));
                        } else {
                            break;
                        }
                        // the text of a handled element has been consumed
                        text = null;
                        break;
                    }
                    default:
                        break;
                }
                eventType = xpp.next();
            }
            // A document with no item elements still yields an empty, non-null store.
            return store;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
}
