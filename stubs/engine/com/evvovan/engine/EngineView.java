// Stands in for the game's native engine's view: an event queued for its GL thread runs
// on the main looper, as that thread would run it between frames.
package com.evvovan.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class EngineView extends GLSurfaceView
{
	public EngineView(Context context)
	{
		super(context);
	}

	@Override
	public void queueEvent(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
