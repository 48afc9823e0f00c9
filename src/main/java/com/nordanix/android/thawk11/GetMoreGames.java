/*
 * An empty list of get-more-games state names; nothing is added to it.
 */
package com.nordanix.android.thawk11;

/** The get-more-games screens, from States.ST_BASE_GMG up; this build has none. */
public class GetMoreGames {

    public static final String[] stateName = {};
}
