/*
 * Loads a VAST document in two callback-driven stages: the parser reads the stream, then the ad
 * processor works on the parsed document. A missing document, or one with no ads alongside parse
 * errors, ends the chain early with error code 100. Otherwise the processor's value and errors
 * reach the caller's callback as one VastResult.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.video.fi.ResultCallback;
import com.smaato.sdk.video.vast.model.VastDocument;
import com.smaato.sdk.video.vast.parser.ParseResult;
import com.smaato.sdk.video.vast.parser.VastParser;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VastLoader {

    @NonNull
    private final VastParser parser;
    @NonNull
    private final AdProcessor adProcessor;

    public VastLoader(@NonNull VastParser parser,
                   @NonNull AdProcessor adProcessor) {
        this.parser = Objects.requireNonNull(parser);
        this.adProcessor = Objects.requireNonNull(adProcessor);
    }

    public final void load(@NonNull Logger logger,
                     @NonNull SomaApiContext somaApiContext,
                     @NonNull InputStream inputStream,
                     @Nullable String baseAdsDomain,
                     @NonNull ResultCallback<VastResult<VastDocument>> callback) {
        Objects.requireNonNull(logger);
        Objects.requireNonNull(somaApiContext);
        Objects.requireNonNull(inputStream);

        // The outcome arrives only through the callback, which is invoked from the parser's result
        // handler, not as a return value.
        parser.load(logger, inputStream, baseAdsDomain, result -> onParsed(callback, logger, somaApiContext, result));
    }

    private void onParsed(ResultCallback<VastResult<VastDocument>> callback,
                          Logger logger,
                          SomaApiContext somaApiContext,
                          ParseResult<VastDocument> parseResult) {
        final Set<Integer> allErrors = new HashSet<>();
        final VastDocument document = parseResult.document;
        if (document == null) {
            callback.accept(VastResult.ofErrors(Collections.singleton(100)));
            return;
        }
        // A document with no ads but no parse errors still goes on to the processor.
        if (document.ads.isEmpty() && !parseResult.errors.isEmpty()) {
            callback.accept(VastResult.ofErrors(Collections.singleton(100)));
            return;
        }
        // allErrors starts empty for each parse, so on this path the caller receives only the
        // processor's errors.
        adProcessor.process(logger, somaApiContext, document, true, 0,
                result -> onAdProcessed(allErrors, callback, result));
    }

    private static void onAdProcessed(Set<Integer> allErrors, ResultCallback<VastResult<VastDocument>> callback, VastResult<VastDocument> vastDocumentVastResult) {
        final VastResult.Builder<VastDocument> builder = new VastResult.Builder<>();
        allErrors.addAll(vastDocumentVastResult.errors);
        // allErrors is never null here, so the build check that a value or errors exist cannot
        // fail.
        builder.setErrors(allErrors).setValue(vastDocumentVastResult.value);
        callback.accept(builder.build());
    }
}
