/* Stand-in for the Smaato SDK's icon scenario: one way to show an icon, its resource element name and content. */
package com.smaato.sdk.video.vast.model;

public final class IconScenario {
    public final String type;
    public final String content;

    public IconScenario(String type, String content) {
        this.type = type;
        this.content = content;
    }
}
