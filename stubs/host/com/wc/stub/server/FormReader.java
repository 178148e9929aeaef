/*
 * Stand-in for the app's backend server (request reading): turns the POST bodies that OkHttp's
 * FormBody (application/x-www-form-urlencoded) and MultipartBody (multipart/form-data, text and
 * file parts) send into text parameters and uploaded files.
 */
package com.wc.stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FormReader {

    static class FilePart {
        String name;
        String type;
        byte[] data;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+)$");

    final Map<String, String> params = new HashMap<>();
    final List<FilePart> files = new ArrayList<>();

    FormReader(String contentType, byte[] body) throws UnsupportedEncodingException {
        if (contentType == null) {
            return;
        }
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (contentType.startsWith("multipart/form-data") && boundary.find()) {
            readMultipart(boundary.group(1), body);
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    /** The files sent under the given part name, in the order they came. */
    List<FilePart> files(String name) {
        List<FilePart> list = new ArrayList<>();
        for (FilePart part : files) {
            if (part.name.equals(name)) {
                list.add(part);
            }
        }
        return list;
    }

    // Body: "--B\r\n" headers "\r\n\r\n" content, then "\r\n--B\r\n" and the next part, or "\r\n--B--".
    private void readMultipart(String boundary, byte[] body) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        if (pos < 0) {
            return;
        }
        pos += delimiter.length - 2;
        while (pos + 2 <= body.length && body[pos] != '-') {
            int headEnd = indexOf(body, blank, pos);
            int end = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (end < 0) {
                return;
            }
            String headers = new String(body, pos + 2, headEnd - pos - 2, StandardCharsets.UTF_8);
            byte[] content = new byte[end - headEnd - 4];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            addPart(headers, content);
            pos = end + delimiter.length;
        }
    }

    private void addPart(String headers, byte[] content) {
        String disposition = "";
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                disposition = line.substring(20);
            }
        }
        Matcher name = NAME.matcher(disposition.trim());
        if (!name.find()) {
            return;
        }
        // OkHttp escapes " CR LF in names as %22 %0D %0A.
        String key = name.group(1).replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
        if (!FILENAME.matcher(disposition).find()) {
            params.put(key, new String(content, StandardCharsets.UTF_8));
            return;
        }
        Matcher type = TYPE.matcher(headers);
        FilePart part = new FilePart();
        part.name = key;
        part.type = type.find() ? type.group(1).trim() : "application/octet-stream";
        part.data = content;
        files.add(part);
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
