/* Stand-in for the Smaato SDK's result callback: receives one result. */
package com.smaato.sdk.video.fi;

public interface ResultCallback<T> {
    void accept(T result);
}
