/*
 * Part of the bs_api server stand-in: writes maps, lists, strings, numbers and booleans as JSON,
 * and reads back the JSON array of photos that upload_realisasi receives.
 */
package bsapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes maps, lists, numbers, booleans, null and other values (quoted, through toString) as JSON
 * text, and reads a JSON array of flat objects back into LinkedHashMaps. Unlike a general JSON
 * parser, parseArray expects every key and value to be quoted and stores each value as a String.
 * It has no checks on malformed input, so such input ends in an index or number exception.
 */
final class Json {
    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(String.valueOf(e.getKey()), out);
                out.append(':');
                write(e.getValue(), out);
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(item, out);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value == null) {
            out.append("null");
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }

    static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reads a JSON array of flat objects whose values are strings, as the app's org.json writes them. */
    static List<Object> parseArray(String json) {
        List<Object> items = new ArrayList<>();
        int i = json.indexOf('[') + 1;
        while (true) {
            i = skip(json, i);
            if (json.charAt(i) == ']') return items;
            if (json.charAt(i) == ',') i = skip(json, i + 1);
            Map<String, Object> object = new LinkedHashMap<>();
            i = skip(json, i + 1); // past '{'
            while (json.charAt(i) != '}') {
                if (json.charAt(i) == ',') i = skip(json, i + 1);
                StringBuilder key = new StringBuilder();
                i = readString(json, i, key);
                i = skip(json, skip(json, i) + 1); // past ':'
                StringBuilder value = new StringBuilder();
                i = skip(json, readString(json, i, value));
                object.put(key.toString(), value.toString());
            }
            items.add(object);
            i++;
        }
    }

    private static int skip(String json, int i) {
        while (Character.isWhitespace(json.charAt(i))) i++;
        return i;
    }

    private static int readString(String json, int i, StringBuilder out) {
        for (i++; json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') c = '\n';
                else if (c == 'r') c = '\r';
                else if (c == 't') c = '\t';
            }
            out.append(c);
        }
        return i + 1;
    }
}
