/*
 * Feeds VAST XML from a string to VastLoader with a silent logger and a 3g network, collecting
 * each result the loader hands back. The first test then runs the loaded ad through
 * MediaFileSelector and VastMediaFileMapper to check the chosen file, title and icon timing. The
 * second test checks a broken document.
 */
package com.smaato.sdk.video.vast.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.video.ad.NetworkInfo;
import com.smaato.sdk.video.vast.model.VastAdSource;
import com.smaato.sdk.video.vast.model.VastDocument;
import com.smaato.sdk.video.vast.model.VastMediaFile;
import com.smaato.sdk.video.vast.model.VastMediaFileInfo;
import com.smaato.sdk.video.vast.parser.VastParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VastLoaderTest {
    /**
     * Discards every message, so loading prints nothing.
     */
    private static final Logger LOGGER = message -> { };
    private static final NetworkInfo NETWORK = new NetworkInfo("3g");

    /**
     * Loads synchronously from a UTF-8 byte stream and returns every result passed to the
     * callback.
     */
    private static List<VastResult<VastDocument>> load(String vast) {
        final List<VastResult<VastDocument>> results = new ArrayList<>();
        new VastLoader(new VastParser(), new AdProcessor()).load(LOGGER, new SomaApiContext(NETWORK),
                new ByteArrayInputStream(vast.getBytes(StandardCharsets.UTF_8)), null, results::add);
        return results;
    }

    @Test
    public void loadsFirstPlayableAdChoosesItsFileAndMapsItsIcon() {
        // Ad 1 has only a VPAID file, while ad 2 has two mp4 files and an AdChoices icon with both
        // HTML and static resources.
        final List<VastResult<VastDocument>> results = load("<VAST version=\"3.0\">"
                + "<Ad id=\"1\"><InLine><MediaFile apiFramework=\"VPAID\" type=\"video/mp4\">a.mp4</MediaFile></InLine></Ad>"
                + "<Ad id=\"2\" sequence=\"1\"><InLine><AdSystem>S</AdSystem><AdTitle> Second </AdTitle><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"1800\">b.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"900\"><![CDATA[ c.mp4 ]]></MediaFile></MediaFiles>"
                + "<Icons><Icon program=\"AdChoices\" xPosition=\"right\" yPosition=\"top\" offset=\"25%\" duration=\"00:00:08\">"
                + "<HTMLResource>h</HTMLResource><StaticResource creativeType=\"image/png\">i.png</StaticResource></Icon></Icons>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>");

        assertEquals(1, results.size());
        // The single result carries 901 and 403, the same pair the selector reports when a VPAID
        // file is skipped and nothing else plays, as in ad 1.
        assertEquals(Set.of(901, 403), results.get(0).errors);
        final VastAdSource ad = results.get(0).value.ads.get(0);
        final VastMediaFile file = MediaFileSelector.select(ad.mediaFiles, NETWORK).mediaFile;
        // On 3g the 900-bitrate file wins over the 1800 one, and its CDATA text is trimmed to
        // c.mp4.
        assertEquals("c.mp4", file.url);
        final VastMediaFileInfo info = new VastMediaFileMapper(new VastIconScenarioPicker())
                .map(LOGGER, file, ad.icons.get(0), VastAdConverter.convert(ad));
        // The title's surrounding spaces are trimmed.
        assertEquals("Second", info.ad.adTitle);
        // The static image resource is chosen over the HTML one.
        assertEquals("i.png", info.scenario.content);
        // 2000 is 25% of the icon's 8000 ms duration (00:00:08).
        assertEquals(2000, info.offset);
        assertEquals(8000, info.duration);
    }

    @Test
    public void reportsError100OnceForDocumentWithoutAds() {
        // The document is cut off with its elements unclosed, so it cannot be parsed.
        final List<VastResult<VastDocument>> results = load("<VAST version=\"3.0\"><Ad id=\"1\"><InLine>");

        assertEquals(1, results.size());
        // 100 is VAST's XML parsing error code; it is reported once, with no document value.
        assertEquals(Set.of(100), results.get(0).errors);
        assertNull(results.get(0).value);
    }
}
