package com.valteno.android.host;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Test data for the feeds: an HTTP client for the app's own HTTP client field that answers each
 * request whose URL holds a key with that key's document (text, or bytes for images); others get a
 * 404.
 */
public class FeedAnswers {

    public static void answer(Object owner, Map<String, ?> answers) throws Exception {
        Field field = owner.getClass().getDeclaredField("httpClient");
        field.setAccessible(true);
        field.set(owner, new OkHttpClient.Builder().addInterceptor(chain -> {
            String url = chain.request().url().toString();
            for (Map.Entry<String, ?> answer : answers.entrySet()) {
                if (url.contains(answer.getKey())) {
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").body(answer.getValue() instanceof byte[]
                                    ? ResponseBody.create(MediaType.parse("image/png"), (byte[]) answer.getValue())
                                    : ResponseBody.create(MediaType.parse("text/plain"), (String) answer.getValue())).build();
                }
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(404)
                    .message("Not Found").body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
        }).build());
    }
}
