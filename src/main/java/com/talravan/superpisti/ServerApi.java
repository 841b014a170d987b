/*
 * Sends a form-style HTTPS POST and turns the reply into text. postJson returns a buffered stream
 * or null, and readStream drains and closes it, so callers check for null before passing one to
 * the other. Instance methods show a toast on an Activity's UI thread, shorten counts into K and M
 * forms, and give the fixed base address.
 */
package com.talravan.superpisti;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class ServerApi {
    /**
     * Appends a newline after every line read, so nonempty output ends with one; on IOException it
     * returns the text read so far, and it closes the stream in both cases.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        reader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                response.append(line +"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try{
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }
    /**
     * Writes the body "data=" plus data as UTF-8, with 3000 ms connect and read timeouts; any
     * exception or non-200 status yields null.
     */
    public static InputStream postJson(String surl, String data ) {
        URL url = null;
        InputStream is = null;
        BufferedWriter writer = null;
        HttpsURLConnection con = null;
        try {
            url = new URL(surl);
            con = (HttpsURLConnection) url.openConnection();
            // Wraps the default SSL socket factory in TlsSocketFactory for this connection only.
            con.setSSLSocketFactory(new TlsSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()));
            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write("data=" + data);
            writer.flush();
            // Closing the writer finishes the body before getResponseCode waits for the status.
            writer.close();
            os.close();
            // only a successful response yields a stream, otherwise null is returned
            if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                is = new BufferedInputStream(con.getInputStream());
            }
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors all end here, leaving is null.
            Log.v("Sonuc", e.toString());
        }
        return is;
    }
    /**
     * context must be an Activity, or the cast throws ClassCastException; a null context shows
     * nothing.
     */
    public void showToast(final Context context, final String message, final int duration)
    {
        if(context == null){
            return;
        }
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run()
            {
                // Shows nothing once the Activity is finishing.
                if(!((Activity)context).isFinishing()) {
                    // on API 25 the duration argument is ignored and LENGTH_SHORT is used
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context, message, duration).show();
                    }
                }
            }
        });
    }
    /**
     * Non-numeric input makes parseInt throw NumberFormatException. 1500 gives "1.5K", 999949
     * gives "999.9K", and 999950 gives "1.0M"; the decimal separator follows the default locale.
     */
    public String formatNumber(String number) {
        int i = Integer.parseInt(number);
        if (i < 1000)
            return "" + i;
        // From 999950 on, one decimal of K would round up to "1000.0K", so M takes over there.
        if (i < 999950)
        {
            double k = ((double)i) / 1000;
            String r = String.format("%.1f",k)+"K";
            return r;
        }
        double m = ((double)i) / 1000000;
        String r = String.format("%.1f",m)+"M";
        return r;
    }
    public String getBaseUrl(){
        return "https://cardgames.example/pisti/new3/";
    }
}
