/*
 * A lexer token: its kind and its source text. Each TokenType's name is what parse errors print.
 * ParseException.unexpectedToken joins the expected kinds' names, for example "(expected ::=, {)".
 */
package com.rsa.shareTLS.handshake;

/**
 * A token of ASN.1 type definitions.
 */
final class Token {

  enum TokenType {
    IDENTIFIER("identifier"), ASSIGNMENT("::="), STRUCTURE("structure"), PRIMITIVE("primitive"),
    SEQUENCE_OF("SEQUENCE OF"), SET_OF("SET OF"), LEFT_BRACE("{"), RIGHT_BRACE("}"), COMMA(","),
    LEFT_BRACKET("["), RIGHT_BRACKET("]"), NUMBER("number"), UNIVERSAL("UNIVERSAL"),
    APPLICATION("APPLICATION"), PRIVATE("PRIVATE"), IMPLICIT("IMPLICIT"), EXPLICIT("EXPLICIT"),
    OPTIONAL("OPTIONAL"), DEFAULT("DEFAULT");

    final String name;

    TokenType(String name) {
      this.name = name;
    }
  }

  final String text;
  final TokenType type;

  Token(TokenType type, String text) {
    this.type = type;
    this.text = text;
  }
}
