/*
 * Runs a loopback relay that lets a local RTMP client reach a remote streaming server over TLS,
 * and reports the relay's state through the SuperPistiNewDB shared preferences. startProxy builds
 * a ListenerThread. It binds a system-chosen loopback port, stores the rtmp URL and a ready flag,
 * then accepts clients. For each client it opens a host-verified TLS socket and starts two copier
 * threads, one per direction. Both static maps are shared by every thread. lastActivityTimes keeps
 * a connection alive by holding its timestamp. connectionPrefKeys records which stream flag a
 * connection raised, so whichever copier ends first can reset it to "0".
 */
package com.talravan.superpisti;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MainApplication extends MultiDexApplication {
    /**
     * Non-null only between startProxy and stopProxy; startProxy checks it together with its
     * serverSocket so that a second listener is not started.
     */
    private ListenerThread listenerThread;

    /**
     * Keyed by the accepted client's "host:port", with the last time in milliseconds that traffic
     * passed either way. Both copier loops run only while the key is present, so removing it, or
     * letting it age past 30000 ms, ends that connection.
     */
    private static ConcurrentHashMap<String, Long> lastActivityTimes = new ConcurrentHashMap<String,Long>();
    /**
     * Maps the same connection key to the name of the preference flag that AppReaderThread set to
     * "1" for it, so the cleanup code can write "0" back under that exact name.
     */
    private static ConcurrentHashMap<String, String> connectionPrefKeys = new ConcurrentHashMap<String,String>();

    /**
     * If a listener with an open server socket exists, this only logs its port. If an earlier bind
     * failed, serverSocket is null and a fresh listener is tried. Otherwise the URL, all flags and
     * both maps are reset before the constructor binds the socket and starts the thread.
     */
    protected void startProxy(Activity activity){
        Log.v("Sonuc","MainApplication activityStarted");

        if(listenerThread!=null && listenerThread.serverSocket!=null) {
            Log.v("Sonuc","mServer can not start again it is running on port " + listenerThread.serverSocket.getLocalPort());
            return;
        }

        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
        // Clearing the URL and flags first means a reader never sees values from an earlier
        // listener while the new one is binding.
        settings.edit().putString("RTMPSERVER", "").apply();
        settings.edit().putString("RTMPSERVERREADY", "0").apply();
        settings.edit().putString("BABYFREESERVERREADYV", "0").apply();
        settings.edit().putString("BABYFREESERVERREADYS", "0").apply();
        // Emptying the maps makes any copier left from an earlier listener leave its loop at its
        // next check.
        lastActivityTimes.clear();
        connectionPrefKeys.clear();
        listenerThread = new ListenerThread();
    }

    /**
     * Closing the server socket makes the blocked accept in run throw, which breaks its loop.
     * listenerThread is nulled even if stopping throws, so a later startProxy can always build a
     * new listener.
     */
    protected void stopProxy(Activity activity){
        Log.v("Sonuc","MainApplication activityStopped");

        if(listenerThread!=null){
            try {
                listenerThread.stopServer();
                Log.v("Sonuc","mListenerThread.kill() mServer OK");
            } catch (Exception ex) {
                Log.v("Sonuc","mListenerThread.kill(): mServer " + ex.toString());
            } finally {
                listenerThread = null;
            }

            SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
            settings.edit().putString("RTMPSERVER", "").apply();
            settings.edit().putString("RTMPSERVERREADY", "0").apply();
            settings.edit().putString("BABYFREESERVERREADYV", "0").apply();
            settings.edit().putString("BABYFREESERVERREADYS", "0").apply();
            // Clearing lastActivityTimes also ends the copiers of still-open connections once
            // their current read returns; each then closes both sockets.
            lastActivityTimes.clear();
            connectionPrefKeys.clear();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A failure to get or initialise the TLSv1.2 context is only printed; startup continues
        // and the preferences below are still reset.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            new TlsSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Resets the URL and ready flags at process start, so values saved by an earlier process
        // are never taken as a live relay.
        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
        settings.edit().putString("RTMPSERVER", "").apply();
        settings.edit().putString("RTMPSERVERREADY", "0").apply();
        settings.edit().putString("BABYFREESERVERREADYV", "0").apply();
        settings.edit().putString("BABYFREESERVERREADYS", "0").apply();
    }

    // Local server that forwards each accepted connection to the remote streaming server over TLS
    class ListenerThread extends Thread implements Runnable {
        /**
         * Bound to loopback on a port the system picks; it is null if binding failed or after
         * stopServer, which is the state startProxy tests.
         */
        ServerSocket serverSocket;

        /**
         * The preferences are reset before the close, so readers see the relay as down from the
         * moment stopping begins. Closing unblocks accept in run, which ends the thread.
         */
        public void stopServer() {
            try {
                SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                settings.edit().putString("RTMPSERVER", "").apply();
                settings.edit().putString("RTMPSERVERREADY", "0").apply();
                settings.edit().putString("BABYFREESERVERREADYV", "0").apply();
                settings.edit().putString("BABYFREESERVERREADYS", "0").apply();
                serverSocket.close();
                Log.v("Sonuc","mServer.close()");
            } catch (IOException ex) {
                Log.v("Sonuc","mServer.close() Error:" + ex.toString());
            }
            serverSocket = null;
        }

        /**
         * Port 0 asks the system for any free port, with a backlog of 50. If port 54321 is
         * assigned, the stored URL ends in ":54321". The thread is started only after the URL and
         * ready flag are written. On an IOException, serverSocket stays null, the flag is "0" and
         * no thread runs.
         */
        public ListenerThread() {
            SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);

            try {
                serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                int port = serverSocket.getLocalPort();
                settings.edit().putString("RTMPSERVER", "rtmp://127.0.0.1:" + port).apply();
                settings.edit().putString("RTMPSERVERREADY", "1").apply();
                Log.v("Sonuc","mServer started on port " + port);

                start();

            } catch (IOException ex) {
                settings.edit().putString("RTMPSERVERREADY", "0").apply();
                Log.v("Sonuc","mServer StartServer() Error:" + ex.toString());
            }
        }

        @Override
        public void run() {
            Log.v("Sonuc","mServer run start");
            // The loop ends only when something in the outer try throws, as accept does once
            // stopServer has closed the socket. A failed upstream connection is caught inside and
            // does not end the loop.
            while (true) {
                try {
                    final Socket socket = serverSocket.accept();
                    // The client's address and port identify the connection in both maps; a client
                    // on local port 40000 gets a key ending in ":40000". Storing the time now,
                    // before the copiers start, is what lets their loops begin.
                    final String connectionKey = socket.getInetAddress().getHostAddress()+":"+socket.getPort();
                    lastActivityTimes.put(connectionKey,Calendar.getInstance().getTimeInMillis());

                    Log.v("Sonuc","New socket opened for:" + connectionKey);

                    SSLSocket bfSocket = null;
                    try{
                        bfSocket = (SSLSocket)SSLSocketFactory.getDefault().createSocket();
                        bfSocket.setEnabledProtocols(new String[] {"TLSv1","TLSv1.1","TLSv1.2"});

                        // The connect gives up after 30000 ms; the handshake has to finish before
                        // its session can be checked below.
                        bfSocket.connect(new InetSocketAddress("stream.example", 19350), 30000);
                        bfSocket.startHandshake();
                        // A plain SSLSocket does not match the host name against the certificate,
                        // so the platform's default verifier does it here. On a mismatch the
                        // socket is closed and the client is dropped by the catch below.
                        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify("stream.example", bfSocket.getSession())) {
                            try { bfSocket.close(); } catch (Exception ex) { }
                            throw new SSLPeerUnverifiedException("Host name does not match certificate");
                        }

                        InputStream inRtmp = socket.getInputStream();
                        OutputStream outRtmp = socket.getOutputStream();

                        InputStream inBab = bfSocket.getInputStream();
                        OutputStream outBab = bfSocket.getOutputStream();

                        // Each direction gets its own thread holding both sockets. When one thread
                        // closes them, the other's read or write fails and it runs the same
                        // cleanup.
                        new AppReaderThread(socket, bfSocket,connectionKey, inRtmp, outBab).start();
                        new BabyFreeReaderThread(socket, bfSocket, connectionKey, inBab, outRtmp).start();

                        Log.v("Sonuc","BabyFree server connected for:" + connectionKey);
                    }catch(Exception e) {
                        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                        settings.edit().putString("BABYFREESERVERREADYV", "0").apply();
                        settings.edit().putString("BABYFREESERVERREADYS", "0").apply();
                        try { if (bfSocket != null) bfSocket.close(); } catch (Exception ex) { }
                        try { socket.close(); } catch (Exception ex) { }
                        lastActivityTimes.remove(connectionKey);
                        Log.v("Sonuc","BabyFree server could not connect:" + e.toString());
                    }

                    Thread.sleep(1);

                } catch (Exception e) {
                    Log.v("Sonuc","IO error " + e.toString());
                    break;
                }
            }
            Log.v("Sonuc","End!");
        }
    }

    // Copies data from the remote server back to the local client
    class BabyFreeReaderThread extends Thread {
        Socket app;
        SSLSocket bf;
        String connectionKey;
        InputStream in;
        OutputStream out;

        BabyFreeReaderThread(Socket app, SSLSocket bf, String connectionKey, InputStream in, OutputStream out) {
            this.app = app;
            this.bf = bf;
            this.connectionKey = connectionKey;
            this.in = in;
            this.out = out;
        }

        /**
         * Reads up to 4096 bytes at a time from the TLS socket and writes them to the local
         * client, refreshing the timestamp on every non-empty read. The loop ends at end of
         * stream, when the key is removed, or when the stored time is over 30000 ms old. A last
         * activity at t=100000 ends the loop at the first check after t=130000.
         */
        @Override
        public void run() {
            try {
                Log.v("Sonuc","BabyFreeReader  Thread Created");
                while (lastActivityTimes.get(connectionKey) != null) {
                    byte[] mess = new byte[4096];
                    int buffSize = this.in.read(mess);
                    if (buffSize < 0)
                        break;

                    if(buffSize > 0) {
                        // Trims the buffer to the bytes actually read, so its unused tail is never
                        // sent to the client.
                        mess = Arrays.copyOfRange(mess,0,buffSize);

                        out.write(mess);
                        lastActivityTimes.put(connectionKey,Calendar.getInstance().getTimeInMillis());
                    }

                    try {
                        // The empty catch covers the key being removed by the other thread between
                        // the two lookups, where unboxing the null timestamp throws.
                        if ((lastActivityTimes.get(connectionKey)) < (Calendar.getInstance().getTimeInMillis() - 30000)) {
                            Log.v("Sonuc", "Timeout:" + connectionKey + " " + connectionPrefKeys.get(connectionKey));
                            break;
                        }
                    }catch(Exception e){}

                    Thread.sleep(1);
                }

                // Each cleanup step has its own try, so one failure does not skip the rest. When
                // both threads run it, the second only repeats closes and removals on sockets and
                // keys that are already gone.
                try{
                    if(connectionPrefKeys.get(connectionKey)!=null) {
                        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                        settings.edit().putString(connectionPrefKeys.get(connectionKey), "0").apply();
                    }
                } catch (Exception ex) { }
                try{ bf.shutdownInput(); } catch (Exception ex) { }
                try{ bf.shutdownOutput(); } catch (Exception ex) { }
                try{ bf.close(); } catch (Exception ex) { }
                try{ app.close(); } catch (Exception ex) { }
                try{ lastActivityTimes.remove(connectionKey); } catch (Exception ex) { }
                try{ connectionPrefKeys.remove(connectionKey); } catch (Exception ex) { }
                Log.v("Sonuc","BabyFreeReader Socket Closed:" + connectionKey);

            } catch (Exception e) {
                // Reached when a read or write throws, typically after the other copier closed a
                // socket; the cleanup is the same as on a normal exit.
                Log.v("Sonuc","BabyFreeReader Thread IO error " + e.toString());
                try{
                    if(connectionPrefKeys.get(connectionKey)!=null) {
                        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                        settings.edit().putString(connectionPrefKeys.get(connectionKey), "0").apply();
                    }
                } catch (Exception ex) { }
                try{ bf.shutdownInput(); } catch (Exception ex) { }
                try{ bf.shutdownOutput(); } catch (Exception ex) { }
                try{ bf.close(); } catch (Exception ex) { }
                try{ app.close(); } catch (Exception ex) { }
                try{ lastActivityTimes.remove(connectionKey); } catch (Exception ex) { }
                try{ connectionPrefKeys.remove(connectionKey); } catch (Exception ex) { }
                Log.v("Sonuc","BabyFreeReader Socket Closed:" + connectionKey);
            }

        }
    }

    // Copies data from the local client to the remote server and detects publish/play requests
    class AppReaderThread extends Thread {
        Socket app;
        SSLSocket bf;
        String connectionKey;
        InputStream in;
        OutputStream out;

        AppReaderThread(Socket app, SSLSocket bf, String connectionKey, InputStream in, OutputStream out) {
            this.app = app;
            this.bf = bf;
            this.connectionKey = connectionKey;
            this.in = in;
            this.out = out;
        }

        /**
         * Copies client bytes to the TLS socket and, for the first ten non-empty reads, searches
         * the text gathered so far for the kind of stream requested. A publish request naming the
         * saved Username and containing "releaseStream" raises the S flag. A playback request
         * naming the saved lastcamera with both "play" and "getStreamLength" raises the V flag.
         * After one match, prefSet stops the search.
         */
        @Override
        public void run() {
            try {
                Log.v("Sonuc","AppReader Thread Created");
                // Username and camera name are read once per connection, so changes made while it
                // is open are not seen by this search.
                SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                String username = settings.getString("Username", "");
                String camName = settings.getString("lastcamera", "");

                String clientMess = "";
                int clientMessCount = 0;
                boolean prefSet = false;
                while (lastActivityTimes.get(connectionKey) != null) {

                    // Sizing the buffer by available() keeps the read from blocking. With nothing
                    // waiting, the buffer is empty and read returns 0, so the loop still reaches
                    // the timeout check and the 1 ms sleep.
                    byte[] mess = new byte[in.available()];
                    int buffSize = this.in.read(mess);

                    if(buffSize > 0) {
                        mess = Arrays.copyOfRange(mess, 0, buffSize);

                        out.write(mess);
                        lastActivityTimes.put(connectionKey, Calendar.getInstance().getTimeInMillis());

                        // At most ten chunks are gathered; if the matching command only arrives in
                        // the twelfth non-empty read, no flag is raised for this connection.
                        if (clientMessCount < 10 && prefSet == false) {
                            clientMessCount = clientMessCount + 1;
                            // Decoding is only for the marker search; the bytes were already
                            // forwarded unchanged above.
                            clientMess = clientMess + new String(mess, StandardCharsets.UTF_8);

                            SharedPreferences.Editor editor;
                            if (clientMess.contains(username) && clientMess.contains("releaseStream")) {
                                // The flag name is recorded before the flag is raised, so cleanup
                                // on either thread always knows which flag to reset.
                                connectionPrefKeys.put(connectionKey,"BABYFREESERVERREADYS");
                                editor = settings.edit().putString("BABYFREESERVERREADYS", "1");
                                editor.apply();
                                clientMess = "";
                                prefSet = true;
                            }else if (clientMess.contains(camName) && clientMess.contains("play") && clientMess.contains("getStreamLength")) {
                                connectionPrefKeys.put(connectionKey,"BABYFREESERVERREADYV");
                                editor = settings.edit().putString("BABYFREESERVERREADYV", "1");
                                editor.apply();
                                clientMess = "";
                                prefSet = true;
                            }
                        }
                    }

                    try {
                        // Same 30000 ms idle rule as the other direction; the catch covers a key
                        // that the other thread has just removed.
                        if ((lastActivityTimes.get(connectionKey)) < (Calendar.getInstance().getTimeInMillis() - 30000)) {
                            Log.v("Sonuc", "Timeout:" + connectionKey + " " + connectionPrefKeys.get(connectionKey));
                            break;
                        }
                    }catch(Exception e){}

                    Thread.sleep(1);
                }

                // Resets the flag this connection raised, then closes both sockets and drops its
                // map entries, ending the other copier as well.
                try{
                    if(connectionPrefKeys.get(connectionKey)!=null) {
                        settings.edit().putString(connectionPrefKeys.get(connectionKey), "0").apply();
                    }
                } catch (Exception ex) { }
                try{ bf.shutdownInput(); } catch (Exception ex) { }
                try{ bf.shutdownOutput(); } catch (Exception ex) { }
                try{ bf.close(); } catch (Exception ex) { }
                try{ app.close(); } catch (Exception ex) { }
                try{ lastActivityTimes.remove(connectionKey); } catch (Exception ex) { }
                try{ connectionPrefKeys.remove(connectionKey); } catch (Exception ex) { }
                Log.v("Sonuc","AppReader Socket Closed:" + connectionKey);

            } catch (Exception e) {
                // Reached when forwarding throws; the cleanup matches the normal exit, re-reading
                // the preferences because the earlier local is out of scope.
                Log.v("Sonuc","AppReader Thread IO error " + e.toString());
                try{
                    if(connectionPrefKeys.get(connectionKey)!=null) {
                        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                        settings.edit().putString(connectionPrefKeys.get(connectionKey), "0").apply();
                    }
                } catch (Exception ex) { }
                try{ bf.shutdownInput(); } catch (Exception ex) { }
                try{ bf.shutdownOutput(); } catch (Exception ex) { }
                try{ bf.close(); } catch (Exception ex) { }
                try{ app.close(); } catch (Exception ex) { }
                try{ lastActivityTimes.remove(connectionKey); } catch (Exception ex) { }
                try{ connectionPrefKeys.remove(connectionKey); } catch (Exception ex) { }
                Log.v("Sonuc","AppReader Socket Closed:" + connectionKey);
            }

        }
    }

}
