/*
 * Server kinds; each StreamServer subclass passes its own to the base constructor.
 */
package gr.nortato.android.webradiostats.stats;

public enum ServerType {
    SHOUTCASTV1, SHOUTCASTV2, ICECAST2
}
