// Names of the gen classes kept as source that cityguide.thrift refers to. Their fields are in
// existing.thrift, which includes cityguide.thrift, so cityguide.thrift cannot include it back
// (thrift allows no include cycle). This file has no java namespace on purpose: the generated
// code then names these types bare, which resolves to the source classes of the same
// package, and thrift does not see them as duplicates of existing.thrift's types.
// Never generated.

struct EncodedTrack {}
struct InformationCategory {}
struct ShareEvent {}
