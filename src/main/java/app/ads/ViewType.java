/*
 * Names two view kinds, MAINACTIVITY and LISTVIEW, with no behavior attached.
 */
package app.ads;

public enum ViewType {
    MAINACTIVITY, LISTVIEW
}
