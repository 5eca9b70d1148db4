// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity), which is not
// served as a package. It loads the game's native library, as the engine does, and shows the view
// that onCreateView() makes. No renderer or GL thread runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
