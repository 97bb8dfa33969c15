/*
 * Holds a Thrift record of five optional fields (two 32-bit integers and three strings) and moves
 * it to and from Thrift protocols and Java serialization. Presence of the integers is tracked in a
 * one-byte bitfield, while each string counts as present exactly when it is non-null. Every
 * accessor, equals, compareTo, toString and both wire schemes go through these presence checks, so
 * an unset field is skipped rather than read as zero or null. read and write look up a scheme
 * factory by the protocol's scheme class: the standard scheme writes tagged fields and skips
 * unknown ones, while the tuple scheme writes a five-bit presence mask followed by the values in
 * fixed order. The static initializer must fill the scheme map and the field metadata before any
 * read or write.
 */
package com.fendario.android.lib.cityguide.services.thrift.gen;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class EncodedTrack implements TBase<EncodedTrack, EncodedTrack._Fields>, Serializable, Cloneable {

    /**
     * Bit index constants for __isset_bitfield.
     */
    private static final int __ZOOMFACTOR_ISSET_ID = 0;
    /**
     * Bit 1 records whether numLevels is present; with both integers set the bitfield holds 3, and
     * with only zoomFactor set it holds 1.
     */
    private static final int __NUMLEVELS_ISSET_ID = 1;
    /**
     * Presence flags only for the two int fields, which cannot be null; the string fields need no
     * bit because a null reference already means unset.
     */
    private byte __isset_bitfield = 0;

    /**
     * Maps each field to its Thrift id and wire name so that generic code such as setFieldValue,
     * isSet and the metadata map can address fields without reflection.
     */
    public enum _Fields implements TFieldIdEnum {
        ZOOM_FACTOR((short)1, "zoomFactor"), NUM_LEVELS((short)2, "numLevels"), ENCODED_LEVELS((short)3, "encodedLevels"), ENCODED_POINTS((short)4, "encodedPoints"), ELEVATION_AND_TIME((short)5, "elevationAndTime");

        private static final Map<String, EncodedTrack._Fields> byName;
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Resolves a numeric wire id to its field; ids outside 1 to 5 give null so callers can
         * decide whether an unknown id is an error.
         */
        public static EncodedTrack._Fields findByThriftId(final int fieldId) {
            final EncodedTrack._Fields fields;
            switch (fieldId) {
                case 1: {
                    fields = EncodedTrack._Fields.ZOOM_FACTOR;
                    break;
                }
                case 2: {
                    fields = EncodedTrack._Fields.NUM_LEVELS;
                    break;
                }
                case 3: {
                    fields = EncodedTrack._Fields.ENCODED_LEVELS;
                    break;
                }
                case 4: {
                    fields = EncodedTrack._Fields.ENCODED_POINTS;
                    break;
                }
                case 5: {
                    fields = EncodedTrack._Fields.ELEVATION_AND_TIME;
                    break;
                }
                default: {
                    fields = null;
                    break;
                }
            }
            return fields;
        }

        /**
         * Same lookup as findByThriftId, but an unknown id such as 9 raises
         * IllegalArgumentException naming that id instead of returning null.
         */
        public static EncodedTrack._Fields findByThriftIdOrThrow(final int fieldId) {
            final EncodedTrack._Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Looks up the wire name, for example "numLevels", in the table built by the static block;
         * unknown names and case mismatches return null.
         */
        public static EncodedTrack._Fields findByName(final String name) {
            return EncodedTrack._Fields.byName.get(name);
        }

        private _Fields(final short thriftId, final String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return this._thriftId;
        }

        @Override
        public String getFieldName() {
            return this._fieldName;
        }

        static {
            byName = new HashMap<String, EncodedTrack._Fields>();
            for (final EncodedTrack._Fields field : EnumSet.allOf(EncodedTrack._Fields.class)) {
                EncodedTrack._Fields.byName.put(field.getFieldName(), field);
            }
        }
    }

    /**
     * These descriptors give the struct name and the type and id each field carries on the wire;
     * the standard scheme writes them before each value.
     */
    private static final TStruct STRUCT_DESC = new TStruct("EncodedTrack");
    private static final TField ZOOM_FACTOR_FIELD_DESC = new TField("zoomFactor", TType.I32, (short)1);
    private static final TField NUM_LEVELS_FIELD_DESC = new TField("numLevels", TType.I32, (short)2);
    private static final TField ENCODED_LEVELS_FIELD_DESC = new TField("encodedLevels", TType.STRING, (short)3);
    private static final TField ENCODED_POINTS_FIELD_DESC = new TField("encodedPoints", TType.STRING, (short)4);
    private static final TField ELEVATION_AND_TIME_FIELD_DESC = new TField("elevationAndTime", TType.STRING, (short)5);
    /**
     * Keyed by scheme class; read and write pick the factory whose key matches the protocol's
     * reported scheme.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes;
    /**
     * Read-only per-field metadata, also registered globally with FieldMetaData in the static
     * block.
     */
    public static final Map<EncodedTrack._Fields, FieldMetaData> metaDataMap;

    public int zoomFactor;
    public int numLevels;
    public String encodedLevels;
    public String encodedPoints;
    public String elevationAndTime;

    /**
     * Lists all five fields, matching the OPTIONAL requirement each one has in metaDataMap.
     */
    private EncodedTrack._Fields[] optionals;

    /**
     * Starts with the bitfield at zero and the strings null, so every field reads as unset.
     */
    public EncodedTrack() {
        this.optionals = new EncodedTrack._Fields[] { EncodedTrack._Fields.ZOOM_FACTOR, EncodedTrack._Fields.NUM_LEVELS, EncodedTrack._Fields.ENCODED_LEVELS, EncodedTrack._Fields.ENCODED_POINTS, EncodedTrack._Fields.ELEVATION_AND_TIME };
    }

    /**
     * Copies presence bits and values; sharing the String references is enough because Java
     * strings are immutable.
     */
    public EncodedTrack(final EncodedTrack other) {
        this.optionals = new EncodedTrack._Fields[] { EncodedTrack._Fields.ZOOM_FACTOR, EncodedTrack._Fields.NUM_LEVELS, EncodedTrack._Fields.ENCODED_LEVELS, EncodedTrack._Fields.ENCODED_POINTS, EncodedTrack._Fields.ELEVATION_AND_TIME };
        // Copying the whole byte carries both int presence flags at once, so a zoomFactor that was
        // unset stays unset in the copy even though its stale int value is also copied.
        this.__isset_bitfield = other.__isset_bitfield;
        this.zoomFactor = other.zoomFactor;
        this.numLevels = other.numLevels;
        if (other.isSetEncodedLevels()) {
            this.encodedLevels = other.encodedLevels;
        }
        if (other.isSetEncodedPoints()) {
            this.encodedPoints = other.encodedPoints;
        }
        if (other.isSetElevationAndTime()) {
            this.elevationAndTime = other.elevationAndTime;
        }
    }

    /**
     * Returns an independent instance built by the copy constructor; later setters on either
     * object do not affect the other.
     */
    public EncodedTrack deepCopy() {
        return new EncodedTrack(this);
    }

    /**
     * Resets each field to unset; the ints are also zeroed so a later set of only the flag would
     * not expose old values.
     */
    public void clear() {
        this.setZoomFactorIsSet(false);
        this.zoomFactor = 0;
        this.setNumLevelsIsSet(false);
        this.numLevels = 0;
        this.encodedLevels = null;
        this.encodedPoints = null;
        this.elevationAndTime = null;
    }

    public int getZoomFactor() {
        return this.zoomFactor;
    }

    /**
     * Stores the value and marks it present; returns this so setters can be chained.
     */
    public EncodedTrack setZoomFactor(final int zoomFactor) {
        this.zoomFactor = zoomFactor;
        this.setZoomFactorIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit; the int keeps its old value, which equals, compareTo, toString
     * and both writers then ignore.
     */
    public void unsetZoomFactor() {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, __ZOOMFACTOR_ISSET_ID);
    }

    public boolean isSetZoomFactor() {
        return EncodingUtils.testBit(this.__isset_bitfield, __ZOOMFACTOR_ISSET_ID);
    }

    /**
     * Sets or clears bit 0 of the bitfield without touching the stored int.
     */
    public void setZoomFactorIsSet(final boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __ZOOMFACTOR_ISSET_ID, value);
    }

    public int getNumLevels() {
        return this.numLevels;
    }

    public EncodedTrack setNumLevels(final int numLevels) {
        this.numLevels = numLevels;
        this.setNumLevelsIsSet(true);
        return this;
    }

    public void unsetNumLevels() {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, __NUMLEVELS_ISSET_ID);
    }

    public boolean isSetNumLevels() {
        return EncodingUtils.testBit(this.__isset_bitfield, __NUMLEVELS_ISSET_ID);
    }

    /**
     * Sets or clears bit 1 without touching the stored int or the zoomFactor bit.
     */
    public void setNumLevelsIsSet(final boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, __NUMLEVELS_ISSET_ID, value);
    }

    public String getEncodedLevels() {
        return this.encodedLevels;
    }

    /**
     * Passing null here has the same effect as unsetEncodedLevels, because presence is the
     * non-null reference.
     */
    public EncodedTrack setEncodedLevels(final String encodedLevels) {
        this.encodedLevels = encodedLevels;
        return this;
    }

    public void unsetEncodedLevels() {
        this.encodedLevels = null;
    }

    public boolean isSetEncodedLevels() {
        return this.encodedLevels != null;
    }

    /**
     * Passing true leaves the string as it is, since presence follows the reference; only false
     * changes state by nulling it.
     */
    public void setEncodedLevelsIsSet(final boolean value) {
        if (!value) {
            this.encodedLevels = null;
        }
    }

    public String getEncodedPoints() {
        return this.encodedPoints;
    }

    public EncodedTrack setEncodedPoints(final String encodedPoints) {
        this.encodedPoints = encodedPoints;
        return this;
    }

    public void unsetEncodedPoints() {
        this.encodedPoints = null;
    }

    public boolean isSetEncodedPoints() {
        return this.encodedPoints != null;
    }

    /**
     * Only false has an effect, nulling the string; true cannot create a value.
     */
    public void setEncodedPointsIsSet(final boolean value) {
        if (!value) {
            this.encodedPoints = null;
        }
    }

    public String getElevationAndTime() {
        return this.elevationAndTime;
    }

    public EncodedTrack setElevationAndTime(final String elevationAndTime) {
        this.elevationAndTime = elevationAndTime;
        return this;
    }

    public void unsetElevationAndTime() {
        this.elevationAndTime = null;
    }

    public boolean isSetElevationAndTime() {
        return this.elevationAndTime != null;
    }

    /**
     * As with the other string fields, only false changes anything, by dropping the reference.
     */
    public void setElevationAndTimeIsSet(final boolean value) {
        if (!value) {
            this.elevationAndTime = null;
        }
    }

    /**
     * Generic setter: a null value unsets the field, otherwise the value is cast to the field's
     * type, so a non-Integer for an int field or a non-String for a string field throws
     * ClassCastException; a null field throws NullPointerException from the switch.
     */
    public void setFieldValue(final EncodedTrack._Fields field, final Object value) {
        switch (field) {
            case ZOOM_FACTOR: {
                if (value == null) {
                    this.unsetZoomFactor();
                    break;
                }
                // Unboxes the Integer and marks the field set through the typed setter.
                this.setZoomFactor((Integer)value);
                break;
            }
            case NUM_LEVELS: {
                if (value == null) {
                    this.unsetNumLevels();
                    break;
                }
                this.setNumLevels((Integer)value);
                break;
            }
            case ENCODED_LEVELS: {
                if (value == null) {
                    this.unsetEncodedLevels();
                    break;
                }
                this.setEncodedLevels((String)value);
                break;
            }
            case ENCODED_POINTS: {
                if (value == null) {
                    this.unsetEncodedPoints();
                    break;
                }
                this.setEncodedPoints((String)value);
                break;
            }
            case ELEVATION_AND_TIME: {
                if (value == null) {
                    this.unsetElevationAndTime();
                    break;
                }
                this.setElevationAndTime((String)value);
                break;
            }
        }
    }

    /**
     * Returns the raw value even when the field is unset, so an unset int comes back boxed as its
     * stored value, for example 0 after clear; call isSet first to tell these apart.
     */
    public Object getFieldValue(final EncodedTrack._Fields field) {
        final Object o;
        switch (field) {
            case ZOOM_FACTOR: {
                o = this.getZoomFactor();
                break;
            }
            case NUM_LEVELS: {
                o = this.getNumLevels();
                break;
            }
            case ENCODED_LEVELS: {
                o = this.getEncodedLevels();
                break;
            }
            case ENCODED_POINTS: {
                o = this.getEncodedPoints();
                break;
            }
            case ELEVATION_AND_TIME: {
                o = this.getElevationAndTime();
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }
        return o;
    }

    /**
     * Presence check by field id; a null field is rejected before the switch.
     */
    public boolean isSet(final EncodedTrack._Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        final boolean isSet;
        switch (field) {
            case ZOOM_FACTOR: {
                isSet = this.isSetZoomFactor();
                break;
            }
            case NUM_LEVELS: {
                isSet = this.isSetNumLevels();
                break;
            }
            case ENCODED_LEVELS: {
                isSet = this.isSetEncodedLevels();
                break;
            }
            case ENCODED_POINTS: {
                isSet = this.isSetEncodedPoints();
                break;
            }
            case ELEVATION_AND_TIME: {
                isSet = this.isSetElevationAndTime();
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }
        return isSet;
    }

    @Override
    public boolean equals(final Object that) {
        // Accepts only EncodedTrack instances and delegates to the typed comparison below.
        return that != null && that instanceof EncodedTrack && this.equals((EncodedTrack) that);
    }

    /**
     * Compares field by field, stopping at the first mismatch. Two fields match when both are
     * unset, whatever value is stored, or both are set with equal values; for example, one side
     * with zoomFactor set to 3 and the other with zoomFactor unset is unequal even if the second
     * stores 3.
     */
    public boolean equals(final EncodedTrack that) {
        boolean result = false;
        if (that != null) {
            final boolean this_present_zoomFactor = this.isSetZoomFactor();
            final boolean that_present_zoomFactor = that.isSetZoomFactor();
            if ((!this_present_zoomFactor && !that_present_zoomFactor) || (this_present_zoomFactor && that_present_zoomFactor && this.zoomFactor == that.zoomFactor)) {
                final boolean this_present_numLevels = this.isSetNumLevels();
                final boolean that_present_numLevels = that.isSetNumLevels();
                if ((!this_present_numLevels && !that_present_numLevels) || (this_present_numLevels && that_present_numLevels && this.numLevels == that.numLevels)) {
                    final boolean this_present_encodedLevels = this.isSetEncodedLevels();
                    final boolean that_present_encodedLevels = that.isSetEncodedLevels();
                    // The string equals calls run only when both sides are set, so neither
                    // reference is null at that point.
                    if ((!this_present_encodedLevels && !that_present_encodedLevels) || (this_present_encodedLevels && that_present_encodedLevels && this.encodedLevels.equals(that.encodedLevels))) {
                        final boolean this_present_encodedPoints = this.isSetEncodedPoints();
                        final boolean that_present_encodedPoints = that.isSetEncodedPoints();
                        if ((!this_present_encodedPoints && !that_present_encodedPoints) || (this_present_encodedPoints && that_present_encodedPoints && this.encodedPoints.equals(that.encodedPoints))) {
                            final boolean this_present_elevationAndTime = this.isSetElevationAndTime();
                            final boolean that_present_elevationAndTime = that.isSetElevationAndTime();
                            if ((!this_present_elevationAndTime && !that_present_elevationAndTime) || (this_present_elevationAndTime && that_present_elevationAndTime && this.elevationAndTime.equals(that.elevationAndTime))) {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Orders field by field in declaration order: for each field the presence flag compares first,
     * and false sorts before true, so a track missing zoomFactor sorts before one that has it;
     * values compare only when both are set. A null other throws NullPointerException at getClass.
     */
    public int compareTo(final EncodedTrack other) {
        int lastComparison = 0;
        // Objects of different runtime classes, such as a subclass, are ordered by class name
        // before any field is looked at.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        final EncodedTrack typedOther = other;
        lastComparison = Boolean.valueOf(this.isSetZoomFactor()).compareTo(Boolean.valueOf(typedOther.isSetZoomFactor()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetZoomFactor()) {
            lastComparison = TBaseHelper.compareTo(this.zoomFactor, typedOther.zoomFactor);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetNumLevels()).compareTo(Boolean.valueOf(typedOther.isSetNumLevels()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetNumLevels()) {
            lastComparison = TBaseHelper.compareTo(this.numLevels, typedOther.numLevels);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetEncodedLevels()).compareTo(Boolean.valueOf(typedOther.isSetEncodedLevels()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetEncodedLevels()) {
            lastComparison = TBaseHelper.compareTo(this.encodedLevels, typedOther.encodedLevels);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetEncodedPoints()).compareTo(Boolean.valueOf(typedOther.isSetEncodedPoints()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetEncodedPoints()) {
            lastComparison = TBaseHelper.compareTo(this.encodedPoints, typedOther.encodedPoints);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetElevationAndTime()).compareTo(Boolean.valueOf(typedOther.isSetElevationAndTime()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetElevationAndTime()) {
            lastComparison = TBaseHelper.compareTo(this.elevationAndTime, typedOther.elevationAndTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Thin wrapper used by generic Thrift code; unknown ids give null.
     */
    public EncodedTrack._Fields fieldForId(final int fieldId) {
        return EncodedTrack._Fields.findByThriftId(fieldId);
    }

    /**
     * Picks the standard or tuple scheme from the protocol's scheme class and creates a fresh
     * scheme object for the call; fields not in the input keep their prior values, since reading
     * does not clear the struct first.
     */
    public void read(final TProtocol iprot) throws TException {
        EncodedTrack.schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Mirrors read: the protocol's scheme class selects how fields are laid out on the wire.
     */
    public void write(final TProtocol oprot) throws TException {
        EncodedTrack.schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EncodedTrack(");
        boolean first = true;
        if (this.isSetZoomFactor()) {
            sb.append("zoomFactor:");
            sb.append(this.zoomFactor);
            first = false;
        }
        if (this.isSetNumLevels()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("numLevels:");
            sb.append(this.numLevels);
            first = false;
        }
        if (this.isSetEncodedLevels()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("encodedLevels:");
            if (this.encodedLevels == null) {
                sb.append("null");
            }
            else {
                sb.append(this.encodedLevels);
            }
            first = false;
        }
        if (this.isSetEncodedPoints()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("encodedPoints:");
            if (this.encodedPoints == null) {
                sb.append("null");
            }
            else {
                sb.append(this.encodedPoints);
            }
            first = false;
        }
        // As the last field, this branch does not need to update first.
        if (this.isSetElevationAndTime()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("elevationAndTime:");
            if (this.elevationAndTime == null) {
                sb.append("null");
            }
            else {
                sb.append(this.elevationAndTime);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called by the standard scheme before writing and after reading; it checks nothing because
     * every field is optional.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization writes the struct in Thrift compact form rather than field by field; a
     * TException becomes an IOException carrying only its message.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        }
        catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Resets the presence bits before decoding so only fields present in the stream end up marked
     * set, then reads the compact Thrift form that writeObject produced.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.__isset_bitfield = 0;
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        }
        catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    static {
        // Both scheme factories must be registered here before any read or write, or the lookup in
        // read and write finds no factory.
        schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
        EncodedTrack.schemes.put(StandardScheme.class, new EncodedTrackStandardSchemeFactory());
        EncodedTrack.schemes.put(TupleScheme.class, new EncodedTrackTupleSchemeFactory());
        // EnumMap keeps entries in field declaration order; the map is wrapped unmodifiable before
        // it is published and registered.
        final Map<EncodedTrack._Fields, FieldMetaData> tmpMap = new EnumMap<EncodedTrack._Fields, FieldMetaData>(EncodedTrack._Fields.class);
        tmpMap.put(EncodedTrack._Fields.ZOOM_FACTOR, new FieldMetaData("zoomFactor", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32)));
        tmpMap.put(EncodedTrack._Fields.NUM_LEVELS, new FieldMetaData("numLevels", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32)));
        tmpMap.put(EncodedTrack._Fields.ENCODED_LEVELS, new FieldMetaData("encodedLevels", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING, "EncodedLevels")));
        tmpMap.put(EncodedTrack._Fields.ENCODED_POINTS, new FieldMetaData("encodedPoints", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING, "EncodedPoints")));
        tmpMap.put(EncodedTrack._Fields.ELEVATION_AND_TIME, new FieldMetaData("elevationAndTime", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING, "EncodedPoints")));
        FieldMetaData.addStructMetaDataMap(EncodedTrack.class, metaDataMap = Collections.unmodifiableMap(tmpMap));
    }

    /**
     * Hands out a new standard scheme on each request, so no scheme state is shared between calls.
     */
    private static class EncodedTrackStandardSchemeFactory implements SchemeFactory
    {
        public EncodedTrackStandardScheme getScheme() {
            return new EncodedTrackStandardScheme();
        }
    }

    /**
     * Field-tagged encoding: each value is preceded by its type and id, which lets readers skip
     * ids they do not know.
     */
    private static class EncodedTrackStandardScheme extends StandardScheme<EncodedTrack>
    {
        public void read(final TProtocol iprot, final EncodedTrack struct) throws TException {
            iprot.readStructBegin();
            // Loops over field headers until a STOP marker; the order of fields in the input does
            // not matter.
            while (true) {
                final TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: {
                        // A matching id with an unexpected wire type is skipped rather than read,
                        // so a type change in the sender does not corrupt this field.
                        if (schemeField.type == TType.I32) {
                            struct.zoomFactor = iprot.readI32();
                            struct.setZoomFactorIsSet(true);
                            break;
                        }
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    case 2: {
                        if (schemeField.type == TType.I32) {
                            struct.numLevels = iprot.readI32();
                            struct.setNumLevelsIsSet(true);
                            break;
                        }
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    case 3: {
                        if (schemeField.type == TType.STRING) {
                            struct.encodedLevels = iprot.readString();
                            struct.setEncodedLevelsIsSet(true);
                            break;
                        }
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    case 4: {
                        if (schemeField.type == TType.STRING) {
                            struct.encodedPoints = iprot.readString();
                            struct.setEncodedPointsIsSet(true);
                            break;
                        }
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    case 5: {
                        if (schemeField.type == TType.STRING) {
                            struct.elevationAndTime = iprot.readString();
                            struct.setElevationAndTimeIsSet(true);
                            break;
                        }
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    // Ids this struct does not define are skipped whole, including nested data,
                    // keeping older readers compatible with newer senders.
                    default: {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // Checks only after every field is read; with no required fields it cannot fail.
            struct.validate();
        }

        /**
         * Writes only present fields, in id order 1 to 5, then a STOP marker; an empty struct
         * encodes as just the begin, stop and end markers.
         */
        public void write(final TProtocol oprot, final EncodedTrack struct) throws TException {
            struct.validate();
            oprot.writeStructBegin(EncodedTrack.STRUCT_DESC);
            if (struct.isSetZoomFactor()) {
                oprot.writeFieldBegin(EncodedTrack.ZOOM_FACTOR_FIELD_DESC);
                oprot.writeI32(struct.zoomFactor);
                oprot.writeFieldEnd();
            }
            if (struct.isSetNumLevels()) {
                oprot.writeFieldBegin(EncodedTrack.NUM_LEVELS_FIELD_DESC);
                oprot.writeI32(struct.numLevels);
                oprot.writeFieldEnd();
            }
            if (struct.encodedLevels != null && struct.isSetEncodedLevels()) {
                oprot.writeFieldBegin(EncodedTrack.ENCODED_LEVELS_FIELD_DESC);
                oprot.writeString(struct.encodedLevels);
                oprot.writeFieldEnd();
            }
            if (struct.encodedPoints != null && struct.isSetEncodedPoints()) {
                oprot.writeFieldBegin(EncodedTrack.ENCODED_POINTS_FIELD_DESC);
                oprot.writeString(struct.encodedPoints);
                oprot.writeFieldEnd();
            }
            if (struct.elevationAndTime != null && struct.isSetElevationAndTime()) {
                oprot.writeFieldBegin(EncodedTrack.ELEVATION_AND_TIME_FIELD_DESC);
                oprot.writeString(struct.elevationAndTime);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Supplies a new tuple scheme per call, used when the protocol reports the tuple scheme class.
     */
    private static class EncodedTrackTupleSchemeFactory implements SchemeFactory
    {
        public EncodedTrackTupleScheme getScheme() {
            return new EncodedTrackTupleScheme();
        }
    }

    /**
     * Compact positional encoding with no field headers: reader and writer must agree on the bit
     * positions and value order, and unknown fields cannot be skipped.
     */
    private static class EncodedTrackTupleScheme extends TupleScheme<EncodedTrack>
    {
        @Override
        public void write(final TProtocol prot, final EncodedTrack struct) throws TException {
            // The cast requires a TTupleProtocol; any other protocol type throws
            // ClassCastException here.
            final TTupleProtocol oprot = (TTupleProtocol)prot;
            // Bit i records whether field i+1 is present; for example, with only zoomFactor and
            // encodedPoints set, bits 0 and 3 are set and the body is one i32 followed by one
            // string.
            final BitSet optionals = new BitSet();
            if (struct.isSetZoomFactor()) {
                optionals.set(0);
            }
            if (struct.isSetNumLevels()) {
                optionals.set(1);
            }
            if (struct.isSetEncodedLevels()) {
                optionals.set(2);
            }
            if (struct.isSetEncodedPoints()) {
                optionals.set(3);
            }
            if (struct.isSetElevationAndTime()) {
                optionals.set(4);
            }
            // Exactly five bits are written so that read can consume the same count before any
            // values.
            oprot.writeBitSet(optionals, 5);
            // Values follow in the same order as the bits; changing this order without changing
            // read would misread every later field.
            if (struct.isSetZoomFactor()) {
                oprot.writeI32(struct.zoomFactor);
            }
            if (struct.isSetNumLevels()) {
                oprot.writeI32(struct.numLevels);
            }
            if (struct.isSetEncodedLevels()) {
                oprot.writeString(struct.encodedLevels);
            }
            if (struct.isSetEncodedPoints()) {
                oprot.writeString(struct.encodedPoints);
            }
            if (struct.isSetElevationAndTime()) {
                oprot.writeString(struct.elevationAndTime);
            }
        }

        /**
         * Reads the five-bit mask first, then only the values whose bits are set, in the writer's
         * order; absent fields keep whatever this struct held, and no validate call runs here.
         */
        public void read(final TProtocol prot, final EncodedTrack struct) throws TException {
            final TTupleProtocol iprot = (TTupleProtocol)prot;
            final BitSet incoming = iprot.readBitSet(5);
            if (incoming.get(0)) {
                // Setting the flag after the value keeps the int's presence bit in line with what
                // arrived.
                struct.zoomFactor = iprot.readI32();
                struct.setZoomFactorIsSet(true);
            }
            if (incoming.get(1)) {
                struct.numLevels = iprot.readI32();
                struct.setNumLevelsIsSet(true);
            }
            if (incoming.get(2)) {
                struct.encodedLevels = iprot.readString();
                struct.setEncodedLevelsIsSet(true);
            }
            if (incoming.get(3)) {
                struct.encodedPoints = iprot.readString();
                struct.setEncodedPointsIsSet(true);
            }
            if (incoming.get(4)) {
                struct.elevationAndTime = iprot.readString();
                struct.setElevationAndTimeIsSet(true);
            }
        }
    }
}
