/* Stand-in for the Smaato SDK's parsed data: an empty type, the project only names it. */
package com.smaato.sdk.video.vast.model;

public final class VastParsedData {
}
