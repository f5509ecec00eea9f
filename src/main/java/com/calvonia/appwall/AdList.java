/*
 * Holds a serializable list of ads that is filled one item at a time by addAd and read back
 * through getAds, and can write each ad's fields into the app's private SharedPreferences. Entries
 * are AdItem instances, an inner class, so each one is bound to the AdList it was created from
 * (list.new AdItem()) and is serialized along with it, which lets the whole list travel as an
 * intent extra to the wall activity.
 */
package com.calvonia.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.Serializable;
import java.util.Vector;

public class AdList implements Serializable{
    /**
     * Data holder for one ad, filled by the parser as each field's end tag is read; name has no
     * setter here, so it stays null on items the parser builds.
     */
    public class AdItem implements Serializable{
        private String id;
        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        private String name;

        public String getName() {
            return name;
        }

        private String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        private String packageName;

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        private int rank;

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getRank() {
            return rank;
        }

        private int version;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        private String description;

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        private String imageUrl;

        public void setImageUrl(String url){
            this.imageUrl = url;
        }

        public String getImageUrl(){
            return imageUrl;
        }

        public void setSlot(int slot){

        }
    }

    /**
     * getAds returns this same Vector, so size checks and index reads by callers see every addAd
     * call.
     */
    private Vector<AdItem> ads = new Vector<AdItem>();

    /**
     * Writes six values per ad, each under a key that starts with the ad's id, into a preferences
     * file named after the app package; commit writes synchronously on the calling thread before
     * returning.
     */
    public void saveToPrefs(Activity activity){
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName() + StringResolver.resolve(""), Context.MODE_PRIVATE).edit();
        for(AdItem ad:this.ads){
            editor.putString(ad.getId() + StringResolver.resolve(""), ad.getId());
            editor.putString(ad.getId() + StringResolver.resolve(""), ad.getName());
            editor.putString(ad.getId() + StringResolver.resolve(""), ad.getUrl());
            editor.putString(ad.getId() + StringResolver.resolve(""), ad.getPackageName());
            editor.putInt(ad.getId() + StringResolver.resolve(""), ad.getRank());
            editor.putInt(ad.getId() + StringResolver.resolve(""), ad.getVersion());
        }
        editor.commit();
    }

    /**
     * Package-private, and returns the live vector rather than a copy.
     */
    Vector<AdItem> getAds() {
        return ads;
    }

    /**
     * Appends in call order with no check for duplicates or null, so index 0 is the first ad the
     * parser kept.
     */
    public void addAd(AdItem item)
    {
        ads.add(item);
    }
}
