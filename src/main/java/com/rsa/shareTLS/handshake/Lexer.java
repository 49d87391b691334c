/*
 * Holds a StringBuffer and a position, and each nextToken call moves past one token: a symbol, the
 * ::= assignment, a number or a word made of letters, digits and hyphens. A word may take the next
 * word along through nextWordIs, which puts the position back when the match fails.
 */
package com.rsa.shareTLS.handshake;

import java.util.Arrays;

/**
 * Splits ASN.1 type definitions into tokens. Keywords of two words (SEQUENCE OF, OCTET STRING ...)
 * come as one token, and so do DEFAULT and its value.
 */
final class Lexer {
  /**
   * Built-in ASN.1 types that PrimitiveFactory does not build: they read as primitives it refuses.
   */
  private static final String[] UNBUILT_TYPES = {"REAL", "EXTERNAL", "RELATIVE-OID", "ANY"};

  private final StringBuffer buffer;
  private int position;

  Lexer(StringBuffer buffer) {
    this.buffer = buffer;
  }

  int getPosition() {
    return position;
  }

  private void skipSpace() {
    while (position < buffer.length() && Character.isWhitespace(buffer.charAt(position))) {
      position++;
    }
  }

  private String readWord() {
    skipSpace();
    int start = position;
    while (position < buffer.length()
        && (Character.isLetterOrDigit(buffer.charAt(position)) || buffer.charAt(position) == '-')) {
      position++;
    }
    return buffer.substring(start, position);
  }

  /**
   * Steps past the next word when it is the one given.
   */
  private boolean nextWordIs(String word) {
    int start = position;
    if (readWord().equals(word)) {
      return true;
    }
    // Backtracking leaves a word that does not match for the next token.
    position = start;
    return false;
  }

  /**
   * The next token, or null at the end.
   */
  Token nextToken() {
    skipSpace();
    if (position >= buffer.length()) {
      return null;
    }
    char c = buffer.charAt(position);
    String symbols = "{},[]";
    if (symbols.indexOf(c) >= 0) {
      position++;
      Token.TokenType[] kinds = {Token.TokenType.LEFT_BRACE, Token.TokenType.RIGHT_BRACE, Token.TokenType.COMMA,
          Token.TokenType.LEFT_BRACKET, Token.TokenType.RIGHT_BRACKET};
      return new Token(kinds[symbols.indexOf(c)], String.valueOf(c));
    }
    // indexOf searches from position onward, so equality means ::= starts exactly here.
    if (buffer.indexOf("::=", position) == position) {
      position += 3;
      return new Token(Token.TokenType.ASSIGNMENT, "::=");
    }
    String word = readWord();
    // An empty word means c is neither a symbol nor part of a word, for example a lone ':' or ';';
    // the position is left on it.
    if (word.isEmpty()) {
      throw new ParseException(position, "Unexpected character: " + c);
    }
    // The test is on the first character: "12" is a NUMBER, while "1a" fails the pattern.
    if (Character.isDigit(c)) {
      if (!word.matches("[0-9]+")) {
        throw new ParseException(position, "Invalid number: " + word);
      }
      return new Token(Token.TokenType.NUMBER, word);
    }
    if (word.equals("SEQUENCE") || word.equals("SET")) {
      return nextWordIs("OF") ? new Token(word.equals("SET") ? Token.TokenType.SET_OF : Token.TokenType.SEQUENCE_OF,
          word + " OF") : new Token(Token.TokenType.STRUCTURE, word);
    }
    if (word.equals("CHOICE")) {
      return new Token(Token.TokenType.STRUCTURE, word);
    }
    if (word.equals("DEFAULT")) {
      // The value is read as one word, so "DEFAULT 5" becomes the single token text "DEFAULT 5".
      return new Token(Token.TokenType.DEFAULT, word + " " + readWord());
    }
    if (Arrays.asList("UNIVERSAL", "APPLICATION", "PRIVATE", "IMPLICIT", "EXPLICIT", "OPTIONAL").contains(word)) {
      return new Token(Token.TokenType.valueOf(word), word);
    }
    // OCTET and BIT take STRING, and OBJECT takes IDENTIFIER. Without that second word, the lone
    // word goes on to the checks below.
    String second = word.equals("OBJECT") ? "IDENTIFIER" : "STRING";
    if (Arrays.asList("OCTET", "BIT", "OBJECT").contains(word) && nextWordIs(second)) {
      word += " " + second;
    }
    // Here the type PrimitiveFactory builds serves only as a test; a non-null result marks the
    // word as a primitive.
    if (PrimitiveFactory.create(word) != null || Arrays.asList(UNBUILT_TYPES).contains(word)) {
      return new Token(Token.TokenType.PRIMITIVE, word);
    }
    return new Token(Token.TokenType.IDENTIFIER, word);
  }
}
