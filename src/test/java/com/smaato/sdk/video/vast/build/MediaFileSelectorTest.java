/*
 * Checks how MediaFileSelector picks one media file from a list for a given network type, and
 * which VAST error codes it reports when it cannot pick one.
 */
package com.smaato.sdk.video.vast.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.smaato.sdk.video.ad.NetworkInfo;
import com.smaato.sdk.video.vast.model.VastMediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MediaFileSelectorTest {
    private static final NetworkInfo WIFI = new NetworkInfo("wifi");

    /**
     * Builds a file from URL, delivery, API framework and bitrate, leaving the second constructor
     * argument null.
     */
    private static VastMediaFile file(String url, String delivery, String apiFramework, Integer bitrate) {
        return new VastMediaFile(url, null, delivery, apiFramework, bitrate);
    }

    @Test
    public void picksPlayableFileByNetworkThenBitrate() {
        final List<VastMediaFile> files = List.of(file("s1500.mp4", "streaming", null, 1500),
                file("s700.mp4", "streaming", null, 700), file("p900.mp4", "progressive", null, 900),
                file("p2000.mp4", "progressive", null, 2000), file("p3000.flv", "progressive", null, 3000));

        // On wifi the progressive p2000.mp4 wins over p900.mp4, and p3000.flv is passed over
        // despite its higher bitrate. On 3g the streaming s700.mp4 wins over s1500.mp4.
        assertEquals("p2000.mp4", MediaFileSelector.select(files, WIFI).mediaFile.url);
        assertEquals("s700.mp4", MediaFileSelector.select(files, new NetworkInfo("3g")).mediaFile.url);
    }

    @Test
    public void skipsVpaidAndReports403WhenNoFilePlays() {
        final VastMediaFile vpaid = file("ad.mp4", "progressive", "VPAID", 3000);

        // After the VPAID file is skipped, a file with no delivery type is still chosen when it
        // can play.
        assertEquals("low.webm", MediaFileSelector.select(List.of(vpaid, file("low.webm", null, null, 100)), WIFI).mediaFile.url);
        final SelectedMediaFile none = MediaFileSelector.select(List.of(vpaid, file("ad.flv", null, null, 100)), WIFI);
        assertNull(none.mediaFile);
        // 901 marks the skipped VPAID file and 403 marks that no remaining file could be played.
        assertEquals(Set.of(901, 403), none.errorCodes);
    }
}
