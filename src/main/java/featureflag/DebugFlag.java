/*
 * Names the debug switches that DebugFlags reports on.
 */
package featureflag;

public enum DebugFlag {
    DEBUG_SHOW_ALL_AIR_ZONE_POLYGON,
    DEBUG_SHOW_AIR_ZONE_NAME,
    DEBUG_GET_TEST_TUTORIAL_VIDEO,
    DEBUG_SHOW_ROUTE_RECORD_LOG
}
