/*
 * Stand-in for the Cocos engine's JavaScript bridge, which is not part of this project: there is
 * no script engine here, so evalString writes the script it is given to the log.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
