package com.renlevex.libVisioMove;

/**
 * Placeholder to access binded Renlevex resources.
 */
public final class R {
	public static final class attr {
		public static final int needsTransparency=0x7f0101b6;
	}
	public static final class styleable {
		public static final int[] VgSurfaceView = {
			R.attr.needsTransparency
		};
		public static final int VgSurfaceView_needsTransparency = 0;
	};
};
