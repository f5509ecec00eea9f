package com.galdelia.android;

import java.util.Map;

/**
 * Listener of the connect request: told whether tracking is opted out, whether this was the
 * first request, and the parameters the server answered with.
 */
public interface PromotionList
{
    void onResult(boolean optedOut, boolean isFirstRequest, Map<String, String> params);
}
