/*
 * Downloads a text document from a URL on one background thread, parses it with ConfigParser into
 * a PromotionStore, saves the items' preferences through the activity, then reports to a
 * LoadCallback. Failure code 1 means the download returned nothing and 2 means parsing returned no
 * store.
 */
package com.calvonia.promotion;

import android.app.Activity;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConfigLoader {
    String url;
    /**
     * Held weakly so a pending load does not keep the activity alive; it is read only after
     * parsing succeeds.
     */
    WeakReference<Activity> activityRef;
    ExecutorService executor;
    LoadCallback callback;

    public interface LoadCallback {
        void onSuccess(PromotionStore store);
        void onFailure(int error);
    }

    public ConfigLoader(Activity ctx, String url, LoadCallback callback) {
        this.activityRef = new WeakReference<Activity>(ctx);
        this.url = url;
        this.callback = callback;
        // A single worker thread, so repeated load calls run one after another in submission
        // order.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Joins every line with a trailing "\n", including the last; any exception, such as a network
     * error, gives null.
     */
    private String fetchContent(final String url) {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpResponse resp = client.execute(new HttpGet(url));
            InputStream is = resp.getEntity().getContent();
            BufferedReader httpreader = new BufferedReader(
                    new InputStreamReader(is, StringResolver.resolve("")), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = httpreader.readLine()) != null)
                sb.append(line + "\n");
            is.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void load() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Both callbacks run on this worker thread, not the UI thread.
                String xml = fetchContent(url);
                if (xml != null) {
                	ConfigParser parser = new ConfigParser(xml);
                	PromotionStore store = parser.parse();
                	if ( store != null) {
                		store.saveAll(activityRef.get());
                		callback.onSuccess(store);
                	} else {
                		callback.onFailure(2);
                	}
                } else {
                	callback.onFailure(1);
                }
            }
        });
    }
}
