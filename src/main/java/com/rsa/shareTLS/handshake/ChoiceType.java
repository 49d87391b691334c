/*
 * Models an ASN.1 CHOICE, in which a value holds one of several alternatives and the BER tag being
 * read selects which one. The constructor checks the components and builds two lookup maps:
 * identifier to index, and tag to index. The tag map also takes in the tags of nested untagged
 * CHOICE components, so a single lookup finds the outer alternative. decode checks an optional
 * explicit tag, and then decodeChoice maps the reader's current tag through indexOfTag to a
 * component type and hands decoding to it. withTag accepts only explicit tags and rebuilds the
 * type from the same components.
 */
package com.rsa.shareTLS.handshake;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ASN.1 CHOICE type.
 *
 */
public final class ChoiceType extends AsnType {

    
    /**
     * Private copy of the constructor's array; the indices stored in both maps point into it.
     */
    private final AsnComponent[]            components;
    /**
     * Raw map from component identifier to its Integer index; the constructor rejects duplicate
     * identifiers.
     */
    private final Map                       indexByIdentifier   = new HashMap();
    /**
     * Raw map from tag to the index of the component that decodes it; several tags can point to
     * one index when that component is an untagged sub-CHOICE.
     */
    private final Map                       indexByTag          = new HashMap();
    
    
    /**
     * CHOICE type with the given tag.
     * 
     * @param tag the tag to use for this type.
     * @param identifier the type's identifier.
     * @param types an array of {@link AsnComponent} objects.
     */
    private ChoiceType(int tag, String identifier, AsnComponent[] types) {
        super(tag, -1, -1, identifier);
        if (types == null) {
            throw new IllegalArgumentException("The componentTypes parameter is null.");
        }
        for (int i=0; i<types.length; i++) {
            final AsnComponent component    = types[i];
            if (component == null) {
                throw new IllegalArgumentException("The componentTypes parameter contains a null element.");
            }
            // A CHOICE alternative cannot be OPTIONAL or DEFAULT, since a CHOICE value always
            // holds one alternative.
            if (component.isOptional()) {
                throw new AsnException("CHOICE component is marked DEFAULT or OPTIONAL: " + component.getIdentifier());
            }
            // put returns the index already stored for this identifier, so a non-null result
            // detects a duplicate and supplies both indices for the message.
            final Object previous   = indexByIdentifier.put(component.getIdentifier(), i);
            if (previous != null) {
                throw new AsnException("Two component types have the same identifier: " +
                                       component.getIdentifier() + " (" + previous + ", " + i + ")");
            }
            final AsnType   type    = component.getType();
            final int       componentTag    = type.getTag();
            
            // A tagged component claims its own tag; e.g. components tagged T0 and T1 give the map
            // {T0→0, T1→1}, and a second component using T0 is rejected.
            if (componentTag != -1) {
                if (indexByTag.containsKey(componentTag)) {
                    throw new AsnException("Two CHOICE components have the same tag: " +
                        AsnUtil.formatTag(componentTag));
                }
                indexByTag.put(componentTag, i);
            }
            else if (type instanceof ChoiceType) {
                // An untagged nested CHOICE has no tag of its own, so each tag from its map is
                // registered here pointing to the outer index i. Decoding that index then recurses
                // into the sub-CHOICE, which looks the tag up again in its own map.
                for (final Iterator j=((ChoiceType) type).indexByTag.keySet().iterator(); j.hasNext();) {
                    final int   subTag  = ((Integer) j.next()).intValue();
                    
                    if (indexByTag.containsKey(subTag)) {
                        throw new AsnException("Two CHOICE components have the same tag (sub-CHOICE): " +
                            AsnUtil.formatTag(subTag));
                    }
                    indexByTag.put(subTag, i);
                }
            }
        }
        // The array is cloned only after every check passes, so later writes to the caller's array
        // don't change this type; the components themselves are shared.
        this.components = types.clone();
    }


    /**
     * A new untagged CHOICE type.
     * 
     * @param types an array of {@link AsnComponent} objects.
     */
    public ChoiceType(AsnComponent[] types) {
        // An untagged CHOICE passes tag -1 and no identifier.
        this(-1, null, types);
    }

    
    @Override
    public boolean isChoice() {
        return true;
    }

    
    @Override
    public int getComponentCount() {
        return components.length;
    }


    @Override
    public int indexOfIdentifier(String identifier) {
        Integer ret = (Integer) indexByIdentifier.get(identifier);
        if (ret == null) {
            throw new AsnException("identifier not found: " + identifier);
        }
        return ret.intValue();
    }


    @Override
    public int indexOfTag(int tag) {
        // An unknown tag throws instead of returning -1, so decodeChoice fails at once on input
        // that matches no alternative.
        final Integer   i   = (Integer) indexByTag.get(tag);
        
        if (i == null) {
            throw new AsnException("tag not found: " + AsnUtil.formatTag(tag));
        }
        return i.intValue();
    }


    @Override
    public AsnType getComponentType(int index) {
        // This accessor throws IllegalArgumentException on a bad index, while
        // getComponentIdentifier and getComponent throw AsnException.
        if (index < 0 || index >= components.length) {
            throw new IllegalArgumentException(
                "The index parameter is out of bounds: " + index + " (0<=index<" + components.length + ")");
        }
        return components[index].getType();
    }
    
    
    @Override
    public String getComponentIdentifier(int index) {
        if (index < 0 || index >= components.length) {
            throw new AsnException(
                "The index parameter is out of bounds: " + index + " (0<=index<" + components.length + ")");
        }
        return components[index].getIdentifier();
    }
    

    public AsnComponent getComponent(int index) {
        if (index < 0 || index >= components.length) {
            throw new AsnException(
                "The index parameter is out of bounds: " + index + " (0<=index<" + components.length + ")");
        }
        return components[index];
    }
    
    
    @Override
    boolean matchesTag(int tag) {
        // With an explicit tag, only that outer tag can start the encoding. Otherwise the tag
        // matches if any alternative's type matches it, which recurses into nested CHOICE
        // components.
        if (isExplicit()) {
            return tag == getExplicitTag();
        }
        else {
            for (int i=0; i<components.length; i++) {
                if (components[i].getType().matchesTag(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    
    @Override
    boolean isEquivalent(final AsnType other) {
        // First tries structural equivalence: super must agree, the component counts must be the
        // same, and each pair of components must have the same identifier, equivalent types and
        // equal flags.
        if (super.isEquivalent(other)) {
            final ChoiceType    otherType   = (ChoiceType) other;
            
            if (otherType.components.length == components.length) {
                boolean same = true;
                for (int i=0; i<components.length; i++) {
                    final AsnComponent  c1  = components[i];
                    final AsnComponent  c2  = otherType.components[i];
                    
                    if (!c1.getIdentifier().equals(c2.getIdentifier()) ||
                        !c1.getType().isEquivalent(c2.getType()) ||
                        c1.getFlags() != c2.getFlags()) {
                        
                        same = false;
                        break;
                    }
                }
                if (same) {
                    return true;
                }
            }
        }
        // Failing that, the CHOICE counts as equivalent to other if any single alternative is, and
        // that alternative carries this CHOICE's explicit tag when it has one.
        for (int i=0; i<components.length; i++) {
            AsnType type = components[i].getType();
            
            if (isExplicit()) {
                type = type.withExplicitTag(getExplicitTag());
            }
            if (type.isEquivalent(other)) {
                return true;
            }
        }
        return false;
    }
    
    
    @Override
    public AsnValue decode(BerReader reader) throws IOException {
        if (isExplicit()) {
            // An explicit tag must match and be constructed, because it wraps the encoding of the
            // chosen alternative.
            if (reader.getTag() != getExplicitTag()) {
                throw new AsnException("Unexpected explicit tag");
            }
            if (!reader.isConstructed()) {
                throw new AsnException("Invalid BER encoding");
            }
            // The decoded alternative is re-wrapped with the explicit tag, so the returned value
            // records it.
            final AsnValue  v   = decodeChoice(reader).withExplicitTag(getExplicitTag());

            // After the inner decode the reader is checked again; if it still reports a
            // constructed element, the encoding is rejected.
            if (reader.isConstructed()) {
                throw new AsnException("Invalid BER encoding");
            }
            return v;
        }
        else {
            return decodeChoice(reader);
        }
    }

    
    @Override
    AsnValue decodeUntagged(BerReader reader) throws IOException
    {
        // An untagged CHOICE has no outer tag to strip, so this is the same as decodeChoice.
        return decodeChoice(reader);
    }
    
    
    @Override
    AsnValue decodeChoice(BerReader reader) throws IOException
    {
        // Uses the tag the reader is positioned on; e.g. if that tag maps to index 2, component
        // 2's type decodes the element.
        return getComponentType(indexOfTag(reader.getTag())).decode(reader);
    }
    
    
    // Overrides AsnType.withTag()
    
    @Override
    AsnType withTag(int tag, int implicitTag, String identifier)
    {
        // Only explicit tags may be applied, because an implicit tag would replace the alternative
        // tags that decodeChoice relies on to pick a component.
        if (implicitTag != -1) {
            throw new AsnException("Attempt to apply an implicit tag to a ChoiceType.");
        }

        // Builds a fresh ChoiceType, so every constructor check runs again on the same components.
        return new ChoiceType(tag, identifier, components);
    }


    // Overrides Object.hashCode()

    @Override
    public int hashCode() {
        // Folds component hashes in order with multiplier 3, so reordering components changes the
        // hash; e.g. hashes 5 then 7 give 5*3+7 = 22.
        int ret = 0;
        
        for (int i=0; i<components.length; i++) {
            ret = ret * 3 + components[i].hashCode();
        }
        return super.hashCode() + ret;
    }


    // Overrides Object.equals()
    
    @Override
    public boolean equals(Object o) {
        // Equal only when super.equals agrees and the components are pairwise equal in the same
        // order, which is consistent with the order-sensitive hashCode.
        if (super.equals(o) && o instanceof ChoiceType) {
            final ChoiceType    other   = (ChoiceType) o;
            
            if (components.length == other.components.length) {
                for (int i=0; i<components.length; i++) {
                    if (!components[i].equals(other.components[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }


    // Overrides Object.toString()
    
    @Override
    public String toString() {
        String ret = "CHOICE {";
        
        for (int i=0; i<components.length; i++) {
            final AsnComponent  component   = components[i];
            String              s;
            
            // Prefers the component type's name and falls back to its full toString when the type
            // has no name.
            s = component.getType().getTypeName();
            if (s == null) {
                s = component.getType().toString();
            }
            if (i > 0) {
                ret += ',';
            }
            ret += '\n' + component.getIdentifier() + '\t' + s;
        }
        // Replacing each newline with newline-plus-tab indents every component line, including
        // nested multi-line type strings, under the base toString prefix.
        return super.toString() + ret.replaceAll("\n", "\n\t") + "\n}";
    }
}
