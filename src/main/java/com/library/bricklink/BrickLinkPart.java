/*
 * Holds one catalog part as three immutable strings. Equality and hashing use all three fields and
 * accept nulls, while compareTo orders by description alone. So two parts with the same
 * description but different IDs compare as 0 yet are not equal.
 */
package com.library.bricklink;

import java.util.Objects;

public class BrickLinkPart implements Comparable<BrickLinkPart> {

    public final String partID;
    public final String description;
    public final String category;

    public BrickLinkPart(String partID, String description, String category) {
        this.partID = partID;
        this.description = description;
        this.category = category;
    }

    @Override
    public int compareTo(BrickLinkPart that) {
        // A null description sorts after any non-null one, and two nulls compare as equal.
        if (this.description == null) {
            return that.description == null ? 0 : 1;
        } else if (that.description == null) {
            return -1;
        }
        return this.description.compareTo(that.description);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BrickLinkPart)) {
            return false;
        }
        BrickLinkPart that = (BrickLinkPart) obj;
        // A null field equals only a null one.
        return Objects.equals(this.description, that.description) && Objects.equals(this.category, that.category) && Objects.equals(this.partID, that.partID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(partID, description, category);
    }

    /**
     * The copy shares the same string instances, which is harmless because strings are immutable.
     */
    public BrickLinkPart copy() {
        return new BrickLinkPart(partID, description, category);
    }

    @Override
    public String toString() {
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append("partID ").append(partID);
        strBuffer.append(" description ").append(description);
        strBuffer.append(" category ").append(category);
        return strBuffer.toString();
    }
}
