package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/** Reads a multipart/form-data body for the stand-in backend: text parts into params, file parts into files. */
final class Multipart {
  private Multipart() {}

  static void read(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
    String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
    byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
    int at = indexOf(body, sep, 0);
    while (at >= 0) {
      int start = at + sep.length + 2; // past CRLF
      int next = indexOf(body, sep, start);
      if (next < 0) break;
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headEnd < 0 || headEnd > next) break;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
      String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
      if (head.contains("filename=")) files.put(name, data);
      else params.put(name, new String(data, StandardCharsets.UTF_8));
      at = next;
    }
  }

  private static int indexOf(byte[] a, byte[] b, int from) {
    outer:
    for (int i = from; i <= a.length - b.length; i++) {
      for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
      return i;
    }
    return -1;
  }
}
