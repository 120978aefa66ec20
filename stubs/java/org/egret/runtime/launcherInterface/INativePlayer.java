// Stand-in for the Egret runtime's INativePlayer: only the game-to-host callback interface.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
