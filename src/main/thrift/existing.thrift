// The four gen classes kept as source (services/thrift/gen), with their field ids, types and
// requiredness exactly as those classes have them. They are compiled as written, so this file is
// never generated; the types they use are generated from cityguide.thrift.

namespace java com.fendario.android.lib.cityguide.services.thrift.gen

include "cityguide.thrift"

typedef string EncodedLevels
typedef string EncodedPoints

struct EncodedTrack {
    1: optional i32 zoomFactor
    2: optional i32 numLevels
    3: optional EncodedLevels encodedLevels
    4: optional EncodedPoints encodedPoints
    5: optional EncodedPoints elevationAndTime
}

struct InformationCategory {
    1: required cityguide.CategoryType categoryType
    2: optional list<cityguide.InformationSection> sections
}

struct ShareEvent {
    1: required cityguide.ShareType shareType
    2: optional string objId
    3: optional cityguide.DateTimeUTC shareTime
    4: optional string refId
}

struct UserLogData {
    1: required cityguide.LogType logType
    2: optional cityguide.Coordinate currentLocation
    3: optional string tourUrl
    4: optional cityguide.SearchFilter searchFilter
    5: optional cityguide.UpdateType updateType
}
