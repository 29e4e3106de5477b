/*
 * Holds the event names that JSEventManager passes as the first argument of cc.game.emit.
 */
package com.tencent.qqgame.Utils;

class JSEvents {
    public static String NAVIGATION_BAR_HEIGHT_CHANGED = "NavigationBarHeightChanged";
}
