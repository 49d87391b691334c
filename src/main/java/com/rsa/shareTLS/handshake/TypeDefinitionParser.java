/*
 * Reads a text of ASN.1-style type definitions, each a name, an assignment token, an optional tag
 * and a type, and registers each resulting type under its name in the registry passed to parse.
 * All methods share a single currentToken cursor pulled from the Lexer. parseDefinitions walks the
 * top-level definitions, and parseDefinition, parseField and parseNamedContainer dispatch on the
 * current token to the struct, primitive, type-reference and SEQUENCE_OF/SET_OF parsers, which
 * recurse for nested types. A tag is parsed before its type and applied afterwards as an implicit
 * or explicit wrapper. A referenced name is looked up as soon as it is met, so a name defined
 * later in the text is not yet registered at that point.
 */
package com.rsa.shareTLS.handshake;

import java.util.ArrayList;
import java.util.List;

public final class TypeDefinitionParser
{

    private Lexer lexer;
    private TypeRegistry registry;

    private Token currentToken;

    /**
     * A new parser per call keeps the cursor state from carrying over between calls.
     */
    public static void parse(TypeRegistry registry, StringBuffer buffer)
    {
        new TypeDefinitionParser(registry, buffer).parseDefinitions();
    }

    private TypeDefinitionParser(TypeRegistry registry, StringBuffer buffer)
    {
        this.registry = TypeRegistry.DEFAULT;

        lexer = new Lexer(buffer);
        this.registry = registry;
    }

    private void parseDefinitions()
    {
        // Running out of tokens is the only normal end. Each pass leaves currentToken on the last
        // token of a definition, so this advance steps onto the next definition's name.
        while (advance()) {
            if (!isNext(Token.TokenType.IDENTIFIER))
                throw new ParseException(lexer.getPosition(),
                                         "Expected only type definitions.");

            parseDefinition();
        }
    }

    private void parseDefinition()
    {
        expect(Token.TokenType.IDENTIFIER);

        String name = currentToken.text;
        requireNext();

        expect(Token.TokenType.ASSIGNMENT);
        requireNext();

        AsnType t = null;

        // A one-element array lets parseTag report the IMPLICIT keyword alongside its int return
        // value.
        boolean[] implicitFlag = new boolean[1];

        int tag = parseTag(implicitFlag);

        if (isNext(Token.TokenType.STRUCTURE))
            t = this.parseStruct();
        else if (isNext(Token.TokenType.PRIMITIVE))
            t = this.parsePrimitive();
        else if (isNext(Token.TokenType.IDENTIFIER))
            t = this.parseTypeRef();
        else if (isNext(Token.TokenType.SEQUENCE_OF) || isNext(Token.TokenType.SET_OF))
            t = this.parseNamedContainer();

        if (t == null) {
            ParseException.unexpectedToken(lexer.getPosition(), currentToken, new Token.TokenType[] {
                    Token.TokenType.STRUCTURE, Token.TokenType.PRIMITIVE, Token.TokenType.IDENTIFIER });
        }

        // The tag wraps the parsed type before the name is attached, so the registered type
        // carries both.
        t = this.applyTag(implicitFlag[0], tag, t);

        t = t.withName(name);

        registry.register(t);
    }

    private AsnType parseNamedContainer()
    {
        // The SEQUENCE_OF or SET_OF token's text picks the container kind. The element type after
        // it goes through the same dispatch as a definition, so containers can hold containers,
        // but an element type takes no tag here.
        String containerType = currentToken.text;

        requireNext();

        AsnType t = null;

        if (isNext(Token.TokenType.STRUCTURE))
            t = this.parseStruct();
        else if (isNext(Token.TokenType.PRIMITIVE))
            t = this.parsePrimitive();
        else if (isNext(Token.TokenType.IDENTIFIER))
            t = this.parseTypeRef();
        else if (isNext(Token.TokenType.SEQUENCE_OF) || isNext(Token.TokenType.SET_OF))
            t = this.parseNamedContainer();

        if (t == null) {
            ParseException.unexpectedToken(lexer.getPosition(), currentToken, new Token.TokenType[] {
                    Token.TokenType.STRUCTURE, Token.TokenType.PRIMITIVE, Token.TokenType.IDENTIFIER });
        }

        // A null from the factory means the token text names no known container.
        AsnType type = ContainerFactory.createOf(containerType, t);

        if (type == null) {
            throw new ParseException(lexer.getPosition(), "Invalid container: "
                    + containerType);
        }

        return type;
    }

    private AsnType parseStruct()
    {
        // The structure token's text picks the container kind. The next token must open a braced
        // field list, and the cursor ends on the closing brace.
        String containerType = currentToken.text;

        requireNext();

        AsnComponent[] contents = this.parseFields();

        AsnType t = ContainerFactory.create(containerType, contents);

        if (t == null) {
            throw new ParseException(lexer.getPosition(), "Invalid container: "
                    + containerType);
        }

        return t;
    }

    private AsnType parsePrimitive()
    {
        expect(Token.TokenType.PRIMITIVE);

        String keyword = currentToken.text;

        AsnType type = PrimitiveFactory.create(keyword);

        if (type == null)
            throw new ParseException(lexer.getPosition(), "Invalid primitive: " + keyword);

        return type;
    }

    private AsnType parseTypeRef()
    {
        expect(Token.TokenType.IDENTIFIER);

        // The reference is resolved at once, against the names registered so far.
        return registry.lookup(currentToken.text);
    }

    private AsnComponent[] parseFields()
    {
        expect(Token.TokenType.LEFT_BRACE);

        // Each iteration steps past the left brace or comma onto a field name. parseField leaves
        // the cursor on the token after the field, so a comma continues the loop and anything else
        // must be the closing brace. An empty list fails because a field name is required.
        List fields = new ArrayList();
        do {
            requireNext();

            AsnComponent field = parseField();
            fields.add(field);
        } while (isNext(Token.TokenType.COMMA));

        expect(Token.TokenType.RIGHT_BRACE);

        return (AsnComponent[]) fields.toArray(new AsnComponent[fields
                .size()]);
    }

    private AsnComponent parseField()
    {
        expect(Token.TokenType.IDENTIFIER);

        String name = currentToken.text;
        requireNext();

        int flags = 0;

        boolean[] implicitFlag = new boolean[1];

        int tag = parseTag(implicitFlag);

        AsnType type = null;

        if (isNext(Token.TokenType.STRUCTURE)) {
            type = this.parseStruct();
        } else if (isNext(Token.TokenType.IDENTIFIER)) {
            // This resolves an inline reference the same way as parseTypeRef, but without its
            // expect check.
            String typeName = currentToken.text;

            type = registry.lookup(typeName);
        } else if (isNext(Token.TokenType.PRIMITIVE)) {
            type = this.parsePrimitive();
        } else if (isNext(Token.TokenType.SEQUENCE_OF) || isNext(Token.TokenType.SET_OF)) {
            type = this.parseNamedContainer();
        } else {
            ParseException.unexpectedToken(lexer.getPosition(), currentToken, new Token.TokenType[] {
                    Token.TokenType.IDENTIFIER, Token.TokenType.SEQUENCE_OF, Token.TokenType.SET_OF });
        }

        // parseFlags first steps past the last token of the type, then consumes OPTIONAL or
        // DEFAULT if one is present, leaving the cursor on the token after the field.
        flags = parseFlags(flags);

        type = applyTag(implicitFlag[0], tag, type);

        return new AsnComponent(name, type, flags);
    }

    private int parseTag(boolean[] implicitFlag)
    {
        // tag class defaults to context-specific (2)
        int classOfTag = 2;

        // The value -1 means there is no tag, and applyTag then returns the type unchanged.
        int tag = -1;

        if (isNext(Token.TokenType.LEFT_BRACKET)) {
            requireNext();

            // An optional class keyword comes before the number. For example, [APPLICATION 3]
            // IMPLICIT gives class 1, number 3 and implicitFlag true, while [5] gives class 2,
            // number 5 and an explicit tag.
            if (isNext(Token.TokenType.PRIVATE)) {
                classOfTag = 3;
                requireNext();
            } else if (isNext(Token.TokenType.APPLICATION)) {
                classOfTag = 1;
                requireNext();
            } else if (isNext(Token.TokenType.UNIVERSAL)) {
                classOfTag = 0;
                requireNext();
            }

            expect(Token.TokenType.NUMBER);

            String tagNum = currentToken.text;
            requireNext();

            expect(Token.TokenType.RIGHT_BRACKET);
            requireNext();

            // Integer.parseInt throws NumberFormatException if the NUMBER text does not fit in an
            // int.
            tag = AsnUtil.makeTag(classOfTag, Integer.parseInt(tagNum));

            implicitFlag[0] = isNext(Token.TokenType.IMPLICIT);

            if (implicitFlag[0])
                requireNext();

            // With neither keyword, the tag is treated as explicit. EXPLICIT is only consumed
            // here, since the flag already defaults to false.
            if (!implicitFlag[0] && isNext(Token.TokenType.EXPLICIT))
                requireNext();
        }

        return tag;
    }

    private AsnType applyTag(boolean implicitFlag, int tag, AsnType type)
    {
        if (tag != -1) {
            if (implicitFlag)
                type = type.withImplicitTag(tag);
            else
                type = type.withExplicitTag(tag);
        }

        return type;
    }

    private int parseFlags(int flags)
    {
        requireNext();

        if (isNext(Token.TokenType.OPTIONAL)) {
            // OPTIONAL sets value 2 and DEFAULT sets value 1; at most one is taken, and no default
            // value is read after DEFAULT.
            flags |= 2;
            requireNext();
        } else if (isNext(Token.TokenType.DEFAULT)) {
            flags |= 1;
            requireNext();
        }

        return flags;
    }

    private void requireNext()
    {
        if (!advance())
            throw new ParseException(lexer.getPosition(),
                                     "Unexpected end of tokens.");
    }

    private boolean advance()
    {
        // A null token from the lexer signals the end of input.
        currentToken = lexer.nextToken();
        return currentToken != null;
    }

    private boolean isNext(Token.TokenType type)
    {
        return (currentToken != null) && (currentToken.type == type);
    }

    private void expect(Token.TokenType t)
    {
        // This checks the token without advancing; callers move the cursor themselves with
        // requireNext.
        if (!isNext(t)) {
            throw new ParseException(lexer.getPosition(),
                                     "Expecting token: " + t.name + "  got token: "
                                             + currentToken.type.name);
        }
    }
}
