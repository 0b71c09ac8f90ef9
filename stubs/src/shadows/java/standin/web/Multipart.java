// Stands in for a web server's multipart/form-data parsing, for the stand-in services that receive uploads.
package standin.web;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/** Finds one part of a multipart/form-data body. */
final class Multipart {
    static final class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    private Multipart() {}

    /** The part with the given form name; null when the body is not multipart or has no such part. */
    static Part find(String contentType, byte[] body, String name) {
        String boundary = boundary(contentType);
        if (boundary == null) return null;
        // ISO-8859-1 maps bytes to chars one to one, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            if (text.startsWith("--", headersStart)) return null; // closing delimiter
            headersStart = skipLineEnd(text, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd < 0) return null;
            int contentStart = headersEnd + 4;
            int next = text.indexOf("\r\n" + delimiter, contentStart);
            if (next < 0) return null;
            String partName = null;
            String fileName = null;
            for (String line : text.substring(headersStart, headersEnd).split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    partName = param(line, "name");
                    fileName = param(line, "filename");
                }
            }
            if (name.equals(partName)) {
                String fileNameText = fileName == null ? null : new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                return new Part(partName, fileNameText, Arrays.copyOfRange(body, contentStart, next));
            }
            start = next + 2;
        }
        return null;
    }

    private static int skipLineEnd(String text, int i) {
        return text.startsWith("\r\n", i) ? i + 2 : i;
    }

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) return null;
        for (String p : contentType.split(";")) {
            String t = p.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = t.substring("boundary=".length());
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    /** A parameter of a header line: {@code name="value"}, or unquoted up to ';'. */
    private static String param(String line, String key) {
        for (String p : line.split(";")) {
            String t = p.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }
}
