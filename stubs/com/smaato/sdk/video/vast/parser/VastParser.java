/* Stand-in for the Smaato SDK's VAST parser: reads a VAST XML stream with XmlPullParser into a
   VastDocument of its <Ad> elements (ad fields, media files, icons). The document is null when no
   <VAST> root was read; an ad is kept only once its </Ad> is read. */
package com.smaato.sdk.video.vast.parser;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.video.fi.ResultCallback;
import com.smaato.sdk.video.vast.model.IconScenario;
import com.smaato.sdk.video.vast.model.VastAdSource;
import com.smaato.sdk.video.vast.model.VastDocument;
import com.smaato.sdk.video.vast.model.VastIcon;
import com.smaato.sdk.video.vast.model.VastMediaFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class VastParser {

    public void load(Logger logger, InputStream inputStream, String baseAdsDomain,
                     ResultCallback<ParseResult<VastDocument>> callback) {
        final List<Exception> errors = new ArrayList<>();
        List<VastAdSource> ads = null;
        try {
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "VAST");
            ads = new ArrayList<>();
            readAds(parser, ads);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            logger.warning("VAST parsing failed: " + e.getMessage());
            errors.add(e);
        }
        callback.accept(new ParseResult<>(ads == null ? null : new VastDocument(ads), errors));
    }

    private static void readAds(XmlPullParser parser, List<VastAdSource> ads)
            throws XmlPullParserException, IOException {
        String id = null, sequence = null, adSystem = null, adTitle = null, description = null;
        List<VastMediaFile> mediaFiles = new ArrayList<>();
        List<VastIcon> icons = new ArrayList<>();
        String[] icon = null;
        List<IconScenario> resources = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            final String name = parser.getName();
            if (event == XmlPullParser.END_TAG && "Ad".equals(name)) {
                ads.add(new VastAdSource(id, sequence, adSystem, adTitle, description, mediaFiles, icons));
            } else if (event == XmlPullParser.END_TAG && "Icon".equals(name)) {
                icons.add(new VastIcon(icon[0], icon[1], icon[2], icon[3], icon[4], resources));
                resources = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if ("Ad".equals(name)) {
                id = parser.getAttributeValue(null, "id");
                sequence = parser.getAttributeValue(null, "sequence");
                adSystem = adTitle = description = null;
                mediaFiles = new ArrayList<>();
                icons = new ArrayList<>();
            } else if ("AdSystem".equals(name)) {
                adSystem = parser.nextText().trim();
            } else if ("AdTitle".equals(name)) {
                adTitle = parser.nextText().trim();
            } else if ("Description".equals(name)) {
                description = parser.nextText().trim();
            } else if ("MediaFile".equals(name)) {
                final String type = parser.getAttributeValue(null, "type");
                final String delivery = parser.getAttributeValue(null, "delivery");
                final String apiFramework = parser.getAttributeValue(null, "apiFramework");
                final String bitrate = parser.getAttributeValue(null, "bitrate");
                mediaFiles.add(new VastMediaFile(parser.nextText().trim(), type, delivery, apiFramework,
                        bitrate == null ? null : Integer.valueOf(bitrate.trim())));
            } else if ("Icon".equals(name)) {
                icon = new String[]{parser.getAttributeValue(null, "program"), parser.getAttributeValue(null, "xPosition"),
                        parser.getAttributeValue(null, "yPosition"), parser.getAttributeValue(null, "offset"),
                        parser.getAttributeValue(null, "duration")};
                resources = new ArrayList<>();
            } else if (resources != null && name.endsWith("Resource")) {
                resources.add(new IconScenario(name, parser.nextText().trim()));
            }
        }
        if (parser.getDepth() > 0) {
            throw new XmlPullParserException("Unexpected end of document", parser, null);
        }
    }
}
