/*
 * Tests the ASN.1 definition parser and the BER decoder. parse builds a fresh registry for each
 * call, and decode runs a hex string through BerReader. The tests cover toString output of parsed
 * types, parser error messages, CHOICE and SEQUENCE decoding with absent parts, equality of types,
 * and a fixed-length type.
 */
package com.rsa.shareTLS.handshake;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Asn1Test {
  /**
   * Entry has a DEFAULT, an OPTIONAL and a SEQUENCE OF component. Name has an IMPLICIT tagged
   * alternative, and Tagged has an APPLICATION tag.
   */
  static final String TEXT = "Version ::= INTEGER\n"
      + "Name ::= CHOICE { printable PrintableString, utf8 UTF8String, id [0] IMPLICIT INTEGER }\n"
      + "Entry ::= SEQUENCE { version [0] Version DEFAULT 0, name Name, data OCTET STRING OPTIONAL, ids SEQUENCE OF INTEGER }\n"
      + "Tagged ::= [APPLICATION 3] IMPLICIT OCTET STRING";

  static TypeRegistry parse(String text) {
    TypeRegistry r = new TypeRegistry();
    TypeDefinitionParser.parse(r, new StringBuffer(text));
    return r;
  }

  static AsnValue decode(AsnType type, String hex) throws Exception {
    return type.decode(new BerReader(ByteUtil2.fromHex(hex)));
  }

  @Test
  public void parseDefinitions() {
    TypeRegistry r = parse(TEXT);
    assertEquals("INTEGER", r.lookup("Version").toString());
    assertEquals("CHOICE {\n\tprintable\tPrintableString,\n\tutf8\tUTF8String,\n\tid\t[0] IMPLICIT INTEGER\n}",
        r.lookup("Name").toString());
    // The tagged Version component prints its underlying INTEGER, not the name Version. DEFAULT
    // prints without its value 0.
    assertEquals("SEQUENCE {\n\tversion\t[0] INTEGER DEFAULT,\n\tname\tName,\n\tdata\tOCTET STRING OPTIONAL,"
        + "\n\tids\tSEQUENCE OF INTEGER\n}", r.lookup("Entry").toString());
    assertEquals("[APPLICATION 3] IMPLICIT OCTET STRING", r.lookup("Tagged").toString());
  }

  @Test
  public void badDefinitions() {
    // Each pair gives an input and a fragment its error message must contain; the check is
    // contains, not equals.
    String[][] cases = {{"A ::= Unknown", "Unknown type: Unknown"}, {"A INTEGER", "Expecting token: ::="},
        {"A ::= REAL", "Invalid primitive: REAL"}, {"A ::= SEQUENCE { a INTEGER", "Unexpected end"},
        {"A ::= CHOICE { a INTEGER, b INTEGER }", "same tag"}, {"A ::= CHOICE { a INTEGER, a BOOLEAN }",
        "same identifier: a"}, {"A ::= CHOICE { a INTEGER OPTIONAL }", "OPTIONAL: a"}, {"A ::= ;", "character: ;"},
        {"A ::= }", "Unexpected token: }"}, {"A ::= SEQUENCE { a REAL }", "Invalid primitive: REAL"},
        {"T ::= [1x] INTEGER", "Invalid number: 1x"}};
    for (String[] c : cases) {
      try {
        parse(c[0]);
        fail(c[0]);
      } catch (AsnException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
      }
    }
  }

  /**
   * The exception class must match exactly. ParseException extends AsnException, so a
   * ParseException fails a check that expects AsnException.
   */
  static void refused(AsnType type, String hex, Class<?> kind) {
    try {
      decode(type, hex);
      fail(hex);
    } catch (Exception e) {
      assertEquals(kind, e.getClass());
    }
  }

  @Test
  public void decodeChoice() throws Exception {
    AsnType name = parse(TEXT).lookup("Name");
    // 0C is universal tag 12 (UTF8String), 03 is the length, and three content bytes follow. The
    // value decodes as the utf8 alternative, index 1.
    AsnValue v = decode(name, "0C03616263");
    assertSame(name.getComponentType(1), v.getType());
    assertEquals("abc", new String(v.getContent(), "UTF-8"));
    // 80 is context tag [0], primitive, length 1, content 5: the IMPLICIT id alternative.
    v = decode(name, "800105");
    assertSame(name.getComponentType(2), v.getType());
    assertArrayEquals(new byte[] {5}, v.getContent());
    // A plain INTEGER (tag 02) matches no alternative, because id is retagged to [0].
    refused(name, "020105", AsnException.class);
    refused(name, "", AsnException.class);
    // The explicit tag [1] appears on the wire as A1, constructed, around the inner CHOICE value.
    AsnType tagged = name.withExplicitTag(AsnUtil.makeTag(2, 1));
    v = decode(tagged, "A1050C03616263");
    assertEquals(AsnUtil.makeTag(2, 1), v.getTag());
    assertSame(name.getComponentType(1), v.getType());
    refused(tagged, "A2050C03616263", AsnException.class);
    refused(tagged, "A100", AsnException.class);
    // The length 05 promises more bytes than the input holds, so the reader runs out and throws
    // EOFException, not AsnException.
    refused(name, "0C0561", EOFException.class);
  }

  @Test
  public void decodeSequence() throws Exception {
    AsnType entry = parse(TEXT).lookup("Entry");
    // Trace: 30 13 is a SEQUENCE of 19 bytes. A0 03 02 01 01 is version [0] wrapping INTEGER 1. 0C
    // 01 61 is the name. 04 01 FF is the data. 30 06 holds two INTEGERs for ids.
    List full = decode(entry, "3013A0030201010C01610401FF3006020101020102").getComponents();
    assertArrayEquals(new byte[] {1}, ((AsnValue) full.get(0)).getContent());
    assertArrayEquals(new byte[] {-1}, ((AsnValue) full.get(2)).getContent());
    assertEquals(2, ((AsnValue) full.get(3)).getComponents().size());
    // version and data are absent here and read as null; their slots stay in place.
    List part = decode(entry, "300B0C01613006020101020102").getComponents();
    assertEquals(Arrays.asList(null, null), Arrays.asList(part.get(0), part.get(2)));
    assertArrayEquals(new byte[] {0x61}, ((AsnValue) part.get(1)).getContent());
    // This input lacks the required ids component.
    refused(entry, "30030C0161", AsnException.class);
  }

  @Test
  public void choiceEquality() {
    AsnType a = parse(TEXT).lookup("Name");
    AsnType b = parse(TEXT).lookup("Name");
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertTrue(a.isEquivalent(b));
    // Per this test, a CHOICE is equivalent to a type matching one of its alternatives
    // (UTF8String) and not to INTEGER.
    assertTrue(a.isEquivalent(PrimitiveFactory.create("UTF8String")));
    assertFalse(a.isEquivalent(PrimitiveFactory.create("INTEGER")));
    // Equality compares the alternatives, so a CHOICE with only one of them differs.
    assertFalse(a.equals(parse("N ::= CHOICE { printable PrintableString }").lookup("N")));
  }

  @Test
  public void fixedLength() throws Exception {
    // An anonymous subclass with no overrides. The assertions below show it accepts 16 content
    // bytes and refuses 15.
    AsnType type = new AbstractFixedLengthType() {
    };
    assertEquals(16, decode(type, "0410" + "00".repeat(16)).getContent().length);
    refused(type, "040F" + "00".repeat(15), AsnException.class);
  }
}
