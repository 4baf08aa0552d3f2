package com.lanrato.riversdk;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.jar.Attributes;

public abstract class SignatureWriter {

  /**
   * Escreve a seção principal de um arquivo de assinatura
   * {@link ManifestWriter#writeMainSection}
   * @param out fluxo de saída para gravar o conteúdo
   * @param attributes Atributos da seção principal, incluindo Signature-Version
   * @throws IOException Se o stream não puder ser gravado
   */

  public static void writeMainSection(OutputStream out, Attributes attributes) throws IOException {
    // Signature-Version is required and is always written first. The other attributes follow
    // sorted by name.
    final String version = attributes.getValue(Attributes.Name.SIGNATURE_VERSION);
    if (version == null) {
      throw new IllegalArgumentException(
              "Mandatory " + Attributes.Name.SIGNATURE_VERSION + " attribute missing");
    }
    ManifestWriter.writeAttribute(out, Attributes.Name.SIGNATURE_VERSION, version);

    if (attributes.size() > 1) {
      SortedMap<String, String> entries = ManifestWriter.getAttributesSortedByName(attributes);
      // Removed here so the version is not written a second time.
      entries.remove(Attributes.Name.SIGNATURE_VERSION.toString());
      ManifestWriter.writeAttributes(out, entries);
    }

    writeSectionDelimiter(out);
  }

  /**
   * Grava os atributos de uma seção de manifesto.
   * @param out O fluxo de saída para gravar seu conteúdo no
   * @param entryName  O nome da seção a imprimir
   * @param attributes Os atributos para escrever
   * @throws IOException Se o stream não puder ser gravado
   */

  public static void writeIndividualSection(OutputStream out, String entryName, Attributes attributes)
      throws IOException {
    // Individual sections of a signature file use the same format as manifest sections.
    ManifestWriter.writeIndividualSection(out, entryName, attributes);
  }

  /**
   * Grava uma nova linha
   *
   * @param out O fluxo de saída para gravar seu conteúdo
   * @throws IOException Se o stream não puder ser gravado
   */
  public static void writeSectionDelimiter(OutputStream out) throws IOException {
    ManifestWriter.writeSectionDelimiter(out);
  }

  /**
   * Private constructor; only static methods are used.
   */
  private SignatureWriter(){}
}
