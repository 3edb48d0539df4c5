// Stand-in for the device's network: maps the app's three backend hosts to the backend stand-in
// on 127.0.0.1, so the app keeps its literal https URLs. The setting is the system property
// krude.backend.port (a system property, since Robolectric gives each sandbox its own statics).
package com.box.krude.stubs;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ShopHosts {
    public static final String PORT_PROPERTY = "krude.backend.port";
    private static final List<String> HOSTS = Arrays.asList("www.grocer.example", "www.shop.example", "www.shopapp.example");

    private ShopHosts() {}

    /**
     * Starts the backend stand-in once per JVM (unless the port property already names one) and
     * maps the app's hosts to it. Returns the port.
     */
    public static synchronized int start() throws Exception {
        if (System.getProperty(PORT_PROPERTY) == null) {
            System.setProperty(PORT_PROPERTY, Integer.toString(new Backend().start(0)));
        }
        if (System.getProperty(PORT_PROPERTY + ".mapped") == null) {
            // made before the factory exists, so they carry the JDK's own handlers
            final URL http = new URL("http://default.invalid/");
            final URL https = new URL("https://default.invalid/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(https, http)
                    : "http".equals(protocol) ? new Handler(http, http) : null);
            System.setProperty(PORT_PROPERTY + ".mapped", "yes");
        }
        return Integer.parseInt(System.getProperty(PORT_PROPERTY));
    }

    /**
     * Picasso downloads with OkHttp, which ignores URL handlers: its singleton gets an interceptor
     * that rewrites the app's hosts. Once per sandbox (Picasso takes one singleton).
     */
    public static void installPicasso(Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (HOSTS.contains(request.url().host())) {
                HttpUrl local = request.url().newBuilder().scheme("http").host("127.0.0.1")
                        .port(Integer.parseInt(System.getProperty(PORT_PROPERTY))).build();
                request = request.newBuilder().url(local).build();
            }
            return chain.proceed(request);
        }).build();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(client)).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier run in this sandbox; the port is read per request
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final URL sameProtocol;
        private final URL http;

        Handler(URL sameProtocol, URL http) {
            this.sameProtocol = sameProtocol;
            this.http = http;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            URL target = HOSTS.contains(u.getHost())
                    ? new URL(http, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + u.getFile())
                    : new URL(sameProtocol, u.toExternalForm());
            return proxy == null ? target.openConnection() : target.openConnection(proxy);
        }
    }
}
