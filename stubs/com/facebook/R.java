/* Stand-in for the Facebook SDK's resources: the profile picture size, a dimen of this app's
 * own resources (values/strings_games.xml). */
package com.facebook;

public final class R {
    public static final class dimen {
        public static final int com_facebook_profilepictureview_preset_size_normal =
                com.solbevio.puzzlegame.dnmquest.R.dimen.com_facebook_profilepictureview_preset_size_normal;
    }
}
