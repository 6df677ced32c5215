// Stand-in for the real comic-library server: a tiny JSON reader and writer for the replacement server.
package replacement.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

  private final String s;
  private int i;

  private Json(String s) {
    this.s = s;
  }

  /** Objects become LinkedHashMaps, arrays Lists, integers Longs, other numbers Doubles. */
  static Object parse(String text) {
    Json p = new Json(text.trim());
    // Blank input gives null rather than the error standard JSON parsing raises for a text with no
    // value.
    return p.s.isEmpty() ? null : p.value();
  }

  static String write(Object v) {
    StringBuilder b = new StringBuilder();
    write(b, v);
    return b.toString();
  }

  private static void write(StringBuilder b, Object v) {
    if (v instanceof Map) {
      b.append('{');
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        if (b.charAt(b.length() - 1) != '{') b.append(',');
        write(b, String.valueOf(e.getKey()));
        b.append(':');
        write(b, e.getValue());
      }
      b.append('}');
    } else if (v instanceof Collection) {
      b.append('[');
      for (Object o : (Collection<?>) v) {
        if (b.charAt(b.length() - 1) != '[') b.append(',');
        write(b, o);
      }
      b.append(']');
    } else if (v instanceof String) {
      b.append('"');
      for (char c : ((String) v).toCharArray()) {
        if (c == '"' || c == '\\') b.append('\\').append(c);
        else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
        else b.append(c);
      }
      b.append('"');
    } else {
      b.append(v);
    }
  }

  private Object value() {
    skip();
    char c = s.charAt(i);
    if (c == '{') {
      Map<String, Object> m = new LinkedHashMap<>();
      i++;
      while (next() != '}') {
        i--;
        String k = (String) value();
        next();  // the colon
        m.put(k, value());
        if (next() != ',') i--;
      }
      return m;
    }
    if (c == '[') {
      List<Object> l = new ArrayList<>();
      i++;
      while (next() != ']') {
        i--;
        l.add(value());
        if (next() != ',') i--;
      }
      return l;
    }
    if (c == '"') {
      StringBuilder b = new StringBuilder();
      for (i++; (c = s.charAt(i++)) != '"'; ) {
        if (c == '\\') {
          c = s.charAt(i++);
          if (c == 'u') {
            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
            i += 4;
          } else if (c == 'n') c = '\n';
          else if (c == 't') c = '\t';
          else if (c == 'r') c = '\r';
          else if (c == 'b') c = '\b';
          else if (c == 'f') c = '\f';
        }
        b.append(c);
      }
      return b.toString();
    }
    int start = i;
    while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
    String t = s.substring(start, i);
    if (t.equals("null")) return null;
    if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
    // An integer outside long range makes Long.valueOf throw, though JSON sets no size limit;
    // "1.5" or "1e3" become Doubles.
    return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
  }

  /** Returns the next non-blank character and moves past it. */
  private char next() {
    skip();
    return s.charAt(i++);
  }

  private void skip() {
    while (Character.isWhitespace(s.charAt(i))) i++;
  }
}
