/*
 * mimeToHtml clears the three fields, then hands the message to parsePart, which splits each part
 * into headers and body with headerEnd and parseHeaders and calls itself on every multipart piece.
 * Leaf parts are decoded by decode and charsetOf and fill the fields: the first HTML text, the
 * first plain text, and the saved file name of each inline part by its Content-ID. mimeToHtml then
 * builds the page from those fields, so they are shared by the whole call; the method is
 * synchronized on the instance so that two calls do not mix them.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syronix.metatrader4.tools.Journal;

/**
 * Turns a MIME message (mail or news body) into the HTML page shown in a WebView: the HTML part
 * is taken (or the plain text part, escaped), decoded from its transfer encoding and charset, and
 * the inline parts (images) are written to the given cache directory so that their "cid:" links
 * point at the files.
 */
public class HtmlProcessor {
    /**
     * Group 1 is the boundary without quotes: for boundary="abc" it is abc, and a quote, semicolon
     * or line end closes it.
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary\\s*=\\s*\"?([^\";\\r\\n]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*\"?([^\";\\s]+)\"?", Pattern.CASE_INSENSITIVE);
    /**
     * Also matches the tail of filename=, so the Content-Disposition file name is found when the
     * Content-Type carries no name parameter.
     */
    private static final Pattern NAME = Pattern.compile("name\\s*=\\s*\"?([^\";\\r\\n]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * parsePart sets these only while they are still null, so the first HTML part and the first
     * plain part of the message win.
     */
    private String html;
    private String plain;
    /**
     * Maps a Content-ID, without its angle brackets, to the saved file's name relative to baseDir;
     * only parts that have a Content-ID and were written are added.
     */
    private final Map<String, String> inlineFiles = new HashMap<>();

    /** Charset of the page that mimeToHtml returns, for the WebView. */
    public String getEncoding() {
        return "utf-8";
    }

    /**
     * @param text    the whole MIME message, headers included
     * @param baseDir directory for the inline parts; the page's links are relative to it
     * @return the HTML page
     */
    public synchronized String mimeToHtml(String text, String baseDir) {
        html = null;
        plain = null;
        inlineFiles.clear();
        if (text == null) {
            return "";
        }
        parsePart(text, baseDir, 0);
        String page;
        if (html != null) {
            page = html;
            // With Content-ID <img1@x> saved as img1_x, src="cid:img1@x" becomes src="img1_x", a
            // name the page loads relative to baseDir.
            for (Map.Entry<String, String> inline : inlineFiles.entrySet()) {
                page = page.replace("cid:" + inline.getKey(), inline.getValue());
            }
        } else if (plain != null) {
            // Plain text is HTML-escaped and kept in a PRE block whose pre-wrap style wraps long
            // lines but keeps the text's own line breaks.
            page = "<HTML><HEAD></HEAD><BODY><PRE style=\"white-space: pre-wrap\">" + TextUtils.htmlEncode(plain)
                    + "</PRE></BODY></HTML>";
        } else {
            page = "<HTML><HEAD></HEAD><BODY></BODY></HTML>";
        }
        return page;
    }

    private void parsePart(String part, String baseDir, int depth) {
        int split = headerEnd(part);
        String headers = split < 0 ? part : part.substring(0, split);
        // For "A: b\n\nbody" headerEnd gives 4, the substring is "\n\nbody", and stripping the
        // blank line leaves "body"; a part with no blank line is all headers with an empty body.
        String body = split < 0 ? "" : part.substring(split).replaceFirst("^(\\r?\\n){2}", "");
        Map<String, String> fields = parseHeaders(headers);
        // A part with no Content-Type is handled as text/plain.
        String contentType = fields.containsKey("content-type") ? fields.get("content-type") : "text/plain";
        String type = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);

        // From depth 8 on, a multipart part is not split and goes on as a leaf part, saved as a
        // file when a directory is given.
        if (type.startsWith("multipart/") && depth < 8) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (!m.find()) {
                return;
            }
            String delimiter = "--" + m.group(1).trim();
            // With delimiter --abc the body splits into the preamble, one piece per part starting
            // with the newline after its delimiter, and a last piece starting with -- from the
            // closing --abc--.
            String[] pieces = body.split(Pattern.quote(delimiter));
            // pieces[0] is the preamble; the piece starting with "--" is the epilogue
            for (int i = 1; i < pieces.length; i++) {
                if (pieces[i].startsWith("--")) {
                    break;
                }
                // The newline that ends the delimiter line is dropped so the piece starts with its
                // own headers.
                parsePart(pieces[i].replaceFirst("^\\r?\\n", ""), baseDir, depth + 1);
            }
            return;
        }

        String encoding = fields.containsKey("content-transfer-encoding")
                ? fields.get("content-transfer-encoding").trim().toLowerCase(Locale.ROOT) : "";
        byte[] data = decode(body, encoding);
        // without a transfer encoding the text arrives already decoded
        boolean encoded = encoding.equals("base64") || encoding.equals("quoted-printable");

        if (type.equals("text/html") && html == null) {
            html = encoded ? new String(data, charsetOf(contentType)) : body;
        } else if (type.equals("text/plain") && plain == null) {
            plain = encoded ? new String(data, charsetOf(contentType)) : body;
        } else if (baseDir != null && !type.startsWith("text/")) {
            String id = fields.get("content-id");
            String name = null;
            Matcher m = NAME.matcher(contentType + ";" + (fields.containsKey("content-disposition") ? fields.get("content-disposition") : ""));
            if (m.find()) {
                // getName keeps only the last path segment, so name="dir/pic.png" is saved as
                // pic.png directly in baseDir.
                name = new File(m.group(1).trim()).getName();
            }
            if (id != null) {
                // <img1@x> becomes img1@x, the form a cid:img1@x link uses.
                id = id.trim().replaceAll("^<|>$", "");
            }
            if (TextUtils.isEmpty(name)) {
                // Without a name, the Content-ID, or partN with N the number of parts recorded so
                // far, is used, with every character other than letters, digits, dot, underscore
                // and hyphen turned into an underscore: img1@x gives img1_x.
                name = (id != null ? id : "part" + inlineFiles.size()).replaceAll("[^A-Za-z0-9._-]", "_");
            }
            File file = new File(baseDir, name);
            try {
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                if (id != null) {
                    // Recorded only after the write succeeds, so a failed save leaves its cid:
                    // link in the page unchanged.
                    inlineFiles.put(id, name);
                }
            } catch (IOException e) {
                Journal.add("Mail", "failed to save inline part " + name + " [" + e.getMessage() + "]");
            }
        }
    }

    private static int headerEnd(String part) {
        // The earlier blank line wins, whether CRLF or LF, so mixed line endings still split at
        // the first empty line; -1 when neither occurs.
        int crlf = part.indexOf("\r\n\r\n");
        int lf = part.indexOf("\n\n");
        if (crlf < 0) return lf;
        if (lf < 0) return crlf;
        return Math.min(crlf, lf);
    }

    private static Map<String, String> parseHeaders(String headers) {
        Map<String, String> fields = new HashMap<>();
        // folded lines continue the header above them
        String unfolded = headers.replaceAll("\\r?\\n[ \\t]+", " ");
        for (String line : unfolded.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // Names are lower-cased for lookup and the first of repeated headers is kept:
                // "Content-Type: text/html;\n charset=utf-8" unfolds to content-type = "text/html;
                // charset=utf-8".
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                if (!fields.containsKey(key)) {
                    fields.put(key, line.substring(colon + 1).trim());
                }
            }
        }
        return fields;
    }

    /**
     * Takes charset= from the Content-Type; a missing parameter, or a name that Charset.forName
     * rejects, gives UTF-8.
     */
    private static Charset charsetOf(String contentType) {
        Matcher m = CHARSET.matcher(contentType);
        if (m.find()) {
            try {
                return Charset.forName(m.group(1));
            } catch (RuntimeException ignored) {
                // unknown charset: fall back to UTF-8
            }
        }
        return Charset.forName("UTF-8");
    }

    private static byte[] decode(String body, String encoding) {
        if (encoding.equals("base64")) {
            try {
                // Line breaks inside base64 text are removed before decoding; malformed input
                // yields no bytes instead of an exception.
                return Base64.decode(body.replaceAll("\\s", ""), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return new byte[0];
            }
        }
        // ISO-8859-1 maps each char up to 255 to one byte of the same value, so the text keeps its
        // byte values and each =XX of quoted-printable stays three ASCII bytes for the loop below.
        byte[] raw = body.getBytes(Charset.forName("ISO-8859-1"));
        if (!encoding.equals("quoted-printable")) {
            return raw;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length);
        for (int i = 0; i < raw.length; i++) {
            byte b = raw[i];
            if (b == '=') {
                if (i + 1 < raw.length && (raw[i + 1] == '\n' || raw[i + 1] == '\r')) {
                    // soft line break
                    i++;
                    // Both =\n and =\r\n are skipped whole.
                    if (raw[i] == '\r' && i + 1 < raw.length && raw[i + 1] == '\n') {
                        i++;
                    }
                    continue;
                }
                // =C3=A9 becomes the bytes C3 A9, which a UTF-8 charset later reads as é; an =
                // without two hex digits after it, or too near the end, is copied as it is.
                if (i + 2 < raw.length) {
                    int hi = Character.digit(raw[i + 1], 16);
                    int lo = Character.digit(raw[i + 2], 16);
                    if (hi >= 0 && lo >= 0) {
                        out.write((hi << 4) | lo);
                        i += 2;
                        continue;
                    }
                }
            }
            out.write(b);
        }
        return out.toByteArray();
    }
}
