package com.lanrato.riversdk;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.Attributes;

public abstract class ManifestWriter {

  /**
   * Writes the main section. The Manifest-Version attribute is written first, the other
   * attributes follow sorted by name.
   *
   * @throws IllegalArgumentException if the Manifest-Version attribute is missing.
   * @throws IOException if the stream cannot be written.
   */
  public static void writeMainSection(OutputStream out, Attributes attributes) throws IOException {
    // Manifest-Version is required and is always written as the first line of the main section.
    String version = attributes.getValue(Attributes.Name.MANIFEST_VERSION);
    if (version == null) {
      throw new IllegalArgumentException(
              "Mandatory " + Attributes.Name.MANIFEST_VERSION + " attribute missing");
    }
    writeAttribute(out, Attributes.Name.MANIFEST_VERSION, version);
    // A size above 1 means other attributes exist besides the version.
    if (attributes.size() > 1) {
      SortedMap<String, String> entries = getAttributesSortedByName(attributes);
      // This removal keeps the version from being written twice. The rest follow in String order,
      // which is case-sensitive.
      entries.remove(Attributes.Name.MANIFEST_VERSION.toString());
      writeAttributes(out, entries);
    }
    writeSectionDelimiter(out);
  }

  // Writes the {@code attributes} as a section starting with the Name attribute.

  public static void writeIndividualSection(OutputStream out, String entryName, Attributes attributes) throws IOException {
    // Name is always the first line of the section, so ManifestReader.Section reports it as the
    // section name.
    writeNameValue(out, "Name", entryName);
    if (!attributes.isEmpty()) {
      writeAttributes(out, getAttributesSortedByName(attributes));
    }
    writeSectionDelimiter(out);
  }

  // Writes a line separator, which ends a section.

  static void writeSectionDelimiter(OutputStream out) throws IOException {
    out.write(LINE_SEPARATOR);
  }

  // Writes a manifest attribute.

  static void writeAttribute(OutputStream out, Attributes.Name name, String value) throws IOException {
    writeNameValue(out, name.toString(), value);
  }

  // O formato de uma linha do arquivo MANIFEST é "Header-Name: value". Chars não ASCII são escritos em UTF-8.

  private static void writeNameValue(OutputStream out, String name, String value) throws IOException {
    String line = name + ": " + value;
    writeLine(out, line);
  }

  /**
   * Writes the line encoded as UTF-8, wrapped at {@link #MAX_LINE_LENGTH} bytes. Continuation
   * lines start with a space. The line is ended with a line separator.
   */
  private static void writeLine(OutputStream out, String line) throws IOException {
    // Wrapping counts UTF-8 bytes and may split a multi-byte character. The reader joins
    // continuation bytes before decoding, which rejoins it.
    byte[] lineBytes = line.getBytes(StandardCharsets.UTF_8);
    int length = lineBytes.length;
    boolean firstLine = true;
    int pos = 0;
    while (length > 0) {
      int bytesToWrite;
      if (firstLine) {
        bytesToWrite = Math.min(length, MAX_LINE_LENGTH);
      } else {
        out.write(LINE_SEPARATOR);
        out.write(' ');
        // The leading space plus 69 bytes keeps every physical line at 70 bytes. For example, a
        // 100-byte line is written as 70 bytes, then a space and 30 bytes.
        bytesToWrite = Math.min(length, MAX_LINE_LENGTH - 1);
      }
      out.write(lineBytes, pos, bytesToWrite);
      pos += bytesToWrite;
      length -= bytesToWrite;
      firstLine = false;
    }
    out.write(LINE_SEPARATOR);
  }

  /** Returns the given {@code attributes} as a sorted map keyed by attribute name. */
  static SortedMap<String, String> getAttributesSortedByName(Attributes attributes) {
    Set<Map.Entry<Object, Object>> entries = attributes.entrySet();
    SortedMap<String, String> result = new TreeMap<String, String>();
    for (Map.Entry<Object, Object> entry : entries) {
      // Keys and values are written in their toString form.
      result.put(entry.getKey().toString(), entry.getValue().toString());
    }
    return result;
  }

  static void writeAttributes(OutputStream out, SortedMap<String, String> attributesSortedByName)
      throws IOException {
    for (Map.Entry<String, String> attribute : attributesSortedByName.entrySet()) {
      writeNameValue(out, attribute.getKey(), attribute.getValue());
    }
  }

  private ManifestWriter(){}

  private static final int MAX_LINE_LENGTH = 70;
  private static final byte[] LINE_SEPARATOR = {'\r', '\n'};
}
