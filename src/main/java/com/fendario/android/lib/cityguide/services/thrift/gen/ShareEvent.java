/*
 * Holds one share event record, a required share type plus three optional strings (object id,
 * share time and reference id), and moves it to and from Thrift protocols. read and write look up
 * a scheme factory in the static schemes map, keyed by the protocol's scheme class. Standard
 * protocols then go through the field-tagged scheme, and tuple protocols through the positional
 * one. A field counts as present exactly when it is non-null, and every presence test in the class
 * works that way. validate is the one required-field check, and Java serialization is routed
 * through the compact protocol.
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

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class ShareEvent implements TBase<ShareEvent, ShareEvent._Fields>, Serializable, Cloneable {
    /**
     * Descriptors give each field's name, wire type and id for the standard scheme; the ids 1 to 4
     * must stay in step with _Fields and the case labels in the read switch.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ShareEvent");
    private static final TField SHARE_TYPE_FIELD_DESC = new TField("shareType", TType.I32, (short) 1);
    private static final TField OBJ_ID_FIELD_DESC = new TField("objId", TType.STRING, (short) 2);
    private static final TField SHARE_TIME_FIELD_DESC = new TField("shareTime", TType.STRING, (short) 3);
    private static final TField REF_ID_FIELD_DESC = new TField("refId", TType.STRING, (short) 4);
    /**
     * Keyed by scheme class and filled once in the static block; read and write fetch their
     * factory from here on every call.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private _Fields[] optionals = {_Fields.OBJ_ID, _Fields.SHARE_TIME, _Fields.REF_ID};
    /**
     * Public fields may be assigned directly; assigning null is the same as unsetting, since no
     * separate presence flags exist.
     */
    public String objId;
    public String refId;
    public String shareTime;
    public ShareType shareType;

    /**
     * Writes each field with its id and type, so a reader can take fields in any order and pass
     * over ones it does not know.
     */
    private static class ShareEventStandardScheme extends StandardScheme<ShareEvent> {
        private ShareEventStandardScheme() {
        }

        public void read(TProtocol iprot, ShareEvent struct) throws TException {
            iprot.readStructBegin();
            // Reads one field header per pass until the STOP marker ends the struct.
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type != TType.STOP) {
                    switch (schemeField.id) {
                        case 1:
                            // A known id arriving with an unexpected wire type is skipped instead
                            // of being read as the wrong type, which leaves the field unset.
                            if (schemeField.type == TType.I32) {
                                struct.shareType = ShareType.findByValue(iprot.readI32());
                                // Passing true has no effect, because presence already follows
                                // from the non-null value just assigned.
                                struct.setShareTypeIsSet(true);
                                break;
                            }
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        case 2:
                            if (schemeField.type == TType.STRING) {
                                struct.objId = iprot.readString();
                                struct.setObjIdIsSet(true);
                                break;
                            }
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        case 3:
                            if (schemeField.type == TType.STRING) {
                                struct.shareTime = iprot.readString();
                                struct.setShareTimeIsSet(true);
                                break;
                            }
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        case 4:
                            if (schemeField.type == TType.STRING) {
                                struct.refId = iprot.readString();
                                struct.setRefIdIsSet(true);
                                break;
                            }
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        default:
                            // Ids outside 1 to 4 are skipped whole, so extra fields from a sender
                            // do not break the read.
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    // The check runs only after the whole struct is consumed, so a missing
                    // shareType throws TProtocolException with the stream already positioned past
                    // this struct.
                    struct.validate();
                    return;
                }
            }
        }

        public void write(TProtocol oprot, ShareEvent struct) throws TException {
            // Validating first means a null shareType throws before any byte of the struct is
            // written.
            struct.validate();
            oprot.writeStructBegin(ShareEvent.STRUCT_DESC);
            if (struct.shareType != null) {
                oprot.writeFieldBegin(ShareEvent.SHARE_TYPE_FIELD_DESC);
                oprot.writeI32(struct.shareType.getValue());
                oprot.writeFieldEnd();
            }
            // Optional strings are written only when non-null; an absent one leaves no field
            // header on the wire at all.
            if (!(struct.objId == null || !struct.isSetObjId())) {
                oprot.writeFieldBegin(ShareEvent.OBJ_ID_FIELD_DESC);
                oprot.writeString(struct.objId);
                oprot.writeFieldEnd();
            }
            if (!(struct.shareTime == null || !struct.isSetShareTime())) {
                oprot.writeFieldBegin(ShareEvent.SHARE_TIME_FIELD_DESC);
                oprot.writeString(struct.shareTime);
                oprot.writeFieldEnd();
            }
            if (!(struct.refId == null || !struct.isSetRefId())) {
                oprot.writeFieldBegin(ShareEvent.REF_ID_FIELD_DESC);
                oprot.writeString(struct.refId);
                oprot.writeFieldEnd();
            }
            // The STOP marker is what ends the reader's loop on the other side.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class ShareEventStandardSchemeFactory implements SchemeFactory {
        private ShareEventStandardSchemeFactory() {
        }

        public ShareEventStandardScheme getScheme() {
            return new ShareEventStandardScheme();
        }
    }

    /**
     * Writes no field ids or types, so writer and reader must agree on field order and count
     * exactly; fields cannot be skipped or reordered.
     */
    private static class ShareEventTupleScheme extends TupleScheme<ShareEvent> {
        private ShareEventTupleScheme() {
        }

        public void write(TProtocol prot, ShareEvent struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // shareType goes first as a bare i32 with no presence bit, because it is required;
            // this write does not call validate.
            oprot.writeI32(struct.shareType.getValue());
            // One bit per optional field in declaration order; for example, with objId and refId
            // set and shareTime null, bits 0 and 2 are set and exactly two strings follow.
            BitSet optionals = new BitSet();
            if (struct.isSetObjId()) {
                optionals.set(0);
            }
            if (struct.isSetShareTime()) {
                optionals.set(1);
            }
            if (struct.isSetRefId()) {
                optionals.set(2);
            }
            // Exactly 3 bits are written, matching readBitSet(3) on the read side.
            oprot.writeBitSet(optionals, 3);
            // Values follow in the same bit order, and only for bits that were set, so the reader
            // can consume them positionally.
            if (struct.isSetObjId()) {
                oprot.writeString(struct.objId);
            }
            if (struct.isSetShareTime()) {
                oprot.writeString(struct.shareTime);
            }
            if (struct.isSetRefId()) {
                oprot.writeString(struct.refId);
            }
        }

        public void read(TProtocol prot, ShareEvent struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // Mirrors write step for step: the i32 first, then the 3-bit set, then only the
            // strings whose bits are on; validate is not called here.
            struct.shareType = ShareType.findByValue(iprot.readI32());
            struct.setShareTypeIsSet(true);
            BitSet incoming = iprot.readBitSet(3);
            if (incoming.get(0)) {
                struct.objId = iprot.readString();
                struct.setObjIdIsSet(true);
            }
            if (incoming.get(1)) {
                struct.shareTime = iprot.readString();
                struct.setShareTimeIsSet(true);
            }
            if (incoming.get(2)) {
                struct.refId = iprot.readString();
                struct.setRefIdIsSet(true);
            }
        }
    }

    private static class ShareEventTupleSchemeFactory implements SchemeFactory {
        private ShareEventTupleSchemeFactory() {
        }

        public ShareEventTupleScheme getScheme() {
            return new ShareEventTupleScheme();
        }
    }

    /**
     * Maps each field to its wire id and name, for use by the reflective accessors and metadata.
     */
    public enum _Fields implements TFieldIdEnum {
        SHARE_TYPE((short) 1, "shareType"),
        OBJ_ID((short) 2, "objId"),
        SHARE_TIME((short) 3, "shareTime"),
        REF_ID((short) 4, "refId");
        
        /**
         * Filled from every constant by the static block below, so findByName covers all four
         * names.
         */
        private static final Map<String, _Fields> byName = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Returns null for any id other than 1 to 4.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return SHARE_TYPE;
                case 2:
                    return OBJ_ID;
                case 3:
                    return SHARE_TIME;
                case 4:
                    return REF_ID;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id becomes an IllegalArgumentException naming that id.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        /**
         * Lookup is by the exact wire name, such as "objId"; any other string gives null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    static {
        // Registers both scheme factories and builds the metadata map that is published with
        // FieldMetaData.addStructMetaDataMap.
        schemes.put(StandardScheme.class, new ShareEventStandardSchemeFactory());
        schemes.put(TupleScheme.class, new ShareEventTupleSchemeFactory());
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        // shareType is the only field marked REQUIRED, which matches the single check in validate.
        tmpMap.put(_Fields.SHARE_TYPE, new FieldMetaData("shareType", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, ShareType.class)));
        tmpMap.put(_Fields.OBJ_ID, new FieldMetaData("objId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        // shareTime is a plain string on the wire, tagged with the typedef name DateTimeUTC in its
        // metadata.
        tmpMap.put(_Fields.SHARE_TIME, new FieldMetaData("shareTime", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING, "DateTimeUTC")));
        tmpMap.put(_Fields.REF_ID, new FieldMetaData("refId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        // The map is wrapped unmodifiable before it is exposed as the public metaDataMap.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(ShareEvent.class, metaDataMap);
    }

    public ShareEvent() {
    }

    /**
     * Sets only the required field, so an instance built this way already passes validate when
     * shareType is non-null.
     */
    public ShareEvent(ShareType shareType) {
        this();
        this.shareType = shareType;
    }

    /**
     * Copies field references one by one; that is enough because every field holds a String or an
     * enum value.
     */
    public ShareEvent(ShareEvent other) {
        if (other.isSetShareType()) {
            this.shareType = other.shareType;
        }
        if (other.isSetObjId()) {
            this.objId = other.objId;
        }
        if (other.isSetShareTime()) {
            this.shareTime = other.shareTime;
        }
        if (other.isSetRefId()) {
            this.refId = other.refId;
        }
    }

    /**
     * The copy constructor above does all the work.
     */
    public ShareEvent deepCopy() {
        return new ShareEvent(this);
    }

    /**
     * After clear, shareType is null, so validate and the standard write throw until it is set
     * again.
     */
    public void clear() {
        this.shareType = null;
        this.objId = null;
        this.shareTime = null;
        this.refId = null;
    }

    public ShareType getShareType() {
        return this.shareType;
    }

    public ShareEvent setShareType(ShareType shareType) {
        this.shareType = shareType;
        return this;
    }

    public void unsetShareType() {
        this.shareType = null;
    }

    public boolean isSetShareType() {
        return this.shareType != null;
    }

    /**
     * Only false has an effect, clearing the field; true does nothing.
     */
    public void setShareTypeIsSet(boolean value) {
        if (!value) {
            this.shareType = null;
        }
    }

    public String getObjId() {
        return this.objId;
    }

    public ShareEvent setObjId(String objId) {
        this.objId = objId;
        return this;
    }

    public void unsetObjId() {
        this.objId = null;
    }

    public boolean isSetObjId() {
        return this.objId != null;
    }

    public void setObjIdIsSet(boolean value) {
        if (!value) {
            this.objId = null;
        }
    }

    public String getShareTime() {
        return this.shareTime;
    }

    public ShareEvent setShareTime(String shareTime) {
        this.shareTime = shareTime;
        return this;
    }

    public void unsetShareTime() {
        this.shareTime = null;
    }

    public boolean isSetShareTime() {
        return this.shareTime != null;
    }

    public void setShareTimeIsSet(boolean value) {
        if (!value) {
            this.shareTime = null;
        }
    }

    public String getRefId() {
        return this.refId;
    }

    public ShareEvent setRefId(String refId) {
        this.refId = refId;
        return this;
    }

    public void unsetRefId() {
        this.refId = null;
    }

    public boolean isSetRefId() {
        return this.refId != null;
    }

    public void setRefIdIsSet(boolean value) {
        if (!value) {
            this.refId = null;
        }
    }

    /**
     * A null value unsets the field; a non-null value is cast to the field's type, so a value of
     * the wrong type throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case SHARE_TYPE:
                if (value == null) {
                    unsetShareType();
                    return;
                } else {
                    setShareType((ShareType) value);
                    return;
                }
            case OBJ_ID:
                if (value == null) {
                    unsetObjId();
                    return;
                } else {
                    setObjId((String) value);
                    return;
                }
            case SHARE_TIME:
                if (value == null) {
                    unsetShareTime();
                    return;
                } else {
                    setShareTime((String) value);
                    return;
                }
            case REF_ID:
                if (value == null) {
                    unsetRefId();
                    return;
                } else {
                    setRefId((String) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns the raw field, which is null when the field is unset.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case SHARE_TYPE:
                return getShareType();
            case OBJ_ID:
                return getObjId();
            case SHARE_TIME:
                return getShareTime();
            case REF_ID:
                return getRefId();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field argument throws IllegalArgumentException instead of answering false.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case SHARE_TYPE:
                    return isSetShareType();
                case OBJ_ID:
                    return isSetObjId();
                case SHARE_TIME:
                    return isSetShareTime();
                case REF_ID:
                    return isSetRefId();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof ShareEvent)) {
            return false;
        }
        return equals((ShareEvent) that);
    }

    /**
     * Two unset fields count as equal; one set and one unset is a mismatch. Values are compared
     * with equals only when both are present.
     */
    public boolean equals(ShareEvent that) {
        if (that == null) {
            return false;
        }
        boolean this_present_shareType = isSetShareType();
        boolean that_present_shareType = that.isSetShareType();
        if ((this_present_shareType || that_present_shareType) && !(this_present_shareType && that_present_shareType && this.shareType.equals(that.shareType))) {
            return false;
        }
        boolean this_present_objId = isSetObjId();
        boolean that_present_objId = that.isSetObjId();
        if ((this_present_objId || that_present_objId) && !(this_present_objId && that_present_objId && this.objId.equals(that.objId))) {
            return false;
        }
        boolean this_present_shareTime = isSetShareTime();
        boolean that_present_shareTime = that.isSetShareTime();
        if ((this_present_shareTime || that_present_shareTime) && !(this_present_shareTime && that_present_shareTime && this.shareTime.equals(that.shareTime))) {
            return false;
        }
        boolean this_present_refId = isSetRefId();
        boolean that_present_refId = that.isSetRefId();
        if ((this_present_refId || that_present_refId) && !(this_present_refId && that_present_refId && this.refId.equals(that.refId))) {
            return false;
        }
        return true;
    }

    /**
     * Every instance hashes to 0, which agrees with equals whatever fields are set.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Fields are compared in id order. For each one, presence decides first, with an unset field
     * sorting before a set one (false before true); then the values decide. The first nonzero
     * result wins.
     */
    public int compareTo(ShareEvent other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison = Boolean.valueOf(isSetShareType()).compareTo(Boolean.valueOf(other.isSetShareType()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetShareType()) {
                lastComparison = TBaseHelper.compareTo(this.shareType, other.shareType);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetObjId()).compareTo(Boolean.valueOf(other.isSetObjId()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetObjId()) {
                lastComparison = TBaseHelper.compareTo(this.objId, other.objId);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetShareTime()).compareTo(Boolean.valueOf(other.isSetShareTime()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetShareTime()) {
                lastComparison = TBaseHelper.compareTo(this.shareTime, other.shareTime);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetRefId()).compareTo(Boolean.valueOf(other.isSetRefId()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetRefId()) {
                lastComparison = TBaseHelper.compareTo(this.refId, other.refId);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Objects of another class are ordered by class name.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Same lookup as _Fields.findByThriftId, so an unknown id gives null.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // The protocol's scheme class picks the factory, and each call gets a fresh scheme object
        // that fills this instance in place.
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * shareType is always printed, as "null" when unset; the optional fields appear only when set.
     * For example, with only refId "r1" set the output reads ShareEvent(shareType:<value>,
     * refId:r1).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ShareEvent(");
        sb.append("shareType:");
        if (this.shareType == null) {
            sb.append("null");
        } else {
            sb.append(this.shareType);
        }
        // first stays false throughout, so every optional field that is printed gets a leading ",
        // ", which fits because shareType always comes before them.
        boolean first = false;
        if (isSetObjId()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("objId:");
            if (this.objId == null) {
                sb.append("null");
            } else {
                sb.append(this.objId);
            }
            first = false;
        }
        if (isSetShareTime()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("shareTime:");
            if (this.shareTime == null) {
                sb.append("null");
            } else {
                sb.append(this.shareTime);
            }
            first = false;
        }
        if (isSetRefId()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("refId:");
            if (this.refId == null) {
                sb.append("null");
            } else {
                sb.append(this.refId);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * The message includes toString, so it shows whatever fields were present.
     */
    public void validate() throws TException {
        if (this.shareType == null) {
            throw new TProtocolException("Required field 'shareType' was not present! Struct: " + toString());
        }
    }

    /**
     * Java serialization writes the compact protocol form in place of default field serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            // Only the TException message is carried into the IOException; the original exception
            // is not attached.
            throw new IOException(te.getMessage());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Reads back what writeObject wrote, through the same compact protocol and whichever
            // scheme it maps to.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }
}
