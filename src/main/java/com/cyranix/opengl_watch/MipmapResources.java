/*
 * Groups raw resource ids for the mip chains of four face textures and one environment texture.
 * The renderer passes a whole array to ResourceTexture and chooses among the face arrays using the
 * numeral-style and small-seconds settings.
 */
package com.cyranix.opengl_watch;

class MipmapResources {
	/**
	 * Each face array lists ten resources, ordered by their mip suffix from 0 to 9.
	 */
	public static final int[] face1aMipmaps = new int[] {
		R.raw.face1a_mip_0,
		R.raw.face1a_mip_1,
		R.raw.face1a_mip_2,
		R.raw.face1a_mip_3,
		R.raw.face1a_mip_4,
		R.raw.face1a_mip_5,
		R.raw.face1a_mip_6,
		R.raw.face1a_mip_7,
		R.raw.face1a_mip_8,
		R.raw.face1a_mip_9
	};
	public static final int[] face1bMipmaps = new int[] {
		R.raw.face1b_mip_0,
		R.raw.face1b_mip_1,
		R.raw.face1b_mip_2,
		R.raw.face1b_mip_3,
		R.raw.face1b_mip_4,
		R.raw.face1b_mip_5,
		R.raw.face1b_mip_6,
		R.raw.face1b_mip_7,
		R.raw.face1b_mip_8,
		R.raw.face1b_mip_9
	};
	public static final int[] face2aMipmaps = new int[] {
			R.raw.face2a_mip_0,
			R.raw.face2a_mip_1,
			R.raw.face2a_mip_2,
			R.raw.face2a_mip_3,
			R.raw.face2a_mip_4,
			R.raw.face2a_mip_5,
			R.raw.face2a_mip_6,
			R.raw.face2a_mip_7,
			R.raw.face2a_mip_8,
			R.raw.face2a_mip_9
	};
	public static final int[] face2bMipmaps = new int[] {
			R.raw.face2b_mip_0,
			R.raw.face2b_mip_1,
			R.raw.face2b_mip_2,
			R.raw.face2b_mip_3,
			R.raw.face2b_mip_4,
			R.raw.face2b_mip_5,
			R.raw.face2b_mip_6,
			R.raw.face2b_mip_7,
			R.raw.face2b_mip_8,
			R.raw.face2b_mip_9
	};
	/**
	 * The environment chain has eleven entries, one more than each face chain.
	 */
	public static final int[] environmentMipmaps = new int[] {
		R.raw.environment_mip_0,
		R.raw.environment_mip_1,
		R.raw.environment_mip_2,
		R.raw.environment_mip_3,
		R.raw.environment_mip_4,
		R.raw.environment_mip_5,
		R.raw.environment_mip_6,
		R.raw.environment_mip_7,
		R.raw.environment_mip_8,
		R.raw.environment_mip_9,
		R.raw.environment_mip_10
	};
}
