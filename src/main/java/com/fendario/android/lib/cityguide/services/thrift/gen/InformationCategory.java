/*
 * Holds one Thrift record: a required category type and an optional list of InformationSection
 * records, with "set" meaning simply "not null" for both. Reading and writing go through the
 * protocol's scheme class, which picks either the field-tagged standard encoding or the positional
 * tuple encoding from the static schemes map. Java serialization is routed through the same code
 * via a compact protocol, so both paths share one wire format. Field descriptors, the _Fields enum
 * and the metadata map all describe the same two ids (1 and 2) and must be kept in step when a
 * field is added.
 */
package com.fendario.android.lib.cityguide.services.thrift.gen;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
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

public class InformationCategory implements TBase<InformationCategory, InformationCategory._Fields>, Serializable, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct("InformationCategory");
    /**
     * Field id 1 is written as an I32 holding the enum's numeric value, not its name; the standard
     * reader's case 1 expects exactly this type.
     */
    private static final TField CATEGORY_TYPE_FIELD_DESC = new TField("categoryType", TType.I32, (short) 1);
    /**
     * Field id 2 is a LIST whose elements are STRUCTs; the reader skips the field if the incoming
     * type differs.
     */
    private static final TField SECTIONS_FIELD_DESC = new TField("sections", TType.LIST, (short) 2);
    /**
     * Keyed by scheme class; read and write look up the factory with the protocol's getScheme(),
     * so any protocol whose scheme class is not registered in the static block finds no entry
     * here.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * Position 0 in the tuple scheme's optional bit set corresponds to the one entry here,
     * SECTIONS.
     */
    private _Fields[] optionals = new _Fields[]{_Fields.SECTIONS};
    /**
     * Null means unset; validate rejects a record whose categoryType is still null.
     */
    public CategoryType categoryType;
    /**
     * Null means unset, which differs from an empty list: an empty list is still written, as a
     * list of size 0.
     */
    public List<InformationSection> sections;

    /**
     * Writes the record with the compact protocol straight onto the object stream, so the
     * Java-serialized form is the Thrift encoding rather than the default field dump.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            // Only the message is kept; the original TException is not chained as the cause.
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Mirrors writeObject: the bytes must have been produced by it, since the stream is decoded as
     * compact-protocol Thrift.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    static {
        schemes.put(StandardScheme.class, new InformationCategory.InformationCategoryStandardSchemeFactory());
        schemes.put(TupleScheme.class, new InformationCategory.InformationCategoryTupleSchemeFactory());
        // An EnumMap keeps entries in _Fields declaration order, so iteration follows field ids 1
        // then 2.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(InformationCategory._Fields.CATEGORY_TYPE, new FieldMetaData("categoryType", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, CategoryType.class)));
        tmpMap.put(InformationCategory._Fields.SECTIONS, new FieldMetaData("sections", TFieldRequirementType.OPTIONAL, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, InformationSection.class))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers this map globally under the class so generic Thrift code can look up the field
        // metadata by class.
        FieldMetaData.addStructMetaDataMap(InformationCategory.class, metaDataMap);
    }

    public InformationCategory() {
    }

    public InformationCategory(CategoryType categoryType) {
        this();
        this.categoryType = categoryType;
    }

    /**
     * Deep copy: each section is cloned through InformationSection's copy constructor, while the
     * enum value is shared, which is harmless because enum constants are singletons.
     */
    public InformationCategory(InformationCategory other) {
        if (other.isSetCategoryType()) {
            this.categoryType = other.categoryType;
        }

        if (other.isSetSections()) {
            // A fresh list is built even when the source list is empty, so an empty-but-set list
            // stays set in the copy.
            List<InformationSection> __this__sections = new ArrayList();
            Iterator otherSectionsIterator = other.sections.iterator();

            while (otherSectionsIterator.hasNext()) {
                InformationSection other_element = (InformationSection) otherSectionsIterator.next();
                __this__sections.add(new InformationSection(other_element));
            }

            this.sections = __this__sections;
        }

    }

    public InformationCategory deepCopy() {
        return new InformationCategory(this);
    }

    /**
     * Returns both fields to unset, so validate would then fail until categoryType is set again.
     */
    public void clear() {
        this.categoryType = null;
        this.sections = null;
    }

    public CategoryType getCategoryType() {
        return this.categoryType;
    }

    public InformationCategory setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
        return this;
    }

    public void unsetCategoryType() {
        this.categoryType = null;
    }

    public boolean isSetCategoryType() {
        return this.categoryType != null;
    }

    /**
     * Passing true changes nothing, because set-state is derived from nullness; callers must
     * assign the value itself.
     */
    public void setCategoryTypeIsSet(boolean value) {
        if (!value) {
            this.categoryType = null;
        }

    }

    /**
     * Reports 0 both for an unset list and for an empty one, so use isSetSections to tell them
     * apart.
     */
    public int getSectionsSize() {
        return this.sections == null ? 0 : this.sections.size();
    }

    /**
     * Returns null, not an empty iterator, when sections is unset; callers must check before
     * iterating.
     */
    public Iterator<InformationSection> getSectionsIterator() {
        return this.sections == null ? null : this.sections.iterator();
    }

    /**
     * Creates the list on first use, so adding to an unset record makes sections set with one
     * element.
     */
    public void addToSections(InformationSection elem) {
        if (this.sections == null) {
            this.sections = new ArrayList();
        }

        this.sections.add(elem);
    }

    public List<InformationSection> getSections() {
        return this.sections;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list are visible in this
     * record.
     */
    public InformationCategory setSections(List<InformationSection> sections) {
        this.sections = sections;
        return this;
    }

    public void unsetSections() {
        this.sections = null;
    }

    public boolean isSetSections() {
        return this.sections != null;
    }

    public void setSectionsIsSet(boolean value) {
        if (!value) {
            this.sections = null;
        }

    }

    /**
     * Null for either field unsets it; a non-null value is cast without a check, so a wrong type
     * fails with ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case CATEGORY_TYPE:
                if (value == null) {
                    this.unsetCategoryType();
                } else {
                    this.setCategoryType((CategoryType) value);
                }
                break;
            case SECTIONS:
                if (value == null) {
                    this.unsetSections();
                } else {
                    this.setSections((List) value);
                }
        }

    }

    /**
     * The default branch is reached only for a _Fields value outside the two handled cases.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case CATEGORY_TYPE:
                return this.getCategoryType();
            case SECTIONS:
                return this.getSections();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch is reached.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case CATEGORY_TYPE:
                    return this.isSetCategoryType();
                case SECTIONS:
                    return this.isSetSections();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        return that == null ? false : (that instanceof InformationCategory ? this.equals((InformationCategory) that) : false);
    }

    /**
     * Two records are equal when each field is either unset in both or set in both with equal
     * values; e.g. both with the same type and both sections null gives true, but one with an
     * empty list and one with null gives false.
     */
    public boolean equals(InformationCategory that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_categoryType = this.isSetCategoryType();
            boolean that_present_categoryType = that.isSetCategoryType();
            if (!this_present_categoryType && !that_present_categoryType || this_present_categoryType && that_present_categoryType && this.categoryType.equals(that.categoryType)) {
                boolean this_present_sections = this.isSetSections();
                boolean that_present_sections = that.isSetSections();
                if (!this_present_sections && !that_present_sections) {
                    return true;
                } else {
                    return this_present_sections && that_present_sections ? this.sections.equals(that.sections) : false;
                }
            } else {
                return false;
            }
        }
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Orders by class name first, then field by field in id order; for each field an unset value
     * sorts before a set one, because Boolean false compares below true.
     */
    public int compareTo(InformationCategory other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            InformationCategory typedOther = other;
            int lastComparison = Boolean.valueOf(this.isSetCategoryType()).compareTo(typedOther.isSetCategoryType());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetCategoryType()) {
                    // Enum values compare by declaration order.
                    lastComparison = TBaseHelper.compareTo(this.categoryType, typedOther.categoryType);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetSections()).compareTo(typedOther.isSetSections());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetSections()) {
                        // Lists are compared element by element by the helper, with the comparison
                        // of the first differing element deciding.
                        lastComparison = TBaseHelper.compareTo(this.sections, typedOther.sections);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    return 0;
                }
            }
        }
    }

    /**
     * Unknown ids give null rather than an exception; use findByThriftIdOrThrow for a strict
     * lookup.
     */
    public _Fields fieldForId(int fieldId) {
        return InformationCategory._Fields.findByThriftId(fieldId);
    }

    /**
     * The protocol decides the encoding: a tuple protocol selects the tuple scheme, other
     * protocols the standard one.
     */
    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * categoryType is always printed, even as "null", while sections appears only when set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("InformationCategory(");
        sb.append("categoryType:");
        if (this.categoryType == null) {
            sb.append("null");
        } else {
            sb.append(this.categoryType);
        }

        // Since categoryType is always printed first, the separator before sections is always
        // needed and this flag stays false.
        boolean first = false;
        if (this.isSetSections()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("sections:");
            if (this.sections == null) {
                sb.append("null");
            } else {
                sb.append(this.sections);
            }
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Only categoryType is required; sections may be absent. The standard reader calls this after
     * the last field and the standard writer before the first.
     */
    public void validate() throws TException {
        if (this.categoryType == null) {
            throw new TProtocolException("Required field 'categoryType' was not present! Struct: " + this.toString());
        }
    }

    private static class InformationCategoryTupleSchemeFactory implements SchemeFactory {
        private InformationCategoryTupleSchemeFactory() {
        }

        public InformationCategory.InformationCategoryTupleScheme getScheme() {
            return new InformationCategory.InformationCategoryTupleScheme();
        }
    }

    /**
     * Positional encoding with no field ids: the required enum value first, then a bit set
     * flagging which optional fields follow, then those fields in order.
     */
    private static class InformationCategoryTupleScheme extends TupleScheme<InformationCategory> {
        private InformationCategoryTupleScheme() {
        }

        public void write(TProtocol prot, InformationCategory struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // categoryType must be non-null here, since its value is written without a check and
            // this scheme does not call validate.
            oprot.writeI32(struct.categoryType.getValue());
            BitSet optionals = new BitSet();
            if (struct.isSetSections()) {
                optionals.set(0);
            }

            // One bit wide because there is one optional field; bit 0 set means a sections count
            // and that many records follow.
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetSections()) {
                oprot.writeI32(struct.sections.size());
                Iterator sectionsIterator = struct.sections.iterator();

                while (sectionsIterator.hasNext()) {
                    InformationSection _iter100 = (InformationSection) sectionsIterator.next();
                    _iter100.write(oprot);
                }
            }

        }

        /**
         * Must read in exactly the order write used, because the tuple encoding carries no field
         * ids or types.
         */
        public void read(TProtocol prot, InformationCategory struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            struct.categoryType = CategoryType.findByValue(iprot.readI32());
            struct.setCategoryTypeIsSet(true);
            BitSet incoming = iprot.readBitSet(1);
            if (incoming.get(0)) {
                // Only the element count is on the wire; the element type STRUCT is supplied here
                // from the schema, and the list is presized to that count.
                TList _list101 = new TList(TType.STRUCT, iprot.readI32());
                struct.sections = new ArrayList(_list101.size);

                for (int _i102 = 0; _i102 < _list101.size; ++_i102) {
                    InformationSection _elem103 = new InformationSection();
                    _elem103.read(iprot);
                    struct.sections.add(_elem103);
                }

                struct.setSectionsIsSet(true);
            }

        }
    }

    private static class InformationCategoryStandardSchemeFactory implements SchemeFactory {
        private InformationCategoryStandardSchemeFactory() {
        }

        public InformationCategory.InformationCategoryStandardScheme getScheme() {
            return new InformationCategory.InformationCategoryStandardScheme();
        }
    }

    private static class InformationCategoryStandardScheme extends StandardScheme<InformationCategory> {
        private InformationCategoryStandardScheme() {
        }

        /**
         * Reads fields in whatever order they arrive until a STOP marker, assigning by field id,
         * then validates that categoryType was present.
         */
        public void read(TProtocol iprot, InformationCategory struct) throws TException {
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // STOP ends the record; a stream with no id-1 field reaches validate with
                // categoryType null and fails there.
                if (schemeField.type == TType.STOP) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }

                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == TType.I32) {
                            struct.categoryType = CategoryType.findByValue(iprot.readI32());
                            struct.setCategoryTypeIsSet(true);
                        } else {
                            // A known id with an unexpected wire type is skipped rather than
                            // failing, leaving the field as it was.
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == TType.LIST) {
                            TList _list96 = iprot.readListBegin();
                            // A repeated field 2 replaces any list read earlier rather than
                            // appending to it.
                            struct.sections = new ArrayList(_list96.size);

                            for (int _i97 = 0; _i97 < _list96.size; ++_i97) {
                                InformationSection _elem98 = new InformationSection();
                                _elem98.read(iprot);
                                struct.sections.add(_elem98);
                            }

                            iprot.readListEnd();
                            struct.setSectionsIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Unknown field ids, such as ones added by a newer schema, are skipped so
                    // older readers still decode the rest.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
        }

        /**
         * Validates first, so a record without categoryType throws before any bytes are written.
         */
        public void write(TProtocol oprot, InformationCategory struct) throws TException {
            struct.validate();
            oprot.writeStructBegin(InformationCategory.STRUCT_DESC);
            if (struct.categoryType != null) {
                oprot.writeFieldBegin(InformationCategory.CATEGORY_TYPE_FIELD_DESC);
                oprot.writeI32(struct.categoryType.getValue());
                oprot.writeFieldEnd();
            }

            // Unset sections are omitted entirely rather than written as an empty list, so the
            // reader leaves the field null.
            if (struct.sections != null && struct.isSetSections()) {
                oprot.writeFieldBegin(InformationCategory.SECTIONS_FIELD_DESC);
                oprot.writeListBegin(new TList(TType.STRUCT, struct.sections.size()));
                Iterator sectionsIterator = struct.sections.iterator();

                while (sectionsIterator.hasNext()) {
                    InformationSection _iter99 = (InformationSection) sectionsIterator.next();
                    _iter99.write(oprot);
                }

                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }

            // The STOP marker is what ends the standard reader's loop; without it the reader would
            // keep reading fields.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Maps each field's Thrift id and schema name to a constant; ids here must match the
     * descriptors and the reader's switch.
     */
    public static enum _Fields implements TFieldIdEnum {
        CATEGORY_TYPE((short) 1, "categoryType"),
        SECTIONS((short) 2, "sections");

        private static final Map<String, InformationCategory._Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Returns null for any id other than 1 or 2.
         */
        public static InformationCategory._Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CATEGORY_TYPE;
                case 2:
                    return SECTIONS;
                default:
                    return null;
            }
        }

        public static InformationCategory._Fields findByThriftIdOrThrow(int fieldId) {
            InformationCategory._Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Looks up by schema name such as "categoryType"; unknown names give null.
         */
        public static InformationCategory._Fields findByName(String name) {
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

        static {
            // Fills the name index once at class load from every constant, so findByName covers
            // each field automatically.
            Iterator fieldsIterator = EnumSet.allOf(InformationCategory._Fields.class).iterator();

            while (fieldsIterator.hasNext()) {
                InformationCategory._Fields field = (InformationCategory._Fields) fieldsIterator.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
