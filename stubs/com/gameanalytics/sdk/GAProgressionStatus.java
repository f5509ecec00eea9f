/* Stand-in for GameAnalytics' progression status. */
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start, Complete, Fail
}
