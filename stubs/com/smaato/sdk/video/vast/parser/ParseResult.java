/* Stand-in for the Smaato SDK's parse result: the document (null if none was read) and the errors met. */
package com.smaato.sdk.video.vast.parser;

import java.util.List;

public final class ParseResult<T> {
    public final T document;
    public final List<Exception> errors;

    public ParseResult(T document, List<Exception> errors) {
        this.document = document;
        this.errors = errors;
    }
}
