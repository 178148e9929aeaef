/*
 * Clears the token, writes the shared PNG bytes to a temp file and posts it with toPostFile, then
 * waits until the callback's text contains "Successed". The reply is kept in a one-slot array so
 * the anonymous callback can set it.
 */
package com.wc.wisdommaintain.http;

import com.wc.wisdommaintain.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The single-file upload, the one request that can be the first to read the token. */
public class HttpUtilsTest extends AppTestBase {

    @Test
    public void fileUploadBeforeAnyTokenIsLoadedIsSent() throws Exception {
        HttpUtils.clearToken();
        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), PNG);
        final String[] reply = new String[1];
        HttpUtils.getInstance().toPostFile("https://garden.example/api/uploadmeetimg", file, null,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResponse(String response) {
                        reply[0] = response;
                    }

                    @Override
                    public void onError(Exception e) {
                        reply[0] = e.toString();
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An error also fills the slot, so the wait checks the text, not just that a reply
                // came.
                return reply[0] != null && reply[0].contains("Successed");
            }
        });
    }
}
