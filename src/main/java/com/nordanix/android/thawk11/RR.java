/*
 * Pairs each raw resource name with its generated Android raw resource id through two parallel
 * arrays. The name at an index in raw_id belongs to the id at the same index in raw_value. Lookups
 * must use one index for both arrays, so any entry added, removed or reordered in one array needs
 * the same change in the other.
 */
package com.nordanix.android.thawk11;

/**
 * This class contains the mapping of filename <-> resource ID.
 */
public final class RR {
	
    // Resources: raw
    public static final String[] raw_id =
    {"r_1","r_10","r_10c","r_10e","r_11","r_113","r_114","r_11d","r_12","r_120",
     "r_12d","r_13","r_139","r_13c","r_14","r_15","r_154","r_15a","r_16","r_161",
     "r_170","r_179","r_17b","r_181","r_185","r_1a4","r_1a6","r_1a8","r_1a9","r_1bd",
     "r_1c7","r_1ca","r_1ce","r_1d5","r_1d9","r_1da","r_1ed","r_1ee","r_1f0","r_1f1",
     "r_1f2","r_1f3","r_1f4","r_1f5","r_1f6","r_1f7","r_1f8","r_1f9","r_1fa","r_1fb",
     "r_1fc","r_1fd","r_1fe","r_1ff","r_2","r_200","r_201","r_202","r_203","r_204",
     "r_3","r_4","r_5","r_6","r_7","r_8","r_9","r_a","r_b","r_c",
     "r_d","r_e","r_f"
    };

    /**
     * Holds the R.raw constants in exactly the order of the names in raw_id; each element is the
     * id for the name at the same position.
     */
    public static final int[] raw_value =
    {R.raw.r_1,R.raw.r_10,R.raw.r_10c,R.raw.r_10e,R.raw.r_11,R.raw.r_113,R.raw.r_114,R.raw.r_11d,R.raw.r_12,R.raw.r_120,
     R.raw.r_12d,R.raw.r_13,R.raw.r_139,R.raw.r_13c,R.raw.r_14,R.raw.r_15,R.raw.r_154,R.raw.r_15a,R.raw.r_16,R.raw.r_161,
     R.raw.r_170,R.raw.r_179,R.raw.r_17b,R.raw.r_181,R.raw.r_185,R.raw.r_1a4,R.raw.r_1a6,R.raw.r_1a8,R.raw.r_1a9,R.raw.r_1bd,
     R.raw.r_1c7,R.raw.r_1ca,R.raw.r_1ce,R.raw.r_1d5,R.raw.r_1d9,R.raw.r_1da,R.raw.r_1ed,R.raw.r_1ee,R.raw.r_1f0,R.raw.r_1f1,
     R.raw.r_1f2,R.raw.r_1f3,R.raw.r_1f4,R.raw.r_1f5,R.raw.r_1f6,R.raw.r_1f7,R.raw.r_1f8,R.raw.r_1f9,R.raw.r_1fa,R.raw.r_1fb,
     R.raw.r_1fc,R.raw.r_1fd,R.raw.r_1fe,R.raw.r_1ff,R.raw.r_2,R.raw.r_200,R.raw.r_201,R.raw.r_202,R.raw.r_203,R.raw.r_204,
     R.raw.r_3,R.raw.r_4,R.raw.r_5,R.raw.r_6,R.raw.r_7,R.raw.r_8,R.raw.r_9,R.raw.r_a,R.raw.r_b,R.raw.r_c,
     R.raw.r_d,R.raw.r_e,R.raw.r_f
    };


}
