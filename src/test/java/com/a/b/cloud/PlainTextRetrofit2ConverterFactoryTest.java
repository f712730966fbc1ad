/*
 * Checks PlainTextRetrofit2ConverterFactory.INSTANCE through a real Retrofit service pointed at a
 * MockWebServer. start() runs before each test and stop() after it, so each test has its own
 * server and response queue. Request bodies must go out as the object's toString() in UTF-8 with
 * "text/plain; charset=UTF-8". Responses must be decoded with the charset named in Content-Type,
 * or with UTF-8 when none is named.
 */
package com.a.b.cloud;

import static org.junit.Assert.assertEquals;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * A Retrofit service with the plain-text converter, against a local server.
 */
public class PlainTextRetrofit2ConverterFactoryTest {

    /**
     * The body is declared as Object, so any value goes through the plain-text converter.
     */
    interface Service {
        @POST("echo")
        Call<String> post(@Body Object body);
    }

    private final MockWebServer server = new MockWebServer();
    private Service service;

    @Before
    public void start() throws Exception {
        server.start();
        service = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(PlainTextRetrofit2ConverterFactory.INSTANCE)
                .build()
                .create(Service.class);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendsToStringAsUtf8TextAndReadsTheDeclaredCharset() throws Exception {
        // The response bytes are ISO-8859-1. Decoding them as UTF-8 would garble the accented
        // letters, so the match proves the declared charset is used.
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "text/plain; charset=ISO-8859-1")
                .setBody(new Buffer().writeString("crème brûlée", java.nio.charset.Charset.forName("ISO-8859-1"))));
        // This anonymous object has only toString() to offer, so a correct body proves the
        // converter uses toString().
        Object body = new Object() {
            @Override
            public String toString() {
                return "pâte à choux";
            }
        };

        assertEquals("crème brûlée", service.post(body).execute().body());
        // takeRequest() returns the request the server recorded, so its header and bytes can be
        // checked.
        RecordedRequest request = server.takeRequest();
        assertEquals("text/plain; charset=UTF-8", request.getHeader("Content-Type"));
        assertEquals("pâte à choux", request.getBody().readUtf8());
    }

    @Test
    public void readsUtf8WhenNoCharsetIsGiven() throws Exception {
        // setBody(String) writes UTF-8 bytes, and the header names no charset, so "crème" comes
        // back only if UTF-8 is the default.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/plain").setBody("crème"));

        assertEquals("crème", service.post("x").execute().body());
    }
}
