package com.lanrato.riversdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;

/**
 * Reads manifest sections from a single byte array.
 */
public class ManifestReader {

  /** An empty line. */
  private static final byte[] EMPTY = new byte[0];

  /**
   * Bytes are read only between pos and end; a slice of a larger array is read in place.
   */
  private final byte[] data;
  private int pos;
  private int end;
  /**
   * Holds one line read ahead of the current logical line. EMPTY here means the look-ahead hit a
   * blank line, which must still be returned on its own.
   */
  private byte[] pendingLine;

  public ManifestReader(byte[] data) {
    this(data, 0, data.length);
  }

  public ManifestReader(byte[] data, int pos, int len) {
    this.data = data;
    this.pos = pos;
    this.end = pos + len;
  }

  /**
   * Reads the next logical line, with continuation lines joined, and decodes it as UTF-8. Does not
   * include the line separator in the return value. Returns {@code null} once the end of the input
   * has been reached.
   */
  private String readLine() {
    final byte[] line = readLogicalLine();
    if (line == null) {
      return null;
    }
    if (line.length == 0) {
      return "";
    }
    return new String(line, StandardCharsets.UTF_8);
  }

  /**
   * Reads until the line does not start with a space. Handles line continuations in the line.
   *
   * <p>Returns null at the end of the input, and an empty byte array on an empty line.
   */
  private byte[] readLogicalLine() {
    // A cached blank line is handed out before anything new is read, so the blank line that ends a
    // section is never lost.
    if (pendingLine != null && pendingLine.length == 0) {
      // There is an empty line cached. Return it as the current line.
      pendingLine = null;
      return EMPTY;
    }

    byte[] line = readRawLine();
    if (line == null) {
      // There is no current line, but maybe there is a pending line.
      byte[] previous = pendingLine;
      if (previous != null) {
        pendingLine = null;
        return previous;
      }
      return null;
    }

    // The blank line is cached as EMPTY so the next call returns it after the pending line.
    if (line.length == 0) {
      // Current line is empty, use the pending line as the current line or an empty byte array.
      byte[] previous = pendingLine;
      if (previous != null) {
        pendingLine = EMPTY;
        return previous;
      }
      return EMPTY;
    }

    // Current line is not empty.

    byte[] previous = pendingLine;
    if (previous != null) {
      if (line.length == 0 || line[0] != ' ') {
        // No continuation line, just use the current line as the pending line, and return the
        // previous line.
        pendingLine = line;
        return previous;
      }

      // We have a continuation line. Use the previous line as the start of the line.
      pendingLine = null;
      // Offset 1 drops the leading space of the continuation. For example, "Name: ab" followed by
      // " cd" becomes "Name: abcd".
      line = appendBytes(previous, line, 1, line.length - 1);
    }

    // Reads one raw line past the logical line to learn whether it continues. The extra line is
    // kept in pendingLine for the next call.
    for (byte[] nextLine = readRawLine(); nextLine != null; nextLine = readRawLine()) {

      if (nextLine.length == 0) {
        // Empty line: it ends the current line.
        // Remember the empty line so that the next call returns it.
        pendingLine = EMPTY;
        return line;
      } else if (nextLine[0] != ' ') {
        // Non-empty line that is not a continuation.
        // Store the line as the pending line for the next call, and return the current line.
        pendingLine = nextLine;
        return line;
      }

      // The line is a continuation line. Append it to the current line.
      line = appendBytes(line, nextLine, 1, nextLine.length - 1);
    }

    // We have reach the end of the file.
    return line;
  }

  /**
   * Returns the next line in the file, or null if there are no more lines.
   *
   * <p>Advances {@code pos} to the next line.
   *
   * <p>This function does not handle any continuation lines. Returns an empty byte array for the
   * empty line.
   */
  private byte[] readRawLine() {
    final int origPos = pos;
    if (pos >= end) {
      // We have reached the end of the file.
      return null;
    }

    int findPos = origPos;
    while (findPos < end) {
      byte current = data[findPos];
      // CRLF, a lone CR and a lone LF all end a line. A CR as the last byte sets pos to end.
      if (current == '\r') {
        int afterCr = findPos + 1;
        if (afterCr < end && data[afterCr] == '\n') {
          // Found CRLF
          pos = afterCr + 1; // Set pos to after CRLF
        } else {
          // Found CR
          pos = afterCr; // Set pos to after CR
        }
        break;
      } else if (current == '\n') {
        // Found LF
        pos = findPos + 1; // Set pos to after LF
        break;
      }
      findPos++;
    }

    // No separator before end means the last line is unterminated. Its bytes are still returned as
    // a line.
    if (findPos == end) {
      // Reached the end of the file without finding any line separators
      pos = end;
      findPos = end;
    }

    // The shared EMPTY array is returned, so callers must not write into it.
    if (findPos == origPos) {
      // Empty line, the line separator occurs at the start of the line
      return EMPTY;
    }
    return Arrays.copyOfRange(data, origPos, findPos);
  }

  /**
   * Reads all remaining sections of the manifest.
   */
  public List<Section> readSections() {
    List<Section> sections = new ArrayList<Section>();
    while (true) {
      Section section = readSection();
      if (section == null) {
        break;
      }
      sections.add(section);
    }
    return sections;
  }

  /**
   * Returns the next manifest section, or null if there are no more sections.
   *
   * <p>A section ends at an empty line or at the end of the input.
   */
  public Section readSection() {
    // pos already counts any raw line held in pendingLine. startOffset and the size computed below
    // follow that read position.
    int startOffset = pos;
    String tmpName = readLine();
    if (tmpName == null) {
      return null; // End of file
    }
    // Each leading blank line adds one recursive call, so stack depth grows with the number of
    // consecutive blank lines.
    if (tmpName.length() == 0) {
      // Skip empty lines before the section.
      return readSection();
    }
    List<Attribute> attributes = new ArrayList<Attribute>();
    attributes.add(parseAttribute(tmpName));
    // The loop ends at a blank line, which is consumed, or at the end of the input.
    while ((tmpName = readLine()) != null && tmpName.length() != 0) {
      attributes.add(parseAttribute(tmpName));
    }
    return new Section(startOffset, pos - startOffset, attributes);
  }

  /**
   * Parses the given {@code "name: value"} line into an attribute.
   */
  private static Attribute parseAttribute(String line) {
    // Splits at the first ": " only. "Name: a: b" gives name "Name" and value "a: b", while
    // "Foo:bar" gives name "Foo:bar" and value "".
    int i = line.indexOf(": ");
    if (i == -1) {
      // Lines without ": " get the whole line as name and an empty value.
      return new Attribute(line, "");
    }
    return new Attribute(line.substring(0, i), line.substring(i + 2));
  }

  /**
   * Creates and returns a new byte array that contains the bytes from {@code head} followed by
   * {@code length} bytes from {@code tail}, starting at {@code tailOffset} of {@code tail}.
   */
  private static byte[] appendBytes(byte[] head, byte[] tail, int tailOffset, int length) {
    byte[] result = new byte[head.length + length];
    System.arraycopy(head, 0, result, 0, head.length);
    System.arraycopy(tail, tailOffset, result, head.length, length);
    return result;
  }

  /**
   * A representation of a single section of the manifest file.
   *
   * <p>Either the main section of the source file, or an entry section, which starts with the
   * Name attribute.
   */
  public static class Section {

    private final int startOffset;
    private final int sizeBytes;
    private final String name;
    private final List<Attribute> attributes;

    public Section(int startOffset, int sizeBytes, List<Attribute> attributes) {
      this.startOffset = startOffset;
      this.sizeBytes = sizeBytes;
      String sectionName = null;
      // The section has a name only when its first attribute is Name, compared ignoring case. A
      // Name attribute in any later position does not count.
      if (!attributes.isEmpty()) {
        Attribute firstAttribute = attributes.get(0);
        if ("Name".equalsIgnoreCase(firstAttribute.getName())) {
          sectionName = firstAttribute.getValue();
        }
      }

      this.name = sectionName;
      // The list is copied, so later changes to the caller's list do not reach this section, and
      // callers cannot modify it.
      this.attributes = Collections.unmodifiableList(new ArrayList<Attribute>(attributes));
    }

    /**
     * Returns all attributes of this section.
     */
    public List<Attribute> getAttributes() {
      return attributes;
    }

    /**
     * Returns the value of the Name attribute if it is the first attribute of this section, or
     * null otherwise.
     */
    public String getName() {
      return name;
    }

    /** Returns the size of the section in bytes. */
    public int getSizeBytes() {
      return sizeBytes;
    }

    /** Returns the offset in the input where this section starts. */
    public int getStartOffset() {
      return startOffset;
    }

    /** Returns the value of the attribute of particular name within this section if present. */
    public String getValue(Attributes.Name nameObj) {
      return getValue(nameObj.toString());
    }

    /**
     * Names are compared ignoring case, and the first match wins, so later duplicates are never
     * returned.
     */
    public String getValue(String name) {
      for (Attribute attribute : attributes) {
        if (attribute.getName().equalsIgnoreCase(name)) {
          return attribute.getValue();
        }
      }

      return null;
    }
  }

  /** A representation of a single attribute (key and value) within a section in a manifest file. */
  public static class Attribute {

    private final String name;
    private final String value;

    public Attribute(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }
}
