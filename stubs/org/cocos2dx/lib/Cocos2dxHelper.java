/*
 * Stand-in for the Cocos engine's Cocos2dxHelper, which is not part of this project: there is no
 * GL thread here, so runOnGLThread runs the task at once.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
