/*
 * Downloads an ad list from a URL on a single background thread, parses it with AdParser, saves it
 * to preferences and reports through LoadCallback. Error 1 means every download attempt failed,
 * and error 2 means parsing returned null. Both callbacks run on the worker thread, not the main
 * thread.
 */
package com.calvonia.appwall;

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

public class AdListLoader {
    public interface LoadCallback{
        public void onSuccess(AdList result);
        public void onError(int status);
    }

    /**
     * Held weakly so that a pending load does not keep the activity alive.
     */
    WeakReference<Activity> activityRef;
    String url;
    LoadCallback callback;
    ExecutorService executor;
    public AdListLoader(Activity activity, String url, LoadCallback callback){
        this.activityRef = new WeakReference(activity);
        this.url = url;
        this.callback = callback;
        // A one-thread pool, so repeated load calls run one after another in the order they were
        // submitted.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Returns the whole body with each line ended by "\n", or null on any exception, which load
     * treats as a failed attempt.
     */
    private String fetchContent(String url){
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);
            InputStream in = response.getEntity().getContent();
            BufferedReader br= new BufferedReader(new InputStreamReader(in, StringResolver.resolve("")), 8);
            StringBuilder result = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null) {
                result.append(line + "\n");
            }
            in.close();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void load(){
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Up to 10 attempts, made back to back with no delay, ending at the first non-null
                // body.
                int retries = 10;
                String xml = null;
                while(retries>0){
                    xml = fetchContent(url);
                    if(xml!=null)
                        break;
                    --retries;
                }

                if(xml != null){
                    AdList list = new AdParser(activityRef.get() ,xml).parse();
                    if(list != null){
                        // The list is saved before onSuccess runs, so the listener sees it already
                        // stored.
                        list.saveToPrefs(activityRef.get());
                        callback.onSuccess(list);
                    } else {
                        //parsing error
                        callback.onError(2);
                    }
                } else {
                    //download failed
                    callback.onError(1);
                }
            }
        });
    }
}
