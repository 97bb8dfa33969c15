/*
 * Carries one user log record over Thrift: a required log type, plus an optional current location,
 * tour URL, search filter and update type. A field counts as present exactly when it is non-null.
 * Callers fill it through chained setters or setFieldValue. read() and write() look up the
 * protocol's scheme class in a static map to pick either the standard encoding (tagged fields) or
 * the tuple encoding (bitset plus values). The standard read and write both call validate(), and
 * Java serialization goes through the same read/write using the compact protocol.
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
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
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

/**
 * Implements TBase so generic Thrift code can copy, compare, inspect and serialize the record
 * through _Fields without knowing its concrete type.
 */
public class UserLogData
        implements TBase<UserLogData, UserLogData._Fields>, Serializable, Cloneable {
    /**
     * Struct name that the standard scheme passes to writeStructBegin.
     */
    private static final TStruct STRUCT_DESC = new TStruct("UserLogData");
    /**
     * Each descriptor pairs a field name with its wire type and id; ids 1 to 5 must match the
     * _Fields constants and the case labels in the standard read.
     */
    private static final TField LOG_TYPE_FIELD_DESC =
            new TField("logType", TType.I32, (short) 1);
    private static final TField CURRENT_LOCATION_FIELD_DESC =
            new TField("currentLocation", TType.STRUCT, (short) 2);
    private static final TField TOUR_URL_FIELD_DESC =
            new TField("tourUrl", TType.STRING, (short) 3);
    private static final TField SEARCH_FILTER_FIELD_DESC =
            new TField("searchFilter", TType.STRUCT, (short) 4);
    private static final TField UPDATE_TYPE_FIELD_DESC =
            new TField("updateType", TType.I32, (short) 5);
    /**
     * Keyed by the scheme class a protocol reports; the static block fills it with the standard
     * and tuple factories before any read or write can run.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes =
            new HashMap();

    /**
     * Required field; null means unset, and validate() then throws, so no standard write can
     * happen without it.
     */
    public LogType logType;

    /**
     * Nested struct; the copy constructor copies it through Coordinate's own copy constructor
     * rather than sharing it.
     */
    public Coordinate currentLocation;

    public String tourUrl;

    /**
     * Nested struct, copied the same way as currentLocation and validated by validate() whenever
     * present.
     */
    public SearchFilter searchFilter;

    public UpdateType updateType;

    private  _Fields[] optionals = {_Fields.CURRENT_LOCATION,
            _Fields.TOUR_URL,
            _Fields.SEARCH_FILTER,
            _Fields.UPDATE_TYPE};
    /**
     * Read-only field metadata, built in the static block and also registered globally with
     * FieldMetaData under this class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    public UserLogData() {
    }

    /**
     * Sets only the required field; the optional fields start null, which means unset.
     */
    public UserLogData(LogType logType)
    {
        this();
        this.logType = logType;
    }

    /**
     * Copies only the fields set on other. The two nested structs get their own copies, so later
     * changes to them don't reach the copy. Enums and the String are shared, which is fine because
     * they are immutable.
     */
    public UserLogData(UserLogData other) {
        if (other.isSetLogType()) {
            this.logType = other.logType;
        }
        if (other.isSetCurrentLocation()) {
            this.currentLocation = new Coordinate(other.currentLocation);
        }
        if (other.isSetTourUrl()) {
            this.tourUrl = other.tourUrl;
        }
        if (other.isSetSearchFilter()) {
            this.searchFilter = new SearchFilter(other.searchFilter);
        }
        if (other.isSetUpdateType()) {
            this.updateType = other.updateType;
        }
    }

    /**
     * Returns an independent copy through the copy constructor above.
     */
    public UserLogData deepCopy()
    {
        return new UserLogData(this);
    }

    /**
     * Unsets all five fields; validate() will then fail until a log type is set again.
     */
    public void clear()
    {
        this.logType = null;
        this.currentLocation=null;
        this.tourUrl = null;
        this.searchFilter=null;
        this.updateType=null;
    }

    public LogType getLogType() {
        return this.logType;
    }

    /**
     * Setters return this so calls can be chained; passing null has the same effect as the
     * matching unset method.
     */
    public UserLogData setLogType(LogType logType) {
        this.logType = logType;
        return this;
    }

    public void unsetLogType() {
        this.logType = null;
    }

    public boolean isSetLogType() {
        return this.logType != null;
    }

    /**
     * Presence is just the field being non-null, so true does nothing here; the scheme readers
     * call it with true only after assigning a value, and false clears the field.
     */
    public void setLogTypeIsSet(boolean value) {
        if (!value) {
            this.logType = null;
        }
    }

    public Coordinate getCurrentLocation() {
        return this.currentLocation;
    }

    public UserLogData setCurrentLocation(Coordinate currentLocation) {
        this.currentLocation = currentLocation;
        return this;
    }

    public void unsetCurrentLocation() {
        this.currentLocation = null;
    }

    public boolean isSetCurrentLocation() {
        return this.currentLocation != null;
    }

    public void setCurrentLocationIsSet(boolean value) {
        if (!value) {
            this.currentLocation = null;
        }
    }

    public String getTourUrl() {
        return this.tourUrl;
    }

    public UserLogData setTourUrl(String tourUrl) {
        this.tourUrl = tourUrl;
        return this;
    }

    public void unsetTourUrl() {
        this.tourUrl = null;
    }

    public boolean isSetTourUrl() {
        return this.tourUrl != null;
    }

    public void setTourUrlIsSet(boolean value) {
        if (!value) {
            this.tourUrl = null;
        }
    }

    public SearchFilter getSearchFilter() {
        return this.searchFilter;
    }

    public UserLogData setSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
        return this;
    }

    public void unsetSearchFilter() {
        this.searchFilter = null;
    }

    public boolean isSetSearchFilter() {
        return this.searchFilter != null;
    }

    public void setSearchFilterIsSet(boolean value) {
        if (!value) {
            this.searchFilter = null;
        }
    }

    public UpdateType getUpdateType() {
        return this.updateType;
    }

    public UserLogData setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    public void unsetUpdateType() {
        this.updateType = null;
    }

    public boolean isSetUpdateType() {
        return this.updateType != null;
    }

    public void setUpdateTypeIsSet(boolean value) {
        if (!value) {
            this.updateType = null;
        }
    }

    /**
     * A null value unsets the field, and any other value is cast to the field's type, so a value
     * of the wrong type throws ClassCastException. Switching on a null field throws
     * NullPointerException.
     */
    public void setFieldValue(_Fields field, Object value)
    {
        switch (field) {
            case LOG_TYPE:
                if (value == null) {
                    unsetLogType();
                } else {
                    setLogType((LogType)value);
                }
                break;

            case CURRENT_LOCATION:
                if (value == null) {
                    unsetCurrentLocation();
                } else {
                    setCurrentLocation((Coordinate)value);
                }
                break;

            case TOUR_URL:
                if (value == null) {
                    unsetTourUrl();
                } else {
                    setTourUrl((String)value);
                }
                break;

            case SEARCH_FILTER:
                if (value == null) {
                    unsetSearchFilter();
                } else {
                    setSearchFilter((SearchFilter)value);
                }
                break;

            case UPDATE_TYPE:
                if (value == null) {
                    unsetUpdateType();
                } else {
                    setUpdateType((UpdateType)value);
                }
                break;
        }

    }

    /**
     * Returns null for an unset field; the final throw is reached only if a _Fields constant has
     * no case here.
     */
    public Object getFieldValue(_Fields field)
    {
        switch (field) {
            case LOG_TYPE:
                return getLogType();

            case CURRENT_LOCATION:
                return getCurrentLocation();

            case TOUR_URL:
                return getTourUrl();

            case SEARCH_FILTER:
                return getSearchFilter();

            case UPDATE_TYPE:
                return getUpdateType();
        }

        throw new IllegalStateException();
    }

    /**
     * Unlike the two methods above, a null field is rejected explicitly with
     * IllegalArgumentException.
     */
    public boolean isSet(_Fields field)
    {
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case LOG_TYPE:
                return isSetLogType();

            case CURRENT_LOCATION:
                return isSetCurrentLocation();

            case TOUR_URL:
                return isSetTourUrl();

            case SEARCH_FILTER:
                return isSetSearchFilter();

            case UPDATE_TYPE:
                return isSetUpdateType();

        }
        throw new IllegalStateException();
    }

    /**
     * Rejects null and non-UserLogData arguments, then defers to the typed overload.
     */
    public boolean equals(Object that)
    {
        if ((that == null) || (!(that instanceof UserLogData))) {
            return false;
        }
        return equals((UserLogData)that);
    }

    /**
     * Checks the fields in id order. A field unset on both sides counts as equal, a field set on
     * only one side makes the records unequal, and a field set on both sides is compared with
     * equals. For example, two records with the same log type where only one has a tourUrl are
     * unequal.
     */
    public boolean equals(UserLogData that)
    {
        if (that == null) {
            return false;
        }

        boolean this_present_logType = isSetLogType();
        boolean that_present_logType = that.isSetLogType();
        if ((this_present_logType) || (that_present_logType)) {
            if ((!this_present_logType) || (!that_present_logType)) {
                return false;
            }

            if (!this.logType.equals(that.logType)) {
                return false;
            }

        }

        boolean this_present_currentLocation = isSetCurrentLocation();
        boolean that_present_currentLocation = that.isSetCurrentLocation();
        if ((this_present_currentLocation) || (that_present_currentLocation)) {
            if ((!this_present_currentLocation) || (!that_present_currentLocation)) {
                return false;
            }

            if (!this.currentLocation.equals(that.currentLocation)) {
                return false;
            }

        }

        boolean this_present_tourUrl = isSetTourUrl();
        boolean that_present_tourUrl = that.isSetTourUrl();
        if ((this_present_tourUrl) || (that_present_tourUrl)) {
            if ((!this_present_tourUrl) || (!that_present_tourUrl)) {
                return false;
            }

            if (!this.tourUrl.equals(that.tourUrl)) {
                return false;
            }

        }

        boolean this_present_searchFilter = isSetSearchFilter();
        boolean that_present_searchFilter = that.isSetSearchFilter();
        if ((this_present_searchFilter) || (that_present_searchFilter)) {
            if ((!this_present_searchFilter) || (!that_present_searchFilter)) {
                return false;
            }

            if (!this.searchFilter.equals(that.searchFilter)) {
                return false;
            }

        }

        boolean this_present_updateType = isSetUpdateType();
        boolean that_present_updateType = that.isSetUpdateType();
        if ((this_present_updateType) || (that_present_updateType)) {
            if ((!this_present_updateType) || (!that_present_updateType)) {
                return false;
            }

            if (!this.updateType.equals(that.updateType)) {
                return false;
            }

        }

        return true;
    }

    public int hashCode()
    {
        return 0;
    }

    /**
     * Orders the fields by id, stopping at the first difference. For each field presence is
     * compared first, and Boolean ordering puts unset (false) before set (true). For example, if
     * this record lacks currentLocation and the other has it, the result is -1 whatever the later
     * fields hold. Only when both are set are the values compared through TBaseHelper.
     */
    public int compareTo(UserLogData other)
    {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        UserLogData typedOther = other;

        lastComparison = Boolean.valueOf(isSetLogType()).compareTo(Boolean.valueOf(typedOther.isSetLogType()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLogType()) {
            lastComparison = TBaseHelper.compareTo(this.logType, typedOther.logType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCurrentLocation()).compareTo(Boolean.valueOf(typedOther.isSetCurrentLocation()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCurrentLocation()) {
            lastComparison = TBaseHelper.compareTo(this.currentLocation, typedOther.currentLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTourUrl()).compareTo(Boolean.valueOf(typedOther.isSetTourUrl()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTourUrl()) {
            lastComparison = TBaseHelper.compareTo(this.tourUrl, typedOther.tourUrl);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSearchFilter()).compareTo(Boolean.valueOf(typedOther.isSetSearchFilter()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSearchFilter()) {
            lastComparison = TBaseHelper.compareTo(this.searchFilter, typedOther.searchFilter);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateType()).compareTo(Boolean.valueOf(typedOther.isSetUpdateType()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateType()) {
            lastComparison = TBaseHelper.compareTo(this.updateType, typedOther.updateType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for an id outside 1 to 5.
     */
    public UserLogData._Fields fieldForId(int fieldId)
    {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Only the scheme classes registered in the static block are found, so the protocol must
     * report the standard or the tuple scheme.
     */
    public void read(TProtocol iprot) throws TException
    {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException
    {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * logType is always printed, even when null, while the optional fields appear only when set.
     * The first flag adds ", " before each later entry, giving for example UserLogData(logType:X,
     * tourUrl:abc).
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder("UserLogData(");
        boolean first = true;

        sb.append("logType:");
        if (this.logType == null)
            sb.append("null");
        else {
            sb.append(this.logType);
        }
        first = false;
        if (isSetCurrentLocation())
        {
            if (!first) sb.append(", ");
            sb.append("currentLocation:");
            if (this.currentLocation == null)
                sb.append("null");
            else {
                sb.append(this.currentLocation);
            }
            first = false;
        }
        if (isSetTourUrl())
        {
            if (!first) sb.append(", ");
            sb.append("tourUrl:");
            if (this.tourUrl == null)
                sb.append("null");
            else {
                sb.append(this.tourUrl);
            }
            first = false;
        }
        if (isSetSearchFilter())
        {
            if (!first) sb.append(", ");
            sb.append("searchFilter:");
            if (this.searchFilter == null)
                sb.append("null");
            else {
                sb.append(this.searchFilter);
            }
            first = false;
        }
        if (isSetUpdateType())
        {
            if (!first) sb.append(", ");
            sb.append("updateType:");
            if (this.updateType == null)
                sb.append("null");
            else {
                sb.append(this.updateType);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only logType is required; tourUrl and updateType need no check, while each nested struct
     * that is present runs its own validate().
     */
    public void validate()
            throws TException
    {
        if (this.logType == null) {
            // The message includes toString(), so the record's other fields show up in the error.
            throw new TProtocolException("Required field 'logType' was not present! Struct: " + toString());
        }

        if (this.currentLocation != null) {
            this.currentLocation.validate();
        }
        if (this.searchFilter != null) {
            this.searchFilter.validate();
        }
    }

    /**
     * Replaces default Java field serialization with the Thrift compact encoding written onto the
     * object stream; a TException is rethrown as an IOException carrying only its message.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException
    {
        try
        {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Mirrors writeObject and fills this instance's fields from the compact bytes; that protocol
     * uses the standard scheme, so the read ends in validate().
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        try
        {
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Runs at class load, before any read or write, registering both scheme factories and building
     * the field metadata in id order.
     */
    static
    {
        schemes.put(StandardScheme.class, new UserLogDataStandardSchemeFactory());
        schemes.put(TupleScheme.class, new UserLogDataTupleSchemeFactory());

        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        // logType is the only field marked REQUIRED, which matches the check in validate() and the
        // unconditional first value in the tuple scheme.
        tmpMap.put(_Fields.LOG_TYPE, new FieldMetaData("logType", TFieldRequirementType.REQUIRED,
                new EnumMetaData(TType.ENUM, LogType.class)));
        tmpMap.put(_Fields.CURRENT_LOCATION, new FieldMetaData("currentLocation", TFieldRequirementType.OPTIONAL,
                new StructMetaData(TType.STRUCT, Coordinate.class)));
        tmpMap.put(_Fields.TOUR_URL, new FieldMetaData("tourUrl", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.SEARCH_FILTER, new FieldMetaData("searchFilter", TFieldRequirementType.OPTIONAL,
                new StructMetaData(TType.STRUCT, SearchFilter.class)));
        tmpMap.put(_Fields.UPDATE_TYPE, new FieldMetaData("updateType", TFieldRequirementType.OPTIONAL,
                new EnumMetaData(TType.ENUM, UpdateType.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(UserLogData.class, metaDataMap);
    }
    /**
     * Maps between wire ids, field names and constants, for lookups by id or by name.
     */
    public static enum _Fields
            implements TFieldIdEnum
    {
        LOG_TYPE((short)1, "logType"),

        CURRENT_LOCATION((short)2, "currentLocation"),

        TOUR_URL((short)3, "tourUrl"),

        SEARCH_FILTER((short)4, "searchFilter"),

        UPDATE_TYPE((short)5, "updateType");

        /**
         * Filled from every constant in the enum's static block, keyed by the wire field name.
         */
        private static final Map<String, _Fields> byName = new HashMap();

        /**
         * Unknown ids such as 0 or 6 give null, which fieldForId passes straight through.
         */
        public static _Fields findByThriftId(int fieldId)
        {
            switch (fieldId) {
                case 1:
                    return LOG_TYPE;
                case 2:
                    return CURRENT_LOCATION;
                case 3:
                    return TOUR_URL;
                case 4:
                    return SEARCH_FILTER;
                case 5:
                    return UPDATE_TYPE;
            }
            return null;
        }

        /**
         * Same lookup as findByThriftId, but an unknown id throws IllegalArgumentException with
         * that id in the message.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId)
        {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Exact, case-sensitive match on names such as "logType"; an unknown name gives null.
         */
        public static _Fields findByName(String name)
        {
            return byName.get(name);
        }

        private final short _thriftId;
        private final String _fieldName;

        private _Fields(short thriftId, String fieldName)
        {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        /**
         * Runs once when the enum class loads, after all the constants exist, so byName lists all
         * five.
         */
        static
        {
            Iterator localIterator = EnumSet.allOf(_Fields.class).iterator();

            while (localIterator.hasNext()) {
                _Fields field = (_Fields)localIterator.next();
                byName.put(field.getFieldName(), field);
            }
        }
    }
    /**
     * Hands out a new standard scheme each time one is requested.
     */
    private static class UserLogDataStandardSchemeFactory
            implements SchemeFactory
    {
        public UserLogData.UserLogDataStandardScheme getScheme()
        {
            return new UserLogData.UserLogDataStandardScheme();
        }
    }

    private static class UserLogDataStandardScheme extends StandardScheme<UserLogData>
    {
        /**
         * Reads tagged fields until the STOP marker, in any order. A known id is accepted only if
         * its wire type matches, otherwise it is skipped, and unknown ids are skipped too, so
         * extra fields from a peer don't break the read. Fields missing from the input keep
         * whatever the struct already held. validate() runs at the end, so input without a log
         * type throws.
         */
        public void read(TProtocol iprot, UserLogData struct)
                throws TException
        {
            iprot.readStructBegin();
            while (true)
            {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == TType.I32) {
                            // The enum arrives as its I32 value and is mapped back to a constant
                            // by LogType.findByValue.
                            struct.logType = LogType.findByValue(iprot.readI32());
                            struct.setLogTypeIsSet(true); } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }break;
                    case 2:
                        if (schemeField.type == TType.STRUCT) {
                            // A fresh Coordinate reads its own nested struct from the same
                            // protocol, so the stream stays aligned for the next field.
                            struct.currentLocation = new Coordinate();
                            struct.currentLocation.read(iprot);
                            struct.setCurrentLocationIsSet(true); } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }break;
                    case 3:
                        if (schemeField.type == TType.STRING) {
                            struct.tourUrl = iprot.readString();
                            struct.setTourUrlIsSet(true); } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }break;
                    case 4:
                        if (schemeField.type == TType.STRUCT) {
                            struct.searchFilter = new SearchFilter();
                            struct.searchFilter.read(iprot);
                            struct.setSearchFilterIsSet(true); } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }break;
                    case 5:
                        if (schemeField.type == TType.I32) {
                            struct.updateType = UpdateType.findByValue(iprot.readI32());
                            struct.setUpdateTypeIsSet(true); } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }break;
                    // Ids beyond 5 are consumed and discarded according to their wire type.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            struct.validate();
        }

        /**
         * Validates first, so a record without a log type throws before any bytes are written. It
         * then writes only the non-null fields, in ascending id order.
         */
        public void write(TProtocol oprot, UserLogData struct)
                throws TException
        {
            struct.validate();

            oprot.writeStructBegin(UserLogData.STRUCT_DESC);
            if (struct.logType != null) {
                oprot.writeFieldBegin(UserLogData.LOG_TYPE_FIELD_DESC);
                oprot.writeI32(struct.logType.getValue());
                oprot.writeFieldEnd();
            }
            if ((struct.currentLocation != null) &&
                    (struct.isSetCurrentLocation())) {
                oprot.writeFieldBegin(UserLogData.CURRENT_LOCATION_FIELD_DESC);
                struct.currentLocation.write(oprot);
                oprot.writeFieldEnd();
            }
            if ((struct.tourUrl != null) &&
                    (struct.isSetTourUrl())) {
                oprot.writeFieldBegin(UserLogData.TOUR_URL_FIELD_DESC);
                oprot.writeString(struct.tourUrl);
                oprot.writeFieldEnd();
            }
            if ((struct.searchFilter != null) &&
                    (struct.isSetSearchFilter())) {
                oprot.writeFieldBegin(UserLogData.SEARCH_FILTER_FIELD_DESC);
                struct.searchFilter.write(oprot);
                oprot.writeFieldEnd();
            }
            if ((struct.updateType != null) &&
                    (struct.isSetUpdateType())) {
                oprot.writeFieldBegin(UserLogData.UPDATE_TYPE_FIELD_DESC);
                oprot.writeI32(struct.updateType.getValue());
                oprot.writeFieldEnd();
            }
            // The stop marker is what ends the reader's loop; leaving it out would make the reader
            // consume bytes that belong to whatever follows.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Hands out a new tuple scheme each time one is requested.
     */
    private static class UserLogDataTupleSchemeFactory
            implements SchemeFactory
    {
        public UserLogData.UserLogDataTupleScheme getScheme()
        {
            return new UserLogData.UserLogDataTupleScheme();
        }
    }

    /**
     * Writes no field headers, so the writer and the reader must agree exactly on the field order
     * and on the meaning of each bit.
     */
    private static class UserLogDataTupleScheme extends TupleScheme<UserLogData>
    {
        /**
         * Writes logType first, without checking it, then a 4-bit presence set: bit 0
         * currentLocation, bit 1 tourUrl, bit 2 searchFilter, bit 3 updateType. The present values
         * follow in bit order. For example, a record with only tourUrl and updateType sets bits 1
         * and 3 and writes the string and then the I32.
         */
        public void write(TProtocol prot, UserLogData struct)
                throws TException
        {
            TTupleProtocol oprot = (TTupleProtocol)prot;
            oprot.writeI32(struct.logType.getValue());
            BitSet optionals = new BitSet();
            if (struct.isSetCurrentLocation()) {
                optionals.set(0);
            }
            if (struct.isSetTourUrl()) {
                optionals.set(1);
            }
            if (struct.isSetSearchFilter()) {
                optionals.set(2);
            }
            if (struct.isSetUpdateType()) {
                optionals.set(3);
            }
            // Writes exactly four bits, matching the readBitSet(4) in read.
            oprot.writeBitSet(optionals, 4);
            if (struct.isSetCurrentLocation()) {
                struct.currentLocation.write(oprot);
            }
            if (struct.isSetTourUrl()) {
                oprot.writeString(struct.tourUrl);
            }
            if (struct.isSetSearchFilter()) {
                struct.searchFilter.write(oprot);
            }
            if (struct.isSetUpdateType()) {
                oprot.writeI32(struct.updateType.getValue());
            }
        }

        /**
         * Reads in the same order write used: the log type, then the 4-bit presence set, then each
         * flagged value. Unlike the standard read it does not call validate().
         */
        public void read(TProtocol prot, UserLogData struct)
                throws TException
        {
            TTupleProtocol iprot = (TTupleProtocol)prot;
            struct.logType = LogType.findByValue(iprot.readI32());
            struct.setLogTypeIsSet(true);
            // Bit positions line up with write: 0 currentLocation, 1 tourUrl, 2 searchFilter, 3
            // updateType.
            BitSet incoming = iprot.readBitSet(4);
            if (incoming.get(0)) {
                struct.currentLocation = new Coordinate();
                struct.currentLocation.read(iprot);
                struct.setCurrentLocationIsSet(true);
            }
            if (incoming.get(1)) {
                struct.tourUrl = iprot.readString();
                struct.setTourUrlIsSet(true);
            }
            if (incoming.get(2)) {
                struct.searchFilter = new SearchFilter();
                struct.searchFilter.read(iprot);
                struct.setSearchFilterIsSet(true);
            }
            if (incoming.get(3)) {
                // Enum values travel as their I32 value and are mapped back to a constant by
                // UpdateType.findByValue.
                struct.updateType = UpdateType.findByValue(iprot.readI32());
                struct.setUpdateTypeIsSet(true);
            }
        }
    }
}
