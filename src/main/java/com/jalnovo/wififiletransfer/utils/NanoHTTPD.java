package com.jalnovo.wififiletransfer.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The served fi.iki.elonen.NanoHTTPD in the older form that GetServerActivity and SendServer call:
 * public Response constructors, DefaultTempFile(String) and createTempFile() without a name hint.
 * Parsing, uploads, temp files and serving are the library's.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(int port) {
        super(port);
    }

    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

        /**
         * The stream's length is unknown, so it is sent chunked; a null stream gives an empty body.
         */
        public Response(Status status, String mimeType, InputStream data) {
            super(status, mimeType, data, -1);
        }

        public Response(Status status, String mimeType, String text) {
            this(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
        }

        private Response(Status status, String mimeType, byte[] bytes) {
            super(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
        }
    }

    public static class DefaultTempFile extends fi.iki.elonen.NanoHTTPD.DefaultTempFile {

        public DefaultTempFile(String tempdir) throws IOException {
            super(new File(tempdir));
        }
    }

    public interface TempFileManager extends fi.iki.elonen.NanoHTTPD.TempFileManager {

        TempFile createTempFile() throws Exception;

        @Override
        default TempFile createTempFile(String filenameHint) throws Exception {
            return createTempFile();
        }
    }
}
