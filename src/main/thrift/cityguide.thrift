namespace java com.fendario.android.lib.cityguide.services.thrift.gen
