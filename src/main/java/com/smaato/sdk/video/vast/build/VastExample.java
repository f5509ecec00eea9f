/*
 * Builds a one-ad VAST document in memory, passes it through VastLoader with a parser and an
 * AdProcessor, and prints the URL of the media file chosen for the connection type named on the
 * command line. The callback runs MediaFileSelector again on the single ad it gets back, because
 * AdProcessor's result holds that ad but not which of its files was picked.
 */
package com.smaato.sdk.video.vast.build;

import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.video.ad.NetworkInfo;
import com.smaato.sdk.video.vast.model.VastDocument;
import com.smaato.sdk.video.vast.parser.VastParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Example: loads a small VAST document from a string and prints the media file chosen for the
 * connection type given as the first argument ("wifi" if none).
 */
public final class VastExample {

    /**
     * One ad with three media files: a script file and two MP4s that differ only in bitrate, so
     * the printed URL shows which one the selector prefers for the given connection.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>Example</AdSystem>"
            + "<AdTitle>Example ad</AdTitle><Creatives><Creative><Linear><MediaFiles>"
            + "<MediaFile delivery=\"progressive\" type=\"application/javascript\" apiFramework=\"VPAID\">https://example.com/ad.js</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"2000\">https://example.com/ad-2000.mp4</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"800\">https://example.com/ad-800.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    public static void main(String[] args) {
        final NetworkInfo network = new NetworkInfo(args.length > 0 ? args[0] : "wifi");
        new VastLoader(new VastParser(), new AdProcessor()).load(System.err::println, new SomaApiContext(network),
                new ByteArrayInputStream(VAST.getBytes(StandardCharsets.UTF_8)), null, result -> {
                    // The value is null when no ad had a playable file, and then only the
                    // collected error codes are printed.
                    final VastDocument document = result.value;
                    System.out.println(document == null ? "no media file, errors " + result.errors
                            : MediaFileSelector.select(document.ads.get(0).mediaFiles, network).mediaFile.url);
                });
    }
}
